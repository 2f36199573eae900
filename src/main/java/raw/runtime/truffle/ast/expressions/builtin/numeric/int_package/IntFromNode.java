/*
 * Turns each numeric input type into an int with a cast, a decimal through BigDecimal.intValue,
 * and a string through a cached parse node whose runtime error becomes a tryable failure.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.int_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.boundary.BoundaryNodes;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.tryable.IntTryable;

/**
 * Converts a number to int as a Java cast does (narrowing wraps around, floating point to an
 * integer type truncates and saturates). A string is parsed into a tryable, a failure if it is
 * not an int.
 */
@NodeInfo(shortName = "Int.From")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class IntFromNode extends ExpressionNode {

    @Specialization
    protected int fromByte(byte argument) {
        // Byte and short widen to int without loss.
        return (int) argument;
    }

    @Specialization
    protected int fromShort(short argument) {
        return (int) argument;
    }

    @Specialization
    protected int fromInt(int argument) {
        return argument;
    }

    @Specialization
    protected int fromLong(long argument) {
        // Only the low 32 bits are kept, so 4294967297L becomes 1.
        return (int) argument;
    }

    @Specialization
    protected int fromFloat(float argument) {
        return (int) argument;
    }

    @Specialization
    protected int fromDouble(double argument) {
        // For example, 3.9 gives 3, -3.9 gives -3, NaN gives 0, and 1e10 gives Integer.MAX_VALUE.
        return (int) argument;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected int fromDecimal(DecimalObject argument) {
        // intValue drops the fraction, then keeps the low 32 bits of the integer part, so large
        // decimals wrap rather than saturate as a double does.
        return argument.getBigDecimal().intValue();
    }

    @Specialization
    protected Object fromString(String argument, @Cached BoundaryNodes.ParseIntNode parseIntNode) {
        try {
            // The message of the parse node's exception is passed into the failure unchanged.
            return IntTryable.BuildSuccess(parseIntNode.execute(argument));
        } catch (RawTruffleRuntimeException e) {
            return IntTryable.BuildFailure(e.getMessage());
        }
    }
}
