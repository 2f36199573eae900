package raw.runtime.truffle.ast.expressions.tryable;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

@NodeInfo(shortName = "TryableNullable.FlatMap")
@NodeChild("tryable")
@NodeChild("function")
public abstract class TryableNullableFlatMapNode extends ExpressionNode {

    /**
     * Calls the function on the value inside a tryable and/or nullable, and returns its result
     * (itself a tryable or nullable). A failure or an empty option is returned as it is, and the
     * function is not called.
     */
    @Specialization(limit = "1")
    protected Object doTryable(
            Object tryable,
            Closure closure,
            @CachedLibrary("tryable") TryableLibrary tryables,
            @CachedLibrary(limit = "1") OptionLibrary nullables) {
        Object value = tryable;
        if (tryables.isTryable(tryable)) {
            if (tryables.isFailure(tryable)) {
                return tryable;
            }
            value = tryables.success(tryable);
        }
        if (nullables.isOption(value)) {
            if (!nullables.isDefined(value)) {
                return tryable;
            }
            value = nullables.get(value);
        }
        return closure.call(value);
    }
}
