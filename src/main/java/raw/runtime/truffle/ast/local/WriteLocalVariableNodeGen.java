/*
 * Passes the value computed by a child expression, together with a slot and an Rql2 type, to one
 * of the superclass handlers doBoolean, doByte, doShort, doInt, doLong, doFloat, doDouble or
 * doObject. The choice depends on the Rql2 type and on the runtime class of the value. A
 * compilation-final bit set, state, records which handlers have been used. executeGeneric, the
 * typed execute methods and executeVoid read that set to take a direct path, and on a miss they
 * deoptimize and call executeAndSpecialize, which adds a bit and performs the call. Once the
 * object handler is chosen, all primitive bits are cleared and never come back. getCost reports
 * the bit set, and create is the only way to build an instance.
 */
package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawTypesGen;
import raw.runtime.truffle.ast.TypeGuards;

@GeneratedBy(WriteLocalVariableNode.class)
public final class WriteLocalVariableNodeGen extends WriteLocalVariableNode {

    /**
     * Handed to the superclass unchanged through getSlot; it never changes after construction.
     */
    private final int slot;
    /**
     * Read by every TypeGuards check through getRql2Type. Because it is final, a guard that held
     * when a bit was added still holds on later runs, and the idempotence assertions depend on
     * that.
     */
    private final Rql2Type rql2Type;
    /**
     * The expression whose value is passed on. Every execute path evaluates it once per call, and
     * when a typed evaluation fails, the boxed result carried by the exception is reused instead
     * of evaluating again.
     */
    @Child private ExpressionNode value;

    /**
     * Bits: 0x1 boolean, 0x2 object, 0x4 byte, 0x8 short, 0x10 int, 0x20 long, 0x40 float, 0x80
     * double; 0 means nothing has run yet. Compiled code treats this field as a constant, so every
     * call to executeAndSpecialize, which rewrites it, is preceded by
     * transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    /**
     * Private; instances are obtained through create.
     */
    private WriteLocalVariableNodeGen(ExpressionNode value, int slot, Rql2Type rql2Type) {
        this.slot = slot;
        this.rql2Type = rql2Type;
        this.value = value;
    }

    @Override
    protected int getSlot() {
        return this.slot;
    }

    @Override
    protected Rql2Type getRql2Type() {
        return this.rql2Type;
    }

    /**
     * Each test masks out one bit and requires the rest to be zero while state is non-zero,
     * meaning that bit is the only one set. For example, state 0x10 gives 0x10 & 0xef == 0, so the
     * int path runs. State 0, the object bit alone, or any mix of bits goes to
     * executeGeneric_generic7.
     */
    @Override
    public @SuppressWarnings("cast") Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        if ((state & 0xfe) == 0 /* only-active boolean */ && state != 0 /* is-not boolean */) {
            return executeGeneric_boolean0(state, frameValue);
        } else if ((state & 0xfb) == 0 /* only-active byte */ && state != 0 /* is-not byte */) {
            return executeGeneric_byte1(state, frameValue);
        } else if ((state & 0xf7) == 0 /* only-active short */ && state != 0 /* is-not short */) {
            return executeGeneric_short2(state, frameValue);
        } else if ((state & 0xef) == 0 /* only-active int */ && state != 0 /* is-not int */) {
            return executeGeneric_int3(state, frameValue);
        } else if ((state & 0xdf) == 0 /* only-active long */ && state != 0 /* is-not long */) {
            return executeGeneric_long4(state, frameValue);
        } else if ((state & 0xbf) == 0 /* only-active float */ && state != 0 /* is-not float */) {
            return executeGeneric_float5(state, frameValue);
        } else if ((state & 0x7f) == 0 /* only-active double */ && state != 0 /* is-not double */) {
            return executeGeneric_double6(state, frameValue);
        } else {
            return executeGeneric_generic7(state, frameValue);
        }
    }

    /**
     * Direct path for state == 0x1. It asks the child for an unboxed boolean. If the child yields
     * some other type, it deoptimizes and hands the boxed result from the exception to
     * executeAndSpecialize, which may widen the state.
     */
    private Object executeGeneric_boolean0(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        boolean value;
        try {
            value = this.value.executeBoolean(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        // Only reached when executeGeneric saw the boolean bit alone, so this check holds unless
        // state changed in between.
        assert (stateCopy & 0x1) != 0 /* is-active boolean */;
        // Re-checks that the guard that admitted the boolean bit still holds for the final Rql2
        // type.
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isBooleanKind(getRql2Type())));
        return doBoolean(frameValue, value);
    }

    /**
     * Same pattern as the boolean path, for state == 0x4 and the byte guard.
     */
    private Object executeGeneric_byte1(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        byte value;
        try {
            value = this.value.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        assert (stateCopy & 0x4) != 0 /* is-active byte */;
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isByteKind(getRql2Type())));
        return doByte(frameValue, value);
    }

    /**
     * Same pattern, for state == 0x8 and the short guard.
     */
    private Object executeGeneric_short2(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        short value;
        try {
            value = this.value.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        assert (stateCopy & 0x8) != 0 /* is-active short */;
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isShortKind(getRql2Type())));
        return doShort(frameValue, value);
    }

    /**
     * Same pattern, for state == 0x10 and the int guard.
     */
    private Object executeGeneric_int3(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        int value;
        try {
            value = this.value.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        assert (stateCopy & 0x10) != 0 /* is-active int */;
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isIntKind(getRql2Type())));
        return doInt(frameValue, value);
    }

    /**
     * Same pattern, for state == 0x20 and the long guard.
     */
    private Object executeGeneric_long4(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        long value;
        try {
            value = this.value.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        assert (stateCopy & 0x20) != 0 /* is-active long */;
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isLongKind(getRql2Type())));
        return doLong(frameValue, value);
    }

    /**
     * Same pattern, for state == 0x40 and the float guard.
     */
    private Object executeGeneric_float5(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        float value;
        try {
            value = this.value.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        assert (stateCopy & 0x40) != 0 /* is-active float */;
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isFloatKind(getRql2Type())));
        return doFloat(frameValue, value);
    }

    /**
     * Same pattern, for state == 0x80 and the double guard.
     */
    private Object executeGeneric_double6(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        double value;
        try {
            value = this.value.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, ex.getResult());
        }
        assert (stateCopy & 0x80) != 0 /* is-active double */;
        assert (DSLSupport.assertIdempotence( // assertion on executed specialization
        TypeGuards.isDoubleKind(getRql2Type())));
        return doDouble(frameValue, value);
    }

    /**
     * Slow dispatch used for state 0, the object bit, or several bits. The child is evaluated
     * boxed, and each active primitive bit whose boxed class matches is tried in boolean-to-double
     * order, then the object bit. With state 0x30, a Long reaches doLong, while an Integer matches
     * neither bit and falls through to specialization.
     */
    private Object executeGeneric_generic7(int state, VirtualFrame frameValue) {
        int stateCopy = state;
        Object value = this.value.executeGeneric(frameValue);
        // With state 0 nothing has been chosen yet, so the value goes straight to specialization
        // below.
        if (stateCopy != 0 /* is-active */) {
            if ((stateCopy & 0x1) != 0 /* is-active boolean */ && value instanceof Boolean) {
                boolean valueBoolean_ = (boolean) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isBooleanKind(getRql2Type())));
                return doBoolean(frameValue, valueBoolean_);
            } else if ((stateCopy & 0x4) != 0 /* is-active byte */ && value instanceof Byte) {
                byte valueByte_ = (byte) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isByteKind(getRql2Type())));
                return doByte(frameValue, valueByte_);
            } else if ((stateCopy & 0x8) != 0 /* is-active short */ && value instanceof Short) {
                short valueShort_ = (short) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isShortKind(getRql2Type())));
                return doShort(frameValue, valueShort_);
            } else if ((stateCopy & 0x10) != 0 /* is-active int */ && value instanceof Integer) {
                int valueInt_ = (int) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isIntKind(getRql2Type())));
                return doInt(frameValue, valueInt_);
            } else if ((stateCopy & 0x20) != 0 /* is-active long */ && value instanceof Long) {
                long valueLong_ = (long) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isLongKind(getRql2Type())));
                return doLong(frameValue, valueLong_);
            } else if ((stateCopy & 0x40) != 0 /* is-active float */ && value instanceof Float) {
                float valueFloat_ = (float) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isFloatKind(getRql2Type())));
                return doFloat(frameValue, valueFloat_);
            } else if ((stateCopy & 0x80) != 0 /* is-active double */ && value instanceof Double) {
                double valueDouble_ = (double) value;
                assert (DSLSupport.assertIdempotence( // assertion on executed specialization
                TypeGuards.isDoubleKind(getRql2Type())));
                return doDouble(frameValue, valueDouble_);
            } else if ((stateCopy & 0x2) != 0 /* is-active object */) {
                return doObject(frameValue, value);
            }
        }
        // No active path accepted the value. The node deoptimizes, and executeAndSpecialize
        // records a path for this value.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, value);
    }

    /**
     * For callers that want a boolean. If the object bit is set, the boxed generic path runs and
     * its Object result is passed to RawTypesGen.expectBoolean; otherwise the child is asked for a
     * boolean directly.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectBoolean(executeGeneric(frameValue));
        }
        boolean value;
        try {
            value = this.value.executeBoolean(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectBoolean(executeAndSpecialize(frameValue, ex.getResult()));
        }
        // A boolean from the child can use doBoolean only if the boolean bit is already set.
        // Otherwise the value goes through executeAndSpecialize, which may add that bit or switch
        // the node to the object path.
        if ((state & 0x1) != 0 /* is-active boolean */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isBooleanKind(getRql2Type())));
            return doBoolean(frameValue, value);
        }
        // Reached when other primitive bits are active, or none at all.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectBoolean(executeAndSpecialize(frameValue, value));
    }

    /**
     * Same structure as executeBoolean, using the byte bit 0x4, doByte and RawTypesGen.expectByte.
     */
    @Override
    public byte executeByte(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectByte(executeGeneric(frameValue));
        }
        byte value;
        try {
            value = this.value.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectByte(executeAndSpecialize(frameValue, ex.getResult()));
        }
        if ((state & 0x4) != 0 /* is-active byte */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isByteKind(getRql2Type())));
            return doByte(frameValue, value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectByte(executeAndSpecialize(frameValue, value));
    }

    /**
     * Same structure as executeBoolean, using the double bit 0x80, doDouble and
     * RawTypesGen.expectDouble.
     */
    @Override
    public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectDouble(executeGeneric(frameValue));
        }
        double value;
        try {
            value = this.value.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectDouble(executeAndSpecialize(frameValue, ex.getResult()));
        }
        if ((state & 0x80) != 0 /* is-active double */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isDoubleKind(getRql2Type())));
            return doDouble(frameValue, value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectDouble(executeAndSpecialize(frameValue, value));
    }

    /**
     * Same structure as executeBoolean, using the float bit 0x40, doFloat and
     * RawTypesGen.expectFloat.
     */
    @Override
    public float executeFloat(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectFloat(executeGeneric(frameValue));
        }
        float value;
        try {
            value = this.value.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectFloat(executeAndSpecialize(frameValue, ex.getResult()));
        }
        if ((state & 0x40) != 0 /* is-active float */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isFloatKind(getRql2Type())));
            return doFloat(frameValue, value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectFloat(executeAndSpecialize(frameValue, value));
    }

    /**
     * Same structure as executeBoolean, using the int bit 0x10, doInt and
     * RawTypesGen.expectInteger.
     */
    @Override
    public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectInteger(executeGeneric(frameValue));
        }
        int value;
        try {
            value = this.value.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectInteger(executeAndSpecialize(frameValue, ex.getResult()));
        }
        if ((state & 0x10) != 0 /* is-active int */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isIntKind(getRql2Type())));
            return doInt(frameValue, value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectInteger(executeAndSpecialize(frameValue, value));
    }

    /**
     * Same structure as executeBoolean, using the long bit 0x20, doLong and
     * RawTypesGen.expectLong.
     */
    @Override
    public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectLong(executeGeneric(frameValue));
        }
        long value;
        try {
            value = this.value.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectLong(executeAndSpecialize(frameValue, ex.getResult()));
        }
        if ((state & 0x20) != 0 /* is-active long */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isLongKind(getRql2Type())));
            return doLong(frameValue, value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectLong(executeAndSpecialize(frameValue, value));
    }

    /**
     * Same structure as executeBoolean, using the short bit 0x8, doShort and
     * RawTypesGen.expectShort.
     */
    @Override
    public short executeShort(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        if ((state & 0x2) != 0 /* is-active object */) {
            return RawTypesGen.expectShort(executeGeneric(frameValue));
        }
        short value;
        try {
            value = this.value.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return RawTypesGen.expectShort(executeAndSpecialize(frameValue, ex.getResult()));
        }
        if ((state & 0x8) != 0 /* is-active short */) {
            assert (DSLSupport.assertIdempotence( // assertion on executed specialization
            TypeGuards.isShortKind(getRql2Type())));
            return doShort(frameValue, value);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return RawTypesGen.expectShort(executeAndSpecialize(frameValue, value));
    }

    /**
     * Runs the node when the caller ignores the result. A single active primitive bit selects the
     * matching typed execute, tested in the order short, long, int, float, double, byte, boolean.
     * Because each test demands exactly one bit, the order does not change the outcome. Any other
     * state uses executeGeneric.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state = this.state;
        try {
            if ((state & 0xf7) == 0 /* only-active short */ && state != 0 /* is-not short */) {
                executeShort(frameValue);
                return;
            } else if ((state & 0xdf) == 0 /* only-active long */ && state != 0 /* is-not long */) {
                executeLong(frameValue);
                return;
            } else if ((state & 0xef) == 0 /* only-active int */ && state != 0 /* is-not int */) {
                executeInt(frameValue);
                return;
            } else if ((state & 0xbf) == 0 /* only-active float */ && state != 0 /* is-not float */) {
                executeFloat(frameValue);
                return;
            } else if ((state & 0x7f) == 0 /* only-active double */ && state != 0 /* is-not double */) {
                executeDouble(frameValue);
                return;
            } else if ((state & 0xfb) == 0 /* only-active byte */ && state != 0 /* is-not byte */) {
                executeByte(frameValue);
                return;
            } else if ((state & 0xfe) == 0 /* only-active boolean */ && state != 0 /* is-not boolean */) {
                executeBoolean(frameValue);
                return;
            } else {
                executeGeneric(frameValue);
                return;
            }
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return;
        }
    }

    /**
     * Picks and records a path for a value no active path accepted. A primitive is considered only
     * while the object bit is clear, and it needs both a matching boxed class and a passing
     * TypeGuards check; the first match ORs in its bit and calls its handler. For example, from
     * state 0x10, a Long with a long-kind type gives 0x30.
     */
    private Object executeAndSpecialize(VirtualFrame frameValue, Object value) {
        int state = this.state;
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Boolean) {
            boolean valueBoolean = (boolean) value;
            // A matching boxed class is not enough on its own. If the Rql2 type is of another
            // kind, the next type is tried, and the node ends on the object path if none fits.
            if (TypeGuards.isBooleanKind(getRql2Type())) {
                this.state = state = state | 0x1 /* add-active boolean */;
                return doBoolean(frameValue, valueBoolean);
            }
        }
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Byte) {
            byte valueByte = (byte) value;
            if (TypeGuards.isByteKind(getRql2Type())) {
                this.state = state = state | 0x4 /* add-active byte */;
                return doByte(frameValue, valueByte);
            }
        }
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Short) {
            short valueShort = (short) value;
            if (TypeGuards.isShortKind(getRql2Type())) {
                this.state = state = state | 0x8 /* add-active short */;
                return doShort(frameValue, valueShort);
            }
        }
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Integer) {
            int valueInt = (int) value;
            if (TypeGuards.isIntKind(getRql2Type())) {
                this.state = state = state | 0x10 /* add-active int */;
                return doInt(frameValue, valueInt);
            }
        }
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Long) {
            long valueLong = (long) value;
            if (TypeGuards.isLongKind(getRql2Type())) {
                this.state = state = state | 0x20 /* add-active long */;
                return doLong(frameValue, valueLong);
            }
        }
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Float) {
            float valueFloat = (float) value;
            if (TypeGuards.isFloatKind(getRql2Type())) {
                this.state = state = state | 0x40 /* add-active float */;
                return doFloat(frameValue, valueFloat);
            }
        }
        if ((state & 0x2) == 0 /* not-active object */ && value instanceof Double) {
            double valueDouble = (double) value;
            if (TypeGuards.isDoubleKind(getRql2Type())) {
                this.state = state = state | 0x80 /* add-active double */;
                return doDouble(frameValue, valueDouble);
            }
        }
        // & binds tighter than |, so every primitive bit is cleared and only the object bit is
        // left; for example, 0x30 becomes 0x02. The not-active-object checks above then always
        // fail, so every later specialization also lands here.
        this.state = state = state & ~0xfd /* remove-active primitive specializations */ | 0x2 /* add-active object */;
        return doObject(frameValue, value);
    }

    /**
     * state - 1 clears the lowest set bit, so the AND is zero only when exactly one bit is set.
     * For example, 0x10 & 0x0f = 0 gives MONOMORPHIC, while 0x30 & 0x2f = 0x20 gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = this.state;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state & (state - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Public factory in place of the private constructor; the node starts with state 0, so its
     * first execution always specializes.
     */
    @NeverDefault
    public static WriteLocalVariableNode create(ExpressionNode value, int slot, Rql2Type rql2Type) {
        return new WriteLocalVariableNodeGen(value, slot, rql2Type);
    }

}
