package raw.runtime.truffle;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.RootNode;

/** The root of a query, a function or a reader: it evaluates its body. */
public final class RawRootNode extends RootNode {

    @Child private ExpressionNode body;

    public RawRootNode(TruffleLanguage<?> language, FrameDescriptor frameDescriptor, ExpressionNode body) {
        super(language, frameDescriptor);
        this.body = body;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        return body.executeGeneric(frame);
    }
}
