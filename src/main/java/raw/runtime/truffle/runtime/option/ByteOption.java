/*
 * Holds a byte that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable byte: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class ByteOption implements TruffleObject {

  /**
   * Stays 0 while empty, which is what get returns for an empty option.
   */
  private byte value;
  private boolean isDefined;

  public ByteOption() {
    this.isDefined = false;
  }

  public ByteOption(byte value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  byte get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // The cast unboxes a Byte only; an Integer argument throws ClassCastException rather than
    // narrowing.
    this.value = (byte) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
