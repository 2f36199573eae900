package raw.runtime.truffle.ast.expressions.builtin.numeric.short_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.tryable.ShortTryable;

/**
 * Converts a number to short as a Java cast does (narrowing wraps around, floating point to an
 * integer type truncates and saturates). A string is parsed into a tryable, a failure if it is
 * not a short.
 */
@NodeInfo(shortName = "Short.From")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class ShortFromNode extends ExpressionNode {

    @Specialization
    protected short fromByte(byte argument) {
        return (short) argument;
    }

    @Specialization
    protected short fromShort(short argument) {
        return argument;
    }

    @Specialization
    protected short fromInt(int argument) {
        return (short) argument;
    }

    @Specialization
    protected short fromLong(long argument) {
        return (short) argument;
    }

    @Specialization
    protected short fromFloat(float argument) {
        return (short) argument;
    }

    @Specialization
    protected short fromDouble(double argument) {
        return (short) argument;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected short fromDecimal(DecimalObject argument) {
        return argument.getBigDecimal().shortValue();
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected Object fromString(String argument) {
        try {
            return ShortTryable.BuildSuccess(Short.parseShort(argument));
        } catch (NumberFormatException e) {
            return ShortTryable.BuildFailure("cannot cast '" + argument + "' to short");
        }
    }
}
