/*
 * Unwraps a tryable: the success value is returned, and a failure ends evaluation with a runtime
 * error raised at this node. The guard admits only values the TryableLibrary reports as tryables.
 * Any other input matches no specialization, and the DSL raises its unsupported-specialization
 * error.
 */
package raw.runtime.truffle.ast.expressions.tryable;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * The TryableLibrary is cached for a single tryable receiver.
 */
@NodeInfo(shortName = "Tryable.UnsafeGet")
@NodeChild("tryable")
public abstract class TryableUnsafeGetNode extends ExpressionNode {

    /**
     * The value of a success. A failure raises a runtime error carrying its message.
     */
    @Specialization(guards = "tryables.isTryable(tryable)", limit = "1")
    protected Object doObject(Object tryable, @CachedLibrary("tryable") TryableLibrary tryables) {
        // A success is checked first; anything else is handled as a failure and its message is
        // read below.
        if (tryables.isSuccess(tryable)) {
            return tryables.success(tryable);
        }
        // Passing this ties the error to this node's location in the program.
        throw new RawTruffleRuntimeException(tryables.failure(tryable), this);
    }
}
