package raw.runtime.truffle.ast.expressions.builtin.numeric.double_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.tryable.DoubleTryable;

/**
 * Converts a number to double as a Java cast does (narrowing wraps around, floating point to an
 * integer type truncates and saturates). A string is parsed into a tryable, a failure if it is
 * not a double.
 */
@NodeInfo(shortName = "Double.From")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class DoubleFromNode extends ExpressionNode {

    @Specialization
    protected double fromByte(byte argument) {
        return (double) argument;
    }

    @Specialization
    protected double fromShort(short argument) {
        return (double) argument;
    }

    @Specialization
    protected double fromInt(int argument) {
        return (double) argument;
    }

    @Specialization
    protected double fromLong(long argument) {
        return (double) argument;
    }

    @Specialization
    protected double fromFloat(float argument) {
        return (double) argument;
    }

    @Specialization
    protected double fromDouble(double argument) {
        return argument;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected double fromDecimal(DecimalObject argument) {
        return argument.getBigDecimal().doubleValue();
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected Object fromString(String argument) {
        try {
            return DoubleTryable.BuildSuccess(Double.parseDouble(argument));
        } catch (NumberFormatException e) {
            return DoubleTryable.BuildFailure("cannot cast '" + argument + "' to double");
        }
    }
}
