/*
 * Converts the value of one argument expression to a short by passing it to whichever inherited
 * from method (fromByte, fromShort, fromInt, fromLong, fromFloat, fromDouble, fromDecimal,
 * fromString) matches the value's runtime type. The bit mask in state records which of those eight
 * input types have been seen, one bit each from bit 0 (byte) to bit 7 (String). The execute
 * methods read that mask and pick a path: if exactly one numeric bit is set, they ask the child
 * for that primitive type directly; otherwise they evaluate it as an Object and test each active
 * bit with instanceof. A value that fits no active bit goes to executeAndSpecialize, which sets
 * the new bit and computes the result, so later calls reuse it.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.short_package;

import static com.oracle.truffle.api.CompilerDirectives.transferToInterpreterAndInvalidate;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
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
 * Node class whose behaviour is driven by the state mask; it can only be built through create,
 * since the constructor is private.
 */
@GeneratedBy(ShortFromNode.class)
public final class ShortFromNodeGen extends ShortFromNode {

    /**
     * Single child node whose value is converted; its typed execute methods are called on the fast
     * paths and executeGeneric on the polymorphic path.
     */
    @Child private ExpressionNode argument;
    /**
     * Bits 0 to 7 mark fromByte through fromString as active; bits are only ever ORed in, never
     * cleared, so the mask grows as new input types appear. Being compilation-final, compiled code
     * treats it as a constant, which is why each change is preceded by
     * transferToInterpreterAndInvalidate.
     */
    @CompilationFinal private int state;

    private ShortFromNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        // Read once into a local so every branch below tests the same value even if the field
        // changes during this call.
        int state = this.state;
        // The test is true only when state is exactly 0b1, meaning byte is the sole type seen;
        // each following branch does the same for one other single bit, for example state 0b100
        // picks the int path. Mixed masks such as 0b101, and masks with the DecimalObject or
        // String bit, fall through to the generic path.
        if ((state & 0b11111110) == 0 /* only-active global-block */ && state != 0) {
            return executeGeneric_byte0(state, frameValue);
        } else if ((state & 0b11111101) == 0 /* only-active global-block */ && state != 0) {
            return executeGeneric_short1(state, frameValue);
        } else if ((state & 0b11111011) == 0 /* only-active global-block */ && state != 0) {
            return executeGeneric_int2(state, frameValue);
        } else if ((state & 0b11110111) == 0 /* only-active global-block */ && state != 0) {
            return executeGeneric_long3(state, frameValue);
        } else if ((state & 0b11101111) == 0 /* only-active global-block */ && state != 0) {
            return executeGeneric_float4(state, frameValue);
        } else if ((state & 0b11011111) == 0 /* only-active global-block */ && state != 0) {
            return executeGeneric_double5(state, frameValue);
        } else {
            return executeGeneric_generic6(state, frameValue);
        }
    }

    /**
     * Fast path for a node that has only seen bytes: the child is asked for a primitive byte,
     * avoiding boxing.
     */
    private Object executeGeneric_byte0(int state, VirtualFrame frameValue) {
        int state_0 = state;
        byte child0Value_;
        try {
            child0Value_ = argument.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            // The child produced something other than a byte, so compiled code built on the
            // byte-only assumption is dropped before the state is widened with the actual value
            // carried in the exception.
            transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because this path is entered only when bit 0 is the single set bit.
        assert (state_0 & 0b1) != 0 /* is-active specialization 0 fromByte(byte) */;
        return fromByte(child0Value_);
    }

    private Object executeGeneric_short1(int state, VirtualFrame frameValue) {
        int state_0 = state;
        short child0Value_;
        try {
            child0Value_ = argument.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_0 & 0b10) != 0 /* is-active specialization 1 fromShort(short) */;
        return fromShort(child0Value_);
    }

    private Object executeGeneric_int2(int state, VirtualFrame frameValue) {
        int state_0 = state;
        int child0Value_;
        try {
            child0Value_ = argument.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_0 & 0b100) != 0 /* is-active specialization 2 fromInt(int) */;
        return fromInt(child0Value_);
    }

    private Object executeGeneric_long3(int state, VirtualFrame frameValue) {
        int state_0 = state;
        long child0Value_;
        try {
            child0Value_ = argument.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_0 & 0b1000) != 0 /* is-active specialization 3 fromLong(long) */;
        return fromLong(child0Value_);
    }

    private Object executeGeneric_float4(int state, VirtualFrame frameValue) {
        int state_0 = state;
        float child0Value_;
        try {
            child0Value_ = argument.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_0 & 0b10000) != 0 /* is-active specialization 4 fromFloat(float) */;
        return fromFloat(child0Value_);
    }

    private Object executeGeneric_double5(int state, VirtualFrame frameValue) {
        int state_0 = state;
        double child0Value_;
        try {
            child0Value_ = argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state_0 & 0b100000) != 0 /* is-active specialization 5 fromDouble(double) */;
        return fromDouble(child0Value_);
    }

    /**
     * Polymorphic and uninitialized path: the child is evaluated once as an Object and the value
     * is matched against each active bit in bit order.
     */
    private Object executeGeneric_generic6(int state, VirtualFrame frameValue) {
        Object child0Value_ = argument.executeGeneric(frameValue);
        // With state 0 no specialization is active, so the value goes straight to
        // executeAndSpecialize to set its first bit.
        if ((state) != 0 /* is-active some specialization */) {
            if ((state & 0b1) != 0 /* is-active specialization 0 fromByte(byte) */ && child0Value_ instanceof Byte) {
                return fromByte((byte) child0Value_);
            }
            if ((state & 0b10) != 0 /* is-active specialization 1 fromShort(short) */ && child0Value_ instanceof Short) {
                return fromShort((short) child0Value_);
            }
            if ((state & 0b100) != 0 /* is-active specialization 2 fromInt(int) */ && child0Value_ instanceof Integer) {
                return fromInt((int) child0Value_);
            }
            if ((state & 0b1000) != 0 /* is-active specialization 3 fromLong(long) */ && child0Value_ instanceof Long) {
                return fromLong((long) child0Value_);
            }
            if ((state & 0b10000) != 0 /* is-active specialization 4 fromFloat(float) */ && child0Value_ instanceof Float) {
                return fromFloat((float) child0Value_);
            }
            if ((state & 0b100000) != 0 /* is-active specialization 5 fromDouble(double) */ && child0Value_ instanceof Double) {
                return fromDouble((double) child0Value_);
            }
            // DecimalObject and String are only ever handled here or in executeAndSpecialize,
            // since no typed fast path exists for them.
            if ((state & 0b1000000) != 0 /* is-active specialization 6 fromDecimal(DecimalObject) */ && child0Value_ instanceof DecimalObject) {
                return fromDecimal((DecimalObject) child0Value_);
            }
            if ((state & 0b10000000) != 0 /* is-active specialization 7 fromString(String) */ && child0Value_ instanceof String) {
                return fromString((String) child0Value_);
            }
        }
        // Reached when the value's type has no active bit (or state is 0); code compiled for the
        // current mask is invalidated before the mask is extended.
        transferToInterpreterAndInvalidate();
        return executeAndSpecialize(child0Value_);
    }

    /**
     * Typed entry point returning a primitive short; unlike executeGeneric it ignores the String
     * bit when choosing a path, because fromString's result is only handled as an Object.
     */
    @Override
    public short executeShort(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        // Masks cover only bits 0 to 6, so a set String bit does not block a fast path here: state
        // 0b10000100 (int plus String) gives 0b10000100 & 0b1111011 = 0 and still takes the int
        // path.
        if ((state & 0b1111110) == 0 /* only-active global-block */ && (state & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            return executeShort_byte7(state, frameValue);
        } else if ((state & 0b1111101) == 0 /* only-active global-block */ && (state & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            return executeShort_short8(state, frameValue);
        } else if ((state & 0b1111011) == 0 /* only-active global-block */ && (state & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            return executeShort_int9(state, frameValue);
        } else if ((state & 0b1110111) == 0 /* only-active global-block */ && (state & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            return executeShort_long10(state, frameValue);
        } else if ((state & 0b1101111) == 0 /* only-active global-block */ && (state & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            return executeShort_float11(state, frameValue);
        } else if ((state & 0b1011111) == 0 /* only-active global-block */ && (state & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            return executeShort_double12(state, frameValue);
        } else {
            return executeShort_generic13(state, frameValue);
        }
    }

    /**
     * Same shape as the byte path of executeGeneric, but the result is returned as a short.
     */
    private short executeShort_byte7(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        byte child0Value_;
        try {
            child0Value_ = argument.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            // executeAndSpecialize returns an Object, so RawTypesGen.expectShort narrows it to the
            // declared short return type; a result that is not a Short leaves through the declared
            // UnexpectedResultException.
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b1) != 0 /* is-active specialization 0 fromByte(byte) */;
        return fromByte(child0Value_);
    }

    private short executeShort_short8(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        short child0Value_;
        try {
            child0Value_ = argument.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b10) != 0 /* is-active specialization 1 fromShort(short) */;
        return fromShort(child0Value_);
    }

    private short executeShort_int9(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        int child0Value_;
        try {
            child0Value_ = argument.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b100) != 0 /* is-active specialization 2 fromInt(int) */;
        return fromInt(child0Value_);
    }

    private short executeShort_long10(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        long child0Value_;
        try {
            child0Value_ = argument.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b1000) != 0 /* is-active specialization 3 fromLong(long) */;
        return fromLong(child0Value_);
    }

    private short executeShort_float11(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        float child0Value_;
        try {
            child0Value_ = argument.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b10000) != 0 /* is-active specialization 4 fromFloat(float) */;
        return fromFloat(child0Value_);
    }

    private short executeShort_double12(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        double child0Value_;
        try {
            child0Value_ = argument.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult()));
        }
        assert (state_0 & 0b100000) != 0 /* is-active specialization 5 fromDouble(double) */;
        return fromDouble(child0Value_);
    }

    /**
     * Object-level fallback for executeShort; it checks specializations 0 to 6 and sends anything
     * else, including a String, through executeAndSpecialize.
     */
    private short executeShort_generic13(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        Object child0Value_ = argument.executeGeneric(frameValue);
        // Zero when nothing, or only the String bit, is active; the value then goes straight to
        // specialization.
        if ((state_0 & 0b1111111) != 0 /* is-active some specialization 0-6 */) {
            if ((state_0 & 0b1) != 0 /* is-active specialization 0 fromByte(byte) */ && child0Value_ instanceof Byte) {
                return fromByte((byte) child0Value_);
            }
            if ((state_0 & 0b10) != 0 /* is-active specialization 1 fromShort(short) */ && child0Value_ instanceof Short) {
                return fromShort((short) child0Value_);
            }
            if ((state_0 & 0b100) != 0 /* is-active specialization 2 fromInt(int) */ && child0Value_ instanceof Integer) {
                return fromInt((int) child0Value_);
            }
            if ((state_0 & 0b1000) != 0 /* is-active specialization 3 fromLong(long) */ && child0Value_ instanceof Long) {
                return fromLong((long) child0Value_);
            }
            if ((state_0 & 0b10000) != 0 /* is-active specialization 4 fromFloat(float) */ && child0Value_ instanceof Float) {
                return fromFloat((float) child0Value_);
            }
            if ((state_0 & 0b100000) != 0 /* is-active specialization 5 fromDouble(double) */ && child0Value_ instanceof Double) {
                return fromDouble((double) child0Value_);
            }
            if ((state_0 & 0b1000000) != 0 /* is-active specialization 6 fromDecimal(DecimalObject) */ && child0Value_ instanceof DecimalObject) {
                return fromDecimal((DecimalObject) child0Value_);
            }
        }
        transferToInterpreterAndInvalidate();
        // A String value ends here: executeAndSpecialize sets bit 7 and calls fromString, and
        // expectShort then decides whether that Object can be handed back as a short.
        return RawTypesGen.expectShort(executeAndSpecialize(child0Value_));
    }

    /**
     * Evaluates the conversion only for its effects and discards the result.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = this.state;
        try {
            // Uses the short entry point while at least one bit is set and String has never been
            // seen; once bit 7 is set, or with state 0, it goes through executeGeneric, which
            // handles every type.
            if ((state & 0b10000000) == 0 /* is-not-active specialization 7 fromString(String) */ && state != 0) {
                executeShort(frameValue);
                return;
            }
            executeGeneric(frameValue);
            return;
        } catch (UnexpectedResultException ue) {
            transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Specializes on the runtime class of the value: the first matching instanceof test sets its
     * bit and returns that from method's result. Bits are added with OR, so earlier types stay
     * active; for example state 0b1 followed by an Integer becomes 0b101, after which
     * executeGeneric takes the generic path.
     */
    private Object executeAndSpecialize(Object child0Value) {
        int state = this.state;
        // Tested in the same order as the bits, byte first and String last; each boxed type
        // matches at most one test.
        if (child0Value instanceof Byte) {
            byte child0Value_ = (byte) child0Value;
            // Writes the field and the local together, so the field holds the widened mask before
            // fromByte runs.
            this.state = state = state | 0b1;
            return fromByte(child0Value_);
        }
        if (child0Value instanceof Short) {
            short child0Value_ = (short) child0Value;
            this.state = state = state | 0b10;
            return fromShort(child0Value_);
        }
        if (child0Value instanceof Integer) {
            int child0Value_ = (int) child0Value;
            this.state = state = state | 0b100;
            return fromInt(child0Value_);
        }
        if (child0Value instanceof Long) {
            long child0Value_ = (long) child0Value;
            this.state = state = state | 0b1000;
            return fromLong(child0Value_);
        }
        if (child0Value instanceof Float) {
            float child0Value_ = (float) child0Value;
            this.state = state = state | 0b10000;
            return fromFloat(child0Value_);
        }
        if (child0Value instanceof Double) {
            double child0Value_ = (double) child0Value;
            this.state = state = state | 0b100000;
            return fromDouble(child0Value_);
        }
        if (child0Value instanceof DecimalObject) {
            DecimalObject child0Value_ = (DecimalObject) child0Value;
            this.state = state = state | 0b1000000;
            return fromDecimal(child0Value_);
        }
        if (child0Value instanceof String) {
            String child0Value_ = (String) child0Value;
            this.state = state = state | 0b10000000;
            return fromString(child0Value_);
        }
        // Reached for a null value or any type outside the eight handled ones; the exception names
        // this node, its argument child and the value, and the state is left unchanged.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, child0Value);
    }

    /**
     * Reports polymorphism from the number of set bits in state.
     */
    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state - 1 clears the lowest set bit, so the AND is zero only when one bit is set:
            // 0b100 & 0b011 = 0 gives MONOMORPHIC, while 0b110 & 0b101 = 0b100 gives POLYMORPHIC.
            if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * Factory that wraps the given argument expression in a new node with state 0, so the first
     * execution always goes through executeAndSpecialize.
     */
    @NeverDefault
    public static ShortFromNode create(ExpressionNode argument) {
        return new ShortFromNodeGen(argument);
    }

}
