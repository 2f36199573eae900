/*
 * Computes the difference of two child expressions in a Truffle AST. At run time it picks among
 * byte, short, int, long, float, double and DecimalObject operand pairs and hands each pair to the
 * matching sub overload inherited from SubNode. The int field state_ records every operand type
 * pair seen so far; it starts at zero, and only executeAndSpecialize adds bits to it.
 * executeGeneric and the typed executeX entry points read that state, evaluate the left child
 * before the right one, and call sub directly when the values fit. Any value outside the recorded
 * types sends control back to the interpreter, which invalidates compiled code and calls
 * executeAndSpecialize to widen the state.
 */
package raw.runtime.truffle.ast.expressions.binary;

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
 * Final node subclass of SubNode; instances come only from create, because the constructor is
 * private. The arithmetic lives in the sub overloads of SubNode, while this class decides which
 * overload to call and when to record a new operand type.
 */
@GeneratedBy(SubNode.class)
public final class SubNodeGen extends SubNode {

    @Child private ExpressionNode leftNode_;
    @Child private ExpressionNode rightNode_;
    // Specialization bits: 0x1 byte, 0x2 short, 0x4 int, 0x8 long, 0x10 float, 0x20 double, 0x40 DecimalObject.
    @CompilerDirectives.CompilationFinal private int state_;

    /**
     * Stores the two operand nodes and leaves state_ at zero, so the first execution through any
     * entry point falls through to executeAndSpecialize.
     */
    private SubNodeGen(ExpressionNode leftNode, ExpressionNode rightNode) {
        this.leftNode_ = leftNode;
        this.rightNode_ = rightNode;
    }

    /**
     * Entry point for callers that accept any boxed result. With state 0x4 (int only), the mask
     * 0b1111011 clears bit 2 and leaves 0, so executeGeneric_int_int2 runs. With 0xC (int and
     * long), no single-type test passes and the generic path is used. A state of only 0x40
     * (DecimalObject) also lands in executeGeneric_Generic, since there is no typed DecimalObject
     * path.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        // A typed fast path is taken only when exactly that one specialization is active.
        if ((state & 0b1111110) == 0 && state != 0) {
            return executeGeneric_byte_byte0(state, frameValue);
        }
        if ((state & 0b1111101) == 0 && state != 0) {
            return executeGeneric_short_short1(state, frameValue);
        }
        if ((state & 0b1111011) == 0 && state != 0) {
            return executeGeneric_int_int2(state, frameValue);
        }
        if ((state & 0b1110111) == 0 && state != 0) {
            return executeGeneric_long_long3(state, frameValue);
        }
        if ((state & 0b1101111) == 0 && state != 0) {
            return executeGeneric_float_float4(state, frameValue);
        }
        if ((state & 0b1011111) == 0 && state != 0) {
            return executeGeneric_double_double5(state, frameValue);
        }
        return executeGeneric_Generic(state, frameValue);
    }

    /**
     * Byte fast path that asks each child for an unboxed byte. When a child produces some other
     * type, its executeByte throws UnexpectedResultException carrying the actual value, and that
     * value is routed to executeAndSpecialize instead of being lost.
     */
    private Object executeGeneric_byte_byte0(int state, VirtualFrame frameValue) {
        byte leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            // Leaves compiled code and invalidates it before state_ can change. This is needed
            // because state_ is CompilationFinal, and compiled code has treated its current value
            // as a constant.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The right child has not run yet, so it is evaluated here in generic form; this keeps
            // the left-then-right order and still evaluates each child once.
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), rightNodeValue);
        }
        byte rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The left byte is already in hand and only the right value is unexpected, so both go
            // to executeAndSpecialize without running either child again.
            return executeAndSpecialize(leftNodeValue_, ex.getResult());
        }
        // This path is picked only when bit 0x1 is the sole active bit, and the assertion records
        // that invariant.
        assert (state & 0b1) != 0;
        return this.sub(leftNodeValue_, rightNodeValue_);
    }

    /**
     * Same scheme as the byte path, for a state holding only the short bit 0x2.
     */
    private Object executeGeneric_short_short1(int state, VirtualFrame frameValue) {
        short leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), rightNodeValue);
        }
        short rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftNodeValue_, ex.getResult());
        }
        assert (state & 0b10) != 0;
        return this.sub(leftNodeValue_, rightNodeValue_);
    }

    /**
     * Same scheme as the byte path, for a state holding only the int bit 0x4.
     */
    private Object executeGeneric_int_int2(int state, VirtualFrame frameValue) {
        int leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), rightNodeValue);
        }
        int rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftNodeValue_, ex.getResult());
        }
        assert (state & 0b100) != 0;
        return this.sub(leftNodeValue_, rightNodeValue_);
    }

    /**
     * Same scheme as the byte path, for a state holding only the long bit 0x8.
     */
    private Object executeGeneric_long_long3(int state, VirtualFrame frameValue) {
        long leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), rightNodeValue);
        }
        long rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftNodeValue_, ex.getResult());
        }
        assert (state & 0b1000) != 0;
        return this.sub(leftNodeValue_, rightNodeValue_);
    }

    /**
     * Same scheme as the byte path, for a state holding only the float bit 0x10.
     */
    private Object executeGeneric_float_float4(int state, VirtualFrame frameValue) {
        float leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), rightNodeValue);
        }
        float rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftNodeValue_, ex.getResult());
        }
        assert (state & 0b10000) != 0;
        return this.sub(leftNodeValue_, rightNodeValue_);
    }

    /**
     * Same scheme as the byte path, for a state holding only the double bit 0x20.
     */
    private Object executeGeneric_double_double5(int state, VirtualFrame frameValue) {
        double leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return executeAndSpecialize(ex.getResult(), rightNodeValue);
        }
        double rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(leftNodeValue_, ex.getResult());
        }
        assert (state & 0b100000) != 0;
        return this.sub(leftNodeValue_, rightNodeValue_);
    }

    /**
     * Path for a zero state, several active bits, or only the DecimalObject bit. Both children are
     * evaluated boxed, then each active bit is tried in the fixed order byte, short, int, long,
     * float, double, DecimalObject. The first bit whose operand types both match picks the sub
     * overload. Example: state 0xC with two Integers matches the int test and returns sub(int,
     * int) without touching state_.
     */
    private Object executeGeneric_Generic(int state, VirtualFrame frameValue) {
        Object leftNodeValue_ = this.leftNode_.executeGeneric(frameValue);
        Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
        // With state 0 no type has been seen yet, so the checks are skipped and control goes
        // straight to specialization.
        if (state != 0) {
            if ((state & 0b1) != 0 && leftNodeValue_ instanceof Byte) {
                byte leftNodeValue__ = (byte) leftNodeValue_;
                if (rightNodeValue instanceof Byte) {
                    byte rightNodeValue__ = (byte) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
            if ((state & 0b10) != 0 && leftNodeValue_ instanceof Short) {
                short leftNodeValue__ = (short) leftNodeValue_;
                if (rightNodeValue instanceof Short) {
                    short rightNodeValue__ = (short) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
            if ((state & 0b100) != 0 && leftNodeValue_ instanceof Integer) {
                int leftNodeValue__ = (int) leftNodeValue_;
                if (rightNodeValue instanceof Integer) {
                    int rightNodeValue__ = (int) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
            if ((state & 0b1000) != 0 && leftNodeValue_ instanceof Long) {
                long leftNodeValue__ = (long) leftNodeValue_;
                if (rightNodeValue instanceof Long) {
                    long rightNodeValue__ = (long) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
            if ((state & 0b10000) != 0 && leftNodeValue_ instanceof Float) {
                float leftNodeValue__ = (float) leftNodeValue_;
                if (rightNodeValue instanceof Float) {
                    float rightNodeValue__ = (float) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
            if ((state & 0b100000) != 0 && leftNodeValue_ instanceof Double) {
                double leftNodeValue__ = (double) leftNodeValue_;
                if (rightNodeValue instanceof Double) {
                    double rightNodeValue__ = (double) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
            if ((state & 0b1000000) != 0 && leftNodeValue_ instanceof DecimalObject) {
                DecimalObject leftNodeValue__ = (DecimalObject) leftNodeValue_;
                if (rightNodeValue instanceof DecimalObject) {
                    DecimalObject rightNodeValue__ = (DecimalObject) rightNodeValue;
                    return this.sub(leftNodeValue__, rightNodeValue__);
                }
            }
        }
        // Reached when no active type matches both values, for example state 0x4 with two Longs.
        // executeAndSpecialize then adds bit 0x8, so later calls with longs are served by the
        // checks above.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(leftNodeValue_, rightNodeValue);
    }

    /**
     * Entry point for a parent that wants an unboxed byte. Both children are asked for bytes; if
     * they deliver and bit 0x1 is already set, sub runs directly. Otherwise the state is widened,
     * and the boxed result is handed to RawTypesGen.expectByte to produce the byte this method
     * must return. A non-byte result can only surface through that call as the declared
     * UnexpectedResultException.
     */
    @Override
    public byte executeByte(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        byte leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return RawTypesGen.expectByte(executeAndSpecialize(ex.getResult(), rightNodeValue));
        }
        byte rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(leftNodeValue_, ex.getResult()));
        }
        // Tests the recorded state, not only the runtime types, so the first byte pair still goes
        // through executeAndSpecialize and sets bit 0x1. The next byte pair takes the direct
        // branch.
        if ((state & 0b1) != 0) {
            return this.sub(leftNodeValue_, rightNodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(leftNodeValue_, rightNodeValue_));
        }
    }

    /**
     * Same scheme as executeByte, for doubles with bit 0x20, converting any widened result through
     * RawTypesGen.expectDouble.
     */
    @Override
    public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        double leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return RawTypesGen.expectDouble(executeAndSpecialize(ex.getResult(), rightNodeValue));
        }
        double rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(leftNodeValue_, ex.getResult()));
        }
        if ((state & 0b100000) != 0) {
            return this.sub(leftNodeValue_, rightNodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(leftNodeValue_, rightNodeValue_));
        }
    }

    /**
     * Same scheme as executeByte, for floats with bit 0x10, converting any widened result through
     * RawTypesGen.expectFloat.
     */
    @Override
    public float executeFloat(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        float leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return RawTypesGen.expectFloat(executeAndSpecialize(ex.getResult(), rightNodeValue));
        }
        float rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(leftNodeValue_, ex.getResult()));
        }
        if ((state & 0b10000) != 0) {
            return this.sub(leftNodeValue_, rightNodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(leftNodeValue_, rightNodeValue_));
        }
    }

    /**
     * Same scheme as executeByte, for ints with bit 0x4, converting any widened result through
     * RawTypesGen.expectInteger.
     */
    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        int leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return RawTypesGen.expectInteger(executeAndSpecialize(ex.getResult(), rightNodeValue));
        }
        int rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectInteger(executeAndSpecialize(leftNodeValue_, ex.getResult()));
        }
        if ((state & 0b100) != 0) {
            return this.sub(leftNodeValue_, rightNodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectInteger(executeAndSpecialize(leftNodeValue_, rightNodeValue_));
        }
    }

    /**
     * Same scheme as executeByte, for longs with bit 0x8, converting any widened result through
     * RawTypesGen.expectLong.
     */
    @Override
    public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        long leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return RawTypesGen.expectLong(executeAndSpecialize(ex.getResult(), rightNodeValue));
        }
        long rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectLong(executeAndSpecialize(leftNodeValue_, ex.getResult()));
        }
        if ((state & 0b1000) != 0) {
            return this.sub(leftNodeValue_, rightNodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectLong(executeAndSpecialize(leftNodeValue_, rightNodeValue_));
        }
    }

    /**
     * Same scheme as executeByte, for shorts with bit 0x2, converting any widened result through
     * RawTypesGen.expectShort.
     */
    @Override
    public short executeShort(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = state_;
        short leftNodeValue_;
        try {
            leftNodeValue_ = this.leftNode_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightNodeValue = this.rightNode_.executeGeneric(frameValue);
            return RawTypesGen.expectShort(executeAndSpecialize(ex.getResult(), rightNodeValue));
        }
        short rightNodeValue_;
        try {
            rightNodeValue_ = this.rightNode_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(leftNodeValue_, ex.getResult()));
        }
        if ((state & 0b10) != 0) {
            return this.sub(leftNodeValue_, rightNodeValue_);
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(leftNodeValue_, rightNodeValue_));
        }
    }

    /**
     * Runs the subtraction for its effects only and drops the result. A single active bit routes
     * to the matching typed entry point, checked in the order short, long, int, float, double,
     * byte. Several bits or a zero state use executeGeneric.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = state_;
        try {
            if ((state & 0b1111101) == 0 && state != 0) {
                executeShort(frameValue);
                return;
            }
            if ((state & 0b1110111) == 0 && state != 0) {
                executeLong(frameValue);
                return;
            }
            if ((state & 0b1111011) == 0 && state != 0) {
                executeInt(frameValue);
                return;
            }
            if ((state & 0b1101111) == 0 && state != 0) {
                executeFloat(frameValue);
                return;
            }
            if ((state & 0b1011111) == 0 && state != 0) {
                executeDouble(frameValue);
                return;
            }
            if ((state & 0b1111110) == 0 && state != 0) {
                executeByte(frameValue);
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
     * Slow path that records the operand pair's type and computes the result. Each test requires
     * both values to be the same boxed type. The matching bit is ORed into state_ before sub is
     * called, so the new state stays recorded even if sub throws. Mixed pairs match none of the
     * tests; an Integer with a Long, for example, is rejected. Bits are never cleared, so the node
     * can grow from one bit to many but never shrinks back.
     */
    private Object executeAndSpecialize(Object leftNodeValue, Object rightNodeValue) {
        int state = state_;
        // Each test demands both operands of one type, and the boxed types are disjoint classes.
        // So at most one test can match a given pair, and the order of the tests does not change
        // any result.
        if (leftNodeValue instanceof Byte) {
            byte leftNodeValue_ = (byte) leftNodeValue;
            if (rightNodeValue instanceof Byte) {
                byte rightNodeValue_ = (byte) rightNodeValue;
                // Ors into the state read at entry, so earlier bits stay set: 0x4 | 0x1 gives 0x5.
                state_ = state | 0b1;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        if (leftNodeValue instanceof Short) {
            short leftNodeValue_ = (short) leftNodeValue;
            if (rightNodeValue instanceof Short) {
                short rightNodeValue_ = (short) rightNodeValue;
                state_ = state | 0b10;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        if (leftNodeValue instanceof Integer) {
            int leftNodeValue_ = (int) leftNodeValue;
            if (rightNodeValue instanceof Integer) {
                int rightNodeValue_ = (int) rightNodeValue;
                state_ = state | 0b100;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        if (leftNodeValue instanceof Long) {
            long leftNodeValue_ = (long) leftNodeValue;
            if (rightNodeValue instanceof Long) {
                long rightNodeValue_ = (long) rightNodeValue;
                state_ = state | 0b1000;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        if (leftNodeValue instanceof Float) {
            float leftNodeValue_ = (float) leftNodeValue;
            if (rightNodeValue instanceof Float) {
                float rightNodeValue_ = (float) rightNodeValue;
                state_ = state | 0b10000;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        if (leftNodeValue instanceof Double) {
            double leftNodeValue_ = (double) leftNodeValue;
            if (rightNodeValue instanceof Double) {
                double rightNodeValue_ = (double) rightNodeValue;
                state_ = state | 0b100000;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        if (leftNodeValue instanceof DecimalObject) {
            DecimalObject leftNodeValue_ = (DecimalObject) leftNodeValue;
            if (rightNodeValue instanceof DecimalObject) {
                DecimalObject rightNodeValue_ = (DecimalObject) rightNodeValue;
                state_ = state | 0b1000000;
                return this.sub(leftNodeValue_, rightNodeValue_);
            }
        }
        // No supported type pair matched, so the Truffle exception reports this node, both child
        // nodes and the two values; state_ is left unchanged.
        throw new UnsupportedSpecializationException(this, new Node[] {this.leftNode_, this.rightNode_}, leftNodeValue, rightNodeValue);
    }

    /**
     * Reports the polymorphism level from state_: zero means the node has not executed yet, one
     * bit means monomorphic, and more bits mean polymorphic.
     */
    @Override
    public NodeCost getCost() {
        int state = state_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so it is zero only when a single bit
            // is set. For example, 0x20 & 0x1F = 0, but 0x24 & 0x23 = 0x20.
            if ((state & (state - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @NeverDefault
    public static SubNode create(ExpressionNode leftNode, ExpressionNode rightNode) {
        return new SubNodeGen(leftNode, rightNode);
    }

}
