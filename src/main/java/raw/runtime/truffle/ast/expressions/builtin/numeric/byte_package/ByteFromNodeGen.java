/*
 * Converts the value of one child expression to a byte, choosing among the parent class's
 * fromByte, fromShort, fromInt, fromLong, fromFloat, fromDouble, fromDecimal and fromString by the
 * value's runtime type. The bit mask state_ records every input type seen so far. executeGeneric
 * and executeByte read it to take a typed fast path when exactly one numeric bit is set, and
 * otherwise test the boxed value with instanceof. A value whose type bit is not yet set goes
 * through executeAndSpecialize, which sets the bit after compiled code has been invalidated.
 * Instances are built only through create.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.byte_package;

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
 * Bits in state_ are only ever added, never cleared, so the node can only widen its set of handled
 * types. Compiled code treats the field as a constant, so every path that writes it first calls
 * transferToInterpreterAndInvalidate.
 */
@GeneratedBy(ByteFromNode.class)
public final class ByteFromNodeGen extends ByteFromNode {

    /**
     * The only child node, whose result is the value being converted; it is passed to
     * UnsupportedSpecializationException when no conversion applies.
     */
    @Child private ExpressionNode argument_;

    /**
     * Private so that callers go through create; state_ starts at zero, meaning no type has been
     * seen and the first execution always specializes.
     */
    private ByteFromNodeGen(ExpressionNode argument) {
        this.argument_ = argument;
    }

    // One bit per active specialization: byte, short, int, long, float, double, decimal, string.
    @CompilerDirectives.CompilationFinal private int state_ = 0;

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        // The field is read once into a local so that every mask test below sees the same
        // snapshot, even if a nested call specializes and writes the field.
        int state = state_;
        // Each test masks out one bit and requires the rest to be zero, so it holds only when that
        // bit is the sole one set. For example, state 0b100 passes the int test, while 0b101 fails
        // every test and falls to the generic path. Decimal-only and string-only states have no
        // typed path here and also fall through.
        if ((state & 0b11111110) == 0 && state != 0) {
            return executeGenericByte(state, frameValue);
        } else if ((state & 0b11111101) == 0 && state != 0) {
            return executeGenericShort(state, frameValue);
        } else if ((state & 0b11111011) == 0 && state != 0) {
            return executeGenericInt(state, frameValue);
        } else if ((state & 0b11110111) == 0 && state != 0) {
            return executeGenericLong(state, frameValue);
        } else if ((state & 0b11101111) == 0 && state != 0) {
            return executeGenericFloat(state, frameValue);
        } else if ((state & 0b11011111) == 0 && state != 0) {
            return executeGenericDouble(state, frameValue);
        } else {
            return executeGenericGeneric(state, frameValue);
        }
    }

    /**
     * Typed fast path used when byte is the only type seen; asking the child for a primitive
     * avoids boxing.
     */
    private Object executeGenericByte(int state, VirtualFrame frameValue) {
        int state_ = state;
        byte argumentValue_;
        try {
            // If the child produces something other than a byte, it throws
            // UnexpectedResultException carrying the value it actually computed.
            argumentValue_ = (byte) argument_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The actual value is converted by the general routine, which also sets its type bit,
            // so later calls no longer take this single-type path.
            return executeAndSpecialize(ex.getResult());
        }
        // This path is selected only when the byte bit is the sole bit, so the assertion restates
        // the dispatch condition.
        assert (state_ & 0b1) != 0;
        return fromByte(argumentValue_);
    }

    private Object executeGenericShort(int state, VirtualFrame frameValue) {
        int state_ = state;
        short argumentValue_;
        try {
            argumentValue_ = (short) argument_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b10) != 0;
        return fromShort(argumentValue_);
    }

    private Object executeGenericInt(int state, VirtualFrame frameValue) {
        int state_ = state;
        int argumentValue_;
        try {
            argumentValue_ = (int) argument_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b100) != 0;
        return fromInt(argumentValue_);
    }

    private Object executeGenericLong(int state, VirtualFrame frameValue) {
        int state_ = state;
        long argumentValue_;
        try {
            argumentValue_ = (long) argument_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b1000) != 0;
        return fromLong(argumentValue_);
    }

    private Object executeGenericFloat(int state, VirtualFrame frameValue) {
        int state_ = state;
        float argumentValue_;
        try {
            argumentValue_ = (float) argument_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b10000) != 0;
        return fromFloat(argumentValue_);
    }

    private Object executeGenericDouble(int state, VirtualFrame frameValue) {
        int state_ = state;
        double argumentValue_;
        try {
            argumentValue_ = (double) argument_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_ & 0b100000) != 0;
        return fromDouble(argumentValue_);
    }

    /**
     * Used when several bits are set, or when none or only decimal or string is set: the child is
     * evaluated boxed and matched against each enabled type in turn.
     */
    private Object executeGenericGeneric(int state, VirtualFrame frameValue) {
        int state_ = state;
        Object argumentValue = argument_.executeGeneric(frameValue);
        // With state zero nothing has been seen, so the value goes directly to specialization.
        if (state != 0) {
            if ((state_ & 0b1) != 0 && argumentValue instanceof Byte) {
                byte argumentValue_ = (byte) argumentValue;
                return fromByte(argumentValue_);
            }
            if ((state_ & 0b10) != 0 && argumentValue instanceof Short) {
                short argumentValue_ = (short) argumentValue;
                return fromShort(argumentValue_);
            }
            if ((state_ & 0b100) != 0 && argumentValue instanceof Integer) {
                int argumentValue_ = (int) argumentValue;
                return fromInt(argumentValue_);
            }
            if ((state_ & 0b1000) != 0 && argumentValue instanceof Long) {
                long argumentValue_ = (long) argumentValue;
                return fromLong(argumentValue_);
            }
            if ((state_ & 0b10000) != 0 && argumentValue instanceof Float) {
                float argumentValue_ = (float) argumentValue;
                return fromFloat(argumentValue_);
            }
            if ((state_ & 0b100000) != 0 && argumentValue instanceof Double) {
                double argumentValue_ = (double) argumentValue;
                return fromDouble(argumentValue_);
            }
            if ((state_ & 0b1000000) != 0 && argumentValue instanceof DecimalObject) {
                DecimalObject argumentValue_ = (DecimalObject) argumentValue;
                return fromDecimal(argumentValue_);
            }
            if ((state_ & 0b10000000) != 0 && argumentValue instanceof String) {
                String argumentValue_ = (String) argumentValue;
                return fromString(argumentValue_);
            }
        }
        // Reached when the value's type has no bit yet or the node is uninitialized; compiled code
        // is discarded before state_ changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue);
    }

    /**
     * Byte-returning entry point that mirrors executeGeneric but omits the string conversion from
     * its dispatch.
     */
    @Override
    public byte executeByte(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        // The 0b1111111 mask ignores the string bit, so a state of only 0b10000000 counts as empty
        // here and is handled by executeByteGeneric.
        if ((state & 0b1111110) == 0 && (state & 0b1111111) != 0) {
            return executeByteByte(state, frameValue);
        } else if ((state & 0b1111101) == 0 && (state & 0b1111111) != 0) {
            return executeByteShort(state, frameValue);
        } else if ((state & 0b1111011) == 0 && (state & 0b1111111) != 0) {
            return executeByteInt(state, frameValue);
        } else if ((state & 0b1110111) == 0 && (state & 0b1111111) != 0) {
            return executeByteLong(state, frameValue);
        } else if ((state & 0b1101111) == 0 && (state & 0b1111111) != 0) {
            return executeByteFloat(state, frameValue);
        } else if ((state & 0b1011111) == 0 && (state & 0b1111111) != 0) {
            return executeByteDouble(state, frameValue);
        } else {
            return executeByteGeneric(state, frameValue);
        }
    }

    /**
     * Same fast-path pattern as executeGenericByte, but the result is returned as a primitive
     * byte.
     */
    private byte executeByteByte(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        byte argumentValue_;
        try {
            argumentValue_ = argument_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // executeAndSpecialize returns Object, so its result passes through
            // RawTypesGen.expectByte before being returned as a byte; this method declares
            // UnexpectedResultException for its callers.
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b1) != 0;
        return fromByte(argumentValue_);
    }

    private byte executeByteShort(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        short argumentValue_;
        try {
            argumentValue_ = argument_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b10) != 0;
        return fromShort(argumentValue_);
    }

    private byte executeByteInt(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        int argumentValue_;
        try {
            argumentValue_ = argument_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b100) != 0;
        return fromInt(argumentValue_);
    }

    private byte executeByteLong(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        long argumentValue_;
        try {
            argumentValue_ = argument_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b1000) != 0;
        return fromLong(argumentValue_);
    }

    private byte executeByteFloat(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        float argumentValue_;
        try {
            argumentValue_ = argument_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b10000) != 0;
        return fromFloat(argumentValue_);
    }

    private byte executeByteDouble(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        double argumentValue_;
        try {
            argumentValue_ = argument_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult()));
        }
        assert (state_ & 0b100000) != 0;
        return fromDouble(argumentValue_);
    }

    /**
     * Unlike executeGenericGeneric, there is no String branch: a string value always goes to
     * executeAndSpecialize and then through expectByte.
     */
    private byte executeByteGeneric(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_ = state;
        Object argumentValue = argument_.executeGeneric(frameValue);
        // The string bit is masked away, so a node that has only ever seen strings skips all
        // checks and re-enters specialization.
        if ((state & 0b1111111) != 0) {
            if ((state_ & 0b1) != 0 && argumentValue instanceof Byte) {
                byte argumentValue_ = (byte) argumentValue;
                return fromByte(argumentValue_);
            }
            if ((state_ & 0b10) != 0 && argumentValue instanceof Short) {
                short argumentValue_ = (short) argumentValue;
                return fromShort(argumentValue_);
            }
            if ((state_ & 0b100) != 0 && argumentValue instanceof Integer) {
                int argumentValue_ = (int) argumentValue;
                return fromInt(argumentValue_);
            }
            if ((state_ & 0b1000) != 0 && argumentValue instanceof Long) {
                long argumentValue_ = (long) argumentValue;
                return fromLong(argumentValue_);
            }
            if ((state_ & 0b10000) != 0 && argumentValue instanceof Float) {
                float argumentValue_ = (float) argumentValue;
                return fromFloat(argumentValue_);
            }
            if ((state_ & 0b100000) != 0 && argumentValue instanceof Double) {
                double argumentValue_ = (double) argumentValue;
                return fromDouble(argumentValue_);
            }
            if ((state_ & 0b1000000) != 0 && argumentValue instanceof DecimalObject) {
                DecimalObject argumentValue_ = (DecimalObject) argumentValue;
                return fromDecimal(argumentValue_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectByte(executeAndSpecialize(argumentValue));
    }

    /**
     * Evaluates the conversion only for its side effects and discards the result.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = state_;
        try {
            // The byte-returning path is used only when no string has been seen and at least one
            // other type has; otherwise the generic path handles every type, including strings.
            if ((state & 0b10000000) == 0 && state != 0) {
                executeByte(frameValue);
                return;
            } else {
                executeGeneric(frameValue);
                return;
            }
        } catch (UnexpectedResultException ex) {
            // If a typed path cannot produce a byte, the node drops compiled code and returns,
            // because no result is needed.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Slow path that tests the value against the eight supported types in a fixed order, records
     * the matching bit in state_ and converts it. The caller must already have called
     * transferToInterpreterAndInvalidate, as every caller in this class does, because state_ is
     * compilation-final.
     */
    private Object executeAndSpecialize(Object argumentValue) {
        int state = state_;
        if (argumentValue instanceof Byte) {
            byte argumentValue_ = (byte) argumentValue;
            // The local state and the field are updated together; ORing keeps earlier bits, so a
            // node that saw int (0b100) and then byte becomes 0b101, which is polymorphic.
            this.state_ = state = state | 0b1;
            return fromByte(argumentValue_);
        }
        if (argumentValue instanceof Short) {
            short argumentValue_1 = (short) argumentValue;
            this.state_ = state = state | 0b10;
            return fromShort(argumentValue_1);
        }
        if (argumentValue instanceof Integer) {
            int argumentValue_2 = (int) argumentValue;
            this.state_ = state = state | 0b100;
            return fromInt(argumentValue_2);
        }
        if (argumentValue instanceof Long) {
            long argumentValue_3 = (long) argumentValue;
            this.state_ = state = state | 0b1000;
            return fromLong(argumentValue_3);
        }
        if (argumentValue instanceof Float) {
            float argumentValue_4 = (float) argumentValue;
            this.state_ = state = state | 0b10000;
            return fromFloat(argumentValue_4);
        }
        if (argumentValue instanceof Double) {
            double argumentValue_5 = (double) argumentValue;
            this.state_ = state = state | 0b100000;
            return fromDouble(argumentValue_5);
        }
        if (argumentValue instanceof DecimalObject) {
            DecimalObject argumentValue_6 = (DecimalObject) argumentValue;
            this.state_ = state = state | 0b1000000;
            return fromDecimal(argumentValue_6);
        }
        if (argumentValue instanceof String) {
            String argumentValue_7 = (String) argumentValue;
            this.state_ = state = state | 0b10000000;
            return fromString(argumentValue_7);
        }
        // No bit is set for an unsupported type, so the next value of that type fails the same
        // way.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument_}, argumentValue);
    }

    /**
     * Reports specialization status to the runtime from the bit count in state_: no bits is
     * uninitialized, one bit is monomorphic, and more than one is polymorphic.
     */
    @Override
    public NodeCost getCost() {
        int state = state_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest set bit leaves zero only for a single set bit: 0b100 & 0b011 is
            // 0, so the node is monomorphic, while 0b110 & 0b101 is 0b100, so it is polymorphic.
            if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * Factory that never returns a default value; it always returns a new, unspecialized node
     * wrapping the given child.
     */
    @NeverDefault
    public static ByteFromNode create(ExpressionNode argument) {
        return new ByteFromNodeGen(argument);
    }

}
