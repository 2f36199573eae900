/*
 * Holds either a boolean result or a failure message, fixed once by BuildSuccess or BuildFailure
 * through the private constructor and answered from those fields by the TryableLibrary messages.
 * Callers test isSuccess or isFailure first, then read success or failure; the unused side holds
 * false or null.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A boolean or the message of the error that prevented it. */
@ExportLibrary(TryableLibrary.class)
public final class BooleanTryable implements TruffleObject {

  /**
   * Meaningful only when isSuccess is true; BuildFailure stores false here, so success() on a
   * failure quietly returns false instead of failing.
   */
  private final boolean successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private BooleanTryable(boolean successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static BooleanTryable BuildSuccess(boolean successValue) {
    return new BooleanTryable(successValue, null, true);
  }

  public static BooleanTryable BuildFailure(String failureValue) {
    return new BooleanTryable(false, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  boolean success() {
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
