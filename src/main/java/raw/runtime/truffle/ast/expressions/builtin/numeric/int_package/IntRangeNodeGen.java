/*
 * Runs IntRangeNode's single int specialization by evaluating start, end and step in that order,
 * each read as an int, then calling doRange once state bit 0b1 is set. If a child yields a non-int
 * value, or this is the first execution with state 0, control leaves compiled code and goes to
 * executeAndSpecialize. That method either records the bit and builds the range or throws
 * UnsupportedSpecializationException.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.int_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(IntRangeNode.class)
public final class IntRangeNodeGen extends IntRangeNode {

    @Child private ExpressionNode start;
    @Child private ExpressionNode end;
    @Child private ExpressionNode step;
    /**
     * Only bit 0b1 is ever set, and only after all three operands have been seen as Integer
     * values.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private IntRangeNodeGen(ExpressionNode start, ExpressionNode end, ExpressionNode step) {
        this.start = start;
        this.end = end;
        this.step = step;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        int startValue_;
        try {
            startValue_ = this.start.executeInt(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The remaining operands are still evaluated, generically and in order, so each child
            // runs exactly once per execution even on this path.
            Object endValue_ = this.end.executeGeneric(frameValue);
            Object stepValue_ = this.step.executeGeneric(frameValue);
            return executeAndSpecialize(exception.getResult(), endValue_, stepValue_);
        }
        int endValue_;
        try {
            endValue_ = this.end.executeInt(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The start value is already an int and is boxed for the call. Only step remains to be
            // evaluated.
            Object stepValue_ = this.step.executeGeneric(frameValue);
            return executeAndSpecialize(startValue_, exception.getResult(), stepValue_);
        }
        int stepValue_;
        try {
            stepValue_ = this.step.executeInt(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(startValue_, endValue_, exception.getResult());
        }
        // The first execution reaches the else branch with state 0 and specializes, even though
        // the values are already ints.
        if (state != 0 /* is-active_ IntRange(int, int, int) */) {
            return doRange(startValue_, endValue_, stepValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(startValue_, endValue_, stepValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The range is built and then discarded. doRange's step check still runs, so a
        // non-positive step raises an error here too.
        this.executeGeneric(frameValue);
    }

    @SuppressWarnings("unused")
    private Object executeAndSpecialize(Object startValue, Object endValue, Object stepValue) {
        int state = this.state;
        // All three values must be Integer instances. Any other combination, such as a Long end
        // from a miss path, throws below.
        if (startValue instanceof Integer) {
            int startValue_ = (int) startValue;
            if (endValue instanceof Integer) {
                int endValue_ = (int) endValue;
                if (stepValue instanceof Integer) {
                    int stepValue_ = (int) stepValue;
                    this.state = state = state | 0b1 /* add-state_ IntRange(int, int, int) */;
                    return doRange(startValue_, endValue_, stepValue_);
                }
            }
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.start, this.end, this.step}, startValue, endValue, stepValue);
    }

    @Override
    public NodeCost getCost() {
        // With a single specialization bit the count never exceeds 1, so only UNINITIALIZED or
        // MONOMORPHIC is returned.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        }
        int counter = 0;
        int s = state;
        while (s != 0) {
            counter += s & 1;
            s = s >>> 1;
        }
        return counter <= 1 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static IntRangeNode create(ExpressionNode start, ExpressionNode end, ExpressionNode step) {
        return new IntRangeNodeGen(start, end, step);
    }

}
