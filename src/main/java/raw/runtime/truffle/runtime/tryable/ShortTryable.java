/*
 * Holds either a short result or a failure message, chosen once by BuildSuccess or BuildFailure
 * and exposed through the TryableLibrary messages. The isSuccess flag decides which side is
 * meaningful; a failure keeps 0 and a success keeps a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A short or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class ShortTryable implements TruffleObject {

  private final short successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private ShortTryable(short successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static ShortTryable BuildSuccess(short successValue) {
    return new ShortTryable(successValue, null, true);
  }

  public static ShortTryable BuildFailure(String failureValue) {
    // The cast is required because an int literal such as 0 is not narrowed to short when passed
    // as a method argument.
    return new ShortTryable((short) 0, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  short success() {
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
