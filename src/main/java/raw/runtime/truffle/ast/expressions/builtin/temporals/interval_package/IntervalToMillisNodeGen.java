/*
 * Evaluates the interval child and returns a long from the inherited getMillis, offering
 * executeGeneric, which boxes the result, and executeLong, which returns it unboxed. Both share
 * the guard on bit 0 of state_ and the IntervalObject type, falling back to executeAndSpecialize
 * after invalidation when either fails. executeVoid routes through executeLong, and create is the
 * public way to build the node.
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

@GeneratedBy(IntervalToMillisNode.class)
@SuppressWarnings("unused")
public final class IntervalToMillisNodeGen extends IntervalToMillisNode {

    @Child private ExpressionNode interval;
    /**
     * Holds which cases are active; only bit 0 is used, and getCost derives its answer from it.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private IntervalToMillisNodeGen(ExpressionNode interval) {
        this.interval = interval;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        // A set bit alone is not enough: an interval child returning another type must still leave
        // this path.
        if ((state & 0b1) != 0 /* is-active getMillis(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getMillis(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    @Override
    public long executeLong(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getMillis(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getMillis(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    /**
     * Returns long so both entry points can use it; an IntervalObject sets bit 0 before getMillis
     * runs, and any other value is rejected with UnsupportedSpecializationException.
     */
    private long executeAndSpecialize(Object interval) {
        int state = state_;
        if (interval instanceof IntervalObject) {
            IntervalObject interval_ = (IntervalObject) interval;
            this.state_ = state = state | 0b1 /* add-active getMillis(IntervalObject) */;
            return getMillis(interval_);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {
                        this.interval}, interval);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Result discarded, but the child is evaluated and type errors still surface.
        executeLong(frameValue);
    }

    @Override
    public NodeCost getCost() {
        if ((state_ == 0)) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IntervalToMillisNode create(ExpressionNode interval) {
        return new IntervalToMillisNodeGen(interval);
    }

}
