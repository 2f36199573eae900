/*
 * Holds any reference value that may be absent and answers the option messages, so generic code
 * can check isDefined before get.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A nullable value of any other kind (a string, a record, a list...): empty, or defined. */
@ExportLibrary(OptionLibrary.class)
public final class ObjectOption implements TruffleObject {

  /**
   * Null while empty, but set and the constructor also accept null, so only isDefined tells an
   * empty option from one holding null.
   */
  private Object value;
  private boolean isDefined;

  public ObjectOption() {
    this.isDefined = false;
  }

  public ObjectOption(Object value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  Object get() {
    // Returns null for an empty option rather than failing.
    return value;
  }

  @ExportMessage
  void set(Object value) {
    this.value = value;
    this.isDefined = true;
  }

  @ExportMessage
  boolean isDefined() {
    return isDefined;
  }
}
