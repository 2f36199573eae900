package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

@GenerateLibrary
public abstract class OptionLibrary extends Library {

  static final LibraryFactory<OptionLibrary> FACTORY = LibraryFactory.resolve(OptionLibrary.class);

  public static LibraryFactory<OptionLibrary> getFactory() {
    return FACTORY;
  }

  public static OptionLibrary getUncached() {
    return FACTORY.getUncached();
  }

  /** Defaults to false, so any value that exports nothing is not an option. */
  public boolean isOption(Object receiver) {
    return false;
  }

  /** The value of a defined option. */
  public abstract Object get(Object receiver);

  /** Stores a value and makes the option defined. */
  public abstract void set(Object receiver, Object value);

  public abstract boolean isDefined(Object receiver);

}
