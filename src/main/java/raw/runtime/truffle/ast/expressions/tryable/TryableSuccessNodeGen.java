/*
 * Wraps the value of one child expression by calling one of the parent's create methods, chosen
 * from the value's runtime type. state_0_ holds one bit per case: 0b1 and 0b10 for values an
 * OptionLibrary reports as options (cached for one receiver, or uncached), 0b100 through
 * 0b100000000 for boolean, byte, short, int, long, float and double, 0b1000000000 for String and
 * 0b10000000000 for any other object. executeGeneric asks the child for an unboxed primitive when
 * exactly one primitive bit is set; otherwise it evaluates the child generically and tests the set
 * bits in order. A value that no set bit handles goes to executeAndSpecialize, which adds the bit
 * of the first matching case: options first, then primitives, String and finally any object.
 */
package raw.runtime.truffle.ast.expressions.tryable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.option.OptionLibrary;

@GeneratedBy(TryableSuccessNode.class)
public final class TryableSuccessNodeGen extends TryableSuccessNode {

    /**
     * Field handle that lets executeAndSpecialize read createOptionObject0_cache with volatile
     * semantics and swap it by compareAndSet, so concurrent specialization installs one cache and
     * the losing thread retries.
     */
    static final InlineSupport.ReferenceField<CreateOptionObject0Data> CREATE_OPTION_OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "createOptionObject0_cache", CreateOptionObject0Data.class);

    @Node.Child
    private ExpressionNode value_;

    /**
     * Bits are only ever added, except that the cached option bit 0b1 is cleared when the uncached
     * bit 0b10 is set. Compiled code treats the field as a constant, so every change is preceded
     * by transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal
    private int state_0_;

    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private CreateOptionObject0Data createOptionObject0_cache;

    /**
     * Resolved once per class and shared by every instance; used both to create cached libraries
     * and to fetch the uncached one.
     */
    private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY_ = LibraryFactory.resolve(OptionLibrary.class);

    private TryableSuccessNodeGen(ExpressionNode value) {
        this.value_ = value;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_0_;
        // Each mask has every bit set except one case's bit, so a test passes only when that
        // case's bit is the sole bit set. Example: state 0b100 gives 0b100 & 0b11111111111011 = 0
        // and takes the boolean path; state 0b100100 (boolean and int) fails every test and goes
        // to the generic path.
        if ((state & 0b11111111111011) == 0 /* only-active createBoolean(boolean) */ && state != 0) {
            return executeGeneric_boolean0_(state, frameValue);
        } else if ((state & 0b11111111110111) == 0 /* only-active createByte(byte) */ && state != 0) {
            return executeGeneric_byte1_(state, frameValue);
        } else if ((state & 0b11111111101111) == 0 /* only-active createShort(short) */ && state != 0) {
            return executeGeneric_short2_(state, frameValue);
        } else if ((state & 0b11111111011111) == 0 /* only-active createInt(int) */ && state != 0) {
            return executeGeneric_int3_(state, frameValue);
        } else if ((state & 0b11111110111111) == 0 /* only-active createLong(long) */ && state != 0) {
            return executeGeneric_long4_(state, frameValue);
        } else if ((state & 0b11111101111111) == 0 /* only-active createFloat(float) */ && state != 0) {
            return executeGeneric_float5_(state, frameValue);
        } else if ((state & 0b11111011111111) == 0 /* only-active createDouble(double) */ && state != 0) {
            return executeGeneric_double6_(state, frameValue);
        }
        {
            // Also taken when state is 0, so the very first call reaches executeAndSpecialize
            // through the generic path.
            return executeGeneric_generic7_(state, frameValue);
        }
    }

    private Object executeGeneric_boolean0_(int state, VirtualFrame frameValue) {
        boolean value_executeBoolean;
        try {
            // Asking the child for a boolean lets it skip boxing; if it produces something else,
            // the exception carries that value instead.
            value_executeBoolean = this.value_.executeBoolean(frameValue);
        } catch (UnexpectedResultException ex) {
            // The unexpected value is specialized like any other and adds its own bit, so later
            // calls see two bits and use the generic path.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        // Holds because this path is chosen only when the boolean bit is the single bit set.
        assert (state & 0b100) != 0;
        return createBoolean(value_executeBoolean);
    }

    private Object executeGeneric_byte1_(int state, VirtualFrame frameValue) {
        byte value_executeByte;
        try {
            // Same unboxed pattern for byte: a non-byte result is passed to executeAndSpecialize,
            // which widens the state.
            value_executeByte = this.value_.executeByte(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b1000) != 0;
        return createByte(value_executeByte);
    }

    private Object executeGeneric_short2_(int state, VirtualFrame frameValue) {
        short value_executeShort;
        try {
            value_executeShort = this.value_.executeShort(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b10000) != 0;
        return createShort(value_executeShort);
    }

    private Object executeGeneric_int3_(int state, VirtualFrame frameValue) {
        int value_executeInt;
        try {
            value_executeInt = this.value_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b100000) != 0;
        return createInt(value_executeInt);
    }

    private Object executeGeneric_long4_(int state, VirtualFrame frameValue) {
        long value_executeLong;
        try {
            // A long-only node stays on this path until the child returns something other than a
            // long, for example an Integer, which then adds bit 0b100000.
            value_executeLong = this.value_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b1000000) != 0;
        return createLong(value_executeLong);
    }

    private Object executeGeneric_float5_(int state, VirtualFrame frameValue) {
        float value_executeFloat;
        try {
            value_executeFloat = this.value_.executeFloat(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b10000000) != 0;
        return createFloat(value_executeFloat);
    }

    private Object executeGeneric_double6_(int state, VirtualFrame frameValue) {
        double value_executeDouble;
        try {
            value_executeDouble = this.value_.executeDouble(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b100000000) != 0;
        return createDouble(value_executeDouble);
    }

    @CompilerDirectives.TruffleBoundary
    private Object createOptionObject1Boundary(int state, Object value_) {
        // Uncached option handling sits behind a TruffleBoundary to keep uncached library dispatch
        // out of compiled code; it fetches its own uncached library instead of reusing the
        // caller's.
        return createOptionObject(value_, OPTION_LIBRARY_.getUncached());
    }

    private Object executeGeneric_generic7_(int state, VirtualFrame frameValue) {
        // The child is evaluated once, boxed, and every check below reuses that single value.
        Object valueObject = this.value_.executeGeneric(frameValue);
        if (state != 0 /* is-active createOptionObject(Object, OptionLibrary) || createBoolean(boolean) || createByte(byte) || createShort(short) || createInt(int) || createLong(long) || createFloat(float) || createDouble(double) || createString(String) || createObject(Object) */) {
            if ((state & 0b11) != 0 /* is-state_0 createOptionObject(Object, OptionLibrary) */) {
                if ((state & 0b1) != 0 /* is-state_0 createOptionObject(Object, OptionLibrary) */) {
                    CreateOptionObject0Data s0_ = createOptionObject0_cache;
                    if (s0_ != null) {
                        // Used only when the cached library both accepts the receiver and reports
                        // it as an option; otherwise control falls to the uncached check or the
                        // type checks.
                        if ((s0_.options_.accepts(valueObject)) && (s0_.options_.isOption(valueObject))) {
                            return createOptionObject(valueObject, s0_.options_);
                        }
                    }
                }
                if ((state & 0b10) != 0 /* is-state_0 createOptionObject(Object, OptionLibrary) */) {
                    OptionLibrary option1_ = null;
                    // Marks this node as the encapsulating node for the uncached isOption call;
                    // the finally restores the previous node.
                    Node prev_ = EncapsulatingNodeReference.getCurrent().set(this);
                    try {
                        option1_ = OPTION_LIBRARY_.getUncached();
                        if ((option1_.isOption(valueObject))) {
                            return createOptionObject1Boundary(state, valueObject);
                        }
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(prev_);
                    }
                }
            }
            // The primitive checks test boxed types exactly, with no widening: an Integer under a
            // state that holds only the long bit matches nothing here and goes on to respecialize.
            if ((state & 0b100) != 0 /* is-state_0 createBoolean(boolean) */ && valueObject instanceof Boolean) {
                boolean value__ = (boolean) valueObject;
                return createBoolean(value__);
            }
            if ((state & 0b1000) != 0 /* is-state_0 createByte(byte) */ && valueObject instanceof Byte) {
                byte value__ = (byte) valueObject;
                return createByte(value__);
            }
            if ((state & 0b10000) != 0 /* is-state_0 createShort(short) */ && valueObject instanceof Short) {
                short value__ = (short) valueObject;
                return createShort(value__);
            }
            if ((state & 0b100000) != 0 /* is-state_0 createInt(int) */ && valueObject instanceof Integer) {
                int value__ = (int) valueObject;
                return createInt(value__);
            }
            if ((state & 0b1000000) != 0 /* is-state_0 createLong(long) */ && valueObject instanceof Long) {
                long value__ = (long) valueObject;
                return createLong(value__);
            }
            if ((state & 0b10000000) != 0 /* is-state_0 createFloat(float) */ && valueObject instanceof Float) {
                float value__ = (float) valueObject;
                return createFloat(value__);
            }
            if ((state & 0b100000000) != 0 /* is-state_0 createDouble(double) */ && valueObject instanceof Double) {
                double value__ = (double) valueObject;
                return createDouble(value__);
            }
            if ((state & 0b1000000000) != 0 /* is-state_0 createString(String) */ && valueObject instanceof String) {
                String value__ = (String) valueObject;
                return createString(value__);
            }
            // Once this bit is set, it catches every value not matched above, so the node never
            // respecializes again.
            if ((state & 0b10000000000) != 0 /* is-state_0 createObject(Object) */) {
                return createObject(valueObject);
            }
        }
        // No set bit handled the value; compiled code is invalidated because the state is about to
        // change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(valueObject);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object valueObject) {
        int state = state_0_;
        // The cached option case is tried only until the uncached bit has been set.
        if ((state & 0b10) == 0 /* only-active createOptionObject(Object, OptionLibrary) */) {
            while (true) {
                int count0_ = 0;
                CreateOptionObject0Data s0_ = CREATE_OPTION_OBJECT0_CACHE_UPDATER.getVolatile(this);
                CreateOptionObject0Data s0_original = s0_;
                // With a limit of one cache, a cache that rejects the value or does not see it as
                // an option sets count0_ to 1, and no second cache is built.
                if (s0_ != null && (!s0_.options_.accepts(valueObject) || !s0_.options_.isOption(valueObject))) {
                    count0_++;
                    s0_ = null;
                }
                if (s0_ == null && count0_ < (1)) {
                    // A library is created for this value, and a cache is installed only if it
                    // reports the value as an option; non-options leave s0_ null and continue
                    // below.
                    OptionLibrary option_ = this.insert(OPTION_LIBRARY_.create(valueObject));
                    if ((option_.isOption(valueObject))) {
                        s0_ = this.insert(new CreateOptionObject0Data());
                        s0_.options_ = s0_.insert((option_));
                        Objects.requireNonNull(s0_.options_, "Specialization 'createOptionObject(Object, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Fails if another thread replaced the cache since getVolatile; the loop
                        // retries against the new value.
                        if (!CREATE_OPTION_OBJECT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                            continue;
                        }
                        state |= 0b1 /* add-active createOptionObject(Object, OptionLibrary) */;
                        state_0_ = state;
                    }
                }
                if (s0_ != null) {
                    return createOptionObject(valueObject, s0_.options_);
                }
                break;
            }
        }
        {
            OptionLibrary option1_ = null;
            Node prev_ = EncapsulatingNodeReference.getCurrent().set(this);
            try {
                option1_ = OPTION_LIBRARY_.getUncached();
                // Every value the cache did not handle is tested here with the uncached library;
                // values that are not options continue to the type checks below.
                if ((option1_.isOption(valueObject))) {
                    if (createOptionObject0_cache != null) {
                        createOptionObject0_cache = null;
                    }
                    // Clears the cached bit and sets the uncached one, so 0b1 becomes 0b10; the
                    // cache field was nulled just above.
                    state = (state & 0xfffffffe /* remove-active createOptionObject(Object, OptionLibrary) */) | 0b10 /* add-active createOptionObject(Object, OptionLibrary) */;
                    state_0_ = state;
                    return createOptionObject(valueObject, option1_);
                }
            } finally {
                EncapsulatingNodeReference.getCurrent().set(prev_);
            }
        }
        // Type checks run in a fixed order and stop at the first match, so each call adds at most
        // one bit. Example: a Long 5 on a fresh node sets 0b1000000 and returns createLong, and
        // the next call takes the unboxed executeLong path.
        if (valueObject instanceof Boolean) {
            boolean value_ = (boolean) valueObject;
            state = state | 0b100 /* add-active createBoolean(boolean) */;
            state_0_ = state;
            return createBoolean(value_);
        }
        if (valueObject instanceof Byte) {
            byte value_ = (byte) valueObject;
            state = state | 0b1000 /* add-active createByte(byte) */;
            state_0_ = state;
            return createByte(value_);
        }
        if (valueObject instanceof Short) {
            short value_ = (short) valueObject;
            state = state | 0b10000 /* add-active createShort(short) */;
            state_0_ = state;
            return createShort(value_);
        }
        if (valueObject instanceof Integer) {
            int value_ = (int) valueObject;
            state = state | 0b100000 /* add-active createInt(int) */;
            state_0_ = state;
            return createInt(value_);
        }
        if (valueObject instanceof Long) {
            long value_ = (long) valueObject;
            state = state | 0b1000000 /* add-active createLong(long) */;
            state_0_ = state;
            return createLong(value_);
        }
        if (valueObject instanceof Float) {
            float value_ = (float) valueObject;
            state = state | 0b10000000 /* add-active createFloat(float) */;
            state_0_ = state;
            return createFloat(value_);
        }
        if (valueObject instanceof Double) {
            double value_ = (double) valueObject;
            state = state | 0b100000000 /* add-active createDouble(double) */;
            state_0_ = state;
            return createDouble(value_);
        }
        // Strings get their own bit before the catch-all, so they reach createString rather than
        // createObject while the String bit is set.
        if (valueObject instanceof String) {
            String value_ = (String) valueObject;
            state = state | 0b1000000000 /* add-active createString(String) */;
            state_0_ = state;
            return createString(value_);
        }
        {
            // Catch-all for values that are not options, boxed primitives or Strings.
            state = state | 0b10000000000 /* add-active createObject(Object) */;
            state_0_ = state;
            return createObject(valueObject);
        }
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0 /* is-never-active */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static TryableSuccessNode create(ExpressionNode value) {
        return new TryableSuccessNodeGen(value);
    }


    @GeneratedBy(TryableSuccessNode.class)
    @DenyReplace
    private static final class CreateOptionObject0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child OptionLibrary options_;

        CreateOptionObject0Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

}
