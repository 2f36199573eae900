/*
 * Holds either a byte result or a failure message, chosen once by BuildSuccess or BuildFailure and
 * read back through the TryableLibrary messages. The isSuccess flag decides which side means
 * anything; a failure keeps byte 0 and a success keeps a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A byte or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class ByteTryable implements TruffleObject {

  private final byte successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private ByteTryable(byte successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static ByteTryable BuildSuccess(byte successValue) {
    return new ByteTryable(successValue, null, true);
  }

  public static ByteTryable BuildFailure(String failureValue) {
    // The cast is required because an int literal such as 0 is not narrowed to byte when passed as
    // a method argument.
    return new ByteTryable((byte) 0, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  byte success() {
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
