/*
 * Declares the messages a tryable value answers: whether it is tryable, its success value or
 * failure text, and which of the two it holds. FACTORY resolves the implementations that are
 * registered for each receiver class.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

@GenerateLibrary
public abstract class TryableLibrary extends Library {

  static final LibraryFactory<TryableLibrary> FACTORY = LibraryFactory.resolve(TryableLibrary.class);

  public static LibraryFactory<TryableLibrary> getFactory() {
    return FACTORY;
  }

  public static TryableLibrary getUncached() {
    return FACTORY.getUncached();
  }

  /**
   * Receivers that do not override this message report false.
   */
  public boolean isTryable(Object receiver) {
    return false;
  }

  public abstract Object success(Object receiver);
  public abstract String failure(Object receiver);
  public abstract boolean isSuccess(Object receiver);
  public abstract boolean isFailure(Object receiver);

}
