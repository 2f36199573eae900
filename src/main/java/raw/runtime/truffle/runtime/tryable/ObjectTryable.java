/*
 * Holds either an arbitrary object result or a failure message, chosen once by BuildSuccess or
 * BuildFailure and exposed through the TryableLibrary messages. The isSuccess flag decides which
 * side is meaningful; a failure stores a null object, and a success stores a null message.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/** A value of any other kind (a record, a list...) or the message of the error behind it. */
@ExportLibrary(TryableLibrary.class)
public final class ObjectTryable implements TruffleObject {

  private final Object successValue;
  private final String failureValue;
  private final boolean isSuccess;

  private ObjectTryable(Object successValue, String failureValue, boolean isSuccess) {
    this.successValue = successValue;
    this.failureValue = failureValue;
    this.isSuccess = isSuccess;
  }

  public static ObjectTryable BuildSuccess(Object successValue) {
    // A success built from null still reports isSuccess true, because the flag and not the
    // nullness of successValue selects the side.
    return new ObjectTryable(successValue, null, true);
  }

  public static ObjectTryable BuildFailure(String failureValue) {
    return new ObjectTryable(null, failureValue, false);
  }

  @ExportMessage
  boolean isTryable() {
    return true;
  }

  @ExportMessage
  Object success() {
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
