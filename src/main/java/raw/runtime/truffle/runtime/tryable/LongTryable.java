/*
 * Holds either a long result or a failure message, chosen once by BuildSuccess or BuildFailure and
 * exposed through the TryableLibrary messages. The isSuccess flag decides which side is
 * meaningful; a failure keeps 0L and a success keeps a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A long or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class LongTryable implements TruffleObject {

  private final long successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private LongTryable(long successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static LongTryable BuildSuccess(long successValue) {
    return new LongTryable(successValue, null, true);
  }

  public static LongTryable BuildFailure(String failureValue) {
    // The int 0 widens to 0L; it equals a successful zero, so only isSuccess distinguishes the two
    // cases.
    return new LongTryable(0, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  long success() {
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
