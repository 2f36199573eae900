package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

/** Reads an argument of the function call; argument 0 is the frame the function was created in. */
@NodeInfo(shortName = "ReadParam")
public final class ReadParamNode extends ExpressionNode {

    private final int index;

    public ReadParamNode(int index) {
        this.index = index;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
        return frame.getArguments()[index];
    }
}
