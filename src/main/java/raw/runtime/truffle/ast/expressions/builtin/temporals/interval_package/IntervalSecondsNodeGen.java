/*
 * Returns the int from the inherited getSeconds for whatever IntervalObject the interval child
 * produces. Execution through executeGeneric or executeInt first checks a cached state bit plus
 * the value's type; failing either, it transfers to the interpreter and lets executeAndSpecialize
 * record the case in state_ or reject the value. getCost reads the same state_ to report whether
 * the node has specialized.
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

@GeneratedBy(IntervalSecondsNode.class)
@SuppressWarnings("unused")
public final class IntervalSecondsNodeGen extends IntervalSecondsNode {

    @Child private ExpressionNode interval;
    /**
     * Starts at 0; bit 0 is written by executeAndSpecialize and never cleared in this class.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private IntervalSecondsNodeGen(ExpressionNode interval) {
        this.interval = interval;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getSeconds(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getSeconds(interval__2);
        }
        // Leaving compiled code here is required, since the next step may change state_, which
        // compiled code treats as fixed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getSeconds(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getSeconds(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    private int executeAndSpecialize(Object interval) {
        int state = state_;
        if (interval instanceof IntervalObject) {
            IntervalObject interval_ = (IntervalObject) interval;
            // Example: state 0 becomes 0b1 on the first interval, after which intervals take the
            // fast path.
            this.state_ = state = state | 0b1 /* add-active getSeconds(IntervalObject) */;
            return getSeconds(interval_);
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
        // UNINITIALIZED while state_ is 0, otherwise MONOMORPHIC, as there is one case to track.
        if ((state_ == 0)) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IntervalSecondsNode create(ExpressionNode interval) {
        return new IntervalSecondsNodeGen(interval);
    }

}
