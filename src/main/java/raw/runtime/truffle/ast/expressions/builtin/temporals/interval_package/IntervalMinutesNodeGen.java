/*
 * Evaluates the interval child and returns an int from the inherited getMinutes, using the single
 * bit of state_ to remember that an IntervalObject has been seen. executeGeneric and executeInt
 * share one shape: a guarded fast path, or else a drop to the interpreter and
 * executeAndSpecialize, which sets the bit or throws. The private constructor leaves create as the
 * way to build it.
 */
package raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.IntervalObject;

@GeneratedBy(IntervalMinutesNode.class)
@SuppressWarnings("unused")
public final class IntervalMinutesNodeGen extends IntervalMinutesNode {

    @Child private ExpressionNode interval;
    /**
     * Bit 0 set means the IntervalObject case is active; it is compilation-final, so compiled code
     * reads it as a constant and must be invalidated before it changes.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private IntervalMinutesNodeGen(ExpressionNode interval) {
        this.interval = interval;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getMinutes(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getMinutes(interval__2);
        }
        // Reached on the first run (state 0) or when the child yields something other than an
        // IntervalObject.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getMinutes(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getMinutes(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    /**
     * For an IntervalObject it ORs in bit 0 (0 becomes 1) and returns getMinutes; anything else,
     * null included, throws UnsupportedSpecializationException carrying this child and the value.
     */
    private int executeAndSpecialize(Object interval) {
        int state = state_;
        if (interval instanceof IntervalObject) {
            IntervalObject interval_ = (IntervalObject) interval;
            this.state_ = state = state | 0b1 /* add-active getMinutes(IntervalObject) */;
            return getMinutes(interval_);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {
                        this.interval}, interval);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeInt(frameValue);
    }

    @Override
    public NodeCost getCost() {
        // UNINITIALIZED until a first interval has been seen, then MONOMORPHIC, since there is one
        // case.
        if ((state_ == 0)) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IntervalMinutesNode create(ExpressionNode interval) {
        return new IntervalMinutesNodeGen(interval);
    }

}
