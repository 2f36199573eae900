/*
 * Converts the value of one operand expression to an int result by calling the fromByte,
 * fromShort, fromInt, fromLong, fromFloat, fromDouble, fromDecimal or fromString conversion that
 * matches the value's runtime type. An eight-bit state field records every argument type seen so
 * far. executeGeneric and executeInt read that field to choose a typed fast path when exactly one
 * primitive type has been recorded, and otherwise use an instanceof chain over the recorded types.
 * A miss leaves compiled code and goes through executeAndSpecialize, which ORs in the type's bit,
 * creates the string parser on first use and computes the result; getCost reports how many bits
 * are set.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.int_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawTypesGen;
import raw.runtime.truffle.boundary.BoundaryNodes;
import raw.runtime.truffle.boundary.BoundaryNodesFactory;
import raw.runtime.truffle.runtime.primitives.DecimalObject;

@GeneratedBy(IntFromNode.class)
public final class IntFromNodeGen extends IntFromNode {

    /**
     * The single operand. Each execution path evaluates it exactly once, including the miss paths,
     * which reuse the value carried by the exception instead of evaluating again.
     */
    @Child private ExpressionNode argument;
    /**
     * Bit set of argument types seen: 0b1 byte, 0b10 short, 0b100 int, 0b1000 long, 0b10000 float,
     * 0b100000 double, 0b1000000 DecimalObject, 0b10000000 String. Because it is CompilationFinal,
     * compiled code treats it as a constant, so every caller of executeAndSpecialize, which
     * changes it, first calls transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    /**
     * Parser used only by the String conversion. It stays null until the first String argument
     * reaches executeAndSpecialize.
     */
    @Child private BoundaryNodes.ParseIntNode fromStringParseIntNode;

    private IntFromNodeGen(ExpressionNode argument) {
        this.argument = argument;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        // State is copied into a local so that every test below and the chosen path all see the
        // same value.
        int state = this.state;
        // Each test passes only when state is exactly one bit: masking off that bit must leave
        // zero, and state must be non-zero. For example, state 0b100 (only int seen) fails the
        // byte and short tests and reads the operand with executeInt, which avoids boxing. State
        // 0b101 matches no test and falls to the generic path.
        if ((state & 0b11111110) == 0 && state != 0) /* Config[byte] && Has[byte] */ {
            return executeGeneric_byte0(state, frameValue);
        } else if ((state & 0b11111101) == 0 && state != 0) /* Config[short] && Has[short] */ {
            return executeGeneric_short1(state, frameValue);
        } else if ((state & 0b11111011) == 0 && state != 0) /* Config[int] && Has[int] */ {
            return executeGeneric_int2(state, frameValue);
        } else if ((state & 0b11110111) == 0 && state != 0) /* Config[long] && Has[long] */ {
            return executeGeneric_long3(state, frameValue);
        } else if ((state & 0b11101111) == 0 && state != 0) /* Config[float] && Has[float] */ {
            return executeGeneric_float4(state, frameValue);
        } else if ((state & 0b11011111) == 0 && state != 0) /* Config[double] && Has[double] */ {
            return executeGeneric_double5(state, frameValue);
        } else {
            // Taken for state 0, for any mix of two or more bits, and for a DecimalObject-only or
            // String-only state, none of which has a typed read.
            return executeGeneric_generic6(state, frameValue);
        }
    }

    private Object executeGeneric_byte0(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        byte argumentValue_;
        try {
            // The operand is asked for a byte directly. If it produces something else, the value
            // carried by the exception is specialized, which adds a second bit, so later calls
            // move to the generic path.
            argumentValue_ = this.argument.executeByte(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object result = this.executeAndSpecialize(exception.getResult());
            return result;
        }
        // This holds because executeGeneric enters here only when the byte bit is the single bit
        // set; the other typed paths assert their own bit the same way.
        assert (stateLocal_ & 0b1) != 0 /* is-state_0 IntFrom(byte) */;
        return fromByte(argumentValue_);
    }

    private Object executeGeneric_short1(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        short argumentValue_;
        try {
            argumentValue_ = this.argument.executeShort(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object result = this.executeAndSpecialize(exception.getResult());
            return result;
        }
        assert (stateLocal_ & 0b10) != 0 /* is-state_0 IntFrom(short) */;
        return fromShort(argumentValue_);
    }

    private Object executeGeneric_int2(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        int argumentValue_;
        try {
            argumentValue_ = this.argument.executeInt(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object result = this.executeAndSpecialize(exception.getResult());
            return result;
        }
        assert (stateLocal_ & 0b100) != 0 /* is-state_0 IntFrom(int) */;
        return fromInt(argumentValue_);
    }

    private Object executeGeneric_long3(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        long argumentValue_;
        try {
            argumentValue_ = this.argument.executeLong(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object result = this.executeAndSpecialize(exception.getResult());
            return result;
        }
        assert (stateLocal_ & 0b1000) != 0 /* is-state_0 IntFrom(long) */;
        return fromLong(argumentValue_);
    }

    private Object executeGeneric_float4(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        float argumentValue_;
        try {
            argumentValue_ = this.argument.executeFloat(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object result = this.executeAndSpecialize(exception.getResult());
            return result;
        }
        assert (stateLocal_ & 0b10000) != 0 /* is-state_0 IntFrom(float) */;
        return fromFloat(argumentValue_);
    }

    private Object executeGeneric_double5(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object result = this.executeAndSpecialize(exception.getResult());
            return result;
        }
        assert (stateLocal_ & 0b100000) != 0 /* is-state_0 IntFrom(double) */;
        return fromDouble(argumentValue_);
    }

    private Object executeGeneric_generic6(int state, VirtualFrame frameValue) {
        int stateLocal_ = state;
        Object argumentValue_ = this.argument.executeGeneric(frameValue);
        // A zero state means nothing is specialized yet, so the value goes straight to
        // executeAndSpecialize.
        if (stateLocal_ != 0 /* is-active_ IntFrom(byte, short, int, long, float, double, Decimal, String) */) {
            // Only types whose bit is already set are tested. An unrecorded type, such as a Long
            // when state is 0b1, skips every branch and is specialized below.
            if ((stateLocal_ & 0b1) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof Byte) {
                byte argumentValue__cast1 = (byte) argumentValue_;
                return fromByte(argumentValue__cast1);
            }
            if ((stateLocal_ & 0b10) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof Short) {
                short argumentValue__cast2 = (short) argumentValue_;
                return fromShort(argumentValue__cast2);
            }
            if ((stateLocal_ & 0b100) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof Integer) {
                int argumentValue__cast3 = (int) argumentValue_;
                return fromInt(argumentValue__cast3);
            }
            if ((stateLocal_ & 0b1000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof Long) {
                long argumentValue__cast4 = (long) argumentValue_;
                return fromLong(argumentValue__cast4);
            }
            if ((stateLocal_ & 0b10000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof Float) {
                float argumentValue__cast5 = (float) argumentValue_;
                return fromFloat(argumentValue__cast5);
            }
            if ((stateLocal_ & 0b100000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof Double) {
                double argumentValue__cast6 = (double) argumentValue_;
                return fromDouble(argumentValue__cast6);
            }
            // DecimalObject and String have no typed fast path, so they are handled only here and
            // in executeAndSpecialize.
            if ((stateLocal_ & 0b1000000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof DecimalObject) {
                DecimalObject argumentValue__cast7 = (DecimalObject) argumentValue_;
                return fromDecimal(argumentValue__cast7);
            }
            if ((stateLocal_ & 0b10000000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal, String) */ && argumentValue_ instanceof String) {
                String argumentValue__cast8 = (String) argumentValue_;
                // The parser field is read and null-checked here rather than assumed from the
                // String bit. If it is null, the value falls through to executeAndSpecialize.
                if (this.fromStringParseIntNode != null) {
                    return fromString(argumentValue__cast8, this.fromStringParseIntNode);
                }
            }
        }
        // Reached when state is 0 or the argument's type bit is not yet set. Compiled code is left
        // before state is modified.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argumentValue_);
    }

    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        // This is the int-returning entry. The masks cover only the low seven bits, so the String
        // bit is ignored when picking a fast path: state 0b10000100 (int and String seen) still
        // takes executeInt_int9. The second test requires at least one non-String bit to be set.
        if ((state & 0b1111110) == 0 && (state & 0b1111111) != 0) /* Config[byte](Int) && Has[byte] */ {
            return executeInt_byte7(state, frameValue);
        } else if ((state & 0b1111101) == 0 && (state & 0b1111111) != 0) /* Config[short](Int) && Has[short] */ {
            return executeInt_short8(state, frameValue);
        } else if ((state & 0b1111011) == 0 && (state & 0b1111111) != 0) /* Config[int](Int) && Has[int] */ {
            return executeInt_int9(state, frameValue);
        } else if ((state & 0b1110111) == 0 && (state & 0b1111111) != 0) /* Config[long](Int) && Has[long] */ {
            return executeInt_long10(state, frameValue);
        } else if ((state & 0b1101111) == 0 && (state & 0b1111111) != 0) /* Config[float](Int) && Has[float] */ {
            return executeInt_float11(state, frameValue);
        } else if ((state & 0b1011111) == 0 && (state & 0b1111111) != 0) /* Config[double](Int) && Has[double] */ {
            return executeInt_double12(state, frameValue);
        } else {
            return executeInt_generic13(state, frameValue);
        }
    }

    private int executeInt_byte7(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        byte argumentValue_;
        try {
            argumentValue_ = this.argument.executeByte(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // executeAndSpecialize returns an Object, so its result is passed through
            // RawTypesGen.expectInteger to produce this method's int return.
            int result = RawTypesGen.expectInteger(this.executeAndSpecialize(exception.getResult()));
            return result;
        }
        assert (stateLocal_ & 0b1) != 0 /* is-state_0 IntFrom(byte) */;
        return fromByte(argumentValue_);
    }

    private int executeInt_short8(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        short argumentValue_;
        try {
            argumentValue_ = this.argument.executeShort(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            int result = RawTypesGen.expectInteger(this.executeAndSpecialize(exception.getResult()));
            return result;
        }
        assert (stateLocal_ & 0b10) != 0 /* is-state_0 IntFrom(short) */;
        return fromShort(argumentValue_);
    }

    private int executeInt_int9(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        int argumentValue_;
        try {
            argumentValue_ = this.argument.executeInt(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            int result = RawTypesGen.expectInteger(this.executeAndSpecialize(exception.getResult()));
            return result;
        }
        assert (stateLocal_ & 0b100) != 0 /* is-state_0 IntFrom(int) */;
        return fromInt(argumentValue_);
    }

    private int executeInt_long10(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        long argumentValue_;
        try {
            argumentValue_ = this.argument.executeLong(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            int result = RawTypesGen.expectInteger(this.executeAndSpecialize(exception.getResult()));
            return result;
        }
        assert (stateLocal_ & 0b1000) != 0 /* is-state_0 IntFrom(long) */;
        return fromLong(argumentValue_);
    }

    private int executeInt_float11(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        float argumentValue_;
        try {
            argumentValue_ = this.argument.executeFloat(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            int result = RawTypesGen.expectInteger(this.executeAndSpecialize(exception.getResult()));
            return result;
        }
        assert (stateLocal_ & 0b10000) != 0 /* is-state_0 IntFrom(float) */;
        return fromFloat(argumentValue_);
    }

    private int executeInt_double12(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        double argumentValue_;
        try {
            argumentValue_ = this.argument.executeDouble(frameValue);
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            int result = RawTypesGen.expectInteger(this.executeAndSpecialize(exception.getResult()));
            return result;
        }
        assert (stateLocal_ & 0b100000) != 0 /* is-state_0 IntFrom(double) */;
        return fromDouble(argumentValue_);
    }

    /**
     * Handles mixed states and states with no typed read, such as DecimalObject only.
     */
    private int executeInt_generic13(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int stateLocal_ = state;
        Object argumentValue_ = this.argument.executeGeneric(frameValue);
        // There is no String branch here. A String argument always reaches executeAndSpecialize,
        // and that result goes through expectInteger.
        if ((stateLocal_ & 0b1111111) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */) {
            if ((stateLocal_ & 0b1) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof Byte) {
                byte argumentValue__cast15 = (byte) argumentValue_;
                return fromByte(argumentValue__cast15);
            }
            if ((stateLocal_ & 0b10) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof Short) {
                short argumentValue__cast16 = (short) argumentValue_;
                return fromShort(argumentValue__cast16);
            }
            if ((stateLocal_ & 0b100) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof Integer) {
                int argumentValue__cast17 = (int) argumentValue_;
                return fromInt(argumentValue__cast17);
            }
            if ((stateLocal_ & 0b1000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof Long) {
                long argumentValue__cast18 = (long) argumentValue_;
                return fromLong(argumentValue__cast18);
            }
            if ((stateLocal_ & 0b10000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof Float) {
                float argumentValue__cast19 = (float) argumentValue_;
                return fromFloat(argumentValue__cast19);
            }
            if ((stateLocal_ & 0b100000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof Double) {
                double argumentValue__cast20 = (double) argumentValue_;
                return fromDouble(argumentValue__cast20);
            }
            if ((stateLocal_ & 0b1000000) != 0 /* is-state_0 IntFrom(byte, short, int, long, float, double, Decimal)(Int) */ && argumentValue_ instanceof DecimalObject) {
                DecimalObject argumentValue__cast21 = (DecimalObject) argumentValue_;
                return fromDecimal(argumentValue__cast21);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Specialization still records the new type bit before the result is narrowed to an int.
        int result = RawTypesGen.expectInteger(this.executeAndSpecialize(argumentValue_));
        return result;
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = this.state;
        try {
            // When the String bit is clear and some bit is set, the value is produced through
            // executeInt to avoid boxing. Otherwise, including state 0, executeGeneric runs and
            // can specialize.
            if ((state & 0b10000000) == 0 && state != 0) /* Config[void](Int) && Has[void] */ {
                this.executeInt(frameValue);
                return;
            }
            this.executeGeneric(frameValue);
            return;
        } catch (UnexpectedResultException exception) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    @SuppressWarnings("unused")
    private Object executeAndSpecialize(Object argumentValue) {
        int state = this.state;
        if (argumentValue instanceof Byte) {
            byte argumentValue_ = (byte) argumentValue;
            this.state = state = state | 0b1 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromByte(argumentValue_);
        } else if (argumentValue instanceof Short) {
            short argumentValue_ = (short) argumentValue;
            this.state = state = state | 0b10 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromShort(argumentValue_);
        } else if (argumentValue instanceof Integer) {
            int argumentValue_ = (int) argumentValue;
            this.state = state = state | 0b100 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromInt(argumentValue_);
        } else if (argumentValue instanceof Long) {
            long argumentValue_ = (long) argumentValue;
            this.state = state = state | 0b1000 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromLong(argumentValue_);
        } else if (argumentValue instanceof Float) {
            float argumentValue_ = (float) argumentValue;
            this.state = state = state | 0b10000 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromFloat(argumentValue_);
        } else if (argumentValue instanceof Double) {
            double argumentValue_ = (double) argumentValue;
            this.state = state = state | 0b100000 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromDouble(argumentValue_);
        } else if (argumentValue instanceof DecimalObject) {
            DecimalObject argumentValue_ = (DecimalObject) argumentValue;
            this.state = state = state | 0b1000000 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromDecimal(argumentValue_);
        } else if (argumentValue instanceof String) {
            String argumentValue_ = (String) argumentValue;
            // insert adopts the new ParseIntNode as a child of this node before it is stored or
            // used.
            BoundaryNodes.ParseIntNode fromStringParseIntNode1 = (BoundaryNodes.ParseIntNode) super.insert(BoundaryNodesFactory.ParseIntNodeGen.create());
            Objects.requireNonNull(fromStringParseIntNode1, "Specialization 'fromString(String, ParseIntNode)' cache 'parseIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The store fence makes the parser's construction visible before the field that
            // publishes it and before the String bit written after it.
            VarHandle.storeStoreFence();
            this.fromStringParseIntNode = fromStringParseIntNode1;
            // The bit is set only after the field is assigned, matching the generic path's null
            // check on that field.
            this.state = state = state | 0b10000000 /* add-state_ IntFrom(byte, short, int, long, float, double, Decimal, String) */;
            return fromString(argumentValue_, fromStringParseIntNode1);
        } else {
            // Any other value, including null, has no matching conversion and raises
            // UnsupportedSpecializationException, which names the operand node and the value.
            throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argumentValue);
        }
    }

    @Override
    public NodeCost getCost() {
        // Cost is derived from the number of set bits. No bits gives UNINITIALIZED, one bit such
        // as 0b100 gives MONOMORPHIC, and 0b101, which counts 2, gives POLYMORPHIC.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        }
        int counter = 0;
        int s = state;
        while (s != 0) {
            counter += s & 1;
            s = s >>> 1;
        }
        return counter <= 1 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static IntFromNode create(ExpressionNode argument) {
        return new IntFromNodeGen(argument);
    }

}
