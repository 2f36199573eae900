package raw.runtime.truffle.ast.expressions.function;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.function.Closure;

/** A lambda: a Closure of the function's root that captures the frame it is created in. */
@NodeInfo(shortName = "Lambda")
public final class ClosureNode extends ExpressionNode {

    private final RootNode function;

    public ClosureNode(RootNode function) {
        this.function = function;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
        return new Closure(function.getCallTarget(), frame.materialize());
    }
}
