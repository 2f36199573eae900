/*
 * Holds a boolean that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable boolean: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class BooleanOption implements TruffleObject {

  /**
   * Left false while the option is empty, so get on an empty option returns false instead of
   * failing.
   */
  private boolean value;
  private boolean isDefined;

  public BooleanOption() {
    this.isDefined = false;
  }

  public BooleanOption(boolean value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  boolean get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // The cast unboxes a Boolean only; any other argument throws ClassCastException before
    // isDefined is touched.
    this.value = (boolean) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
