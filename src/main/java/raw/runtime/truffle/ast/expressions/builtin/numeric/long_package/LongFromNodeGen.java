/*
 * Converts the value of one child expression to a long, choosing among eight inherited conversions
 * (byte, short, int, long, float, double, DecimalObject, String) by the runtime type of that
 * value. An int field records, as bits, which conversions have been seen. On the first execution
 * that field is zero, so the value goes through executeAndSpecialize, which sets the matching bit.
 * While exactly one numeric bit is set, executeGeneric and executeLong ask the child for that
 * primitive type directly. Otherwise they evaluate the child as an Object and test each active bit
 * in turn. Bits are only ever added, never cleared.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.long_package;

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

@GeneratedBy(LongFromNode.class)
@SuppressWarnings("unused")
public final class LongFromNodeGen extends LongFromNode {

    /**
     * The single operand, evaluated once per execution, either through a typed execute method or
     * through executeGeneric.
     */
    @Child private ExpressionNode argument;

    /**
     * Bit set of seen argument types: bit 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double, 6
     * DecimalObject, 7 String. Because it is CompilationFinal, compiled code treats it as a
     * constant, so every path that reaches executeAndSpecialize (the only writer) first calls
     * transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private LongFromNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        // Each test masks out one numeric bit and requires every other bit to be zero, so it
        // matches only when that bit is the sole bit set. For example, state 0b00000100 gives
        // 0b00000100 & 0b11111011 == 0 and is nonzero, so the int path runs. A zero state, two or
        // more bits, or the DecimalObject or String bit alone fails every test and takes the
        // generic path.
        int state_ = state;
        if ((state_ & 0b11111110) == 0 /* only-active fromByte */ && state_ != 0) {
            return executeGeneric_byte0_long_byte_it(state_, frameValue);
        } else if ((state_ & 0b11111101) == 0 /* only-active fromShort */ && state_ != 0) {
            return executeGeneric_short1_long_short_it(state_, frameValue);
        } else if ((state_ & 0b11111011) == 0 /* only-active fromInt */ && state_ != 0) {
            return executeGeneric_int2_long_int_it(state_, frameValue);
        } else if ((state_ & 0b11110111) == 0 /* only-active fromLong */ && state_ != 0) {
            return executeGeneric_long3_long_long_it(state_, frameValue);
        } else if ((state_ & 0b11101111) == 0 /* only-active fromFloat */ && state_ != 0) {
            return executeGeneric_float4_long_float_it(state_, frameValue);
        } else if ((state_ & 0b11011111) == 0 /* only-active fromDouble */ && state_ != 0) {
            return executeGeneric_double5_long_double_it(state_, frameValue);
        } else {
            return executeGeneric_generic6_long_generic_it(state_, frameValue);
        }
    }

    @Override
    public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        // These masks leave out bit 7, so an active fromString does not block the typed paths
        // here: state 0b10000001 still takes the byte path, since 0b10000001 & 0b01111110 == 0 and
        // 0b10000001 & 0b01111111 != 0. A state holding only the String bit fails every test and
        // takes the generic path.
        if ((state_ & 0b01111110) == 0 /* only-active fromByte */ && (state_ & 0b01111111) != 0) {
            return executeLong_byte0_long_byte_(state_, frameValue);
        } else if ((state_ & 0b01111101) == 0 /* only-active fromShort */ && (state_ & 0b01111111) != 0) {
            return executeLong_short1_long_short_(state_, frameValue);
        } else if ((state_ & 0b01111011) == 0 /* only-active fromInt */ && (state_ & 0b01111111) != 0) {
            return executeLong_int2_long_int_(state_, frameValue);
        } else if ((state_ & 0b01110111) == 0 /* only-active fromLong */ && (state_ & 0b01111111) != 0) {
            return executeLong_long3_long_long_(state_, frameValue);
        } else if ((state_ & 0b01101111) == 0 /* only-active fromFloat */ && (state_ & 0b01111111) != 0) {
            return executeLong_float4_long_float_(state_, frameValue);
        } else if ((state_ & 0b01011111) == 0 /* only-active fromDouble */ && (state_ & 0b01111111) != 0) {
            return executeLong_double5_long_double_(state_, frameValue);
        } else {
            return executeLong_generic6_long_generic__(state_, frameValue);
        }
    }

    /**
     * Fast path used while fromByte is the only active conversion; the child is asked for an
     * unboxed byte.
     */
    private Object executeGeneric_byte0_long_byte_it(int state, VirtualFrame frameValue) {
        byte byteArgument_;
        try {
            byteArgument_ = this.argument.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            // The child produced something other than a byte, and the exception carries that
            // value. Compiled code is dropped because state is about to change, and
            // executeAndSpecialize adds the bit for the new type. With two bits set, later calls
            // take the generic path.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because executeGeneric only routes here when bit 0 is the sole set bit.
        assert (state & 0b00000001) != 0 /* is-active fromByte(byte) */;
        return fromByte(byteArgument_);
    }

    /**
     * Same as the byte path above, but returns a primitive long. When the child's type changes,
     * the specialized result goes through RawTypesGen.expectLong so the method can keep its long
     * return type; that check is where this method's declared UnexpectedResultException comes
     * from.
     */
    private long executeLong_byte0_long_byte_(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        byte byteArgument_;
        try {
            byteArgument_ = this.argument.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object argumentObject_ = ex.getResult();
            return RawTypesGen.expectLong(executeAndSpecialize(argumentObject_));
        }
        assert (state & 0b00000001) != 0 /* is-active fromByte(byte) */;
        return fromByte(byteArgument_);
    }

    /**
     * Short counterpart of the byte paths (bit 1): the child is asked for a short, and any other
     * value triggers invalidation and specialization.
     */
    private Object executeGeneric_short1_long_short_it(int state, VirtualFrame frameValue) {
        short shortArgument_;
        try {
            shortArgument_ = this.argument.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b00000010) != 0 /* is-active fromShort(short) */;
        return fromShort(shortArgument_);
    }

    private long executeLong_short1_long_short_(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        short shortArgument_;
        try {
            shortArgument_ = this.argument.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object argumentObject_ = ex.getResult();
            return RawTypesGen.expectLong(executeAndSpecialize(argumentObject_));
        }
        assert (state & 0b00000010) != 0 /* is-active fromShort(short) */;
        return fromShort(shortArgument_);
    }

    /**
     * Int counterpart of the byte paths (bit 2), with the same fallback on a type change.
     */
    private Object executeGeneric_int2_long_int_it(int state, VirtualFrame frameValue) {
        int intArgument_;
        try {
            intArgument_ = this.argument.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b00000100) != 0 /* is-active fromInt(int) */;
        return fromInt(intArgument_);
    }

    private long executeLong_int2_long_int_(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        int intArgument_;
        try {
            intArgument_ = this.argument.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object argumentObject_ = ex.getResult();
            return RawTypesGen.expectLong(executeAndSpecialize(argumentObject_));
        }
        assert (state & 0b00000100) != 0 /* is-active fromInt(int) */;
        return fromInt(intArgument_);
    }

    /**
     * Long counterpart (bit 3): the child is asked for a long, and the value is passed to
     * fromLong.
     */
    private Object executeGeneric_long3_long_long_it(int state, VirtualFrame frameValue) {
        long longArgument_;
        try {
            longArgument_ = this.argument.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b00001000) != 0 /* is-active fromLong(long) */;
        return fromLong(longArgument_);
    }

    private long executeLong_long3_long_long_(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        long longArgument_;
        try {
            longArgument_ = this.argument.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object argumentObject_ = ex.getResult();
            return RawTypesGen.expectLong(executeAndSpecialize(argumentObject_));
        }
        assert (state & 0b00001000) != 0 /* is-active fromLong(long) */;
        return fromLong(longArgument_);
    }

    /**
     * Float counterpart (bit 4): the child's float goes to fromFloat as is, with no widening to
     * double first.
     */
    private Object executeGeneric_float4_long_float_it(int state, VirtualFrame frameValue) {
        float floatArgument_;
        try {
            floatArgument_ = this.argument.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b00010000) != 0 /* is-active fromFloat(float) */;
        return fromFloat(floatArgument_);
    }

    private long executeLong_float4_long_float_(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        float floatArgument_;
        try {
            floatArgument_ = this.argument.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object argumentObject_ = ex.getResult();
            return RawTypesGen.expectLong(executeAndSpecialize(argumentObject_));
        }
        assert (state & 0b00010000) != 0 /* is-active fromFloat(float) */;
        return fromFloat(floatArgument_);
    }

    /**
     * Double counterpart (bit 5), with the same invalidate-and-specialize fallback.
     */
    private Object executeGeneric_double5_long_double_it(int state, VirtualFrame frameValue) {
        double doubleArgument_;
        try {
            doubleArgument_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b00100000) != 0 /* is-active fromDouble(double) */;
        return fromDouble(doubleArgument_);
    }

    private long executeLong_double5_long_double_(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        double doubleArgument_;
        try {
            doubleArgument_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object argumentObject_ = ex.getResult();
            return RawTypesGen.expectLong(executeAndSpecialize(argumentObject_));
        }
        assert (state & 0b00100000) != 0 /* is-active fromDouble(double) */;
        return fromDouble(doubleArgument_);
    }

    /**
     * Path for a zero state or several active bits. The child is evaluated once as an Object, and
     * active bits are tested in the order byte, short, int, long, float, double, DecimalObject,
     * String, so the first matching boxed type wins. With state 0 nothing is tested.
     */
    private Object executeGeneric_generic6_long_generic_it(int state, VirtualFrame frameValue) {
        Object argumentValue_ = this.argument.executeGeneric(frameValue);
        if (state != 0 /* is-active fromByte || fromShort || fromInt || fromLong || fromFloat || fromDouble || fromDecimal || fromString */) {
            if ((state & 0b00000001) != 0 /* is-active fromByte(byte) */ && argumentValue_ instanceof Byte) {
                byte byteArgument_ = (byte) argumentValue_;
                return fromByte(byteArgument_);
            }
            if ((state & 0b00000010) != 0 /* is-active fromShort(short) */ && argumentValue_ instanceof Short) {
                short shortArgument_ = (short) argumentValue_;
                return fromShort(shortArgument_);
            }
            if ((state & 0b00000100) != 0 /* is-active fromInt(int) */ && argumentValue_ instanceof Integer) {
                int intArgument_ = (int) argumentValue_;
                return fromInt(intArgument_);
            }
            if ((state & 0b00001000) != 0 /* is-active fromLong(long) */ && argumentValue_ instanceof Long) {
                long longArgument_ = (long) argumentValue_;
                return fromLong(longArgument_);
            }
            if ((state & 0b00010000) != 0 /* is-active fromFloat(float) */ && argumentValue_ instanceof Float) {
                float floatArgument_ = (float) argumentValue_;
                return fromFloat(floatArgument_);
            }
            if ((state & 0b00100000) != 0 /* is-active fromDouble(double) */ && argumentValue_ instanceof Double) {
                double doubleArgument_ = (double) argumentValue_;
                return fromDouble(doubleArgument_);
            }
            if ((state & 0b01000000) != 0 /* is-active fromDecimal(DecimalObject) */ && argumentValue_ instanceof DecimalObject) {
                DecimalObject decimalObjectArgument_ = (DecimalObject) argumentValue_;
                return fromDecimal(decimalObjectArgument_);
            }
            if ((state & 0b10000000) != 0 /* is-active fromString(String) */ && argumentValue_ instanceof String) {
                String stringArgument_ = (String) argumentValue_;
                return fromString(stringArgument_);
            }
        }
        // Reached when no active conversion matches the value's type, including on the first
        // execution; the new bit is added and compiled code is rebuilt.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue_);
    }

    /**
     * Like the generic path above but with a long result. The String bit is not consulted, so a
     * String value goes through executeAndSpecialize and RawTypesGen.expectLong on every call
     * here.
     */
    private long executeLong_generic6_long_generic__(int state, VirtualFrame frameValue)
            throws UnexpectedResultException {
        Object argumentValue_ = this.argument.executeGeneric(frameValue);
        if ((state & 0b01111111) != 0 /* is-active fromByte || fromShort || fromInt || fromLong || fromFloat || fromDouble || fromDecimal */) {
            if ((state & 0b00000001) != 0 /* is-active fromByte(byte) */ && argumentValue_ instanceof Byte) {
                byte byteArgument_ = (byte) argumentValue_;
                return fromByte(byteArgument_);
            }
            if ((state & 0b00000010) != 0 /* is-active fromShort(short) */ && argumentValue_ instanceof Short) {
                short shortArgument_ = (short) argumentValue_;
                return fromShort(shortArgument_);
            }
            if ((state & 0b00000100) != 0 /* is-active fromInt(int) */ && argumentValue_ instanceof Integer) {
                int intArgument_ = (int) argumentValue_;
                return fromInt(intArgument_);
            }
            if ((state & 0b00001000) != 0 /* is-active fromLong(long) */ && argumentValue_ instanceof Long) {
                long longArgument_ = (long) argumentValue_;
                return fromLong(longArgument_);
            }
            if ((state & 0b00010000) != 0 /* is-active fromFloat(float) */ && argumentValue_ instanceof Float) {
                float floatArgument_ = (float) argumentValue_;
                return fromFloat(floatArgument_);
            }
            if ((state & 0b00100000) != 0 /* is-active fromDouble(double) */ && argumentValue_ instanceof Double) {
                double doubleArgument_ = (double) argumentValue_;
                return fromDouble(doubleArgument_);
            }
            if ((state & 0b01000000) != 0 /* is-active fromDecimal(DecimalObject) */ && argumentValue_ instanceof DecimalObject) {
                DecimalObject decimalObjectArgument_ = (DecimalObject) argumentValue_;
                return fromDecimal(decimalObjectArgument_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectLong(executeAndSpecialize(argumentValue_));
    }

    /**
     * Evaluates for side effects only. While fromString is inactive and some bit is set, it uses
     * executeLong. Otherwise it uses executeGeneric, which covers the String case and the first
     * execution.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_ = state;
        try {
            if ((state_ & 0b10000000) == 0 /* fromString not active */ && state_ != 0) {
                executeLong(frameValue);
                return;
            } else {
                executeGeneric(frameValue);
                return;
            }
        } catch (UnexpectedResultException ex) {
            // Only executeLong can throw this checked exception. The value it carries is dropped
            // since nothing is returned, and compiled code is invalidated.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Picks the conversion for a value whose type is not yet covered. The instanceof tests run in
     * the fixed order Byte, Short, Integer, Long, Float, Double, DecimalObject, String. The first
     * hit ORs in its bit, keeping existing bits, and writes state before calling the conversion,
     * so the bit stays set even if that conversion throws.
     */
    private Object executeAndSpecialize(Object argumentValue) {
        int state_ = state;
        if (argumentValue instanceof Byte) {
            byte byteArgument = (byte) argumentValue;
            state_ |= 0b00000001; /* add-active fromByte(byte) */
            this.state = state_;
            return fromByte(byteArgument);
        }
        if (argumentValue instanceof Short) {
            short shortArgument = (short) argumentValue;
            state_ |= 0b00000010; /* add-active fromShort(short) */
            this.state = state_;
            return fromShort(shortArgument);
        }
        if (argumentValue instanceof Integer) {
            int intArgument = (int) argumentValue;
            state_ |= 0b00000100; /* add-active fromInt(int) */
            this.state = state_;
            return fromInt(intArgument);
        }
        if (argumentValue instanceof Long) {
            long longArgument = (long) argumentValue;
            state_ |= 0b00001000; /* add-active fromLong(long) */
            this.state = state_;
            return fromLong(longArgument);
        }
        if (argumentValue instanceof Float) {
            float floatArgument = (float) argumentValue;
            state_ |= 0b00010000; /* add-active fromFloat(float) */
            this.state = state_;
            return fromFloat(floatArgument);
        }
        if (argumentValue instanceof Double) {
            double doubleArgument = (double) argumentValue;
            state_ |= 0b00100000; /* add-active fromDouble(double) */
            this.state = state_;
            return fromDouble(doubleArgument);
        }
        if (argumentValue instanceof DecimalObject) {
            DecimalObject decimalObjectArgument = (DecimalObject) argumentValue;
            state_ |= 0b01000000; /* add-active fromDecimal(DecimalObject) */
            this.state = state_;
            return fromDecimal(decimalObjectArgument);
        }
        if (argumentValue instanceof String) {
            String stringArgument = (String) argumentValue;
            state_ |= 0b10000000; /* add-active fromString(String) */
            this.state = state_;
            return fromString(stringArgument);
        }
        // Null, or a type such as Boolean, matches no test; the exception names the argument child
        // and the offending value.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
    }

    @Override
    public NodeCost getCost() {
        int state_ = state;
        if (state_ == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so the result is zero only when
            // exactly one bit is set. For example, 0b00000100 & 0b00000011 == 0 gives MONOMORPHIC,
            // while 0b00000101 & 0b00000100 == 0b00000100 gives POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Factory for the node; the constructor is private, so code outside the class builds it only
     * through here.
     */
    @NeverDefault
    public static LongFromNode create(ExpressionNode argument) {
        return new LongFromNodeGen(argument);
    }
}
