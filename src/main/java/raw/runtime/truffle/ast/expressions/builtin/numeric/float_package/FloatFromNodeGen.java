/*
 * Converts the value of one child expression to a float-type result by choosing, at run time, the
 * matching conversion (fromByte, fromShort, fromInt, fromLong, fromFloat, fromDouble, fromDecimal
 * or fromString) from the boxed or primitive type the child yields. A bit set in state records
 * which argument types have been seen, and every execute method reads it to pick a fast typed path
 * or a slower checking path. When a value arrives whose type bit is not yet set, control falls
 * into executeAndSpecialize, which adds the bit, converts the value and leaves later calls to
 * dispatch on the wider set.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.float_package;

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
 * Instances are made only through create, since the constructor is private.
 */
@GeneratedBy(FloatFromNode.class)
public final class FloatFromNodeGen extends FloatFromNode {

    /**
     * The child whose result is converted; the typed fast paths ask it for a specific primitive
     * and fall back when it cannot supply one.
     */
    @Node.Child private ExpressionNode argument;

    /**
     * Bits 0 to 7 stand for byte, short, int, long, float, double, DecimalObject and String in
     * that order; bits are only ever added, never cleared, so the set of seen types grows
     * monotonically. Compiled code treats it as a constant, which is why each write happens only
     * after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private FloatFromNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    /**
     * Reads state once into a local so every test below sees the same value even if another call
     * specializes meanwhile.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
        int state = this.state;
        // Each branch is taken only when exactly one bit is set, e.g. state 0b100 fails the byte
        // mask (0b11111110 & 0b100 = 0b100) and the short mask, then passes the int mask
        // (0b11111011 & 0b100 = 0), so the int path runs.
        if ((state & 0b11111110) == 0b0 /* is-single-active byte */ && state != 0 /* is-active byte */) {
            return executeGeneric_byte(state, frame);
        } else if ((state & 0b11111101) == 0b0 /* is-single-active short */ && state != 0 /* is-active short */) {
            return executeGeneric_short(state, frame);
        } else if ((state & 0b11111011) == 0b0 /* is-single-active int */ && state != 0 /* is-active int */) {
            return executeGeneric_int(state, frame);
        } else if ((state & 0b11110111) == 0b0 /* is-single-active long */ && state != 0 /* is-active long */) {
            return executeGeneric_long(state, frame);
        } else if ((state & 0b11101111) == 0b0 /* is-single-active float */ && state != 0 /* is-active float */) {
            return executeGeneric_float(state, frame);
        } else if ((state & 0b11011111) == 0b0 /* is-single-active double */ && state != 0 /* is-active double */) {
            return executeGeneric_double(state, frame);
        } else {
            // Reached when state is zero or holds two or more bits, such as 0b1100 after both int
            // and long values were seen.
            return executeGeneric_Generic0(state, frame);
        }
    }

    /**
     * Fast path used while only byte values have been seen; the other typed helpers below follow
     * the same shape for their own primitive.
     */
    private Object executeGeneric_byte(int state, VirtualFrame frame) {
        int state_ = state;
        byte argumentValue_;
        try {
            argumentValue_ = this.argument.executeByte(frame);
        } catch (UnexpectedResultException ex) {
            // The child produced another type, so compiled code built on the single-type
            // assumption is discarded before state changes; the boxed value from the exception is
            // then converted and its bit added.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because executeGeneric picks this helper only when the byte bit is the single bit
        // set.
        assert (state_ & 0b1) != 0 /* is-state_0 fromByte(byte) */;
        return fromByte(argumentValue_);
    }

    private Object executeGeneric_short(int state, VirtualFrame frame) {
        int state_ = state;
        short argumentValue_;
        try {
            argumentValue_ = this.argument.executeShort(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b10) != 0 /* is-state_0 fromShort(short) */;
        return fromShort(argumentValue_);
    }

    private Object executeGeneric_int(int state, VirtualFrame frame) {
        int state_ = state;
        int argumentValue_;
        try {
            argumentValue_ = this.argument.executeInt(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b100) != 0 /* is-state_0 fromInt(int) */;
        return fromInt(argumentValue_);
    }

    private Object executeGeneric_long(int state, VirtualFrame frame) {
        int state_ = state;
        long argumentValue_;
        try {
            argumentValue_ = this.argument.executeLong(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b1000) != 0 /* is-state_0 fromLong(long) */;
        return fromLong(argumentValue_);
    }

    private Object executeGeneric_float(int state, VirtualFrame frame) {
        int state_ = state;
        float argumentValue_;
        try {
            argumentValue_ = this.argument.executeFloat(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b10000) != 0 /* is-state_0 fromFloat(float) */;
        return fromFloat(argumentValue_);
    }

    private Object executeGeneric_double(int state, VirtualFrame frame) {
        int state_ = state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b100000) != 0 /* is-state_0 fromDouble(double) */;
        return fromDouble(argumentValue_);
    }

    /**
     * Evaluates the child as an Object and tries each enabled conversion against the boxed type in
     * bit order, so a value only matches a conversion whose bit is already set.
     */
    private Object executeGeneric_Generic0(int state, VirtualFrame frame) {
        int state_ = state;
        Object argumentValue = this.argument.executeGeneric(frame);
        // With state zero no conversion is active yet, so the first call goes straight to
        // specialization.
        if (state_ != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-state_0 fromByte(byte) */ && argumentValue instanceof Byte) {
                byte argument1 = (byte) argumentValue;
                return fromByte(argument1);
            }
            if ((state_ & 0b10) != 0 /* is-state_0 fromShort(short) */ && argumentValue instanceof Short) {
                short argument2 = (short) argumentValue;
                return fromShort(argument2);
            }
            if ((state_ & 0b100) != 0 /* is-state_0 fromInt(int) */ && argumentValue instanceof Integer) {
                int argument3 = (int) argumentValue;
                return fromInt(argument3);
            }
            if ((state_ & 0b1000) != 0 /* is-state_0 fromLong(long) */ && argumentValue instanceof Long) {
                long argument4 = (long) argumentValue;
                return fromLong(argument4);
            }
            if ((state_ & 0b10000) != 0 /* is-state_0 fromFloat(float) */ && argumentValue instanceof Float) {
                float argument5 = (float) argumentValue;
                return fromFloat(argument5);
            }
            if ((state_ & 0b100000) != 0 /* is-state_0 fromDouble(double) */ && argumentValue instanceof Double) {
                double argument6 = (double) argumentValue;
                return fromDouble(argument6);
            }
            if ((state_ & 0b1000000) != 0 /* is-state_0 fromDecimal(DecimalObject) */ && argumentValue instanceof DecimalObject) {
                DecimalObject argument7 = (DecimalObject) argumentValue;
                return fromDecimal(argument7);
            }
            if ((state_ & 0b10000000) != 0 /* is-state_0 fromString(String) */ && argumentValue instanceof String) {
                String argument8 = (String) argumentValue;
                return fromString(argument8);
            }
        }
        // A value of a type not yet recorded, or the very first value, leaves compiled code and
        // widens state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    /**
     * Same dispatch as executeGeneric but returns a primitive float; the masks cover only the low
     * seven bits, so the String bit does not affect which typed helper is chosen.
     */
    @Override
    public float executeFloat(VirtualFrame frame) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0b1111110) == 0b0 /* only-active byte */ && (state & 0b1111111) != 0 /* is-active byte */) {
            return executeFloat_byte(state, frame);
        } else if ((state & 0b1111101) == 0b0 /* only-active short */ && (state & 0b1111111) != 0 /* is-active short */) {
            return executeFloat_short(state, frame);
        } else if ((state & 0b1111011) == 0b0 /* only-active int */ && (state & 0b1111111) != 0 /* is-active int */) {
            return executeFloat_int(state, frame);
        } else if ((state & 0b1110111) == 0b0 /* only-active long */ && (state & 0b1111111) != 0 /* is-active long */) {
            return executeFloat_long(state, frame);
        } else if ((state & 0b1101111) == 0b0 /* only-active float */ && (state & 0b1111111) != 0 /* is-active float */) {
            return executeFloat_float(state, frame);
        } else if ((state & 0b1011111) == 0b0 /* only-active double */ && (state & 0b1111111) != 0 /* is-active double */) {
            return executeFloat_double(state, frame);
        } else {
            // Used for zero, several bits, or when only the String bit is set.
            return executeFloat_Generic1(state, frame);
        }
    }

    private float executeFloat_byte(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        byte argumentValue_;
        try {
            argumentValue_ = this.argument.executeByte(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // expectFloat turns the Object result into a float or throws
            // UnexpectedResultException, which this method lets reach its caller.
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b1) != 0 /* is-state_0 fromByte(byte) */;
        return fromByte(argumentValue_);
    }

    private float executeFloat_short(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        short argumentValue_;
        try {
            argumentValue_ = this.argument.executeShort(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b10) != 0 /* is-state_0 fromShort(short) */;
        return fromShort(argumentValue_);
    }

    private float executeFloat_int(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        int argumentValue_;
        try {
            argumentValue_ = this.argument.executeInt(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b100) != 0 /* is-state_0 fromInt(int) */;
        return fromInt(argumentValue_);
    }

    private float executeFloat_long(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        long argumentValue_;
        try {
            argumentValue_ = this.argument.executeLong(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b1000) != 0 /* is-state_0 fromLong(long) */;
        return fromLong(argumentValue_);
    }

    private float executeFloat_float(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        float argumentValue_;
        try {
            argumentValue_ = this.argument.executeFloat(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b10000) != 0 /* is-state_0 fromFloat(float) */;
        return fromFloat(argumentValue_);
    }

    private float executeFloat_double(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b100000) != 0 /* is-state_0 fromDouble(double) */;
        return fromDouble(argumentValue_);
    }

    /**
     * Unlike the generic fallback it never tries fromString, so a String argument always goes
     * through executeAndSpecialize and then expectFloat.
     */
    private float executeFloat_Generic1(int state, VirtualFrame frame) throws UnexpectedResultException {
        int state_ = state;
        Object argumentValue = this.argument.executeGeneric(frame);
        // Only the seven non-String bits count as active here; a state of just 0b10000000 skips
        // all checks.
        if ((state_ & 0b1111111) != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-state_0 fromByte(byte) */ && argumentValue instanceof Byte) {
                byte argument1 = (byte) argumentValue;
                return fromByte(argument1);
            }
            if ((state_ & 0b10) != 0 /* is-state_0 fromShort(short) */ && argumentValue instanceof Short) {
                short argument2 = (short) argumentValue;
                return fromShort(argument2);
            }
            if ((state_ & 0b100) != 0 /* is-state_0 fromInt(int) */ && argumentValue instanceof Integer) {
                int argument3 = (int) argumentValue;
                return fromInt(argument3);
            }
            if ((state_ & 0b1000) != 0 /* is-state_0 fromLong(long) */ && argumentValue instanceof Long) {
                long argument4 = (long) argumentValue;
                return fromLong(argument4);
            }
            if ((state_ & 0b10000) != 0 /* is-state_0 fromFloat(float) */ && argumentValue instanceof Float) {
                float argument5 = (float) argumentValue;
                return fromFloat(argument5);
            }
            if ((state_ & 0b100000) != 0 /* is-state_0 fromDouble(double) */ && argumentValue instanceof Double) {
                double argument6 = (double) argumentValue;
                return fromDouble(argument6);
            }
            if ((state_ & 0b1000000) != 0 /* is-state_0 fromDecimal(DecimalObject) */ && argumentValue instanceof DecimalObject) {
                DecimalObject argument7 = (DecimalObject) argumentValue;
                return fromDecimal(argument7);
            }
        }
        // Specialization still records the new type, and the result must then pass expectFloat to
        // be returned as a float.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectFloat(executeAndSpecialize(argumentValue));
    }

    /**
     * Evaluates for side effects and drops the result.
     */
    @Override
    public void executeVoid(VirtualFrame frame) {
        int state = this.state;
        try {
            // Takes the float path only when the String bit is clear and some type has been seen,
            // e.g. state 0b10100 uses executeFloat while 0b10000100 uses executeGeneric.
            if ((state & 0b10000000) == 0b0 /* only-active fromString(String) */ && state != 0 /* is-active */) {
                this.executeFloat(frame);
            } else {
                this.executeGeneric(frame);
            }
        } catch (UnexpectedResultException ex) {
            // A result that is not a float is discarded here, but compiled code is still
            // invalidated so it can be rebuilt for the changed state.
            CompilerDirectives.transferToInterpreterAndInvalidate();
        }
    }

    /**
     * Checks the boxed type in a fixed order, ORs in that type's bit, stores state and converts;
     * it runs with compiled code already invalidated by every caller that reaches it from a fast
     * path.
     */
    private Object executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Byte) {
            byte argument = (byte) argumentValue;
            // Writing this.state and the local together keeps both in step; the same pattern
            // repeats for each type below.
            this.state = state = state | 0b1 /* add-state_0 fromByte(byte) */;
            return fromByte(argument);
        } else if (argumentValue instanceof Short) {
            short argument = (short) argumentValue;
            this.state = state = state | 0b10 /* add-state_0 fromShort(short) */;
            return fromShort(argument);
        } else if (argumentValue instanceof Integer) {
            int argument = (int) argumentValue;
            this.state = state = state | 0b100 /* add-state_0 fromInt(int) */;
            return fromInt(argument);
        } else if (argumentValue instanceof Long) {
            long argument = (long) argumentValue;
            this.state = state = state | 0b1000 /* add-state_0 fromLong(long) */;
            return fromLong(argument);
        } else if (argumentValue instanceof Float) {
            float argument = (float) argumentValue;
            this.state = state = state | 0b10000 /* add-state_0 fromFloat(float) */;
            return fromFloat(argument);
        } else if (argumentValue instanceof Double) {
            double argument = (double) argumentValue;
            this.state = state = state | 0b100000 /* add-state_0 fromDouble(double) */;
            return fromDouble(argument);
        } else if (argumentValue instanceof DecimalObject) {
            DecimalObject argument = (DecimalObject) argumentValue;
            this.state = state = state | 0b1000000 /* add-state_0 fromDecimal(DecimalObject) */;
            return fromDecimal(argument);
        } else if (argumentValue instanceof String) {
            String argument = (String) argumentValue;
            this.state = state = state | 0b10000000 /* add-state_0 fromString(String) */;
            return fromString(argument);
        } else {
            // Any other value, including null since instanceof fails on it, has no conversion and
            // raises UnsupportedSpecializationException naming the child node.
            throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
        }
    }

    /**
     * Reports the node's cost from the number of recorded types.
     */
    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so it is zero only for a single bit:
            // 0b100 & 0b011 = 0 gives MONOMORPHIC, while 0b101 & 0b100 = 0b100 gives POLYMORPHIC.
            if ((state & (state - 1)) == 0 /* is-single-state */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * The only way to build the node, with state starting at zero (uninitialized).
     */
    @NeverDefault
    public static FloatFromNode create(ExpressionNode argument) {
        return new FloatFromNodeGen(argument);
    }

}
