/*
 * Evaluates every child ClosureNode in the current frame, so each resulting closure captures that
 * frame, and puts the closures, in child order, into one FunctionObject together with the given
 * names.
 */
package raw.runtime.truffle.ast.expressions.function;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.function.FunctionObject;

/** The declared functions of a source, as a FunctionObject. */
@NodeInfo(shortName = "Functions")
public final class FunctionObjectNode extends ExpressionNode {

    private final String[] names;
    @Children private final ClosureNode[] functions;

    public FunctionObjectNode(String[] names, ClosureNode[] functions) {
        this.names = names;
        this.functions = functions;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frame) {
        Object[] values = new Object[functions.length];
        for (int i = 0; i < functions.length; i++) {
            values[i] = functions[i].executeGeneric(frame);
        }
        return new FunctionObject(names, values);
    }
}
