package raw.runtime.truffle.ast.expressions.builtin.numeric.float_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.tryable.FloatTryable;

/**
 * Converts a number to float as a Java cast does (narrowing wraps around, floating point to an
 * integer type truncates and saturates). A string is parsed into a tryable, a failure if it is
 * not a float.
 */
@NodeInfo(shortName = "Float.From")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class FloatFromNode extends ExpressionNode {

    @Specialization
    protected float fromByte(byte argument) {
        return (float) argument;
    }

    @Specialization
    protected float fromShort(short argument) {
        return (float) argument;
    }

    @Specialization
    protected float fromInt(int argument) {
        return (float) argument;
    }

    @Specialization
    protected float fromLong(long argument) {
        return (float) argument;
    }

    @Specialization
    protected float fromFloat(float argument) {
        return argument;
    }

    @Specialization
    protected float fromDouble(double argument) {
        return (float) argument;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected float fromDecimal(DecimalObject argument) {
        return argument.getBigDecimal().floatValue();
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected Object fromString(String argument) {
        try {
            return FloatTryable.BuildSuccess(Float.parseFloat(argument));
        } catch (NumberFormatException e) {
            return FloatTryable.BuildFailure("cannot cast '" + argument + "' to float");
        }
    }
}
