/*
 * Holds a double that may be absent and answers the option messages, so generic code can check
 * isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable double: empty, or defined with a value. */
@ExportLibrary(OptionLibrary.class)
public final class DoubleOption implements TruffleObject {

  /**
   * Stays 0.0 while empty, which is what get returns for an empty option.
   */
  private double value;
  private boolean isDefined;

  public DoubleOption() {
    this.isDefined = false;
  }

  public DoubleOption(double value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  double get() {
    return value;
  }

  @ExportMessage
  void set(Object value) {
    // Only a Double unboxes here; an Integer or Float argument throws ClassCastException, leaving
    // the option unchanged.
    this.value = (double) value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
