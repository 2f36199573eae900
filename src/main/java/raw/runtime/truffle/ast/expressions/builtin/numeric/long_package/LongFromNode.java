package raw.runtime.truffle.ast.expressions.builtin.numeric.long_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.tryable.LongTryable;

/**
 * Converts a number to long as a Java cast does (narrowing wraps around, floating point to an
 * integer type truncates and saturates). A string is parsed into a tryable, a failure if it is
 * not a long.
 */
@NodeInfo(shortName = "Long.From")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class LongFromNode extends ExpressionNode {

    @Specialization
    protected long fromByte(byte argument) {
        return (long) argument;
    }

    @Specialization
    protected long fromShort(short argument) {
        return (long) argument;
    }

    @Specialization
    protected long fromInt(int argument) {
        return (long) argument;
    }

    @Specialization
    protected long fromLong(long argument) {
        return argument;
    }

    @Specialization
    protected long fromFloat(float argument) {
        return (long) argument;
    }

    @Specialization
    protected long fromDouble(double argument) {
        return (long) argument;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected long fromDecimal(DecimalObject argument) {
        return argument.getBigDecimal().longValue();
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected Object fromString(String argument) {
        try {
            return LongTryable.BuildSuccess(Long.parseLong(argument));
        } catch (NumberFormatException e) {
            return LongTryable.BuildFailure("cannot cast '" + argument + "' to long");
        }
    }
}
