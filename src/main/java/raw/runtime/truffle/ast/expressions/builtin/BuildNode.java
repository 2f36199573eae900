package raw.runtime.truffle.ast.expressions.builtin;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.frame.MaterializedFrame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawContext;

/**
 * A builtin that builds a runtime object, e.g. a collection, from the values of its arguments:
 * it evaluates them and hands them to its builder.
 */
@NodeInfo(shortName = "Build")
public final class BuildNode extends ExpressionNode {

    /** Builds the object from the argument values; frame is the one the builtin runs in. */
    public interface Builder {
        Object build(Object[] args, RawContext context, MaterializedFrame frame, BuildNode node);
    }

    @Children private final ExpressionNode[] args;
    private final Builder builder;

    public BuildNode(Builder builder, ExpressionNode... args) {
        this.args = args;
        this.builder = builder;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frame) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].executeGeneric(frame);
        }
        return build(values, frame.materialize());
    }

    @TruffleBoundary
    private Object build(Object[] values, MaterializedFrame frame) {
        return builder.build(values, RawContext.get(this), frame, this);
    }
}
