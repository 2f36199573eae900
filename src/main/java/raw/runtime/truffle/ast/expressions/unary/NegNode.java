/*
 * Negates a number according to its runtime type. Primitives use Java's unary minus, narrowed back
 * to their own type, and decimals negate their BigDecimal into a new DecimalObject.
 */
package raw.runtime.truffle.ast.expressions.unary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.DecimalObject;

@NodeChild("value")
public abstract class NegNode extends ExpressionNode {

    /**
     * Integers wrap around like Java's, so the negation of the smallest value is itself.
     */
    @Specialization
    protected byte negByte(byte value) {
        // Unary minus promotes a byte to int, so the cast is needed. For -128 the int result is
        // 128, and casting back to byte gives -128 again.
        return (byte) -value;
    }

    @Specialization
    protected short negShort(short value) {
        // Same promotion as for bytes: -(-32768) is 32768 as an int and becomes -32768 after the
        // cast to short.
        return (short) -value;
    }

    @Specialization
    protected int negInt(int value) {
        // For Integer.MIN_VALUE, -value overflows back to Integer.MIN_VALUE; there is no range
        // check.
        return -value;
    }

    @Specialization
    protected long negLong(long value) {
        return -value;
    }

    @Specialization
    protected float negFloat(float value) {
        // Floating negation only flips the sign bit, so 0.0f becomes -0.0f and NaN stays NaN.
        return -value;
    }

    @Specialization
    protected double negDouble(double value) {
        return -value;
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected DecimalObject negDecimal(DecimalObject value) {
        // BigDecimal is immutable, so negate builds a new value and the input DecimalObject is
        // left unchanged. The boundary keeps this BigDecimal work out of partial evaluation.
        return new DecimalObject(value.getBigDecimal().negate());
    }
}
