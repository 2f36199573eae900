package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

/** `let x = e1, y = e2 in body`: writes the variables in order, then evaluates the body. */
@NodeInfo(shortName = "Let")
public final class LetNode extends ExpressionNode {

    @Children private final WriteLocalVariableNode[] writes;
    @Child private ExpressionNode body;

    public LetNode(WriteLocalVariableNode[] writes, ExpressionNode body) {
        this.writes = writes;
        this.body = body;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frame) {
        for (WriteLocalVariableNode write : writes) {
            write.executeVoid(frame);
        }
        return body.executeGeneric(frame);
    }
}
