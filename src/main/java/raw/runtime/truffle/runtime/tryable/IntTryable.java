/*
 * Holds either an int result or a failure message, chosen once by BuildSuccess or BuildFailure and
 * exposed through the TryableLibrary messages. The isSuccess flag decides which side is
 * meaningful; a failure keeps 0 and a success keeps a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** An int or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class IntTryable implements TruffleObject {

  private final int successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private IntTryable(int successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static IntTryable BuildSuccess(int successValue) {
    return new IntTryable(successValue, null, true);
  }

  public static IntTryable BuildFailure(String failureValue) {
    // A zero here cannot be told apart from a successful 0 by value alone, which is why callers
    // must read isSuccess first.
    return new IntTryable(0, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  int success() {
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
