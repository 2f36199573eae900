package raw.runtime.truffle.ast.expressions.builtin.numeric.byte_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.tryable.ByteTryable;

/**
 * Converts a number to byte as a Java cast does (narrowing wraps around, floating point to an
 * integer type truncates and saturates). A string is parsed into a tryable, a failure if it is
 * not a byte.
 */
@NodeInfo(shortName = "Byte.From")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class ByteFromNode extends ExpressionNode {

    @Specialization
    protected byte fromByte(byte argument) {
        return argument;
    }

    @Specialization
    protected byte fromShort(short argument) {
        return (byte) argument;
    }

    @Specialization
    protected byte fromInt(int argument) {
        return (byte) argument;
    }

    @Specialization
    protected byte fromLong(long argument) {
        return (byte) argument;
    }

    @Specialization
    protected byte fromFloat(float argument) {
        return (byte) argument;
    }

    @Specialization
    protected byte fromDouble(double argument) {
        return (byte) argument;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected byte fromDecimal(DecimalObject argument) {
        return argument.getBigDecimal().byteValue();
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected Object fromString(String argument) {
        try {
            return ByteTryable.BuildSuccess(Byte.parseByte(argument));
        } catch (NumberFormatException e) {
            return ByteTryable.BuildFailure("cannot cast '" + argument + "' to byte");
        }
    }
}
