/*
 * Evaluates the child as an Object and returns whether it is non-null through
 * NotNullNode.isNotNull. Because that specialization accepts any Object, there is no state, no
 * respecialization and no unsupported-value case.
 */
package raw.runtime.truffle.ast.expressions.unary;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(NotNullNode.class)
public final class NotNullNodeGen extends NotNullNode {

    @Child private ExpressionNode value_;

    private NotNullNodeGen(ExpressionNode value_) {
        super();
        this.value_ = value_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        Object value0Value = this.value_.executeGeneric(frameValue);
        return isNotNull(value0Value);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
        // The child is read boxed because isNotNull takes any Object, and the boolean goes back to
        // the caller unboxed.
        Object value0Value = this.value_.executeGeneric(frameValue);
        return isNotNull(value0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeBoolean(frameValue);
    }

    @Override
    public NodeCost getCost() {
        // The one specialization is always in use, so the cost is always MONOMORPHIC.
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static NotNullNode create(ExpressionNode value_) {
        return new NotNullNodeGen(value_);
    }
}
