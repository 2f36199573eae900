/*
 * Produces the int from the inherited getWeeks for the IntervalObject yielded by the interval
 * child. A fast path guarded by bit 0 of state_ and a type check serves both executeGeneric and
 * executeInt; otherwise control leaves compiled code for executeAndSpecialize, which enables that
 * bit or throws for other values. getCost and executeVoid build on the same state and path.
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

@GeneratedBy(IntervalWeeksNode.class)
@SuppressWarnings("unused")
public final class IntervalWeeksNodeGen extends IntervalWeeksNode {

    @Child private ExpressionNode interval;
    /**
     * Compilation-final int whose bit 0 marks the IntervalObject case active; it is written only
     * after leaving compiled code.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private IntervalWeeksNodeGen(ExpressionNode interval) {
        this.interval = interval;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getWeeks(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getWeeks(interval__2);
        }
        // Hit on the node's first execution and whenever the child returns a non-interval; the
        // current compiled code is discarded first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getWeeks(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getWeeks(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    private int executeAndSpecialize(Object interval) {
        int state = state_;
        if (interval instanceof IntervalObject) {
            IntervalObject interval_ = (IntervalObject) interval;
            // Sets the bit before computing getWeeks, so the next interval takes the fast path
            // even if getWeeks throws.
            this.state_ = state = state | 0b1 /* add-active getWeeks(IntervalObject) */;
            return getWeeks(interval_);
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
        // state_ 0 means no call has yet specialized the node; a set bit means its one
        // specialization is active.
        if ((state_ == 0)) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IntervalWeeksNode create(ExpressionNode interval) {
        return new IntervalWeeksNodeGen(interval);
    }

}
