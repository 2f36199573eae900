/*
 * Subtracts two numbers of the same type, with one DSL specialization per type. The DSL picks the
 * specialization from the runtime classes of both child values. Primitive cases stay unboxed, and
 * the decimal case goes through BigDecimal outside compiled code.
 */
package raw.runtime.truffle.ast.expressions.binary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;

/**
 * Subtraction of two values of the same numeric type. Integers wrap around like Java's; mixed
 * types have no specialization.
 */
@NodeChild("leftNode")
@NodeChild("rightNode")
public abstract class SubNode extends ExpressionNode {

    @Specialization
    protected byte sub(byte left, byte right) {
        // Java promotes byte operands to int, so the cast wraps: -128 - 1 is -129 as an int, which
        // becomes 127 as a byte. The same happens for short.
        return (byte) (left - right);
    }

    @Specialization
    protected short sub(short left, short right) {
        return (short) (left - right);
    }

    @Specialization
    protected int sub(int left, int right) {
        // Overflow wraps silently: Integer.MIN_VALUE - 1 gives Integer.MAX_VALUE, and no error is
        // raised.
        return left - right;
    }

    @Specialization
    protected long sub(long left, long right) {
        return left - right;
    }

    @Specialization
    protected float sub(float left, float right) {
        // This follows IEEE rules, so NaN and infinities pass through. For example, Infinity -
        // Infinity is NaN.
        return left - right;
    }

    @Specialization
    protected double sub(double left, double right) {
        return left - right;
    }

    /**
     * BigDecimal work runs behind a boundary. subtract is exact and keeps the larger scale: 1.50 -
     * 0.2 gives 1.30.
     */
    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected DecimalObject sub(DecimalObject left, DecimalObject right) {
        return new DecimalObject(left.getBigDecimal().subtract(right.getBigDecimal()));
    }
}
