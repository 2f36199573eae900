/*
 * Negates the value of one child expression, specializing on its runtime type: byte, short, int,
 * long, float, double or DecimalObject, each handled by its own neg method of NegNode. The state
 * field has one bit per type, set the first time that type is seen. While exactly one primitive
 * bit is set, executeGeneric and executeVoid call the child's matching typed execute method and so
 * avoid boxing. With several bits set, only the decimal bit, or none, the value is evaluated as an
 * Object and tested bit by bit. Any miss leaves compiled code and goes through
 * executeAndSpecialize, which adds the bit for the value's type and computes the result, or throws
 * UnsupportedSpecializationException for any other value.
 */
package raw.runtime.truffle.ast.expressions.unary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawTypesGen;
import raw.runtime.truffle.runtime.primitives.DecimalObject;

@GeneratedBy(NegNode.class)
public final class NegNodeGen extends NegNode {

    /**
     * The operand, evaluated once per execute call on every path.
     */
    @Child private ExpressionNode value_;
    /**
     * Bit map of seen operand types: 0b1 byte, 0b10 short, 0b100 int, 0b1000 long, 0b10000 float,
     * 0b100000 double, 0b1000000 DecimalObject. Bits are only ever added, and because the field is
     * CompilationFinal, each addition comes after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private NegNodeGen(ExpressionNode value_) {
        super();
        this.value_ = value_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int stateValue = state;
        // Masking out the byte bit leaves zero only if no other bit is set, and together with
        // state != 0 this means byte is the sole active type; for example, 0b1 & 0b1111110 = 0.
        // Each primitive type below repeats the test with its own mask.
        if ((stateValue & 0b1111110) == 0 /* only-active negByte(byte) */) {
            if (stateValue != 0) /* is-active */ {
                return executeGeneric_byte0(stateValue, frameValue);
            }
        }
        if ((stateValue & 0b1111101) == 0 /* only-active negShort(short) */) {
            if (stateValue != 0) /* is-active */ {
                return executeGeneric_short1(stateValue, frameValue);
            }
        }
        if ((stateValue & 0b1111011) == 0 /* only-active negInt(int) */) {
            if (stateValue != 0) /* is-active */ {
                return executeGeneric_int2(stateValue, frameValue);
            }
        }
        if ((stateValue & 0b1110111) == 0 /* only-active negLong(long) */) {
            if (stateValue != 0) /* is-active */ {
                return executeGeneric_long3(stateValue, frameValue);
            }
        }
        if ((stateValue & 0b1101111) == 0 /* only-active negFloat(float) */) {
            if (stateValue != 0) /* is-active */ {
                return executeGeneric_float4(stateValue, frameValue);
            }
        }
        if ((stateValue & 0b1011111) == 0 /* only-active negDouble(double) */) {
            if (stateValue != 0) /* is-active */ {
                return executeGeneric_double5(stateValue, frameValue);
            }
        }
        // Reached when no specialization exists yet, when several types are active, or when only
        // DecimalObject is active, since the decimal case has no typed fast path.
        return executeGeneric_generic6(stateValue, frameValue);
    }

    /**
     * Fast path used when byte is the only active type; the other executeGeneric_ helpers below
     * follow the same pattern for their own type.
     */
    private Object executeGeneric_byte0(int stateValue, VirtualFrame frameValue) {
        byte value0Value;
        try {
            value0Value = this.value_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            // The child produced something other than a byte; ex.getResult() carries that value,
            // so it is specialized without evaluating the child again.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because this helper is chosen only when the byte bit is the sole set bit.
        assert (stateValue & 0b1) != 0 /* is-active negByte(byte) */;
        return negByte(value0Value);
    }

    private Object executeGeneric_short1(int stateValue, VirtualFrame frameValue) {
        short value0Value;
        try {
            value0Value = this.value_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateValue & 0b10) != 0 /* is-active negShort(short) */;
        return negShort(value0Value);
    }

    private Object executeGeneric_int2(int stateValue, VirtualFrame frameValue) {
        int value0Value;
        try {
            value0Value = this.value_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateValue & 0b100) != 0 /* is-active negInt(int) */;
        return negInt(value0Value);
    }

    private Object executeGeneric_long3(int stateValue, VirtualFrame frameValue) {
        long value0Value;
        try {
            value0Value = this.value_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateValue & 0b1000) != 0 /* is-active negLong(long) */;
        return negLong(value0Value);
    }

    private Object executeGeneric_float4(int stateValue, VirtualFrame frameValue) {
        float value0Value;
        try {
            value0Value = this.value_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateValue & 0b10000) != 0 /* is-active negFloat(float) */;
        return negFloat(value0Value);
    }

    private Object executeGeneric_double5(int stateValue, VirtualFrame frameValue) {
        double value0Value;
        try {
            value0Value = this.value_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (stateValue & 0b100000) != 0 /* is-active negDouble(double) */;
        return negDouble(value0Value);
    }

    /**
     * Evaluates the operand boxed and dispatches on the first active type whose wrapper class
     * matches. For example, with state 0b101 and an Integer value, the byte and short tests fail
     * and negInt runs.
     */
    private Object executeGeneric_generic6(int stateValue, VirtualFrame frameValue) {
        Object value0Value = this.value_.executeGeneric(frameValue);
        // With state 0 nothing can match, so the first call always reaches executeAndSpecialize.
        if (stateValue != 0) /* is-active */ {
            if ((stateValue & 0b1) != 0 /* is-active negByte(byte) */ && value0Value instanceof Byte) {
                byte value0Value_ = (byte) value0Value;
                return negByte(value0Value_);
            }
            if ((stateValue & 0b10) != 0 /* is-active negShort(short) */ && value0Value instanceof Short) {
                short value0Value_ = (short) value0Value;
                return negShort(value0Value_);
            }
            if ((stateValue & 0b100) != 0 /* is-active negInt(int) */ && value0Value instanceof Integer) {
                int value0Value_ = (int) value0Value;
                return negInt(value0Value_);
            }
            if ((stateValue & 0b1000) != 0 /* is-active negLong(long) */ && value0Value instanceof Long) {
                long value0Value_ = (long) value0Value;
                return negLong(value0Value_);
            }
            if ((stateValue & 0b10000) != 0 /* is-active negFloat(float) */ && value0Value instanceof Float) {
                float value0Value_ = (float) value0Value;
                return negFloat(value0Value_);
            }
            if ((stateValue & 0b100000) != 0 /* is-active negDouble(double) */ && value0Value instanceof Double) {
                double value0Value_ = (double) value0Value;
                return negDouble(value0Value_);
            }
            if ((stateValue & 0b1000000) != 0 /* is-active negDecimal(DecimalObject) */ && value0Value instanceof DecimalObject) {
                DecimalObject value0Value_ = (DecimalObject) value0Value;
                return negDecimal(value0Value_);
            }
        }
        // The value's type is not active yet (for example, a Long while only int is active) or is
        // not numeric at all; executeAndSpecialize either adds its bit or throws.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value0Value);
    }

    /**
     * Typed entry for a byte result; it reads the child as a byte and negates it directly when the
     * byte bit is set.
     */
    @Override
    public byte executeByte(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = state;
        byte value0Value;
        try {
            value0Value = this.value_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The specialized result comes back as an Object and goes through
            // RawTypesGen.expectByte to fit the byte return type; the other typed entries do the
            // same with their own expect method.
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        if ((stateValue & 0b1) != 0 /* is-active negByte(byte) */) {
            byte value0Value_ = (byte) value0Value;
            return negByte(value0Value_);
        }
        // Reached when the child gave a byte but the byte specialization was not active yet, for
        // example on the first call with state 0.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectByte(executeAndSpecialize(value0Value));
    }

    /**
     * Same scheme as executeByte, using the double bit 0b100000; the float, int, long and short
     * entries below match it with their own bits.
     */
    @Override
    public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = state;
        double value0Value;
        try {
            value0Value = this.value_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        if ((stateValue & 0b100000) != 0 /* is-active negDouble(double) */) {
            double value0Value_ = (double) value0Value;
            return negDouble(value0Value_);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectDouble(executeAndSpecialize(value0Value));
    }

    @Override
    public float executeFloat(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = state;
        float value0Value;
        try {
            value0Value = this.value_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        if ((stateValue & 0b10000) != 0 /* is-active negFloat(float) */) {
            float value0Value_ = (float) value0Value;
            return negFloat(value0Value_);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectFloat(executeAndSpecialize(value0Value));
    }

    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = state;
        int value0Value;
        try {
            value0Value = this.value_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectInteger(executeAndSpecialize(ex.getResult()));
        }
        if ((stateValue & 0b100) != 0 /* is-active negInt(int) */) {
            int value0Value_ = (int) value0Value;
            return negInt(value0Value_);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectInteger(executeAndSpecialize(value0Value));
    }

    @Override
    public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = state;
        long value0Value;
        try {
            value0Value = this.value_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectLong(executeAndSpecialize(ex.getResult()));
        }
        if ((stateValue & 0b1000) != 0 /* is-active negLong(long) */) {
            long value0Value_ = (long) value0Value;
            return negLong(value0Value_);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectLong(executeAndSpecialize(value0Value));
    }

    @Override
    public short executeShort(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = state;
        short value0Value;
        try {
            value0Value = this.value_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        if ((stateValue & 0b10) != 0 /* is-active negShort(short) */) {
            short value0Value_ = (short) value0Value;
            return negShort(value0Value_);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectShort(executeAndSpecialize(value0Value));
    }

    /**
     * The result is discarded; when one primitive type is the sole active one, its typed entry is
     * used so the value need not be boxed, and otherwise executeGeneric handles it.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int stateValue = state;
        try {
            // Short, long, int, float, double and then byte are checked; at most one of these
            // single-bit tests can pass, so the order does not change which entry runs.
            if ((stateValue & 0b1111101) == 0 /* only-active negShort(short) */) {
                if (stateValue != 0) /* is-active */ {
                    this.executeShort(frameValue);
                    return;
                }
            }
            if ((stateValue & 0b1110111) == 0 /* only-active negLong(long) */) {
                if (stateValue != 0) /* is-active */ {
                    this.executeLong(frameValue);
                    return;
                }
            }
            if ((stateValue & 0b1111011) == 0 /* only-active negInt(int) */) {
                if (stateValue != 0) /* is-active */ {
                    this.executeInt(frameValue);
                    return;
                }
            }
            if ((stateValue & 0b1101111) == 0 /* only-active negFloat(float) */) {
                if (stateValue != 0) /* is-active */ {
                    this.executeFloat(frameValue);
                    return;
                }
            }
            if ((stateValue & 0b1011111) == 0 /* only-active negDouble(double) */) {
                if (stateValue != 0) /* is-active */ {
                    this.executeDouble(frameValue);
                    return;
                }
            }
            if ((stateValue & 0b1111110) == 0 /* only-active negByte(byte) */) {
                if (stateValue != 0) /* is-active */ {
                    this.executeByte(frameValue);
                    return;
                }
            }
            this.executeGeneric(frameValue);
            return;
        } catch (UnexpectedResultException ex) {
            // A typed entry threw because the result did not fit its type; the value is not
            // needed, so invalidating and returning is enough.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Slow path that tests the value's wrapper class in the order byte, short, int, long, float,
     * double, DecimalObject, sets the bit for the first match and computes the result right away.
     * Bits are OR-ed, so earlier types stay active; for example, state 0b100 plus a Long gives
     * 0b1100, after which executeGeneric uses the boxed dispatch.
     */
    private Object executeAndSpecialize(Object value) {
        int stateValue = state;
        if (value instanceof Byte) {
            byte value0Value_ = (byte) value;
            // The state is written before negByte runs, so the bit stays set even if the negation
            // throws.
            this.state = stateValue | 0b1 /* add-active negByte(byte) */;
            return negByte(value0Value_);
        } else if (value instanceof Short) {
            short value0Value_ = (short) value;
            this.state = stateValue | 0b10 /* add-active negShort(short) */;
            return negShort(value0Value_);
        } else if (value instanceof Integer) {
            int value0Value_ = (int) value;
            this.state = stateValue | 0b100 /* add-active negInt(int) */;
            return negInt(value0Value_);
        } else if (value instanceof Long) {
            long value0Value_ = (long) value;
            this.state = stateValue | 0b1000 /* add-active negLong(long) */;
            return negLong(value0Value_);
        } else if (value instanceof Float) {
            float value0Value_ = (float) value;
            this.state = stateValue | 0b10000 /* add-active negFloat(float) */;
            return negFloat(value0Value_);
        } else if (value instanceof Double) {
            double value0Value_ = (double) value;
            this.state = stateValue | 0b100000 /* add-active negDouble(double) */;
            return negDouble(value0Value_);
        } else if (value instanceof DecimalObject) {
            // DecimalObject has no typed execute method on the child, so once this bit is set its
            // values keep going through the boxed path of executeGeneric.
            DecimalObject value0Value_ = (DecimalObject) value;
            this.state = stateValue | 0b1000000 /* add-active negDecimal(DecimalObject) */;
            return negDecimal(value0Value_);
        } else {
            // Any other value has no specialization, and this includes null, because instanceof is
            // false for null.
            throw new UnsupportedSpecializationException(this, new Node[] {this.value_}, value);
        }
    }

    @Override
    public NodeCost getCost() {
        int stateValue = state;
        if (stateValue == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Exactly one bit set means MONOMORPHIC, as with 0b100; 0b1100 has two bits set and is
            // POLYMORPHIC.
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Only way to build the node, since the constructor is private.
     */
    @NeverDefault
    public static NegNode create(ExpressionNode value_) {
        return new NegNodeGen(value_);
    }
}
