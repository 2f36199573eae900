/*
 * An option that never holds a value: isDefined is false, and both get and set raise a runtime
 * error.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;

/** An option that is always empty (a null of no particular kind). */
@ExportLibrary(OptionLibrary.class)
public final class EmptyOption implements TruffleObject {

  @ExportMessage
  boolean isOption() {
    return true;
  }

  @ExportMessage
  Object get() {
    // The typed options return a zero default when empty, but this one throws, so a value is
    // reached only after isDefined has been checked.
    throw new RawTruffleRuntimeException("option is empty");
  }

  @ExportMessage
  void set(Object value) {
    throw new RawTruffleRuntimeException("cannot set the value of an empty option");
  }

  @ExportMessage
  boolean isDefined() {
    return false;
  }
}
