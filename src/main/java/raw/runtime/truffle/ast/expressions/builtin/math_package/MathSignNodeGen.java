/*
 * Evaluates its one child as a double and passes the value to doubleSign, choosing that path on
 * first use. Both execute methods read the child through executeDouble. Once bit 0 of state is
 * set, they call doubleSign directly. Until then they fall back to executeAndSpecialize, which
 * sets the bit or throws when the value is not a Double. getCost reads the same bit, and the
 * private constructor leaves create as the only way to build one.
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

@GeneratedBy(MathSignNode.class)
@SuppressWarnings("unused")
public final class MathSignNodeGen extends MathSignNode {

    /**
     * The expression whose double value feeds doubleSign; as a child it is adopted into the tree
     * with this node.
     */
    @Child private ExpressionNode argument;

    /**
     * Bit 0 means the double path is active. It starts at 0 and compiled code treats it as a
     * constant, so it is only written after leaving compiled code.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private MathSignNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            // The child produced a non-double value. That boxed value goes to
            // executeAndSpecialize, which accepts only a Double and otherwise throws.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Example: the first call sees state 0, takes the else branch and sets it to 1; later
        // calls see state & 1 == 1 and call doubleSign directly.
        if ((state & 0b1) != 0 /* is-state_0 doubleSign(double) */) {
            return doubleSign(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    /**
     * Same path as executeGeneric, but returns the int from doubleSign without boxing.
     */
    @Override
    public int executeInt(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        if ((state & 0b1) != 0 /* is-state_0 doubleSign(double) */) {
            return doubleSign(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The child is still evaluated and can still throw; only the result is dropped.
        executeInt(frameValue);
        return;
    }

    @SuppressWarnings("static-method")
    private int executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Double) {
            double argumentValue_ = (double) argumentValue;
            // The bit is stored before doubleSign runs, so the fast branch is used next time even
            // if this call fails inside doubleSign.
            this.state = state = state | 0b1 /* add-state_0 doubleSign(double) */;
            return doubleSign(argumentValue_);
        }
        // Any non-Double value, an Integer for instance, ends here, and the exception carries the
        // child node and the value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0 ) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static MathSignNode create(ExpressionNode argument) {
        return new MathSignNodeGen(argument);
    }

}
