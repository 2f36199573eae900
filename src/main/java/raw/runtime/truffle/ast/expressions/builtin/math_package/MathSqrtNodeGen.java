/*
 * Evaluates its one child as a double and returns doubleSqrt of that value, choosing this path on
 * its first run. Both executeGeneric and executeDouble read the child with executeDouble. They
 * call doubleSqrt once bit 0 of state is set and otherwise go to executeAndSpecialize. That method
 * sets the bit for a Double and throws for any other value. getCost is derived from the same bit,
 * and create wraps the private constructor.
 */
package raw.runtime.truffle.ast.expressions.builtin.math_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(MathSqrtNode.class)
@SuppressWarnings("unused")
public final class MathSqrtNodeGen extends MathSqrtNode {

    /**
     * Operand whose double value is passed to doubleSqrt.
     */
    @Child private ExpressionNode argument;

    /**
     * Bit 0 set means the double path is active; because compiled code folds this field, it is
     * written only in the interpreter.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private MathSqrtNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            // The child returned a non-double; its boxed result goes to executeAndSpecialize,
            // which rejects anything but a Double.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Example: the first run sees state 0 and specializes to state 1, and every run after that
        // calls doubleSqrt directly.
        if ((state & 0b1) != 0 /* is-state_0 doubleSqrt(double) */) {
            return doubleSqrt(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    /**
     * Same steps as executeGeneric, with the double returned unboxed.
     */
    @Override
    public double executeDouble(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        if ((state & 0b1) != 0 /* is-state_0 doubleSqrt(double) */) {
            return doubleSqrt(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates everything for side effects and errors; the result is discarded.
        executeDouble(frameValue);
        return;
    }

    @SuppressWarnings("static-method")
    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Double) {
            double argumentValue_ = (double) argumentValue;
            // The state bit is written before doubleSqrt runs, so the fast branch is taken next
            // time even if this call throws.
            this.state = state = state | 0b1 /* add-state_0 doubleSqrt(double) */;
            return doubleSqrt(argumentValue_);
        }
        // Any non-Double value, such as an Integer, fails here with the child and value recorded.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // Unset state means no specialization yet; the set bit means the single double one.
        if (state == 0 ) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static MathSqrtNode create(ExpressionNode argument) {
        return new MathSqrtNodeGen(argument);
    }

}
