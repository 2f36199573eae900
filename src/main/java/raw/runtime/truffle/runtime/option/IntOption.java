/*
 * Holds an int that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable int: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class IntOption implements TruffleObject {

  /**
   * Stays 0 while empty, which is what get returns for an empty option.
   */
  private int value;
  private boolean isDefined;

  public IntOption() {
    this.isDefined = false;
  }

  public IntOption(int value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  int get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // Only an Integer unboxes here; a Long or Short argument throws ClassCastException rather than
    // converting.
    this.value = (int) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
