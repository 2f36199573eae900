/*
 * Holds either a float result or a failure message, chosen once by BuildSuccess or BuildFailure
 * and exposed through the TryableLibrary messages. The isSuccess flag decides which side is
 * meaningful; a failure keeps 0.0f and a success keeps a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A float or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class FloatTryable implements TruffleObject {

  private final float successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private FloatTryable(float successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static FloatTryable BuildSuccess(float successValue) {
    return new FloatTryable(successValue, null, true);
  }

  public static FloatTryable BuildFailure(String failureValue) {
    // The int 0 widens to 0.0f; success() returns it for a failure, so a caller must check
    // isSuccess before trusting the number.
    return new FloatTryable(0, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  float success() {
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
