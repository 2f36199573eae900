/*
 * Holds either a string result or a failure message, chosen once by BuildSuccess or BuildFailure
 * and exposed through the TryableLibrary messages. Both fields are Strings, so only the isSuccess
 * flag says which one carries the answer; the other is null.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A String or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public class StringTryable implements TruffleObject {

  private final String successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private StringTryable(String successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static StringTryable BuildSuccess(String successValue) {
    // A success built from a null string still reports isSuccess true, since the flag, not which
    // field is null, decides the side.
    return new StringTryable(successValue, null, true);
  }

  public static StringTryable BuildFailure(String failureValue) {
    return new StringTryable(null, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  String success() {
    return successValue;
  }

  @ExportMessage
  String failure() {
    return failureValue;
  }

  @ExportMessage
  boolean isSuccess() {
    return isSuccess;
  }

  @ExportMessage
  boolean isFailure() {
    return !isSuccess;
  }
}
