/*
 * Evaluates its one child as a double and returns doubleSquare of it, choosing that path on first
 * use. executeGeneric and executeDouble read the child with executeDouble and then test bit 0 of
 * state. If the bit is set they call doubleSquare; if it is clear they call executeAndSpecialize.
 * That method sets the bit for a Double or throws for any other value. getCost reflects the bit,
 * and create is the entry point since the constructor is private.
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

@GeneratedBy(MathSquareNode.class)
@SuppressWarnings("unused")
public final class MathSquareNodeGen extends MathSquareNode {

    /**
     * Operand expression whose double value is squared.
     */
    @Child private ExpressionNode argument;

    /**
     * Bit 0 records that the double path was chosen; compiled code reads it as constant, so it is
     * changed only after leaving compiled code.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private MathSquareNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            // A non-double child result comes boxed in the exception and is passed on for
            // checking.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Example: with state 0 the first call specializes and stores 1; a later call with -3.0
        // goes straight to doubleSquare and returns 9.0.
        if ((state & 0b1) != 0 /* is-state_0 doubleSquare(double) */) {
            return doubleSquare(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    /**
     * Same flow as executeGeneric, returning a primitive double instead of a boxed one.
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
        if ((state & 0b1) != 0 /* is-state_0 doubleSquare(double) */) {
            return doubleSquare(argumentValue_);
        } else  {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argumentValue_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The child and doubleSquare still run and may throw; only the value is ignored.
        executeDouble(frameValue);
        return;
    }

    @SuppressWarnings("static-method")
    private double executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Double) {
            double argumentValue_ = (double) argumentValue;
            // The state bit is set before computing, so later calls use the direct branch.
            this.state = state = state | 0b1 /* add-state_0 doubleSquare(double) */;
            return doubleSquare(argumentValue_);
        }
        // Any value that is not a Double stops here, and the exception holds the child and the
        // value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        // State 0 means no path chosen; once bit 0 is set the node has exactly one.
        if (state == 0 ) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static MathSquareNode create(ExpressionNode argument) {
        return new MathSquareNodeGen(argument);
    }

}
