/*
 * Holds a short that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable short: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class ShortOption implements TruffleObject {

  /**
   * Stays 0 while empty, which is what get returns for an empty option.
   */
  private short value;
  private boolean isDefined;

  public ShortOption() {
    this.isDefined = false;
  }

  public ShortOption(short value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  short get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // Only a Short unboxes here; an Integer argument throws ClassCastException rather than
    // narrowing.
    this.value = (short) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
