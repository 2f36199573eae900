/*
 * Represents a failure with no success value at all: it stores only the message given to
 * BuildFailure and answers isSuccess with false and isFailure with true through the TryableLibrary
 * messages.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A failure of no particular kind: it only carries the error message. */
@ExportLibrary(TryableLibrary.class)
public final class ErrorTryable implements TruffleObject {

  private final String failureValue;

  private ErrorTryable(String failureValue) {
    this.failureValue = failureValue;
  }

  public static ErrorTryable BuildFailure(String failureValue) {
    return new ErrorTryable(failureValue);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  /**
   * Callers must test isFailure before asking for the value, because this accessor throws
   * IllegalStateException on every call.
   */
  @ExportMessage
  Object success() {
    throw new IllegalStateException("an error tryable has no success value");
  }

  @ExportMessage
  String failure() {
    return failureValue;
  }

  @ExportMessage
  boolean isSuccess() {
    return false;
  }

  @ExportMessage
  boolean isFailure() {
    return true;
  }
}
