/*
 * Evaluates the child list expression and passes the value, with an IterableLibrary and a
 * GeneratorLibrary, to one of nine inherited methods, doByte through doObject. The first
 * TypeGuards predicate that the result type satisfies picks the method, and doObject takes the
 * value when none does. executeGeneric reads the state bits and, for each kind, first tries up to
 * three cached library entries whose iterable library accepts the value, then one uncached form
 * run behind a boundary. On a miss it drops to the interpreter and calls executeAndSpecialize,
 * which adds an entry or switches the kind to its uncached form and updates state.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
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
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * Specializing node over the child expression. Each kind keeps a linked list of cached entries
 * (byteCache and its siblings) plus one uncached generator field (byteGenerators and its
 * siblings), and the state field records which of the two forms is active. Because resultType is
 * final and the guards are tried in a fixed order, the first kind whose guard holds takes every
 * call this node handles.
 */
@GeneratedBy(ListFromNode.class)
public final class ListFromNodeGen extends ListFromNode {

    /**
     * Field handles on the nine cache-head fields, so executeAndSpecialize can read a head with
     * getVolatile and replace it with compareAndSet; two threads adding an entry at the same time
     * cannot both succeed.
     */
    static final InlineSupport.ReferenceField<ListFromNodeGen.ByteData> BYTE_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "byteCache", ListFromNodeGen.ByteData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.ShortData> SHORT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "shortCache", ListFromNodeGen.ShortData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.IntData> INT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "intCache", ListFromNodeGen.IntData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.LongData> LONG_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "longCache", ListFromNodeGen.LongData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.FloatData> FLOAT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "floatCache", ListFromNodeGen.FloatData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.DoubleData> DOUBLE_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "doubleCache", ListFromNodeGen.DoubleData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.BooleanData> BOOLEAN_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "booleanCache", ListFromNodeGen.BooleanData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.StringData> STRING_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "stringCache", ListFromNodeGen.StringData.class);
    static final InlineSupport.ReferenceField<ListFromNodeGen.ObjectData> OBJECT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "objectCache", ListFromNodeGen.ObjectData.class);
    /**
     * Resolved once per class. create(value) yields a library specialized for one receiver, stored
     * in a cache entry; getUncached(value) yields a library that handles any receiver, used on the
     * uncached path.
     */
    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY = LibraryFactory.resolve(IterableLibrary.class);
    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY = LibraryFactory.resolve(GeneratorLibrary.class);

    /**
     * Final, so every guard evaluated against getResultType() gives the same answer on every call
     * of this node.
     */
    private final Rql2Type resultType;

    /**
     * Evaluated at the start of each executeGeneric call; its result is the only operand the
     * specializations see.
     */
    @Node.Child
    private ExpressionNode list;

    /**
     * Two bits per kind, the even bit for the cached list and the odd bit for the uncached form:
     * byte 0/1, short 2/3, int 4/5, long 6/7, float 8/9, double 10/11, boolean 12/13, string
     * 14/15, object 16/17. An int node with one cached entry holds 0b10000 = 16; after switching
     * to the uncached form it holds 0b100000 = 32. Compiled code treats the value as constant, so
     * any change must first invalidate compiled code.
     */
    @CompilerDirectives.CompilationFinal
    private int state;

    /**
     * Head of the byte cache list, newest entry first, at most three entries, set to null once the
     * uncached byte form (bit 1) is taken.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private ByteData byteCache;
    /**
     * Dispatched generator library for the uncached byte form; stays null until
     * executeAndSpecialize publishes it, which is why executeGeneric checks it before use.
     */
    @Node.Child
    private GeneratorLibrary byteGenerators;

    /**
     * Cache list for the short kind, state bit 2; its uncached partner below uses bit 3.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private ShortData shortCache;
    @Node.Child
    private GeneratorLibrary shortGenerators;

    /**
     * Cache list for the int kind, state bit 4; its uncached partner below uses bit 5.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private IntData intCache;
    @Node.Child
    private GeneratorLibrary intGenerators;

    /**
     * Cache list for the long kind, state bit 6; its uncached partner below uses bit 7.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private LongData longCache;
    @Node.Child
    private GeneratorLibrary longGenerators;

    /**
     * Cache list for the float kind, state bit 8; its uncached partner below uses bit 9.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private FloatData floatCache;
    @Node.Child
    private GeneratorLibrary floatGenerators;

    /**
     * Cache list for the double kind, state bit 10; its uncached partner below uses bit 11.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private DoubleData doubleCache;
    @Node.Child
    private GeneratorLibrary doubleGenerators;

    /**
     * Cache list for the boolean kind, state bit 12; its uncached partner below uses bit 13.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private BooleanData booleanCache;
    @Node.Child
    private GeneratorLibrary booleanGenerators;

    /**
     * Cache list for the string kind, state bit 14; its uncached partner below uses bit 15.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private StringData stringCache;
    @Node.Child
    private GeneratorLibrary stringGenerators;

    /**
     * Cache list for the fallback object kind, state bit 16; its uncached partner below uses bit
     * 17. Unlike the others, this kind has no result-type guard.
     */
    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private ObjectData objectCache;
    @Node.Child
    private GeneratorLibrary objectGenerators;

    /**
     * Private so that instances come only from create. The state starts at 0, so the first
     * execution always goes through executeAndSpecialize.
     */
    private ListFromNodeGen(ExpressionNode list, Rql2Type resultType) {
        this.resultType = resultType;
        this.list = list;
    }

    /**
     * Returns the final field, which is what makes the kind guards stable for the life of the
     * node.
     */
    @Override
    protected Rql2Type getResultType() {
        return this.resultType;
    }

    /**
     * Tries the active forms in a fixed order, byte through object, and within a kind the cached
     * list before the uncached form. The loops can be unrolled in compiled code because a list
     * never holds more than three entries. Any value that no active form handles falls through to
     * the respecializing path at the end.
     */
    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        // State is read once into a local so that all of the bit tests in one call see the same
        // snapshot.
        int stateValue = this.state;
        // The child runs before any check, so its side effects happen once per call whichever path
        // is then taken.
        Object listValue_ = this.list.executeGeneric(frameValue);
        // Zero means nothing is specialized yet; the whole dispatch is skipped and the call goes
        // straight to specialization.
        if (stateValue != 0 /* is-active */) {
            // Bit 0, the cached byte list. Entries are tried newest first, and the first one whose
            // iterable library accepts the value serves the call with its own pair of libraries.
            if ((stateValue & 0b1) != 0 /* is-active doByte(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.ByteData s0_ = this.byteCache; s0_ != null; s0_ = s0_.next) {
                    // accepts asks whether the library created for an earlier receiver can also
                    // handle this value; if no entry accepts, control moves on to the next bit
                    // test.
                    if ((s0_.iterables.accepts(listValue_))) {
                        // Only checked when assertions are on: the guard that admitted this kind
                        // must still hold, since the result type cannot change.
                        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                        return doByte(listValue_, s0_.iterables, s0_.generators);
                    }
                }
            }
            // Bit 1, the uncached byte form, which replaced the byte list once it reached three
            // entries; it serves any value behind a boundary.
            if ((stateValue & 0b10) != 0 /* is-active doByte(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_byte__ = this.byteGenerators;
                // The field may still be null if another thread set the state bit first; a null
                // falls through to respecialization rather than failing.
                if (generators_byte__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                    return byteBoundary(stateValue, listValue_, generators_byte__);
                }
            }
            // Bit 2, cached short list, tried newest first exactly like the byte list.
            if ((stateValue & 0b100) != 0 /* is-active doShort(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.ShortData s1_ = this.shortCache; s1_ != null; s1_ = s1_.next) {
                    if ((s1_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                        return doShort(listValue_, s1_.iterables, s1_.generators);
                    }
                }
            }
            // Bit 3, uncached short form, reached once the short list was full.
            if ((stateValue & 0b1000) != 0 /* is-active doShort(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_short__ = this.shortGenerators;
                if (generators_short__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                    return shortBoundary(stateValue, listValue_, generators_short__);
                }
            }
            // Bit 4, cached int list. With one entry the state is 16, and a value the entry
            // accepts returns here without touching any other kind.
            if ((stateValue & 0b10000) != 0 /* is-active doInt(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.IntData s2_ = this.intCache; s2_ != null; s2_ = s2_.next) {
                    if ((s2_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                        return doInt(listValue_, s2_.iterables, s2_.generators);
                    }
                }
            }
            // Bit 5, uncached int form; with state 32 an int node skips every list and lands here.
            if ((stateValue & 0b100000) != 0 /* is-active doInt(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_int__ = this.intGenerators;
                if (generators_int__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                    return intBoundary(stateValue, listValue_, generators_int__);
                }
            }
            // Bit 6, cached long list.
            if ((stateValue & 0b1000000) != 0 /* is-active doLong(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.LongData s3_ = this.longCache; s3_ != null; s3_ = s3_.next) {
                    if ((s3_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                        return doLong(listValue_, s3_.iterables, s3_.generators);
                    }
                }
            }
            // Bit 7, uncached long form.
            if ((stateValue & 0b10000000) != 0 /* is-active doLong(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_long__ = this.longGenerators;
                if (generators_long__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                    return longBoundary(stateValue, listValue_, generators_long__);
                }
            }
            // Bit 8, cached float list.
            if ((stateValue & 0b100000000) != 0 /* is-active doFloat(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.FloatData s4_ = this.floatCache; s4_ != null; s4_ = s4_.next) {
                    if ((s4_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                        return doFloat(listValue_, s4_.iterables, s4_.generators);
                    }
                }
            }
            // Bit 9, uncached float form.
            if ((stateValue & 0b1000000000) != 0 /* is-active doFloat(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_float__ = this.floatGenerators;
                if (generators_float__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                    return floatBoundary(stateValue, listValue_, generators_float__);
                }
            }
            // Bit 10, cached double list.
            if ((stateValue & 0b10000000000) != 0 /* is-active doDouble(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.DoubleData s5_ = this.doubleCache; s5_ != null; s5_ = s5_.next) {
                    if ((s5_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                        return doDouble(listValue_, s5_.iterables, s5_.generators);
                    }
                }
            }
            // Bit 11, uncached double form.
            if ((stateValue & 0b100000000000) != 0 /* is-active doDouble(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_double__ = this.doubleGenerators;
                if (generators_double__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                    return doubleBoundary(stateValue, listValue_, generators_double__);
                }
            }
            // Bit 12, cached boolean list.
            if ((stateValue & 0b1000000000000) != 0 /* is-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.BooleanData s6_ = this.booleanCache; s6_ != null; s6_ = s6_.next) {
                    if ((s6_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                        return doBoolean(listValue_, s6_.iterables, s6_.generators);
                    }
                }
            }
            // Bit 13, uncached boolean form.
            if ((stateValue & 0b10000000000000) != 0 /* is-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_bool__ = this.booleanGenerators;
                if (generators_bool__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                    return booleanBoundary(stateValue, listValue_, generators_bool__);
                }
            }
            // Bit 14, cached string list.
            if ((stateValue & 0b100000000000000) != 0 /* is-active doString(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.StringData s7_ = this.stringCache; s7_ != null; s7_ = s7_.next) {
                    if ((s7_.iterables.accepts(listValue_))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                        return doString(listValue_, s7_.iterables, s7_.generators);
                    }
                }
            }
            // Bit 15, uncached string form.
            if ((stateValue & 0b1000000000000000) != 0 /* is-active doString(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_string__ = this.stringGenerators;
                if (generators_string__ != null) {
                    assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                    return stringBoundary(stateValue, listValue_, generators_string__);
                }
            }
            // Bit 16, cached object list; there is no idempotence assert here because this kind
            // has no guard.
            if ((stateValue & 0b10000000000000000) != 0 /* is-active doObject(Object, IterableLibrary, GeneratorLibrary) */) {
                for (ListFromNodeGen.ObjectData s8_ = this.objectCache; s8_ != null; s8_ = s8_.next) {
                    if ((s8_.iterables.accepts(listValue_))) {
                        return doObject(listValue_, s8_.iterables, s8_.generators);
                    }
                }
            }
            // Bit 17, uncached object form, the last option before respecializing.
            if ((stateValue & 0b100000000000000000) != 0 /* is-active doObject(Object, IterableLibrary, GeneratorLibrary) */) {
                GeneratorLibrary generators_object__ = this.objectGenerators;
                if (generators_object__ != null) {
                    return objectBoundary(stateValue, listValue_, generators_object__);
                }
            }
        }
        // A miss means the node must change, so compiled code that assumed the current state is
        // discarded before state and children are rewritten.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The value already computed is passed on, so the child expression is not evaluated a
        // second time.
        return executeAndSpecialize(listValue_);
    }

    /**
     * Keeps the uncached library dispatch out of compiled code. This node is installed as the
     * encapsulating node for the call, and the previous one is restored in finally so that nested
     * calls unwind correctly even when doByte throws.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byteBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_byte__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // A fresh uncached iterable library is fetched for each value, while the generator
            // library is the dispatched one stored in byteGenerators.
            return doByte(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_byte__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached short form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object shortBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_short__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doShort(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_short__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached int form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object intBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_int__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doInt(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_int__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached long form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object longBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_long__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doLong(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_long__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached float form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object floatBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_float__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doFloat(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_float__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached double form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object doubleBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_double__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doDouble(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_double__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached boolean form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object booleanBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_bool__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doBoolean(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_bool__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached string form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object stringBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_string__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doString(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_string__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as byteBoundary, for the uncached object form.
     */
    @CompilerDirectives.TruffleBoundary
    private Object objectBoundary(int stateValue, Object listValue_, GeneratorLibrary generators_object__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doObject(listValue_, ITERABLE_LIBRARY.getUncached(listValue_), generators_object__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * The full evaluation and any specialization still run; only the result is dropped.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    /**
     * Runs in the interpreter after a miss. For each kind in order it either reuses or adds a
     * cached entry, or switches the kind to its uncached form, then calls the kind's method. The
     * object kind has no guard, so the method always ends in some doX call unless one of those
     * calls throws.
     */
    private ObjectTryable executeAndSpecialize(Object listValue) {
        // The local is updated alongside this.state, so later kinds in the same call see the bits
        // this call has just set.
        int stateValue = this.state;
        // Once the uncached byte form is active, no more cached byte entries are made.
        if ((stateValue & 0b10) == 0 /* is-not doByte(Object, IterableLibrary, GeneratorLibrary) */) {
            // Retry loop: a failed compare-and-set restarts from a fresh read of the list head.
            while (true) {
                int s0_ = 0;
                // A volatile read so that entries published by another thread's compareAndSet are
                // seen.
                ListFromNodeGen.ByteData s0_cache = BYTE_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.ByteData s0_original_ = s0_cache;
                // Counts the entries while searching for one that accepts the value; the count
                // enforces the limit of three. Example: with two entries and no match, the loop
                // ends with s0_ = 2 and s0_cache = null.
                while (s0_cache != null) {
                    if ((s0_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                        break;
                    }
                    s0_++;
                    s0_cache = s0_cache.next;
                }
                // A null here means no entry accepted the value, so a new entry may be added.
                if (s0_cache == null) {
                    // The guard plus the limit: the list grows only while it has fewer than three
                    // entries. With three entries no entry is added, and the uncached block below
                    // takes over.
                    if ((TypeGuards.isByteKind(this.getResultType())) && s0_ < (3)) {
                        // The new entry points at the old head, so it is prepended, and it is
                        // adopted as a child of this node before it gets its libraries.
                        s0_cache = this.insert(new ListFromNodeGen.ByteData(s0_original_));
                        // The iterable library is specialized to this value, and the entry will
                        // later accept only values that library accepts.
                        IterableLibrary iterables__ = s0_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        // A cache initializer that returned null would leave an entry that fails
                        // on first use, so it is rejected here with a descriptive error.
                        Objects.requireNonNull(iterables__, "Specialization 'doByte(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_cache.iterables = iterables__;
                        // The generator library is dispatched with a limit of one and adopted
                        // under the entry, not under this node.
                        GeneratorLibrary generators__ = s0_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doByte(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_cache.generators = generators__;
                        // Publishes the entry only if the head is still the one read at the start;
                        // otherwise another thread changed the list and the loop rebuilds against
                        // the new head.
                        if (!BYTE_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_cache)) {
                            continue;
                        }
                        // Marks the byte list active in both the local and the field, so
                        // executeGeneric will scan it next time.
                        stateValue = stateValue | 0b1 /* add-active doByte(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                // Reached either with an existing entry that accepted the value or with the entry
                // just added.
                if (s0_cache != null) {
                    return doByte(listValue, s0_cache.iterables, s0_cache.generators);
                }
                // No entry and none added, because the guard failed or the list is full; control
                // passes to the uncached byte block.
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            // This node is set as the encapsulating node while uncached libraries run, and finally
            // restores the previous one.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Still guarded, so a node whose result type is not a byte kind skips straight to
                // the short checks.
                if (TypeGuards.isByteKind(this.getResultType())) {
                    // Used only for this call; later calls fetch their own uncached library in
                    // byteBoundary.
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    // Unlike a cache entry, this generator library is adopted directly by this
                    // node and shared by all later uncached byte calls.
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doByte(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    // Orders the library's initialization before the field and state writes, so a
                    // thread that sees the new state bit also sees a fully set up library.
                    VarHandle.storeStoreFence();
                    this.byteGenerators = generators__;
                    // The cached byte list is dropped because bit 0 is cleared below; its entries
                    // would no longer be consulted.
                    this.byteCache = null;
                    // Clears bit 0 and sets bit 1. Example: state 1 becomes (1 & 0xfffffffe) | 2 =
                    // 2, so executeGeneric will call byteBoundary from then on.
                    this.state = (stateValue & 0xfffffffe) /* remove-active doByte(Object, IterableLibrary, GeneratorLibrary) */ | 0b10 /* add-active doByte(Object, IterableLibrary, GeneratorLibrary) */;

                    return doByte(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Short kind, the same two-step scheme using bits 2 and 3.
        if ((stateValue & 0b1000) == 0 /* is-not doShort(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s1_ = 0;
                ListFromNodeGen.ShortData s1_cache = SHORT_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.ShortData s1_original_ = s1_cache;
                while (s1_cache != null) {
                    if ((s1_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                        break;
                    }
                    s1_++;
                    s1_cache = s1_cache.next;
                }
                if (s1_cache == null) {
                    // Adds a short entry while fewer than three exist and the result type passes
                    // isShortKind.
                    if ((TypeGuards.isShortKind(this.getResultType())) && s1_ < (3)) {
                        s1_cache = this.insert(new ListFromNodeGen.ShortData(s1_original_));
                        IterableLibrary iterables__ = s1_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doShort(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s1_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doShort(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_cache.generators = generators__;
                        // Head swap for the short list; failure retries against the new head.
                        if (!SHORT_CACHE_UPDATER.compareAndSet(this, s1_original_, s1_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b100 /* add-active doShort(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s1_cache != null) {
                    return doShort(listValue, s1_cache.iterables, s1_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Uncached short form, reached when the short list is full.
                if (TypeGuards.isShortKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doShort(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.shortGenerators = generators__;
                    this.shortCache = null;
                    // Clears bit 2 and sets bit 3: state 4 becomes 8.
                    this.state = (stateValue & 0xfffffffb) /* remove-active doShort(Object, IterableLibrary, GeneratorLibrary) */ | 0b1000 /* add-active doShort(Object, IterableLibrary, GeneratorLibrary) */;

                    return doShort(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Int kind, bits 4 and 5.
        if ((stateValue & 0b100000) == 0 /* is-not doInt(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s2_ = 0;
                ListFromNodeGen.IntData s2_cache = INT_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.IntData s2_original_ = s2_cache;
                while (s2_cache != null) {
                    if ((s2_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                        break;
                    }
                    s2_++;
                    s2_cache = s2_cache.next;
                }
                if (s2_cache == null) {
                    // First int call on a fresh node: the list is empty, s2_ = 0 < 3, so one entry
                    // is added and state becomes 16.
                    if ((TypeGuards.isIntKind(this.getResultType())) && s2_ < (3)) {
                        s2_cache = this.insert(new ListFromNodeGen.IntData(s2_original_));
                        IterableLibrary iterables__ = s2_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doInt(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s2_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doInt(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_cache.generators = generators__;
                        // Head swap for the int list.
                        if (!INT_CACHE_UPDATER.compareAndSet(this, s2_original_, s2_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b10000 /* add-active doInt(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s2_cache != null) {
                    return doInt(listValue, s2_cache.iterables, s2_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // With three int entries that all reject the value, this block makes the uncached
                // form permanent for the node.
                if (TypeGuards.isIntKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doInt(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.intGenerators = generators__;
                    this.intCache = null;
                    // Clears bit 4 and sets bit 5: state 16 becomes (16 & 0xffffffef) | 32 = 32.
                    this.state = (stateValue & 0xffffffef) /* remove-active doInt(Object, IterableLibrary, GeneratorLibrary) */ | 0b100000 /* add-active doInt(Object, IterableLibrary, GeneratorLibrary) */;

                    return doInt(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Long kind, bits 6 and 7.
        if ((stateValue & 0b10000000) == 0 /* is-not doLong(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s3_ = 0;
                ListFromNodeGen.LongData s3_cache = LONG_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.LongData s3_original_ = s3_cache;
                while (s3_cache != null) {
                    if ((s3_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                        break;
                    }
                    s3_++;
                    s3_cache = s3_cache.next;
                }
                if (s3_cache == null) {
                    // Adds a long entry while fewer than three exist.
                    if ((TypeGuards.isLongKind(this.getResultType())) && s3_ < (3)) {
                        s3_cache = this.insert(new ListFromNodeGen.LongData(s3_original_));
                        IterableLibrary iterables__ = s3_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doLong(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s3_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s3_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doLong(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s3_cache.generators = generators__;
                        // Head swap for the long list.
                        if (!LONG_CACHE_UPDATER.compareAndSet(this, s3_original_, s3_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b1000000 /* add-active doLong(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s3_cache != null) {
                    return doLong(listValue, s3_cache.iterables, s3_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Uncached long form.
                if (TypeGuards.isLongKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doLong(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.longGenerators = generators__;
                    this.longCache = null;
                    // Clears bit 6 and sets bit 7: state 64 becomes 128.
                    this.state = (stateValue & 0xffffffbf) /* remove-active doLong(Object, IterableLibrary, GeneratorLibrary) */ | 0b10000000 /* add-active doLong(Object, IterableLibrary, GeneratorLibrary) */;

                    return doLong(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Float kind, bits 8 and 9.
        if ((stateValue & 0b1000000000) == 0 /* is-not doFloat(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s4_ = 0;
                ListFromNodeGen.FloatData s4_cache = FLOAT_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.FloatData s4_original_ = s4_cache;
                while (s4_cache != null) {
                    if ((s4_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                        break;
                    }
                    s4_++;
                    s4_cache = s4_cache.next;
                }
                if (s4_cache == null) {
                    // Adds a float entry while fewer than three exist.
                    if ((TypeGuards.isFloatKind(this.getResultType())) && s4_ < (3)) {
                        s4_cache = this.insert(new ListFromNodeGen.FloatData(s4_original_));
                        IterableLibrary iterables__ = s4_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doFloat(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s4_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s4_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doFloat(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s4_cache.generators = generators__;
                        // Head swap for the float list.
                        if (!FLOAT_CACHE_UPDATER.compareAndSet(this, s4_original_, s4_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b100000000 /* add-active doFloat(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s4_cache != null) {
                    return doFloat(listValue, s4_cache.iterables, s4_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Uncached float form.
                if (TypeGuards.isFloatKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doFloat(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.floatGenerators = generators__;
                    this.floatCache = null;
                    // Clears bit 8 and sets bit 9: state 256 becomes 512.
                    this.state = (stateValue & 0xfffffeff) /* remove-active doFloat(Object, IterableLibrary, GeneratorLibrary) */ | 0b1000000000 /* add-active doFloat(Object, IterableLibrary, GeneratorLibrary) */;

                    return doFloat(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Double kind, bits 10 and 11.
        if ((stateValue & 0b100000000000) == 0 /* is-not doDouble(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s5_ = 0;
                ListFromNodeGen.DoubleData s5_cache = DOUBLE_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.DoubleData s5_original_ = s5_cache;
                while (s5_cache != null) {
                    if ((s5_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                        break;
                    }
                    s5_++;
                    s5_cache = s5_cache.next;
                }
                if (s5_cache == null) {
                    // Adds a double entry while fewer than three exist.
                    if ((TypeGuards.isDoubleKind(this.getResultType())) && s5_ < (3)) {
                        s5_cache = this.insert(new ListFromNodeGen.DoubleData(s5_original_));
                        IterableLibrary iterables__ = s5_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doDouble(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s5_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s5_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doDouble(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s5_cache.generators = generators__;
                        // Head swap for the double list.
                        if (!DOUBLE_CACHE_UPDATER.compareAndSet(this, s5_original_, s5_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b10000000000 /* add-active doDouble(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s5_cache != null) {
                    return doDouble(listValue, s5_cache.iterables, s5_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Uncached double form.
                if (TypeGuards.isDoubleKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doDouble(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.doubleGenerators = generators__;
                    this.doubleCache = null;
                    // Clears bit 10 and sets bit 11: state 1024 becomes 2048.
                    this.state = (stateValue & 0xfffffbff) /* remove-active doDouble(Object, IterableLibrary, GeneratorLibrary) */ | 0b100000000000 /* add-active doDouble(Object, IterableLibrary, GeneratorLibrary) */;

                    return doDouble(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Boolean kind, bits 12 and 13.
        if ((stateValue & 0b10000000000000) == 0 /* is-not doBoolean(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s6_ = 0;
                ListFromNodeGen.BooleanData s6_cache = BOOLEAN_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.BooleanData s6_original_ = s6_cache;
                while (s6_cache != null) {
                    if ((s6_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                        break;
                    }
                    s6_++;
                    s6_cache = s6_cache.next;
                }
                if (s6_cache == null) {
                    // Adds a boolean entry while fewer than three exist.
                    if ((TypeGuards.isBooleanKind(this.getResultType())) && s6_ < (3)) {
                        s6_cache = this.insert(new ListFromNodeGen.BooleanData(s6_original_));
                        IterableLibrary iterables__ = s6_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doBoolean(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s6_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s6_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doBoolean(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s6_cache.generators = generators__;
                        // Head swap for the boolean list.
                        if (!BOOLEAN_CACHE_UPDATER.compareAndSet(this, s6_original_, s6_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b1000000000000 /* add-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s6_cache != null) {
                    return doBoolean(listValue, s6_cache.iterables, s6_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Uncached boolean form.
                if (TypeGuards.isBooleanKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doBoolean(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.booleanGenerators = generators__;
                    this.booleanCache = null;
                    // Clears bit 12 and sets bit 13: state 4096 becomes 8192.
                    this.state = (stateValue & 0xffffefff) /* remove-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */ | 0b10000000000000 /* add-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */;

                    return doBoolean(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // String kind, bits 14 and 15.
        if ((stateValue & 0b1000000000000000) == 0 /* is-not doString(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s7_ = 0;
                ListFromNodeGen.StringData s7_cache = STRING_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.StringData s7_original_ = s7_cache;
                while (s7_cache != null) {
                    if ((s7_cache.iterables.accepts(listValue))) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                        break;
                    }
                    s7_++;
                    s7_cache = s7_cache.next;
                }
                if (s7_cache == null) {
                    // Adds a string entry while fewer than three exist.
                    if ((TypeGuards.isStringKind(this.getResultType())) && s7_ < (3)) {
                        s7_cache = this.insert(new ListFromNodeGen.StringData(s7_original_));
                        IterableLibrary iterables__ = s7_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doString(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s7_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s7_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doString(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s7_cache.generators = generators__;
                        // Head swap for the string list.
                        if (!STRING_CACHE_UPDATER.compareAndSet(this, s7_original_, s7_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b100000000000000 /* add-active doString(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s7_cache != null) {
                    return doString(listValue, s7_cache.iterables, s7_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // Uncached string form.
                if (TypeGuards.isStringKind(this.getResultType())) {
                    IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                    GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                    Objects.requireNonNull(generators__, "Specialization 'doString(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                    VarHandle.storeStoreFence();
                    this.stringGenerators = generators__;
                    this.stringCache = null;
                    // Clears bit 14 and sets bit 15: state 16384 becomes 32768.
                    this.state = (stateValue & 0xffffbfff) /* remove-active doString(Object, IterableLibrary, GeneratorLibrary) */ | 0b1000000000000000 /* add-active doString(Object, IterableLibrary, GeneratorLibrary) */;

                    return doString(listValue, iterables, generators__);
                }

            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Object kind, bits 16 and 17, reached only when no earlier guard held for the result type
        // or that kind returned nothing.
        if ((stateValue & 0b100000000000000000) == 0 /* is-not doObject(Object, IterableLibrary, GeneratorLibrary) */) {
            while (true) {
                int s8_ = 0;
                ListFromNodeGen.ObjectData s8_cache = OBJECT_CACHE_UPDATER.getVolatile(this);
                ListFromNodeGen.ObjectData s8_original_ = s8_cache;
                while (s8_cache != null) {
                    if ((s8_cache.iterables.accepts(listValue))) {
                        break;
                    }
                    s8_++;
                    s8_cache = s8_cache.next;
                }
                if (s8_cache == null) {
                    // Only the limit of three applies; there is no result-type guard, so any value
                    // can gain an entry here.
                    if (s8_ < (3)) {
                        s8_cache = this.insert(new ListFromNodeGen.ObjectData(s8_original_));
                        IterableLibrary iterables__ = s8_cache.insert((ITERABLE_LIBRARY.create(listValue)));
                        Objects.requireNonNull(iterables__, "Specialization 'doObject(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s8_cache.iterables = iterables__;
                        GeneratorLibrary generators__ = s8_cache.insert((GENERATOR_LIBRARY.createDispatched(1)));
                        Objects.requireNonNull(generators__, "Specialization 'doObject(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s8_cache.generators = generators__;
                        // Head swap for the object list.
                        if (!OBJECT_CACHE_UPDATER.compareAndSet(this, s8_original_, s8_cache)) {
                            continue;
                        }
                        stateValue = stateValue | 0b10000000000000000 /* add-active doObject(Object, IterableLibrary, GeneratorLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s8_cache != null) {
                    return doObject(listValue, s8_cache.iterables, s8_cache.generators);
                }
                break;
            }
        }
        {
            Object concurrencyError_ = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {

                // No guard wraps this block, which is why the method never falls off its end.
                IterableLibrary iterables = ITERABLE_LIBRARY.getUncached(listValue);
                GeneratorLibrary generators__ = (GeneratorLibrary) this.insert((GENERATOR_LIBRARY.createDispatched(1)));
                Objects.requireNonNull(generators__, "Specialization 'doObject(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                VarHandle.storeStoreFence();
                this.objectGenerators = generators__;
                this.objectCache = null;
                // Clears bit 16 and sets bit 17: state 65536 becomes 131072.
                this.state = (stateValue & 0xfffeffff) /* remove-active doObject(Object, IterableLibrary, GeneratorLibrary) */ | 0b100000000000000000 /* add-active doObject(Object, IterableLibrary, GeneratorLibrary) */;

                return doObject(listValue, iterables, generators__);

            } finally {
                encapsulating_.set(prev_);
            }
        }
    }

    /**
     * UNINITIALIZED for state 0. MONOMORPHIC when exactly one state bit is set and no cache list
     * has a second entry. POLYMORPHIC otherwise, for example with two int entries or with bits
     * from two kinds set.
     */
    @Override
    public NodeCost getCost() {
        int stateValue = this.state;
        if (stateValue == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so the result is zero only when one bit is
            // set. Example: 32 & 31 = 0, but 48 & 47 = 32.
            if ((stateValue & (stateValue - 1)) == 0) {
                ListFromNodeGen.ByteData byteCache__ = this.byteCache;
                ListFromNodeGen.ShortData shortCache__ = this.shortCache;
                ListFromNodeGen.IntData intCache__ = this.intCache;
                ListFromNodeGen.LongData longCache__ = this.longCache;
                ListFromNodeGen.FloatData floatCache__ = this.floatCache;
                ListFromNodeGen.DoubleData doubleCache__ = this.doubleCache;
                ListFromNodeGen.BooleanData booleanCache__ = this.booleanCache;
                ListFromNodeGen.StringData stringCache__ = this.stringCache;
                ListFromNodeGen.ObjectData objectCache__ = this.objectCache;
                // With a single bit set, every list must be null or a single entry; a list of two
                // or more entries makes the node polymorphic even under one bit.
                if ((byteCache__ == null || byteCache__.next == null) && (shortCache__ == null || shortCache__.next == null) && (intCache__ == null || intCache__.next == null) && (longCache__ == null || longCache__.next == null) && (floatCache__ == null || floatCache__.next == null) && (doubleCache__ == null || doubleCache__.next == null) && (booleanCache__ == null || booleanCache__.next == null) && (stringCache__ == null || stringCache__.next == null) && (objectCache__ == null || objectCache__.next == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * The only way to build the node; it never returns null, and it starts with state 0 and empty
     * caches.
     */
    @NeverDefault
    public static ListFromNode create(ExpressionNode list, Rql2Type resultType) {
        return new ListFromNodeGen(list, resultType);
    }

    /**
     * One byte cache entry: the iterable library that selects it through accepts, the generator
     * library passed to doByte, and the link to the older entry. Replacement is denied because the
     * node points at entries directly through byteCache and next.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class ByteData extends Node implements DSLSupport.SpecializationDataNode {

        /**
         * Older entry; the chain length is capped at three by executeAndSpecialize.
         */
        @Node.Child ListFromNodeGen.ByteData next;
        /**
         * Created for the receiver that caused this entry; its accepts decides whether a later
         * value reuses the entry.
         */
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        ByteData(ListFromNodeGen.ByteData next) {
            this.next = next;
        }

        /**
         * NONE so the entry is not counted as a node of its own when cost is reported.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Short cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class ShortData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.ShortData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        ShortData(ListFromNodeGen.ShortData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Int cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class IntData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.IntData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        IntData(ListFromNodeGen.IntData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Long cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class LongData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.LongData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        LongData(ListFromNodeGen.LongData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Float cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class FloatData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.FloatData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        FloatData(ListFromNodeGen.FloatData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Double cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class DoubleData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.DoubleData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        DoubleData(ListFromNodeGen.DoubleData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Boolean cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class BooleanData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.BooleanData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        BooleanData(ListFromNodeGen.BooleanData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * String cache entry, laid out like ByteData.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class StringData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.StringData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        StringData(ListFromNodeGen.StringData next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Object cache entry, laid out like ByteData; created without any result-type guard.
     */
    @GeneratedBy(ListFromNode.class)
    @DenyReplace
    private static final class ObjectData extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child ListFromNodeGen.ObjectData next;
        @Node.Child IterableLibrary iterables;
        @Node.Child GeneratorLibrary generators;

        ObjectData(ListFromNodeGen.ObjectData next) {
            this.next = next;
        }

        /**
         * Reports NONE like the other entries, so the cost of the owning node is set only by its
         * state and list lengths.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

}
