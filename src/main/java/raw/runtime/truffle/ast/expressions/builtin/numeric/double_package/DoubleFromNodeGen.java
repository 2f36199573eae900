/*
 * Converts the value of a single child expression to a double, picking a conversion per runtime
 * type: byte, short, int, long, float, double, DecimalObject or String. A bit set in `state`
 * records each input type seen so far. executeGeneric and executeDouble read those bits to choose
 * a fast path that asks the child for one primitive type, or else a general path that tests the
 * boxed value against every recorded type. Any miss drops to the interpreter and goes to
 * executeAndSpecialize, which adds the new type's bit and converts. Bits are only ever added, so
 * the node widens and never narrows.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.double_package;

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

/**
 * Node that routes the child's value to one of the inherited fromByte, fromShort, fromInt,
 * fromLong, fromFloat, fromDouble, fromDecimal and fromString conversions, and remembers which of
 * them have been needed.
 */
@GeneratedBy(DoubleFromNode.class)
public final class DoubleFromNodeGen extends DoubleFromNode {

    /**
     * The single operand; every execute path evaluates it exactly once per call before converting.
     */
    @Child private ExpressionNode argument;
    /**
     * Bit set of conversions seen so far: 0x1 byte, 0x2 short, 0x4 int, 0x8 long, 0x10 float, 0x20
     * double, 0x40 DecimalObject, 0x80 String. Compiled code treats it as a constant, so each
     * write happens only after transferToInterpreterAndInvalidate has discarded that code.
     */
    @CompilerDirectives.CompilationFinal private int state;

    /**
     * Private; instances come from create.
     */
    private DoubleFromNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        // Read the field once so every test below sees the same value even if a nested call widens
        // it.
        int state = this.state;
        // Each test is true only when exactly one primitive bit is set, e.g. state 0x1 gives 0x1 &
        // 0xfe = 0. With state 0x5 (byte and int), 0x5 & 0xfe = 0x4 and 0x5 & 0xfb = 0x1, so no
        // single-type branch matches and the general path runs.
        if ((state & 0xfe) == 0 /* only-active fromByte(byte) */ && state != 0) {
            return executeGeneric_byte0_(state, frameValue);
        } else     if ((state & 0xfd) == 0 /* only-active fromShort(short) */ && state != 0) {
            return executeGeneric_short1_(state, frameValue);
        } else     if ((state & 0xfb) == 0 /* only-active fromInt(int) */ && state != 0) {
            return executeGeneric_int2_(state, frameValue);
        } else     if ((state & 0xf7) == 0 /* only-active fromLong(long) */ && state != 0) {
            return executeGeneric_long3_(state, frameValue);
        } else     if ((state & 0xef) == 0 /* only-active fromFloat(float) */ && state != 0) {
            return executeGeneric_float4_(state, frameValue);
        } else     if ((state & 0xdf) == 0 /* only-active fromDouble(double) */ && state != 0) {
            return executeGeneric_double5_(state, frameValue);
        } else {
            // Reached when state is 0, when several bits are set, or when DecimalObject or String
            // has been seen, since those have no unboxed fast path.
            return executeGeneric_generic6_(state, frameValue);
        }
    }

    /**
     * Single-type path: asking the child for a byte avoids boxing. If the child yields something
     * else, its actual value comes back in the exception.
     */
    private Object executeGeneric_byte0_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        byte argument_byte0;
        try {
            argument_byte0 = argument.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            // The state field is about to change, so compiled code built on the old value is
            // dropped before executeAndSpecialize updates it.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because this path is chosen only when the byte bit is the sole bit set.
        assert (state_1 & 0x1) != 0 /* is-active fromByte(byte) */;
        return fromByte(argument_byte0);
    }

    private Object executeGeneric_short1_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        short argument_short1;
        try {
            argument_short1 = argument.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_1 & 0x2) != 0 /* is-active fromShort(short) */;
        return fromShort(argument_short1);
    }

    private Object executeGeneric_int2_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        int argument_int2;
        try {
            argument_int2 = argument.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_1 & 0x4) != 0 /* is-active fromInt(int) */;
        return fromInt(argument_int2);
    }

    private Object executeGeneric_long3_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        long argument_long3;
        try {
            argument_long3 = argument.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_1 & 0x8) != 0 /* is-active fromLong(long) */;
        return fromLong(argument_long3);
    }

    private Object executeGeneric_float4_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        float argument_float4;
        try {
            argument_float4 = argument.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_1 & 0x10) != 0 /* is-active fromFloat(float) */;
        return fromFloat(argument_float4);
    }

    private Object executeGeneric_double5_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        double argument_double5;
        try {
            argument_double5 = argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_1 & 0x20) != 0 /* is-active fromDouble(double) */;
        return fromDouble(argument_double5);
    }

    /**
     * General path. The boxed value is checked against each recorded type in bit order; a value
     * whose type has not been recorded yet falls through to specialization.
     */
    private Object executeGeneric_generic6_(int state, VirtualFrame frameValue) {
        int state_1 = state;
        Object argument_generic6 = argument.executeGeneric(frameValue);
        // With state 0 on the first call nothing matches, so the value goes straight to
        // executeAndSpecialize.
        if (state_1 != 0 /* is-active */) {
            if ((state_1 & 0x1) != 0 /* is-active fromByte(byte) */ && argument_generic6 instanceof Byte) {
                byte argument_byte0__ = (byte) argument_generic6;
                return fromByte(argument_byte0__);
            }
            if ((state_1 & 0x2) != 0 /* is-active fromShort(short) */ && argument_generic6 instanceof Short) {
                short argument_short1__ = (short) argument_generic6;
                return fromShort(argument_short1__);
            }
            if ((state_1 & 0x4) != 0 /* is-active fromInt(int) */ && argument_generic6 instanceof Integer) {
                int argument_int2__ = (int) argument_generic6;
                return fromInt(argument_int2__);
            }
            if ((state_1 & 0x8) != 0 /* is-active fromLong(long) */ && argument_generic6 instanceof Long) {
                long argument_long3__ = (long) argument_generic6;
                return fromLong(argument_long3__);
            }
            if ((state_1 & 0x10) != 0 /* is-active fromFloat(float) */ && argument_generic6 instanceof Float) {
                float argument_float4__ = (float) argument_generic6;
                return fromFloat(argument_float4__);
            }
            if ((state_1 & 0x20) != 0 /* is-active fromDouble(double) */ && argument_generic6 instanceof Double) {
                double argument_double5__ = (double) argument_generic6;
                return fromDouble(argument_double5__);
            }
            // DecimalObject and String are handled only here and in executeAndSpecialize, never on
            // a single-type path.
            if ((state_1 & 0x40) != 0 /* is-active fromDecimal(DecimalObject) */ && argument_generic6 instanceof DecimalObject) {
                DecimalObject argument_decimal6__ = (DecimalObject) argument_generic6;
                return fromDecimal(argument_decimal6__);
            }
            if ((state_1 & 0x80) != 0 /* is-active fromString(String) */ && argument_generic6 instanceof String) {
                String argument_string7__ = (String) argument_generic6;
                return fromString(argument_string7__);
            }
        }
        // No recorded conversion fits this value, e.g. a Long arriving when only 0x4 is set. Leave
        // compiled code so the state can be widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument_generic6);
    }

    /**
     * Double-typed entry. It uses the same dispatch as executeGeneric but masks with 0x7f, so the
     * String bit 0x80 is ignored when choosing a path. For example, state 0x81 still takes the
     * byte fast path, because 0x81 & 0x7e = 0 and 0x81 & 0x7f = 1.
     */
    @Override
    public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        // Both the single-bit test and the non-empty test look only at the seven non-String bits.
        if ((state & 0x7e) == 0 /* only-active fromByte(byte) */ && (state & 0x7f) != 0 /* is-active */) {
            return executeDouble_byte7_(state, frameValue);
        } else     if ((state & 0x7d) == 0 /* only-active fromShort(short) */ && (state & 0x7f) != 0 /* is-active */) {
            return executeDouble_short8_(state, frameValue);
        } else     if ((state & 0x7b) == 0 /* only-active fromInt(int) */ && (state & 0x7f) != 0 /* is-active */) {
            return executeDouble_int9_(state, frameValue);
        } else     if ((state & 0x77) == 0 /* only-active fromLong(long) */ && (state & 0x7f) != 0 /* is-active */) {
            return executeDouble_long10_(state, frameValue);
        } else     if ((state & 0x6f) == 0 /* only-active fromFloat(float) */ && (state & 0x7f) != 0 /* is-active */) {
            return executeDouble_float11_(state, frameValue);
        } else     if ((state & 0x5f) == 0 /* only-active fromDouble(double) */ && (state & 0x7f) != 0 /* is-active */) {
            return executeDouble_double12_(state, frameValue);
        } else {
            // Covers state 0, several bits, or DecimalObject seen. A state of only 0x80 also lands
            // here, because 0x80 & 0x7f is 0.
            return executeDouble_generic13_(state, frameValue);
        }
    }

    /**
     * Same as executeGeneric_byte0_, except that the fallback result must be turned into a double.
     */
    private double executeDouble_byte7_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        byte argument_byte0;
        try {
            argument_byte0 = argument.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // executeAndSpecialize returns Object, so RawTypesGen.expectDouble unwraps it. The
            // method's throws clause lets that step raise UnexpectedResultException to the caller.
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        assert (state_1 & 0x1) != 0 /* is-active fromByte(byte) */;
        return fromByte(argument_byte0);
    }

    private double executeDouble_short8_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        short argument_short1;
        try {
            argument_short1 = argument.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        assert (state_1 & 0x2) != 0 /* is-active fromShort(short) */;
        return fromShort(argument_short1);
    }

    private double executeDouble_int9_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        int argument_int2;
        try {
            argument_int2 = argument.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        assert (state_1 & 0x4) != 0 /* is-active fromInt(int) */;
        return fromInt(argument_int2);
    }

    private double executeDouble_long10_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        long argument_long3;
        try {
            argument_long3 = argument.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        assert (state_1 & 0x8) != 0 /* is-active fromLong(long) */;
        return fromLong(argument_long3);
    }

    private double executeDouble_float11_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        float argument_float4;
        try {
            argument_float4 = argument.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        assert (state_1 & 0x10) != 0 /* is-active fromFloat(float) */;
        return fromFloat(argument_float4);
    }

    private double executeDouble_double12_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        double argument_double5;
        try {
            argument_double5 = argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult()));
        }
        assert (state_1 & 0x20) != 0 /* is-active fromDouble(double) */;
        return fromDouble(argument_double5);
    }

    /**
     * General path for a double result. There is no String check here, so a String value always
     * goes to executeAndSpecialize even when 0x80 is already set.
     */
    private double executeDouble_generic13_(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_1 = state;
        Object argument_generic6 = argument.executeGeneric(frameValue);
        // Any of the seven non-String bits makes the type checks worthwhile; with none of them set
        // they are skipped.
        if ((state_1 & 0x7f) != 0 /* is-active */) {
            if ((state_1 & 0x1) != 0 /* is-active fromByte(byte) */ && argument_generic6 instanceof Byte) {
                byte argument_byte0__ = (byte) argument_generic6;
                return fromByte(argument_byte0__);
            }
            if ((state_1 & 0x2) != 0 /* is-active fromShort(short) */ && argument_generic6 instanceof Short) {
                short argument_short1__ = (short) argument_generic6;
                return fromShort(argument_short1__);
            }
            if ((state_1 & 0x4) != 0 /* is-active fromInt(int) */ && argument_generic6 instanceof Integer) {
                int argument_int2__ = (int) argument_generic6;
                return fromInt(argument_int2__);
            }
            if ((state_1 & 0x8) != 0 /* is-active fromLong(long) */ && argument_generic6 instanceof Long) {
                long argument_long3__ = (long) argument_generic6;
                return fromLong(argument_long3__);
            }
            if ((state_1 & 0x10) != 0 /* is-active fromFloat(float) */ && argument_generic6 instanceof Float) {
                float argument_float4__ = (float) argument_generic6;
                return fromFloat(argument_float4__);
            }
            if ((state_1 & 0x20) != 0 /* is-active fromDouble(double) */ && argument_generic6 instanceof Double) {
                double argument_double5__ = (double) argument_generic6;
                return fromDouble(argument_double5__);
            }
            if ((state_1 & 0x40) != 0 /* is-active fromDecimal(DecimalObject) */ && argument_generic6 instanceof DecimalObject) {
                DecimalObject argument_decimal6__ = (DecimalObject) argument_generic6;
                return fromDecimal(argument_decimal6__);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Specializes on the value and passes the result through expectDouble, as the single-type
        // paths do.
        return RawTypesGen.expectDouble(executeAndSpecialize(argument_generic6));
    }

    /**
     * Evaluates for side effects only and discards the result.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = this.state;
        try {
            // The double-typed route is used only once the node has been run and String has never
            // been seen. Otherwise the Object route runs, since it can return whatever fromString
            // yields.
            if ((state & 0x80) == 0 /* not-active fromString(String) */ && state != 0) {
                executeDouble(frameValue);
                return;
            }
            executeGeneric(frameValue);
            return;
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Slow path, entered in the interpreter after invalidation. It finds the first matching type
     * in fixed order, ORs its bit into state, then converts. Example: state 0x4 with a Long gives
     * state 0xC and calls fromLong.
     */
    private Object executeAndSpecialize(Object argument_generic6) {
        int state = this.state;
        // The order of the checks decides which bit a value gets. Each boxed type matches exactly
        // one branch.
        if (argument_generic6 instanceof Byte) {
            byte argumentByte0 = (byte) argument_generic6;
            this.state = state = state | 0x1 /* add-active fromByte(byte) */;
            return fromByte(argumentByte0);
        } else if (argument_generic6 instanceof Short) {
            short argumentShort1 = (short) argument_generic6;
            this.state = state = state | 0x2 /* add-active fromShort(short) */;
            return fromShort(argumentShort1);
        } else if (argument_generic6 instanceof Integer) {
            int argumentInt2 = (int) argument_generic6;
            this.state = state = state | 0x4 /* add-active fromInt(int) */;
            return fromInt(argumentInt2);
        } else if (argument_generic6 instanceof Long) {
            long argumentLong3 = (long) argument_generic6;
            this.state = state = state | 0x8 /* add-active fromLong(long) */;
            return fromLong(argumentLong3);
        } else if (argument_generic6 instanceof Float) {
            float argumentFloat4 = (float) argument_generic6;
            this.state = state = state | 0x10 /* add-active fromFloat(float) */;
            return fromFloat(argumentFloat4);
        } else if (argument_generic6 instanceof Double) {
            double argumentDouble5 = (double) argument_generic6;
            this.state = state = state | 0x20 /* add-active fromDouble(double) */;
            return fromDouble(argumentDouble5);
        } else if (argument_generic6 instanceof DecimalObject) {
            DecimalObject argumentDecimal6 = (DecimalObject) argument_generic6;
            this.state = state = state | 0x40 /* add-active fromDecimal(DecimalObject) */;
            return fromDecimal(argumentDecimal6);
        } else if (argument_generic6 instanceof String) {
            String argumentString7 = (String) argument_generic6;
            this.state = state = state | 0x80 /* add-active fromString(String) */;
            return fromString(argumentString7);
        } else {
            // Any other type, including null, has no conversion; the exception names the argument
            // child and the offending value.
            throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argument_generic6);
        }
    }

    /**
     * Reports how specialized the node is. State 0 is uninitialized, one bit set is monomorphic,
     * and more than one is polymorphic.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest set bit leaves 0 only for a single bit: 0x4 & 0x3 = 0 is
            // monomorphic, but 0x6 & 0x5 = 0x4 is polymorphic.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Factory for this node; it starts with state 0, so the first execution always specializes.
     */
    @NeverDefault
    public static DoubleFromNode create(ExpressionNode argument) {
        return new DoubleFromNodeGen(argument);
    }

}
