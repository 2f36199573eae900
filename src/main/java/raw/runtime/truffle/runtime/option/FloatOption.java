/*
 * Holds a float that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable float: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class FloatOption implements TruffleObject {

  /**
   * Stays 0.0f while empty, which is what get returns for an empty option.
   */
  private float value;
  private boolean isDefined;

  public FloatOption() {
    this.isDefined = false;
  }

  public FloatOption(float value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  float get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // Only a Float unboxes here; a Double argument throws ClassCastException, leaving the option
    // unchanged.
    this.value = (float) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
