/*
 * Evaluates the interval child and returns getYears for it as an int, via executeGeneric or
 * executeInt. The two share one pattern: check bit 0 of the compilation-final state_ and that the
 * value is an IntervalObject, or else invalidate and call executeAndSpecialize. That method
 * enables the case on first use or throws UnsupportedSpecializationException, so the node stays
 * monomorphic over the interval type.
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

@GeneratedBy(IntervalYearsNode.class)
@SuppressWarnings("unused")
public final class IntervalYearsNodeGen extends IntervalYearsNode {

    @Child private ExpressionNode interval;
    /**
     * Read into a local at the start of each execute so one consistent value guides the branch.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private IntervalYearsNodeGen(ExpressionNode interval) {
        this.interval = interval;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        // Example: on a first call state is 0, so even an IntervalObject goes to the slow path
        // once.
        if ((state & 0b1) != 0 /* is-active getYears(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getYears(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) {
        int state = state_;
        Object interval__ = this.interval.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active getYears(IntervalObject) */
                && interval__ instanceof IntervalObject) {
            IntervalObject interval__2 = (IntervalObject) interval__;
            return getYears(interval__2);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(interval__);
    }

    /**
     * The only slow-path entry; it re-reads state_ and ORs in bit 0, leaving other bits unchanged.
     */
    private int executeAndSpecialize(Object interval) {
        int state = state_;
        if (interval instanceof IntervalObject) {
            IntervalObject interval_ = (IntervalObject) interval;
            this.state_ = state = state | 0b1 /* add-active getYears(IntervalObject) */;
            return getYears(interval_);
        }
        // Every non-interval value, null included, stops here with the child and value attached.
        throw new UnsupportedSpecializationException(this, new Node[] {
                        this.interval}, interval);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Delegates to executeInt and ignores the year value.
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
    public static IntervalYearsNode create(ExpressionNode interval) {
        return new IntervalYearsNodeGen(interval);
    }

}
