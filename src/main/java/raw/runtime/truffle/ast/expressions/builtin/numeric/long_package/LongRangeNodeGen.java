/*
 * Evaluates start, end and step as longs and hands them to doRange, keeping one state bit that
 * records that the all-long case has been chosen. Each child is evaluated once, in the order
 * start, end, step. If any child yields a non-long, compiled code is invalidated and
 * executeAndSpecialize decides on the boxed values, throwing when any of them is not a Long.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.long_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(LongRangeNode.class)
@SuppressWarnings("unused")
public final class LongRangeNodeGen extends LongRangeNode {

    @Child private ExpressionNode start;
    @Child private ExpressionNode end;
    @Child private ExpressionNode step;

    /**
     * Bit 0 is set once doRange(long, long, long) has been chosen. Because the field is
     * CompilationFinal, it is changed only after invalidating compiled code.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private LongRangeNodeGen(ExpressionNode start, ExpressionNode end, ExpressionNode step) {
        this.start = start;
        this.end = end;
        this.step = step;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state_ = state;
        long startValue_;
        try {
            startValue_ = this.start.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            // Start was not a long, but end and step are still evaluated generically, so every
            // child runs exactly once and in order before the three values are checked together.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object endValue_ = this.end.executeGeneric(frameValue);
            Object stepValue_ = this.step.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), endValue_, stepValue_);
        }
        long endValue_;
        try {
            endValue_ = this.end.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            // Same fallback for end: start is already a long, and only step remains to be
            // evaluated.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object stepValue_ = this.step.executeGeneric(frameValue);
            return executeAndSpecialize(startValue_, ex.getResult(), stepValue_);
        }
        long stepValue_;
        try {
            stepValue_ = this.step.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(startValue_, endValue_, ex.getResult());
        }
        // All three values came back as longs, but on the first run the bit is still clear, so
        // executeAndSpecialize sets it before calling doRange.
        if (state_ != 0 /* is-active doRange(long, long, long) */) {
            return doRange(startValue_, endValue_, stepValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(startValue_, endValue_, stepValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but the range is still built, so a non-positive step still
        // throws here.
        executeGeneric(frameValue);
    }

    /**
     * Sets bit 0 only when all three values are Long. A null or any other type in any position
     * ends in UnsupportedSpecializationException listing all three children and their values.
     */
    private Object executeAndSpecialize(Object startValue, Object endValue, Object stepValue) {
        int state_ = state;
        if (startValue instanceof Long) {
            long startValue_ = (long) startValue;
            if (endValue instanceof Long) {
                long endValue_ = (long) endValue;
                if (stepValue instanceof Long) {
                    long stepValue_ = (long) stepValue;
                    state = state_ = state_ | 0b00000001; /* add-active doRange(long, long, long) */
                    return doRange(startValue_, endValue_, stepValue_);
                }
            }
        }
        throw new UnsupportedSpecializationException(
                this, new Node[] {this.start, this.end, this.step}, startValue, endValue, stepValue);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        // Uses the same single-bit test as LongFromNodeGen: UNINITIALIZED while state is zero,
        // MONOMORPHIC once bit 0 is set.
        if (state_ == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_ & (state_ - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Factory for the node; the constructor is private.
     */
    @NeverDefault
    public static LongRangeNode create(ExpressionNode start, ExpressionNode end, ExpressionNode step) {
        return new LongRangeNodeGen(start, end, step);
    }
}
