/*
 * Evaluates its one child as a double and returns doubleSin of it, choosing that path on first
 * use. executeGeneric and executeDouble share the same steps. They read the child with
 * executeDouble and check bit 0 of state. When the bit is clear, they drop to
 * executeAndSpecialize, which sets the bit for a Double or throws for anything else. getCost
 * reports that bit, and create is the only way to get an instance since the constructor is
 * private.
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

@GeneratedBy(MathSinNode.class)
@SuppressWarnings("unused")
public final class MathSinNodeGen extends MathSinNode {

    /**
     * Operand expression, adopted as a child of this node.
     */
    @Child private ExpressionNode argument;

    /**
     * Bit 0 marks the double path as chosen; compiled code reads it as a constant, so it changes
     * only after deoptimizing.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private MathSinNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            // A non-double child result arrives boxed in the exception and is checked again by
            // executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Example: the first call finds state 0 and specializes, setting it to 1; from then on
        // doubleSin runs straight away.
        if ((state & 0b1) != 0 /* is-state_0 doubleSin(double) */) {
            return doubleSin(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    /**
     * Like executeGeneric, but the double result is returned unboxed.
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
        if ((state & 0b1) != 0 /* is-state_0 doubleSin(double) */) {
            return doubleSin(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the child and doubleSin for their effects and exceptions, then drops the value.
        executeDouble(frameValue);
        return;
    }

    @SuppressWarnings("static-method")
    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Double) {
            double argumentValue_ = (double) argumentValue;
            // The bit is saved before computing, so later calls take the direct branch.
            this.state = state = state | 0b1 /* add-state_0 doubleSin(double) */;
            return doubleSin(argumentValue_);
        }
        // Reached for any value that is not a Double; the exception names the child and the value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // 0 means no path chosen yet; any set bit means the one double path.
        if (state == 0 ) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static MathSinNode create(ExpressionNode argument) {
        return new MathSinNodeGen(argument);
    }

}
