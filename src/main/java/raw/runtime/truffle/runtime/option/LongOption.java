/*
 * Holds a long that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable long: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class LongOption implements TruffleObject {

  /**
   * Stays 0 while empty, which is what get returns for an empty option.
   */
  private long value;
  private boolean isDefined;

  public LongOption() {
    this.isDefined = false;
  }

  public LongOption(long value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  long get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // Only a Long unboxes here; an Integer argument throws ClassCastException rather than
    // widening.
    this.value = (long) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
