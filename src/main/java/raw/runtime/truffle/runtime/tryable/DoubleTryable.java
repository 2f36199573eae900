/*
 * Holds either a double result or a failure message, chosen once by BuildSuccess or BuildFailure
 * and exposed through the TryableLibrary messages. The isSuccess flag, not the stored values,
 * tells callers which accessor to use; a failure keeps 0.0 and a success keeps a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A double or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class DoubleTryable implements TruffleObject {

  private final double successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private DoubleTryable(double successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static DoubleTryable BuildSuccess(double successValue) {
    return new DoubleTryable(successValue, null, true);
  }

  public static DoubleTryable BuildFailure(String failureValue) {
    // The int 0 widens to 0.0, which success() returns on a failure, so that result is only valid
    // after isSuccess has been checked.
    return new DoubleTryable(0, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  double success() {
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
