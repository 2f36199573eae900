/*
 * Evaluates a list expression and a function expression and, when the function value is a Closure,
 * passes both to one of the inherited doByte, doShort, doInt, doLong, doFloat, doDouble,
 * doBoolean, doString or doObject methods, together with ListLibrary, IterableLibrary and
 * GeneratorLibrary instances. Which method runs is chosen by guards on the fixed result type,
 * tried in that order. The int field state_0_ records which of eighteen variants are active, two
 * per kind: an even bit for a chain of at most three cached entries matched by
 * ListLibrary.accepts, and the next odd bit for a variant that fetches the list library from the
 * value on every call. executeGeneric tries the active variants and otherwise hands the already
 * computed values to executeAndSpecialize, which installs entries, updates state_0_ and returns
 * the result. A function value that is not a Closure ends in UnsupportedSpecializationException.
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
 * Final node subclass of ListTransformNode, built only through create because the constructor is
 * private. Each kind owns a pair of cache fields and a pair of state bits. Kinds are tried byte,
 * short, int, long, float, double, boolean, string, then object. Object has no result-type guard,
 * so it takes any Closure call that no earlier kind claimed. Changing the order of the kind blocks
 * changes which do* method serves a result type that satisfies more than one guard.
 */
@GeneratedBy(ListTransformNode.class)
@SuppressWarnings("unused")
public final class ListTransformNodeGen extends ListTransformNode {

    /**
     * Atomic handle on the byte0_cache field, found by the name string passed here, so the string
     * must keep matching the field's name. executeAndSpecialize reads the chain head with
     * getVolatile and publishes a new head with compareAndSet. Two threads specializing at once
     * therefore cannot both prepend onto the same old head; the loser retries its search.
     */
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Byte0Data> BYTE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "byte0_cache", ListTransformNodeGen.Byte0Data.class);
    /**
     * Same role as the byte handle, for the short0_cache chain; the handles that follow do the
     * same for their own kind's chain.
     */
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Short0Data> SHORT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "short0_cache", ListTransformNodeGen.Short0Data.class);
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Int0Data> INT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "int0_cache", ListTransformNodeGen.Int0Data.class);
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Long0Data> LONG0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "long0_cache", ListTransformNodeGen.Long0Data.class);
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Float0Data> FLOAT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "float0_cache", ListTransformNodeGen.Float0Data.class);
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Double0Data> DOUBLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "double0_cache", ListTransformNodeGen.Double0Data.class);
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Boolean0Data> BOOLEAN0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "boolean0_cache", ListTransformNodeGen.Boolean0Data.class);
    static final InlineSupport.ReferenceField<ListTransformNodeGen.String0Data> STRING0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "string0_cache", ListTransformNodeGen.String0Data.class);
    /**
     * Handle for the object0_cache chain, the last kind tried and the only one whose entries are
     * added with no result-type guard.
     */
    static final InlineSupport.ReferenceField<ListTransformNodeGen.Object0Data> OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "object0_cache", ListTransformNodeGen.Object0Data.class);
    /**
     * Resolved once for the class and used in two ways: create(listValue) builds a cached
     * ListLibrary tied to the shape of one list value, and getUncached(listValue) fetches a fresh
     * uncached instance on every call of an odd-bit variant.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    /**
     * Used only through createDispatched(2), so each cache entry owns its own IterableLibrary node
     * that caches up to two receiver types.
     */
    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);
    /**
     * Used only through createDispatched(2), giving each cache entry its own GeneratorLibrary node
     * with a limit of two receiver types.
     */
    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ = LibraryFactory.resolve(GeneratorLibrary.class);

    /**
     * Fixed at construction and read through getResultType by every guard except the object one.
     * Because it cannot change, a guard gives the same answer on each call for a given node, which
     * the assertIdempotence checks in executeGeneric rely on.
     */
    private final Rql2Type resultType;

    /**
     * Child evaluated first on every executeGeneric call; its value is what ListLibrary.accepts
     * tests and what each do* method receives as the list.
     */
    @Child private ExpressionNode list_;
    /**
     * Child evaluated second, after list_; only a Closure value leads to a do* call.
     */
    @Child private ExpressionNode function_;

    /**
     * Bit mask of active variants. Compiled code treats it as constant, so it is changed only in
     * executeAndSpecialize, after transferToInterpreterAndInvalidate. Bits 0 and 1 are byte cached
     * and uncached, 2 and 3 short, 4 and 5 int, 6 and 7 long, 8 and 9 float, 10 and 11 double, 12
     * and 13 boolean, 14 and 15 string, 16 and 17 object. Zero means nothing has been specialized,
     * so executeGeneric goes straight to the slow path.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    /**
     * Head of a singly linked chain of Byte0Data entries, newest first, each holding a ListLibrary
     * tied to one list shape. At most three entries are added. The chain is set to null when the
     * uncached byte variant takes over. The field is read and written both directly and through
     * BYTE0_CACHE_UPDATER.
     */
    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Byte0Data byte0_cache;

    /**
     * Single entry for the uncached byte variant, set once bit 1 is on. It carries only the
     * iterable and generator libraries because the list library is fetched per call.
     */
    @Child private ListTransformNodeGen.Byte1Data byte1_cache;

    /**
     * Chain for the cached short variant, bit 2; it follows the same limit and replacement rules
     * as byte0_cache.
     */
    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Short0Data short0_cache;

    /**
     * Entry for the uncached short variant, bit 3.
     */
    @Child private ListTransformNodeGen.Short1Data short1_cache;

    /**
     * Chain for the cached int variant, bit 4.
     */
    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Int0Data int0_cache;

    @Child private ListTransformNodeGen.Int1Data int1_cache;

    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Long0Data long0_cache;

    @Child private ListTransformNodeGen.Long1Data long1_cache;

    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Float0Data float0_cache;

    @Child private ListTransformNodeGen.Float1Data float1_cache;

    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Double0Data double0_cache;

    @Child private ListTransformNodeGen.Double1Data double1_cache;

    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Boolean0Data boolean0_cache;

    @Child private ListTransformNodeGen.Boolean1Data boolean1_cache;

    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.String0Data string0_cache;

    @Child private ListTransformNodeGen.String1Data string1_cache;

    /**
     * Chain for the cached object variant, bit 16; entries are added regardless of the result
     * type.
     */
    @Child @InlineSupport.UnsafeAccessedField private ListTransformNodeGen.Object0Data object0_cache;

    /**
     * Entry for the uncached object variant, bit 17, the last fallback for a Closure call.
     */
    @Child private ListTransformNodeGen.Object1Data object1_cache;

    /**
     * Stores the children and result type as given. No cache entries exist until the first
     * execution, so state_0_ starts at zero and the first call always specializes.
     */
    private ListTransformNodeGen(ExpressionNode list_, ExpressionNode function_, Rql2Type resultType) {
        this.resultType = resultType;
        this.list_ = list_;
        this.function_ = function_;
    }

    /**
     * Every guard calls this. Because the field is final, a guard's outcome stays the same for the
     * life of the node.
     */
    @Override
    protected Rql2Type getResultType() {
        return resultType;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        // Reads the state once so every test below sees the same snapshot, even if another thread
        // specializes meanwhile.
        int state_0 = state_0_;
        // Both children run before any dispatch, list first. Their side effects happen even when
        // the slow path is taken, and the slow path gets these values rather than evaluating the
        // children again.
        Object listValue_ = this.list_.executeGeneric(frameValue);
        Object functionValue_ = this.function_.executeGeneric(frameValue);
        // A zero state or a non-Closure function skips every variant. For a non-Closure function,
        // executeAndSpecialize then throws.
        if (state_0 != 0 /* is-active any specialization */ && functionValue_ instanceof Closure) {
            Closure functionValue__ = (Closure) functionValue_;
            // Cached byte variant: walks the chain and takes the first entry whose list library
            // accepts this value. Example: with entries for shapes A then B, a B value fails A's
            // accepts and matches the second entry. A shape C value matches neither, and the
            // search moves on to bit 1, then the later kinds, and finally executeAndSpecialize.
            if ((state_0 & 0b1) != 0 /* is-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Byte0Data s0_ = byte0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        // Runs only with Java assertions enabled. It checks that the result-type
                        // guard, which held when the entry was added, still holds.
                        assert(DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                        return doByte(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            // Uncached byte variant: once bit 1 is set it serves every list value, so no accepts
            // test is made. The call goes through byte1Boundary so the per-call uncached lookup is
            // not inlined into compiled code.
            if ((state_0 & 0b10) != 0 /* is-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Byte1Data s1_ = byte1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                    return byte1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Short variants are tested only after both byte bits; each following kind repeats
            // this cached-then-uncached order.
            if ((state_0 & 0b100) != 0 /* is-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Short0Data s0_ = short0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                        return doShort(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b1000) != 0 /* is-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Short1Data s1_ = short1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                    return short1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Int variants, bits 4 and 5.
            if ((state_0 & 0b10000) != 0 /* is-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Int0Data s0_ = int0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                        return doInt(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b100000) != 0 /* is-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Int1Data s1_ = int1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                    return int1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Long variants, bits 6 and 7.
            if ((state_0 & 0b1000000) != 0 /* is-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Long0Data s0_ = long0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                        return doLong(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b10000000) != 0 /* is-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Long1Data s1_ = long1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                    return long1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Float variants, bits 8 and 9.
            if ((state_0 & 0b100000000) != 0 /* is-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Float0Data s0_ = float0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                        return doFloat(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b1000000000) != 0 /* is-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Float1Data s1_ = float1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                    return float1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Double variants, bits 10 and 11.
            if ((state_0 & 0b10000000000) != 0 /* is-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Double0Data s0_ = double0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                        return doDouble(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b100000000000) != 0 /* is-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Double1Data s1_ = double1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                    return double1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Boolean variants, bits 12 and 13.
            if ((state_0 & 0b1000000000000) != 0 /* is-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Boolean0Data s0_ = boolean0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                        return doBoolean(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b10000000000000) != 0 /* is-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Boolean1Data s1_ = boolean1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                    return boolean1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // String variants, bits 14 and 15.
            if ((state_0 & 0b100000000000000) != 0 /* is-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.String0Data s0_ = string0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        assert(DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                        return doString(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b1000000000000000) != 0 /* is-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.String1Data s1_ = string1_cache;
                if (s1_ != null) {
                    assert(DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                    return string1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
            // Object variants, bits 16 and 17. They carry no idempotence assertion because object
            // entries are added with no guard beyond the Closure check.
            if ((state_0 & 0b10000000000000000) != 0 /* is-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (ListTransformNodeGen.Object0Data s0_ = object0_cache; s0_ != null; s0_ = s0_.next_) {
                    if ((s0_.lists_.accepts(listValue_))) {
                        return doObject(listValue_, functionValue__, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                }
            }
            if ((state_0 & 0b100000000000000000) != 0 /* is-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                ListTransformNodeGen.Object1Data s1_ = object1_cache;
                if (s1_ != null) {
                    return object1Boundary(state_0, s1_, listValue_, functionValue__);
                }
            }
        }
        // Reached when no active variant fits this pair of values. Compiled code must be
        // invalidated here because executeAndSpecialize rewrites state_0_ and the cache fields,
        // which that code treated as constants.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Receives the already evaluated values, so neither child runs a second time.
        return executeAndSpecialize(listValue_, functionValue_);
    }

    /**
     * Calls doByte with the uncached ListLibrary for this list value and the entry's dispatched
     * iterable and generator libraries. While it runs, this node is set as the encapsulating node,
     * so uncached library calls have a node to be attributed to. The finally restores the previous
     * node even when doByte throws.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byte1Boundary(int state_0, ListTransformNodeGen.Byte1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // set returns the node that was current before; it is kept so it can be put back.
        Node prev_ = encapsulating_.set(this);
        try {
            return doByte(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, calling doShort with the libraries held in the Short1Data
     * entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object short1Boundary(int state_0, ListTransformNodeGen.Short1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doShort(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doInt and the Int1Data entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object int1Boundary(int state_0, ListTransformNodeGen.Int1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doInt(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doLong and the Long1Data entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object long1Boundary(int state_0, ListTransformNodeGen.Long1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doLong(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doFloat and the Float1Data entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object float1Boundary(int state_0, ListTransformNodeGen.Float1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doFloat(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doDouble and the Double1Data entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object double1Boundary(int state_0, ListTransformNodeGen.Double1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doDouble(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doBoolean and the Boolean1Data entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object boolean1Boundary(int state_0, ListTransformNodeGen.Boolean1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doBoolean(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doString and the String1Data entry.
     */
    @CompilerDirectives.TruffleBoundary
    private Object string1Boundary(int state_0, ListTransformNodeGen.String1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doString(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same steps as byte1Boundary, for doObject and the Object1Data entry, reached once the
     * uncached object variant is active.
     */
    @CompilerDirectives.TruffleBoundary
    private Object object1Boundary(int state_0, ListTransformNodeGen.Object1Data s1_, Object listValue, Closure functionValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doObject(listValue, functionValue, LIST_LIBRARY_.getUncached(listValue), s1_.iterables_, s1_.generators_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Runs the full evaluation, including both children and any specialization, and drops the
     * result. Side effects and exceptions still occur.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    /**
     * Slow path, run in the interpreter. For each kind in order, it first finds or adds a cached
     * entry, unless that kind's uncached bit is already on, and then tries to install the uncached
     * variant. The first kind whose guard holds produces the result. Example: for a fresh node
     * whose result type is of int kind, the byte and short guards fail, an Int0Data entry is
     * created, bit 4 is set, and doInt is called.
     */
    private Object executeAndSpecialize(Object listValue, Object functionValue) {
        // Kept in step with state_0_ so that masks applied later in this same call keep the bits
        // set earlier.
        int state_0 = state_0_;
        if (functionValue instanceof Closure) {
            Closure functionValue_ = (Closure) functionValue;
            // Skips the cached search once the uncached byte variant exists; its chain has been
            // cleared and is not rebuilt.
            if ((state_0 & 0b10) == 0 /* is-not-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                // Repeats only when the compare-and-set below loses a race; every other path
                // returns or breaks after one pass.
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Byte0Data s0_ = null;
                    // Volatile read so that entries published by other threads are seen with their
                    // fields set.
                    ListTransformNodeGen.Byte0Data oldSpecialization0 = BYTE0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Byte0Data tuple0 = oldSpecialization0;
                    this_doByte4_entryCached : while (tuple0 != null) {
                        // An entry matches when its list library accepts this value; each entry
                        // that rejects it counts towards the limit of three.
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doByte4_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    // Adds an entry only when none matched, the result-type guard holds and fewer
                    // than three entries rejected the value. Example: with three entries that all
                    // reject, count0_ is 3, so nothing is added and control falls to the uncached
                    // block, which replaces the chain.
                    if (s0_ == null && (TypeGuards.isByteKind(this.getResultType())) && count0_ < (3)) {
                        // The new entry is adopted as a child of this node and links to the old
                        // head, so it becomes the front of the chain.
                        s0_ = insert(new ListTransformNodeGen.Byte0Data(oldSpecialization0));
                        // List library tied to this list value; later values reuse the entry only
                        // if accepts reports them as compatible.
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        // requireNonNull turns a null library into a NullPointerException with
                        // this message before the entry is published.
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        // Dispatched library with a limit of two, owned by the new entry.
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        // Publishes only if the head is still the one read above. Otherwise
                        // another thread changed the chain, so the new entry is discarded and the
                        // search restarts, possibly finding the other thread's entry.
                        if (!BYTE0_CACHE_UPDATER.compareAndSet(this, oldSpecialization0, s0_)) {
                            continue;
                        }
                        // Bit 0 marks the cached byte chain as active; it is written after the
                        // entry has been published.
                        state_0 = state_0 | 0b1;
                        state_0_ = state_0;
                    }
                    // Holds either a matching existing entry or the one just added. Null means the
                    // guard failed or the limit was reached.
                    if (s0_ != null) {
                        return doByte(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    // Falls through to the uncached attempt for this kind.
                    break;
                }
            }
            {
                // The uncached list lookup below runs with this node as the encapsulating node.
                // The finally restores the previous one whether a do* call returns, throws, or the
                // guard fails.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    // Same result-type guard as the cached variant; when it is false nothing is
                    // installed and the next kind is tried.
                    if ((TypeGuards.isByteKind(this.getResultType()))) {
                        // New single entry. Unlike the chain, it keeps no ListLibrary, because the
                        // list library is looked up from the value on each call.
                        ListTransformNodeGen.Byte1Data s1_ = insert(new ListTransformNodeGen.Byte1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        // Uncached library for this list value, used only for the call at the end
                        // of this block.
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        // Orders the stores into the entry's fields before the store that
                        // publishes it, so a thread reading byte1_cache sees its libraries set.
                        VarHandle.storeStoreFence();
                        // Installs the uncached variant and drops the cached chain. From now on
                        // every byte call goes through byte1Boundary, whatever the list shape.
                        byte1_cache = s1_;
                        byte0_cache = null;
                        // 0xfffffffe clears bit 0 and 0b10 sets bit 1. Example: a state of 0b1
                        // becomes 0b10.
                        state_0 = (state_0 & 0xfffffffe) | 0b10 /* add-active doByte(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        // This first call goes directly to doByte with the libraries just fetched,
                        // not through byte1Boundary.
                        return doByte(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Short kind, bits 2 and 3, with the same search, insert and replacement steps as
            // byte.
            if ((state_0 & 0b1000) == 0 /* is-not-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Short0Data s0_ = null;
                    ListTransformNodeGen.Short0Data oldSpecialization1 = SHORT0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Short0Data tuple0 = oldSpecialization1;
                    this_doShort5_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doShort5_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    // The same limit of three short entries and the same result-type rule apply as
                    // for byte.
                    if (s0_ == null && (TypeGuards.isShortKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Short0Data(oldSpecialization1));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        // A lost race discards the new short entry and rescans the chain.
                        if (!SHORT0_CACHE_UPDATER.compareAndSet(this, oldSpecialization1, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b100;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doShort(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isShortKind(this.getResultType()))) {
                        ListTransformNodeGen.Short1Data s1_ = insert(new ListTransformNodeGen.Short1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        short1_cache = s1_;
                        short0_cache = null;
                        // 0xfffffff3 clears bits 2 and 3, and 0b1000 then sets bit 3. This leaves
                        // the cached short bit off and the uncached one on. Example: 0b100 becomes
                        // 0b1000.
                        state_0 = (state_0 & 0xfffffff3) | 0b1000 /* add-active doShort(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doShort(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Int kind, bits 4 and 5.
            if ((state_0 & 0b100000) == 0 /* is-not-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Int0Data s0_ = null;
                    ListTransformNodeGen.Int0Data oldSpecialization2 = INT0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Int0Data tuple0 = oldSpecialization2;
                    this_doInt6_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doInt6_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    // An int entry is added only under the int guard and below three rejecting
                    // entries.
                    if (s0_ == null && (TypeGuards.isIntKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Int0Data(oldSpecialization2));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        if (!INT0_CACHE_UPDATER.compareAndSet(this, oldSpecialization2, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b10000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doInt(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isIntKind(this.getResultType()))) {
                        ListTransformNodeGen.Int1Data s1_ = insert(new ListTransformNodeGen.Int1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        int1_cache = s1_;
                        int0_cache = null;
                        // 0xffffffef clears bit 4 and 0b100000 sets bit 5. Example: 0b10000
                        // becomes 0b100000.
                        state_0 = (state_0 & 0xffffffef) | 0b100000 /* add-active doInt(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doInt(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Long kind, bits 6 and 7.
            if ((state_0 & 0b10000000) == 0 /* is-not-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Long0Data s0_ = null;
                    ListTransformNodeGen.Long0Data oldSpecialization3 = LONG0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Long0Data tuple0 = oldSpecialization3;
                    this_doLong7_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doLong7_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    if (s0_ == null && (TypeGuards.isLongKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Long0Data(oldSpecialization3));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        // A lost race discards the new long entry and rescans the chain.
                        if (!LONG0_CACHE_UPDATER.compareAndSet(this, oldSpecialization3, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b1000000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doLong(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isLongKind(this.getResultType()))) {
                        ListTransformNodeGen.Long1Data s1_ = insert(new ListTransformNodeGen.Long1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        long1_cache = s1_;
                        long0_cache = null;
                        // 0xffffffbf clears bit 6 and 0b10000000 sets bit 7. Example: 0b1000000
                        // becomes 0b10000000.
                        state_0 = (state_0 & 0xffffffbf) | 0b10000000 /* add-active doLong(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doLong(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Float kind, bits 8 and 9.
            if ((state_0 & 0b1000000000) == 0 /* is-not-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Float0Data s0_ = null;
                    ListTransformNodeGen.Float0Data oldSpecialization4 = FLOAT0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Float0Data tuple0 = oldSpecialization4;
                    this_doFloat8_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doFloat8_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    if (s0_ == null && (TypeGuards.isFloatKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Float0Data(oldSpecialization4));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        if (!FLOAT0_CACHE_UPDATER.compareAndSet(this, oldSpecialization4, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b100000000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doFloat(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isFloatKind(this.getResultType()))) {
                        ListTransformNodeGen.Float1Data s1_ = insert(new ListTransformNodeGen.Float1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        float1_cache = s1_;
                        float0_cache = null;
                        // 0xfffffeff clears bit 8 and 0b1000000000 sets bit 9.
                        state_0 = (state_0 & 0xfffffeff) | 0b1000000000 /* add-active doFloat(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doFloat(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Double kind, bits 10 and 11.
            if ((state_0 & 0b100000000000) == 0 /* is-not-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Double0Data s0_ = null;
                    ListTransformNodeGen.Double0Data oldSpecialization5 = DOUBLE0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Double0Data tuple0 = oldSpecialization5;
                    this_doDouble9_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doDouble9_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    if (s0_ == null && (TypeGuards.isDoubleKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Double0Data(oldSpecialization5));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        if (!DOUBLE0_CACHE_UPDATER.compareAndSet(this, oldSpecialization5, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b10000000000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doDouble(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isDoubleKind(this.getResultType()))) {
                        ListTransformNodeGen.Double1Data s1_ = insert(new ListTransformNodeGen.Double1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        double1_cache = s1_;
                        double0_cache = null;
                        // 0xfffffbff clears bit 10 and 0b100000000000 sets bit 11.
                        state_0 = (state_0 & 0xfffffbff) | 0b100000000000 /* add-active doDouble(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doDouble(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Boolean kind, bits 12 and 13.
            if ((state_0 & 0b10000000000000) == 0 /* is-not-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Boolean0Data s0_ = null;
                    ListTransformNodeGen.Boolean0Data oldSpecialization6 = BOOLEAN0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Boolean0Data tuple0 = oldSpecialization6;
                    this_doBoolean10_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doBoolean10_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    if (s0_ == null && (TypeGuards.isBooleanKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Boolean0Data(oldSpecialization6));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        if (!BOOLEAN0_CACHE_UPDATER.compareAndSet(this, oldSpecialization6, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b1000000000000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doBoolean(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isBooleanKind(this.getResultType()))) {
                        ListTransformNodeGen.Boolean1Data s1_ = insert(new ListTransformNodeGen.Boolean1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        boolean1_cache = s1_;
                        boolean0_cache = null;
                        // 0xffffefff clears bit 12 and 0b10000000000000 sets bit 13.
                        state_0 = (state_0 & 0xffffefff) | 0b10000000000000 /* add-active doBoolean(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doBoolean(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // String kind, bits 14 and 15.
            if ((state_0 & 0b1000000000000000) == 0 /* is-not-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.String0Data s0_ = null;
                    ListTransformNodeGen.String0Data oldSpecialization7 = STRING0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.String0Data tuple0 = oldSpecialization7;
                    this_doString11_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            assert(DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                            s0_ = tuple0;
                            break this_doString11_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    if (s0_ == null && (TypeGuards.isStringKind(this.getResultType())) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.String0Data(oldSpecialization7));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        if (!STRING0_CACHE_UPDATER.compareAndSet(this, oldSpecialization7, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b100000000000000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doString(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if ((TypeGuards.isStringKind(this.getResultType()))) {
                        ListTransformNodeGen.String1Data s1_ = insert(new ListTransformNodeGen.String1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        string1_cache = s1_;
                        string0_cache = null;
                        // 0xffffbfff clears bit 14 and 0b1000000000000000 sets bit 15.
                        state_0 = (state_0 & 0xffffbfff) | 0b1000000000000000 /* add-active doString(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doString(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Object kind, bits 16 and 17, reached only after every earlier kind declined.
            if ((state_0 & 0b100000000000000000) == 0 /* is-not-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    ListTransformNodeGen.Object0Data s0_ = null;
                    ListTransformNodeGen.Object0Data oldSpecialization8 = OBJECT0_CACHE_UPDATER.getVolatile(this);
                    ListTransformNodeGen.Object0Data tuple0 = oldSpecialization8;
                    this_doObject12_entryCached : while (tuple0 != null) {
                        if ((tuple0.lists_.accepts(listValue))) {
                            s0_ = tuple0;
                            break this_doObject12_entryCached;
                        } else {
                            count0_++;
                        }
                        tuple0 = tuple0.next_;
                    }
                    // The guard here is the constant true, so an object entry is skipped only when
                    // an existing entry matches or three entries rejected the value.
                    if (s0_ == null && (true) && count0_ < (3)) {
                        s0_ = insert(new ListTransformNodeGen.Object0Data(oldSpecialization8));
                        ListLibrary listsLibrary = s0_.insert(LIST_LIBRARY_.create(listValue));
                        s0_.lists_ = Objects.requireNonNull(listsLibrary, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        IterableLibrary iterablesLibrary = s0_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s0_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s0_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s0_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        if (!OBJECT0_CACHE_UPDATER.compareAndSet(this, oldSpecialization8, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b10000000000000000;
                        state_0_ = state_0;
                    }
                    if (s0_ != null) {
                        return doObject(listValue, functionValue_, s0_.lists_, s0_.iterables_, s0_.generators_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    {
                        // No guard. Once the earlier kinds have all declined, this block installs
                        // the uncached object variant and returns, so a Closure function never
                        // gets past it unless a call throws.
                        ListTransformNodeGen.Object1Data s1_ = insert(new ListTransformNodeGen.Object1Data());
                        LibraryFactory<ListLibrary> lists_library_lib = LIST_LIBRARY_;
                        ListLibrary lists__ = (lists_library_lib.getUncached(listValue));
                        IterableLibrary iterablesLibrary = s1_.insert(ITERABLE_LIBRARY_.createDispatched(2));
                        s1_.iterables_ = Objects.requireNonNull(iterablesLibrary, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        GeneratorLibrary generatorsLibrary = s1_.insert(GENERATOR_LIBRARY_.createDispatched(2));
                        s1_.generators_ = Objects.requireNonNull(generatorsLibrary, "Specialization 'doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.") ;
                        VarHandle.storeStoreFence();
                        object1_cache = s1_;
                        object0_cache = null;
                        // 0xfffeffff clears bit 16 and 0b100000000000000000 sets bit 17.
                        state_0 = (state_0 & 0xfffeffff) | 0b100000000000000000 /* add-active doObject(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */;
                        state_0_ = state_0;
                        return doObject(listValue, functionValue_, lists__, iterablesLibrary, generatorsLibrary);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Reached only when functionValue is not a Closure, because for a Closure the object block
        // above returns unless it throws. The exception records both child nodes and their values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.list_, this.function_}, listValue, functionValue);
    }

    /**
     * Reports UNINITIALIZED for a zero state. Reports MONOMORPHIC when exactly one bit is set and
     * no cached chain has more than one entry, and POLYMORPHIC otherwise. Example: state 0b10000
     * with one Int0Data is MONOMORPHIC. A second Int0Data entry makes it POLYMORPHIC. State
     * 0b100000, the uncached int variant, is a single bit and so MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one bit was set.
            // Example: 0b100000 & 0b011111 = 0.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active  */) {
                ListTransformNodeGen.Byte0Data byte0__cache = byte0_cache;
                ListTransformNodeGen.Short0Data short0__cache = short0_cache;
                ListTransformNodeGen.Int0Data int0__cache = int0_cache;
                ListTransformNodeGen.Long0Data long0__cache = long0_cache;
                ListTransformNodeGen.Float0Data float0__cache = float0_cache;
                ListTransformNodeGen.Double0Data double0__cache = double0_cache;
                ListTransformNodeGen.Boolean0Data boolean0__cache = boolean0_cache;
                ListTransformNodeGen.String0Data string0__cache = string0_cache;
                ListTransformNodeGen.Object0Data object0__cache = object0_cache;
                // Any chain whose head has a next entry means more than one list shape is cached.
                if ((byte0__cache == null || byte0__cache.next_ == null) && (short0__cache == null || short0__cache.next_ == null) && (int0__cache == null || int0__cache.next_ == null) && (long0__cache == null || long0__cache.next_ == null) && (float0__cache == null || float0__cache.next_ == null) && (double0__cache == null || double0__cache.next_ == null) && (boolean0__cache == null || boolean0__cache.next_ == null) && (string0__cache == null || string0__cache.next_ == null) && (object0__cache == null || object0__cache.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static ListTransformNode create(ExpressionNode list, ExpressionNode function, Rql2Type resultType) {
        return new ListTransformNodeGen(list, function, resultType);
    }

    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Byte0Data extends Node implements DSLSupport.SpecializationDataNode {

        /**
         * Older entry in the chain, null at the tail. It is a child, so the whole chain sits under
         * this node.
         */
        @Child ListTransformNodeGen.Byte0Data next_;

        /**
         * Library tied to one list shape; its accepts decides whether this entry matches a value.
         */
        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Byte0Data(ListTransformNodeGen.Byte0Data next_) {
            this.next_ = next_;
        }

        /**
         * NONE, so the entry adds nothing of its own to cost reports; the owning node's getCost
         * accounts for the chain.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry for the uncached byte variant. It holds just the two dispatched libraries, shared by
     * every list value once this variant is active.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached short entry, built and chained exactly as Byte0Data.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Short0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Short0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Short0Data(ListTransformNodeGen.Short0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached short entry, the counterpart of Byte1Data.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached int entry, chained through next_ like the other cached entries.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Int0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Int0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Int0Data(ListTransformNodeGen.Int0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached int entry used by int1Boundary.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached long entry, chained through next_.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Long0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Long0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Long0Data(ListTransformNodeGen.Long0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached long entry used by long1Boundary.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached float entry, chained through next_.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Float0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Float0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Float0Data(ListTransformNodeGen.Float0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached float entry used by float1Boundary.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached double entry, chained through next_.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Double0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Double0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Double0Data(ListTransformNodeGen.Double0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached double entry used by double1Boundary.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached boolean entry, chained through next_.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Boolean0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Boolean0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Boolean0Data(ListTransformNodeGen.Boolean0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached boolean entry used by boolean1Boundary.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached string entry, chained through next_.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class String0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.String0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        String0Data(ListTransformNodeGen.String0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached string entry used by string1Boundary.
     */
    @GeneratedBy(ListTransformNode.class)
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
     * Cached object entry. Entries of this kind are added whenever a Closure call reaches the
     * object kind and the chain has room.
     */
    @GeneratedBy(ListTransformNode.class)
    @DenyReplace
    private static final class Object0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListTransformNodeGen.Object0Data next_;

        @Child ListLibrary lists_;

        @Child IterableLibrary iterables_;

        @Child GeneratorLibrary generators_;

        Object0Data(ListTransformNodeGen.Object0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Uncached object entry, the final fallback installed for any Closure call that no other
     * variant served.
     */
    @GeneratedBy(ListTransformNode.class)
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
