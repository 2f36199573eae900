/*
 * Evaluates its one child as a double and returns doubleTan of the value, choosing that path on
 * first use. Both typed execute methods read the child with executeDouble. They call doubleTan
 * once bit 0 of state is set, and otherwise go through executeAndSpecialize. That method sets the
 * bit for a Double and throws for anything else. getCost derives the node's state from that bit,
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

@GeneratedBy(MathTanNode.class)
@SuppressWarnings("unused")
public final class MathTanNodeGen extends MathTanNode {

    /**
     * Operand whose double value is passed to doubleTan.
     */
    @Child private ExpressionNode argument;

    /**
     * Bit 0 marks the double path as active; compiled code folds the field, so writes happen only
     * in the interpreter.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private MathTanNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            // The child gave a non-double; the boxed value from the exception is rechecked by
            // executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Example: the first call sees state 0, specializes and stores 1; every later call then
        // runs doubleTan directly.
        if ((state & 0b1) != 0 /* is-state_0 doubleTan(double) */) {
            return doubleTan(argumentValue_);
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
        if ((state & 0b1) != 0 /* is-state_0 doubleTan(double) */) {
            return doubleTan(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates the child and doubleTan for their effects and exceptions, then discards the
        // result.
        executeDouble(frameValue);
        return;
    }

    @SuppressWarnings("static-method")
    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Double) {
            double argumentValue_ = (double) argumentValue;
            // The state bit is stored before doubleTan runs, so the fast branch is used next time
            // even if this call throws.
            this.state = state = state | 0b1 /* add-state_0 doubleTan(double) */;
            return doubleTan(argumentValue_);
        }
        // Any non-Double value ends here, with the child and the value attached to the exception.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // 0 means no path chosen yet; the set bit means the single double path.
        if (state == 0 ) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static MathTanNode create(ExpressionNode argument) {
        return new MathTanNodeGen(argument);
    }

}
