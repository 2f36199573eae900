/*
 * Runs a list filter by evaluating a list child and a function child, then sending them to one of
 * nine filter routines of ListFilterNode (byte, short, int, long, float, double, boolean, string,
 * object), chosen by the result type. Each routine has a cached form and an uncached form.
 * state_0_ holds one bit per form. executeGeneric tests those bits and the cache fields on the
 * fast path. When nothing fits it drops to the interpreter and calls executeAndSpecialize, which
 * builds or extends a cache, publishes it, sets the bit and runs the routine. A cached form keeps
 * up to three list libraries, each bound to a list value, in a chain. When a kind needs a fourth
 * it switches to its uncached form, which drops the chain and looks up the list library on every
 * call behind a boundary.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;

/**
 * Instances come only from create, because the constructor is private. Kind k, counted from zero
 * in the order byte, short, int, long, float, double, boolean, string, object, owns bit 2k for its
 * cached chain and bit 2k+1 for its uncached holder. For example, int is kind 2 and uses 0b10000
 * and 0b100000.
 */
@GeneratedBy(ListFilterNode.class)
public final class ListFilterNodeGen extends ListFilterNode {

    /**
     * Field handles for the nine chain heads. executeAndSpecialize reads a head with getVolatile
     * and installs a longer chain with compareAndSet, so two threads specializing at the same time
     * cannot both link an entry onto the same head. The uncached holder fields have no handle,
     * because they are written with a plain store after a fence.
     */
    static final InlineSupport.ReferenceField<Byte0Data> BYTE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "byte0_cache", Byte0Data.class);
    static final InlineSupport.ReferenceField<Short0Data> SHORT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "short0_cache", Short0Data.class);
    static final InlineSupport.ReferenceField<Int0Data> INT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "int0_cache", Int0Data.class);
    static final InlineSupport.ReferenceField<Long0Data> LONG0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "long0_cache", Long0Data.class);
    static final InlineSupport.ReferenceField<Float0Data> FLOAT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "float0_cache", Float0Data.class);
    static final InlineSupport.ReferenceField<Double0Data> DOUBLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "double0_cache", Double0Data.class);
    static final InlineSupport.ReferenceField<Boolean0Data> BOOLEAN0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "boolean0_cache", Boolean0Data.class);
    static final InlineSupport.ReferenceField<String0Data> STRING0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "string0_cache", String0Data.class);
    static final InlineSupport.ReferenceField<Object0Data> OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "object0_cache", Object0Data.class);

    /**
     * The library factories are resolved once for the class. create binds a ListLibrary to one
     * list value, createDispatched(2) gives a library that dispatches by itself over up to two
     * receiver types, and getUncached returns a library that can take any value without a
     * node-local cache.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);
    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ = LibraryFactory.resolve(GeneratorLibrary.class);

    /**
     * The result type is fixed at construction and every kind guard in this class tests it. A
     * guard therefore gives the same answer on every call for a given node, which the
     * assertIdempotence checks rely on.
     */
    private final Rql2Type resultType;
    /**
     * The predicate type is kept only to answer getPredicateType; no branch in this class depends
     * on it.
     */
    private final Rql2Type predicateType;

    /**
     * Yields the list value. It is evaluated on every executeGeneric call, before any cache is
     * looked at.
     */
    @Node.Child
    private ExpressionNode list_;
    /**
     * Yields the predicate. Only a Closure result can reach a filter routine; any other value ends
     * in UnsupportedSpecializationException.
     */
    @Node.Child
    private ExpressionNode function_;
    /**
     * Set of active-form bits, two per kind, and zero before the first call. CompilationFinal lets
     * compiled code treat each bit test as a constant. For that reason the only writes happen in
     * executeAndSpecialize, which executeGeneric reaches after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal
    private int state_0_;
    /**
     * Head of the cached byte chain, newest entry first, holding at most three entries. It grows
     * through BYTE0_CACHE_UPDATER and is set to null when the byte kind switches to its uncached
     * form.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Byte0Data byte0_cache;
    /**
     * Holder for the uncached byte form. It becomes non-null once the byte guard held but the
     * chain could not serve the value, and from then on bit 0b10 sends byte calls to
     * byte1Boundary.
     */
    @Node.Child
    private Byte1Data byte1_cache;
    /**
     * Head of the cached short chain, using bit 0b100 (4). It follows the same growth and clearing
     * rules as the byte chain.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Short0Data short0_cache;
    /**
     * Holder for the uncached short form, using bit 0b1000 (8). When set it replaces the short
     * chain.
     */
    @Node.Child
    private Short1Data short1_cache;
    /**
     * Head of the cached int chain, using bit 0b10000 (16). It holds at most three entries and is
     * cleared when the int kind goes uncached.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Int0Data int0_cache;
    /**
     * Holder for the uncached int form, using bit 0b100000 (32).
     */
    @Node.Child
    private Int1Data int1_cache;
    /**
     * Head of the cached long chain, using bit 0b1000000 (64).
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Long0Data long0_cache;
    /**
     * Holder for the uncached long form, using bit 0b10000000 (128).
     */
    @Node.Child
    private Long1Data long1_cache;
    /**
     * Head of the cached float chain, using bit 0b100000000 (256).
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Float0Data float0_cache;
    /**
     * Holder for the uncached float form, using bit 0b1000000000 (512).
     */
    @Node.Child
    private Float1Data float1_cache;
    /**
     * Head of the cached double chain, using bit 0b10000000000 (1024).
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Double0Data double0_cache;
    /**
     * Holder for the uncached double form, using bit 0b100000000000 (2048).
     */
    @Node.Child
    private Double1Data double1_cache;
    /**
     * Head of the cached boolean chain, using bit 0b1000000000000 (4096).
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Boolean0Data boolean0_cache;
    /**
     * Holder for the uncached boolean form, using bit 0b10000000000000 (8192).
     */
    @Node.Child
    private Boolean1Data boolean1_cache;
    /**
     * Head of the cached string chain, using bit 0b100000000000000 (16384).
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private String0Data string0_cache;
    /**
     * Holder for the uncached string form, using bit 0b1000000000000000 (32768).
     */
    @Node.Child
    private String1Data string1_cache;
    /**
     * Head of the cached object chain, using bit 0b10000000000000000 (65536). This chain has no
     * result-type guard, only the three-entry limit.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Object0Data object0_cache;
    /**
     * Holder for the uncached object form, using bit 0b100000000000000000 (131072). It is the last
     * form the fast path tries.
     */
    @Node.Child
    private Object1Data object1_cache;

    /**
     * Stores both types and adopts both children. state_0_ starts at zero and every cache starts
     * null, so the first executeGeneric call always ends in executeAndSpecialize.
     */
    private ListFilterNodeGen(ExpressionNode list, ExpressionNode function, Rql2Type resultType, Rql2Type predicateType) {
        this.resultType  = resultType;
        this.predicateType = predicateType;
        this.list_ = list;
        this.function_ = function;
    }

    /**
     * Supplies the result type that every kind guard below tests.
     */
    @Override
    protected Rql2Type getResultType() {
        return this.resultType;
    }

    /**
     * Supplies the predicate type to ListFilterNode; nothing here reads it.
     */
    @Override
    protected Rql2Type getPredicateType() {
        return this.predicateType;
    }

    /**
     * Runs the byte routine with a list library looked up for this value on each call.
     * TruffleBoundary keeps the uncached lookup and the call out of compiled code. This node is
     * set as the encapsulating node for the call, so uncached library code sees it as the current
     * location, and the finally block puts back the previous node even when the routine throws.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byte1Boundary(int state, ListFilterNodeGen.Byte1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doByte(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same as byte1Boundary for the short kind. It uses the iterable and generator
     * libraries kept in the Short1Data holder that was built when the short kind went uncached.
     */
    @CompilerDirectives.TruffleBoundary
    private Object short1Boundary(int state, ListFilterNodeGen.Short1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doShort(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the int kind, using the Int1Data holder's libraries and a list library
     * fetched uncached for this value.
     */
    @CompilerDirectives.TruffleBoundary
    private Object int1Boundary(int state, ListFilterNodeGen.Int1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doInt(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the long kind, using the Long1Data holder's libraries and a list library
     * fetched uncached for this value.
     */
    @CompilerDirectives.TruffleBoundary
    private Object long1Boundary(int state, ListFilterNodeGen.Long1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doLong(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the float kind, using the Float1Data holder's libraries and a list library
     * fetched uncached for this value.
     */
    @CompilerDirectives.TruffleBoundary
    private Object float1Boundary(int state, ListFilterNodeGen.Float1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doFloat(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the double kind, using the Double1Data holder's libraries and a list
     * library fetched uncached for this value.
     */
    @CompilerDirectives.TruffleBoundary
    private Object double1Boundary(int state, ListFilterNodeGen.Double1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doDouble(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the boolean kind, using the Boolean1Data holder's libraries and a list
     * library fetched uncached for this value.
     */
    @CompilerDirectives.TruffleBoundary
    private Object boolean1Boundary(int state, ListFilterNodeGen.Boolean1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doBoolean(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the string kind, using the String1Data holder's libraries and a list
     * library fetched uncached for this value.
     */
    @CompilerDirectives.TruffleBoundary
    private Object string1Boundary(int state, ListFilterNodeGen.String1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doString(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Does the same for the object kind. It is reached only through bit 0b100000000000000000 and
     * uses the Object1Data holder's libraries.
     */
    @CompilerDirectives.TruffleBoundary
    private Object object1Boundary(int state, ListFilterNodeGen.Object1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulating = encapsulating_.set(this);
        try {
            return doObject(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(encapsulating);

        }
    }

    /**
     * Fast path. It evaluates the list child and then the function child, and tests the active
     * bits kind by kind from byte to object; within a kind the cached chain is tried before the
     * uncached holder. The first chain entry whose list library accepts the value, or the first
     * non-null uncached holder, wins. If the function is not a Closure, no bit is set, or nothing
     * active fits, control falls to the end and specialization decides.
     */
    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        // State is read once, so every test below sees the same snapshot even if another thread
        // specializes in the meantime.
        int state = state_0_;
        Object listValue_ = this.list_.executeGeneric(frameValue);
        Object functionValue_ = this.function_.executeGeneric(frameValue);
        // A non-Closure function skips every form. With state 0 nothing has been built yet, so
        // both cases go straight to specialization.
        if (state != 0 /* is-active */ && functionValue_ instanceof Closure) {
            Closure functionValue = (Closure) functionValue_;
            // Cached byte chain, bit 0b1. It is walked only while active, and it is inactive again
            // once the byte kind has gone uncached.
            if ((state & 0b1) != 0 /* is-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Byte0Data s0_ = this.byte0_cache; s0_ != null; s0_ = s0_.next_) {
                    // accepts asks whether the library bound when this entry was built can handle
                    // this list value. For example, with two entries built for two different
                    // receiver types, a value of the second type fails the first entry and matches
                    // the second.
                    if (s0_.lists_.accepts(listValue_)) {
                        // This runs only with Java assertions enabled. It confirms that the byte
                        // guard still holds, which must be true because the result type never
                        // changes.
                        assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                        return doByte(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached byte form, bit 0b10. The holder is read into a local so that the null check
            // and the call see the same object.
            if ((state & 0b10) != 0 /* is-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Byte1Data s1_ = this.byte1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                    // Goes through the boundary method so that the per-call uncached list lookup
                    // stays out of compiled code.
                    return byte1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached short chain, bit 0b100. It is reached only when neither byte form returned.
            if ((state & 0b100) != 0 /* is-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Short0Data s0_ = this.short0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                        return doShort(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached short form, bit 0b1000, served through short1Boundary.
            if ((state & 0b1000) != 0 /* is-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Short1Data s1_ = this.short1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                    return short1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached int chain, bit 0b10000 (16). A chain with no accepting entry lets the walk
            // continue to the next kind's bits.
            if ((state & 0b10000) != 0 /* is-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Int0Data s0_ = this.int0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                        return doInt(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached int form, bit 0b100000 (32).
            if ((state & 0b100000) != 0 /* is-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Int1Data s1_ = this.int1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                    return int1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached long chain, bit 64. Its walk and guard assertion match those of the kinds
            // before it.
            if ((state & 0b1000000) != 0 /* is-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Long0Data s0_ = this.long0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                        return doLong(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached long form, bit 128, served through long1Boundary.
            if ((state & 0b10000000) != 0 /* is-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Long1Data s1_ = this.long1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                    return long1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached float chain, bit 256.
            if ((state & 0b100000000) != 0 /* is-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Float0Data s0_ = this.float0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                        return doFloat(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached float form, bit 512.
            if ((state & 0b1000000000) != 0 /* is-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Float1Data s1_ = this.float1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                    return float1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached double chain, bit 1024.
            if ((state & 0b10000000000) != 0 /* is-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Double0Data s0_ = this.double0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                        return doDouble(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached double form, bit 2048.
            if ((state & 0b100000000000) != 0 /* is-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Double1Data s1_ = this.double1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                    return double1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached boolean chain, bit 4096.
            if ((state & 0b1000000000000) != 0 /* is-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Boolean0Data s0_ = this.boolean0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                        return doBoolean(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached boolean form, bit 8192.
            if ((state & 0b10000000000000) != 0 /* is-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Boolean1Data s1_ = this.boolean1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                    return boolean1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached string chain, bit 16384.
            if ((state & 0b100000000000000) != 0 /* is-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (String0Data s0_ = this.string0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                        return doString(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached string form, bit 32768.
            if ((state & 0b1000000000000000) != 0 /* is-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.String1Data s1_ = this.string1_cache;
                if (s1_ != null) {
                    assert (DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                    return string1Boundary(state, s1_, listValue_, functionValue);
                }
            }
            // Cached object chain, bit 65536. It asserts no guard because its specialization has
            // none.
            if ((state & 0b10000000000000000) != 0 /* is-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (Object0Data s0_ = this.object0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(listValue_)) {
                        return doObject(listValue_, functionValue, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached object form, bit 131072. It is the last form tried before the slow path.
            if ((state & 0b100000000000000000) != 0 /* is-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListFilterNodeGen.Object1Data s1_ = this.object1_cache;
                if (s1_ != null) {
                    return object1Boundary(state, s1_, listValue_, functionValue);
                }
            }
        }
        // state_0_ is about to change and compiled code treats it as a constant, so compiled code
        // is invalidated and execution continues in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Passes the child values already computed, so neither child is evaluated twice for this
        // call.
        return executeAndSpecialize(listValue_, functionValue_);
    }

    /**
     * Runs exactly like executeGeneric, including any specialization, and drops the result, so the
     * side effects of both children and of the filter still happen.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    /**
     * Slow path, run in the interpreter. For each kind in byte-to-object order it first tries to
     * reuse or extend the cached chain. If the kind's guard holds but the chain cannot take the
     * value, it switches that kind to its uncached form. The first kind whose guard holds always
     * returns, so a later kind is reached only when the result type fails every earlier guard.
     * Object has no guard, so it takes every remaining Closure.
     */
    private Object executeAndSpecialize(Object listValue, Object functionValue) {
        // Local copy of the bits. Each branch updates it and writes it back to state_0_ along with
        // the new cache.
        int state = state_0_;
        // Only a Closure can be filtered; any other value skips every kind and reaches the
        // exception at the end.
        if (functionValue instanceof Closure) {
            Closure closureFunction = (Closure) functionValue;
            // Skips the chain once the byte kind has gone uncached (bit 0b10), because that switch
            // cleared the chain and it must not start growing again.
            if ((state & 0b10) == 0 /* is-not doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                // Retry loop for the compareAndSet below. Each pass reads the head again and walks
                // the current chain.
                while (true) {
                    int count0_ = 0;
                    // The volatile read pairs with compareAndSet, so the chain seen here is a
                    // complete one published by any thread.
                    ListFilterNodeGen.Byte0Data s0_ = BYTE0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Byte0Data s0_original = s0_;
                    // Walks until an entry accepts. When none does, count0_ equals the chain
                    // length, for example 2 after two rejecting entries.
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                        break;
                    }
                    // No entry accepted this list value, so a new entry may be needed.
                    if (s0_ == null) {
                        // The chain grows only while the result type is a byte kind and fewer than
                        // three entries exist. With three rejecting entries count0_ is 3, the test
                        // fails, s0_ stays null, and the code moves on to the uncached byte form.
                        if (TypeGuards.isByteKind(this.getResultType()) && count0_ < (3)) {
                            // The new entry links to the old head, so the newest entry is tried
                            // first. insert adopts the entry into this node's tree before its own
                            // children are inserted into it.
                            s0_ = this.insert(new Byte0Data(s0_original));
                            // Binds a list library to this list value. Later calls reuse the entry
                            // only while its accepts returns true.
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            // The requireNonNull enforces that the library factory returned a real
                            // library; a null would otherwise surface later as a failure inside
                            // the filter routine.
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // The iterable and generator libraries are not bound to the list
                            // value; each one dispatches by itself over up to two receiver types.
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // The new head is published only if no other thread changed the head
                            // since the volatile read. On failure the built entry is discarded and
                            // the loop starts over, and it may then find the other thread's entry
                            // accepting the value.
                            if (!BYTE0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached byte form active with bit 0b1, so executeGeneric
                            // will walk the chain.
                            state |= 0b1 /* add-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    // s0_ is either a reused entry or the one just built. It is null here only
                    // when the guard or the three-entry limit ruled the chain out.
                    if (s0_ != null) {
                        return doByte(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    // Leaves the retry loop with no result so that the uncached byte form is tried
                    // next.
                    break;
                }
            }
            {
                /* Generic doByte: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Byte1Data s2_ = null;
                // This node stays the encapsulating node while the uncached libraries are created
                // and used, and the finally block puts back the previous one.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached form applies only when the result type is a byte kind.
                    // Otherwise the block does nothing and the short kind is tried next.
                    if (TypeGuards.isByteKind(this.getResultType())) {
                        // The holder carries no list library, because one is looked up on every
                        // call.
                        s2_ = this.insert(new Byte1Data());
                        // This uncached list library serves this call only; later calls get their
                        // own in byte1Boundary.
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // The fence makes the holder's library fields visible to other threads
                        // before the holder itself is published by the plain store below.
                        VarHandle.storeStoreFence();
                        this.byte1_cache = s2_;
                        // Drops the cached chain, so only the uncached holder serves byte calls
                        // from now on.
                        this.byte0_cache = null;
                        // Clears the cached bit and sets the uncached one. For example, state 0b1
                        // becomes 0b1 & 0xfffffffe | 0b10 = 0b10, and bits of other kinds are left
                        // as they were.
                        this.state_0_ = state = state & 0xfffffffe | 0b10 /* add-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        // Runs the routine with this call's list library and returns its result to
                        // the caller of executeGeneric.
                        Object result = doByte(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Short kind, handled the same way as byte. Its chain is skipped once the uncached
            // short bit 0b1000 is set.
            if ((state & 0b1000) == 0 /* is-not doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Short0Data s0_ = SHORT0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Short0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The short chain grows only under the short guard and while it has fewer
                        // than three entries.
                        if (TypeGuards.isShortKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new Short0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the short head starts the walk again with the
                            // current chain.
                            if (!SHORT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached short form active with bit 0b100 (4).
                            state |= 0b100 /* add-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doShort(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doShort: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Short1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached short form is built only under the short guard; otherwise
                    // control goes on to the int kind.
                    if (TypeGuards.isShortKind(this.getResultType())) {
                        s2_ = this.insert(new Short1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.short1_cache = s2_;
                        // Drops the short chain so that only the holder serves short calls.
                        this.short0_cache = null;
                        // For example, state 0b100 (4) & 0xfffffffb | 0b1000 gives 0b1000 (8).
                        this.state_0_ = state = state & 0xfffffffb | 0b1000 /* add-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doShort(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Int kind, skipped while the uncached int bit 0b100000 is set.
            if ((state & 0b100000) == 0 /* is-not doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Int0Data s0_ = INT0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Int0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The int chain grows only under the int guard and below three entries; a
                        // fourth distinct list value switches the kind to uncached.
                        if (TypeGuards.isIntKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new Int0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the int head retries against the chain that another
                            // thread installed.
                            if (!INT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached int form active with bit 0b10000 (16).
                            state |= 0b10000 /* add-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doInt(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doInt: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Int1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached int form is built only under the int guard.
                    if (TypeGuards.isIntKind(this.getResultType())) {
                        s2_ = this.insert(new Int1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.int1_cache = s2_;
                        // Drops the int chain once the holder is published.
                        this.int0_cache = null;
                        // For example, state 16 & 0xffffffef | 32 gives 32: bit 4 is cleared and
                        // bit 5 is set.
                        this.state_0_ = state = state & 0xffffffef | 0b100000 /* add-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doInt(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Long kind, skipped while the uncached long bit 0b10000000 is set.
            if ((state & 0b10000000) == 0 /* is-not doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Long0Data s0_ = LONG0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Long0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The long chain grows only under the long guard and below three entries.
                        if (TypeGuards.isLongKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new Long0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the long head starts the walk again.
                            if (!LONG0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached long form active with bit 64.
                            state |= 0b1000000 /* add-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doLong(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doLong: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Long1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached long form is built only under the long guard.
                    if (TypeGuards.isLongKind(this.getResultType())) {
                        s2_ = this.insert(new Long1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.long1_cache = s2_;
                        // Drops the long chain once the holder is published.
                        this.long0_cache = null;
                        // For example, state 64 & 0xffffffbf | 128 gives 128.
                        this.state_0_ = state = state & 0xffffffbf | 0b10000000 /* add-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doLong(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Float kind, skipped while the uncached float bit 0b1000000000 is set.
            if ((state & 0b1000000000) == 0 /* is-not doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Float0Data s0_ = FLOAT0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Float0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The float chain grows only under the float guard and below three
                        // entries.
                        if (TypeGuards.isFloatKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new Float0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the float head starts the walk again.
                            if (!FLOAT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached float form active with bit 256.
                            state |= 0b100000000 /* add-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doFloat(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doFloat: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Float1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached float form is built only under the float guard.
                    if (TypeGuards.isFloatKind(this.getResultType())) {
                        s2_ = this.insert(new Float1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.float1_cache = s2_;
                        // Drops the float chain once the holder is published.
                        this.float0_cache = null;
                        // For example, state 256 & 0xfffffeff | 512 gives 512.
                        this.state_0_ = state = state & 0xfffffeff | 0b1000000000 /* add-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doFloat(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Double kind, skipped while the uncached double bit 0b100000000000 is set.
            if ((state & 0b100000000000) == 0 /* is-not doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Double0Data s0_ = DOUBLE0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Double0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The double chain grows only under the double guard and below three
                        // entries.
                        if (TypeGuards.isDoubleKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new Double0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the double head starts the walk again.
                            if (!DOUBLE0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached double form active with bit 1024.
                            state |= 0b10000000000 /* add-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doDouble(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doDouble: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Double1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached double form is built only under the double guard.
                    if (TypeGuards.isDoubleKind(this.getResultType())) {
                        s2_ = this.insert(new Double1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.double1_cache = s2_;
                        // Drops the double chain once the holder is published.
                        this.double0_cache = null;
                        // For example, state 1024 & 0xfffffbff | 2048 gives 2048.
                        this.state_0_ = state = state & 0xfffffbff | 0b100000000000 /* add-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doDouble(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Boolean kind, skipped while the uncached boolean bit 0b10000000000000 is set.
            if ((state & 0b10000000000000) == 0 /* is-not doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Boolean0Data s0_ = BOOLEAN0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Boolean0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The boolean chain grows only under the boolean guard and below three
                        // entries.
                        if (TypeGuards.isBooleanKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new Boolean0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the boolean head starts the walk again.
                            if (!BOOLEAN0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached boolean form active with bit 4096.
                            state |= 0b1000000000000 /* add-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doBoolean(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doBoolean: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Boolean1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached boolean form is built only under the boolean guard.
                    if (TypeGuards.isBooleanKind(this.getResultType())) {
                        s2_ = this.insert(new Boolean1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.boolean1_cache = s2_;
                        // Drops the boolean chain once the holder is published.
                        this.boolean0_cache = null;
                        // For example, state 4096 & 0xffffefff | 8192 gives 8192.
                        this.state_0_ = state = state & 0xffffefff | 0b10000000000000 /* add-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doBoolean(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // String kind, skipped while the uncached string bit 0b1000000000000000 is set.
            if ((state & 0b1000000000000000) == 0 /* is-not doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    String0Data s0_ = STRING0_CACHE_UPDATER.getVolatile(this);
                    String0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        assert (DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                        break;
                    }
                    if (s0_ == null) {
                        // The string chain grows only under the string guard and below three
                        // entries.
                        if (TypeGuards.isStringKind(this.getResultType()) && count0_ < (3)) {
                            s0_ = this.insert(new String0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the string head starts the walk again.
                            if (!STRING0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached string form active with bit 16384.
                            state |= 0b100000000000000 /* add-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doString(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doString: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.String1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // The uncached string form is built only under the string guard.
                    if (TypeGuards.isStringKind(this.getResultType())) {
                        s2_ = this.insert(new String1Data());
                        ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                        s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.string1_cache = s2_;
                        // Drops the string chain once the holder is published.
                        this.string0_cache = null;
                        // For example, state 16384 & 0xffffbfff | 32768 gives 32768.
                        this.state_0_ = state = state & 0xffffbfff | 0b1000000000000000 /* add-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        Object result = doString(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                        return result;
                    }
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
            // Object kind, reached only after every typed guard above has failed. It is skipped
            // while the uncached object bit 0b100000000000000000 is set.
            if ((state & 0b100000000000000000) == 0 /* is-not doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListFilterNodeGen.Object0Data s0_ = OBJECT0_CACHE_UPDATER.getVolatile(this);
                    ListFilterNodeGen.Object0Data s0_original = s0_;
                    while (s0_ != null) {
                        if (!s0_.lists_.accepts(listValue)) {
                            count0_++;
                            s0_ = s0_.next_;
                            continue;
                        }
                        // An accepting entry is reused; unlike the other kinds, no guard is
                        // asserted here.
                        break;
                    }
                    if (s0_ == null) {
                        // Only the three-entry limit applies to this chain, with no result-type
                        // test.
                        if (count0_ < (3)) {
                            s0_ = this.insert(new Object0Data(s0_original));
                            ListLibrary listsLibrary_ = (s0_.insert((LIST_LIBRARY_.create(listValue))));
                            s0_.lists_ = Objects.requireNonNull(listsLibrary_, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            IterableLibrary iterablesLibrary_ = (s0_.insert((ITERABLE_LIBRARY_.createDispatched((2)))));
                            s0_.iterables_ = Objects.requireNonNull(iterablesLibrary_, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            GeneratorLibrary generatorsLibrary_ = (s0_.insert((GENERATOR_LIBRARY_.createDispatched((2)))));
                            s0_.generators_ = Objects.requireNonNull(generatorsLibrary_, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A failed swap of the object head starts the walk again.
                            if (!OBJECT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            // Marks the cached object form active with bit 65536.
                            state |= 0b10000000000000000 /* add-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                    if (s0_ != null) {
                        return doObject(listValue, closureFunction, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                /* Generic doObject: uncached list library, replaces the cached variant. */
                ListFilterNodeGen.Object1Data s2_ = null;
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node encapsulating = encapsulating_.set(this);
                try {
                    // With no guard, any Closure that reaches this point builds the uncached
                    // object holder, so this block always returns.
                    s2_ = this.insert(new Object1Data());
                    ListLibrary listsLibrary_ = LIST_LIBRARY_.getUncached(listValue);
                    s2_.iterables_ = Objects.requireNonNull(s2_.insert(ITERABLE_LIBRARY_.createDispatched(2)), "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s2_.generators_ = Objects.requireNonNull(s2_.insert(GENERATOR_LIBRARY_.createDispatched(2)), "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.object1_cache = s2_;
                    // Drops the object chain once the holder is published.
                    this.object0_cache = null;
                    // For example, state 65536 & 0xfffeffff | 131072 gives 131072.
                    this.state_0_ = state = state & 0xfffeffff | 0b100000000000000000 /* add-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                    Object result = doObject(listValue, closureFunction, listsLibrary_, s2_.iterables_, s2_.generators_);
                    return result;
                } finally {
                    encapsulating_.set(encapsulating);
                }
            }
        }
        // Reached only when functionValue is not a Closure, because the object block returns for
        // every Closure. The exception reports both children and both values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.list_, this.function_}, listValue, functionValue);
    }

    /**
     * Reports how specialized the node is: UNINITIALIZED when no bit is set, MONOMORPHIC when
     * exactly one bit is set and no cached chain has more than one entry, otherwise POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so the result is zero only when a single bit
            // is set. For example, 16 & 15 = 0, while 17 & 16 = 16.
            if ((state  & (state  - 1)) == 0 /* is-single-active  */) {
                ListFilterNodeGen.Byte0Data byte0__ = this.byte0_cache;
                ListFilterNodeGen.Short0Data short0__ = this.short0_cache;
                ListFilterNodeGen.Int0Data int0__ = this.int0_cache;
                ListFilterNodeGen.Long0Data long0__ = this.long0_cache;
                ListFilterNodeGen.Float0Data float0__ = this.float0_cache;
                ListFilterNodeGen.Double0Data double0__ = this.double0_cache;
                ListFilterNodeGen.Boolean0Data boolean0__ = this.boolean0_cache;
                ListFilterNodeGen.String0Data string0__ = this.string0_cache;
                ListFilterNodeGen.Object0Data object0__ = this.object0_cache;
                // A single active cached form with a second chain entry still counts as
                // polymorphic. Uncached holders play no part in this test.
                if ((byte0__ == null || byte0__.next_ == null)
                        && (short0__ == null || short0__.next_ == null)
                        && (int0__ == null || int0__.next_ == null)
                        && (long0__ == null || long0__.next_ == null)
                        && (float0__ == null || float0__.next_ == null)
                        && (double0__ == null || double0__.next_ == null)
                        && (boolean0__ == null || boolean0__.next_ == null)
                        && (string0__ == null || string0__.next_ == null)
                        && (object0__ == null || object0__.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * This is the only way to build the node. NeverDefault marks that it never returns null.
     */
    @NeverDefault
    public static ListFilterNode create(ExpressionNode list, ExpressionNode function, Rql2Type resultType, Rql2Type predicateType) {
        return new ListFilterNodeGen(list, function, resultType, predicateType);
    }

    /**
     * One entry of the cached byte chain: a list library bound to the list value that created it,
     * plus its own dispatched iterable and generator libraries. DenyReplace keeps the entry from
     * being replaced by node rewriting, and extending Node lets insert adopt its children.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Byte0Data extends Node implements DSLSupport.SpecializationDataNode {

        /**
         * Older entry, or null at the tail. next_ is assigned only in the constructor, so a chain
         * grows only when a new head is swapped in.
         */
        @Child Byte0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Byte0Data(Byte0Data next_) {
            this.next_ = next_;
        }

        /**
         * NONE keeps the entry out of cost reporting; the enclosing node reports the cost for the
         * whole.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached byte form. It keeps only the dispatched iterable and generator
     * libraries, because the list library is fetched uncached on each call.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Byte1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Byte1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached short chain, with the same layout and linking as a byte entry.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Short0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Short0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Short0Data(Short0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached short form; its libraries are reused by every short1Boundary call.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Short1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Short1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached int chain. The lists_ library decides through accepts whether the entry
     * serves a value.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Int0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Int0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Int0Data(Int0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached int form, used by int1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Int1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Int1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached long chain, linked newest first through next_.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Long0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Long0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Long0Data(Long0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached long form, used by long1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Long1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Long1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached float chain, linked newest first through next_.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Float0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Float0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Float0Data(Float0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached float form, used by float1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Float1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Float1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached double chain, linked newest first through next_.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Double0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Double0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Double0Data(Double0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached double form, used by double1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Double1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Double1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached boolean chain, linked newest first through next_.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Boolean0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Boolean0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Boolean0Data(Boolean0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached boolean form, used by boolean1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Boolean1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Boolean1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached string chain, linked newest first through next_.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class String0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child String0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        String0Data(String0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached string form, used by string1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class String1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        String1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry of the cached object chain. It is built under the three-entry limit alone, with no
     * result-type guard.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Object0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Object0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Object0Data(Object0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Holder for the uncached object form, built for any Closure that no earlier kind served and
     * used by object1Boundary.
     */
    @GeneratedBy(ListFilterNode.class)
    @DenyReplace
    private static final class Object1Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        Object1Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

}
