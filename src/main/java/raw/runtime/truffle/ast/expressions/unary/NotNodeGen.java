/*
 * Negates a boolean child through NotNode.not, using a single state bit that is set the first time
 * a Boolean value arrives. Any other value, null included, raises
 * UnsupportedSpecializationException.
 */
package raw.runtime.truffle.ast.expressions.unary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(NotNode.class)
public final class NotNodeGen extends NotNode {

    @Child private ExpressionNode value_;
    /**
     * 0 until the first Boolean is seen, then 0b1; it is never cleared.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private NotNodeGen(ExpressionNode value_) {
        super();
        this.value_ = value_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int stateValue = state;
        boolean value0Value;
        try {
            // The child is always asked for a boolean; if it yields something else, the value from
            // ex.getResult() is passed on instead of evaluating the child again.
            value0Value = this.value_.executeBoolean(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // The first call still reaches executeAndSpecialize even for a boolean, because the bit is
        // not yet set.
        if (stateValue != 0) /* is-active */ {
            return not(value0Value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value0Value);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
        int stateValue = state;
        boolean value0Value;
        try {
            value0Value = this.value_.executeBoolean(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // executeAndSpecialize returns a primitive boolean, so no type check is needed here,
            // unlike the typed entries of NegNodeGen.
            return executeAndSpecialize(ex.getResult());
        }
        if (stateValue != 0) /* is-active */ {
            return not(value0Value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates for side effects only; the boolean result is dropped.
        executeBoolean(frameValue);
    }

    private boolean executeAndSpecialize(Object value) {
        int stateValue = state;
        if (value instanceof Boolean) {
            boolean value0Value_ = (boolean) value;
            this.state = stateValue | 0b1 /* add-active not(boolean) */;
            return not(value0Value_);
        } else {
            throw new UnsupportedSpecializationException(this, new Node[] {this.value_}, value);
        }
    }

    @Override
    public NodeCost getCost() {
        // Only one specialization exists, so any nonzero state is MONOMORPHIC.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static NotNode create(ExpressionNode value_) {
        return new NotNodeGen(value_);
    }
}
