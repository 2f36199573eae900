/*
 * Reads the interval child, insists on an IntervalObject, and returns getMonths for it as an int
 * through either executeGeneric or executeInt. state_ is the node's only mutable state: its low
 * bit turns on the first time the child produces an interval, and from then on the fast path skips
 * specialization. Values of any other type go through executeAndSpecialize and end in an
 * exception.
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

@GeneratedBy(IntervalMonthsNode.class)
@SuppressWarnings("unused")
public final class IntervalMonthsNodeGen extends IntervalMonthsNode {

    @Child private ExpressionNode interval;
    @CompilerDirectives.CompilationFinal private int state_;

    private IntervalMonthsNodeGen(ExpressionNode interval) {
        this.interval = interval;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        // The type test is still needed once the bit is set, because the child may later return a
        // different kind of value.
        if ((state & 0b1) != 0 /* is-active getMonths(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getMonths(interval__2);
        }
        // Invalidates compiled code before the slow path may write state_, keeping the compiled
        // constant consistent.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getMonths(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getMonths(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    private int executeAndSpecialize(Object interval) {
        int state = state_;
        if (interval instanceof IntervalObject) {
            IntervalObject interval_ = (IntervalObject) interval;
            this.state_ = state = state | 0b1 /* add-active getMonths(IntervalObject) */;
            return getMonths(interval_);
        }
        // Non-interval input, including null, ends here; the child node and the offending value
        // are reported.
        throw new UnsupportedSpecializationException(this, new Node[] {
                        this.interval}, interval);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the int path and drops the result, so a non-interval value still throws.
        executeInt(frameValue);
    }

    @Override
    public NodeCost getCost() {
        if ((state_ == 0)) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IntervalMonthsNode create(ExpressionNode interval) {
        return new IntervalMonthsNodeGen(interval);
    }

}
