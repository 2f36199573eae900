/*
 * Returns the last element of a list value, picking one of several paths by the node's fixed
 * result type and, for other result types, by whether the list is empty and whether its last
 * element is an option. executeGeneric evaluates the child list expression, then tries every path
 * whose bit is set in state_0_; when none matches it drops to executeAndSpecialize, which tries
 * the paths in the same order, records the winner in state_0_ and returns its result. Each
 * library-using path first keeps up to three receiver-specific libraries in a linked list of data
 * nodes, then switches to one uncached library for every value. When no guard holds, for example a
 * non-primitive result type with an empty list, the node ends in ListLastNode.listGetFailure.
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
import java.util.Objects;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.option.OptionLibrary;

@GeneratedBy(ListLastNode.class)
public final class ListLastNodeGen extends ListLastNode {

    /**
     * Field handles for volatile reads and compare-and-set on the doByte cache head, so threads
     * specializing at the same time cannot silently overwrite each other's new entries; each
     * updater below does the same for its own cache field.
     */
    static final InlineSupport.ReferenceField<Byte0Data> BYTE0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "byte0_cache", Byte0Data.class);
    static final InlineSupport.ReferenceField<Short0Data> SHORT0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "short0_cache", Short0Data.class);
    static final InlineSupport.ReferenceField<Int0Data> INT0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "int0_cache", Int0Data.class);
    static final InlineSupport.ReferenceField<Long0Data> LONG0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "long0_cache", Long0Data.class);
    static final InlineSupport.ReferenceField<Float0Data> FLOAT0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "float0_cache", Float0Data.class);
    static final InlineSupport.ReferenceField<Double0Data> DOUBLE0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "double0_cache", Double0Data.class);
    static final InlineSupport.ReferenceField<Boolean0Data> BOOLEAN0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "boolean0_cache", Boolean0Data.class);
    static final InlineSupport.ReferenceField<String0Data> STRING0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "string0_cache", String0Data.class);
    static final InlineSupport.ReferenceField<GetObjectValue0Data> GET_OBJECT_VALUE0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "getObjectValue0_cache", GetObjectValue0Data.class);
    static final InlineSupport.ReferenceField<GetObjectOption0Data> GET_OBJECT_OPTION0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(MethodHandles.lookup(), "getObjectOption0_cache", GetObjectOption0Data.class);

    /**
     * Resolved once for the class; create(value) gives a library bound to one kind of receiver,
     * and getUncached gives one that works for any receiver at lower speed.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY_ = LibraryFactory.resolve(OptionLibrary.class);

    /**
     * The node's static result type; every byte, short, int, long, float, double, boolean and
     * string guard reads only this value, so for a given node those guards never change, which the
     * idempotence assertions check.
     */
    private final Rql2Type resultType;
    /**
     * Child expression evaluated once per execution to produce the list value.
     */
    @Child private ExpressionNode list_;
    /**
     * Bit set of active paths: for each of the ten library-using paths the lower bit marks the
     * cached variant and the next bit the uncached one, and bit 20 marks listGetFailure; for
     * example doInt cached is 0b10000 and doInt uncached 0b100000. Being compilation-final,
     * compiled code treats it as a constant, so it is only changed after executeGeneric has
     * invalidated that code.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Head of the doByte cache list; new entries are prepended, so the newest receiver kind is
     * checked first, and the field is set to null when uncached doByte takes over. The nine fields
     * below hold the same kind of list for the other paths.
     */
    @Child @InlineSupport.UnsafeAccessedField private Byte0Data byte0_cache;
    @Child @InlineSupport.UnsafeAccessedField private Short0Data short0_cache;
    @Child @InlineSupport.UnsafeAccessedField private Int0Data int0_cache;
    @Child @InlineSupport.UnsafeAccessedField private Long0Data long0_cache;
    @Child @InlineSupport.UnsafeAccessedField private Float0Data float0_cache;
    @Child @InlineSupport.UnsafeAccessedField private Double0Data double0_cache;
    @Child @InlineSupport.UnsafeAccessedField private Boolean0Data boolean0_cache;
    @Child @InlineSupport.UnsafeAccessedField private String0Data string0_cache;
    @Child @InlineSupport.UnsafeAccessedField private GetObjectValue0Data getObjectValue0_cache;
    @Child @InlineSupport.UnsafeAccessedField private GetObjectOption0Data getObjectOption0_cache;

    /**
     * Private so that instances come only from create.
     */
    private ListLastNodeGen(ExpressionNode list, Rql2Type resultType) {
        this.list_ = list;
        this.resultType = resultType;
    }

    /**
     * Read by every primitive and string guard in both execution methods.
     */
    @Override
    protected Rql2Type getResultType() {
        return resultType;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        // State is read once into a local so all checks in this execution see the same bits.
        int state = state_0_;
        // The child is evaluated before any check, even on the very first run, and the value is
        // passed on to executeAndSpecialize so the expression is never evaluated twice.
        Object list = this.list_.executeGeneric(frameValue);
        // Zero means no path has been chosen yet, which skips straight to specialization.
        if (state != 0 /* is-active */) {
            // Cached doByte: each entry's library was created for one kind of receiver, and
            // accepts says whether this value is of that kind.
            if ((state & 0b1) != 0 /* is-active doByte(Object, ListLibrary) */) {
                // At most three entries exist, which keeps the loop bounded when it is unrolled
                // for compilation.
                for (Byte0Data s0_ = byte0_cache; s0_ != null; s0_ = s0_.next_) {
                    if (s0_.lists_.accepts(list)) {
                        // Checks that the result-type guard gives the same answer it gave when the
                        // entry was created.
                        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                        return ListLastNode.doByte(list, s0_.lists_);
                    }
                }
            }
            // Uncached doByte is active only after the cached variant overflowed; the work moves
            // behind a boundary method.
            if ((state & 0b10) != 0 /* is-active doByte(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                return byte1Boundary(state, list);
            }
            // Cached doShort, tried only if the byte paths did not return; the order of these
            // blocks follows the priority order used in executeAndSpecialize.
            if ((state & 0b100) != 0 /* is-active doShort(Object, ListLibrary) */) {
                for (Short0Data s1_ = short0_cache; s1_ != null; s1_ = s1_.next_) {
                    if (s1_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                        return ListLastNode.doShort(list, s1_.lists_);
                    }
                }
            }
            // Uncached doShort, which handles any receiver once the short cache was abandoned.
            if ((state & 0b1000) != 0 /* is-active doShort(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                return short1Boundary(state, list);
            }
            // Cached doInt, walking the int entries for one that accepts this list.
            if ((state & 0b10000) != 0 /* is-active doInt(Object, ListLibrary) */) {
                for (Int0Data s2_ = int0_cache; s2_ != null; s2_ = s2_.next_) {
                    if (s2_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                        return ListLastNode.doInt(list, s2_.lists_);
                    }
                }
            }
            // Uncached doInt.
            if ((state & 0b100000) != 0 /* is-active doInt(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                return int1Boundary(state, list);
            }
            // Cached doLong.
            if ((state & 0b1000000) != 0 /* is-active doLong(Object, ListLibrary) */) {
                for (Long0Data s4_ = long0_cache; s4_ != null; s4_ = s4_.next_) {
                    if (s4_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                        return ListLastNode.doLong(list, s4_.lists_);
                    }
                }
            }
            // Uncached doLong.
            if ((state & 0b10000000) != 0 /* is-active doLong(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                return long1Boundary(state, list);
            }
            // Cached doFloat.
            if ((state & 0b100000000) != 0 /* is-active doFloat(Object, ListLibrary) */) {
                for (Float0Data s6_ = float0_cache; s6_ != null; s6_ = s6_.next_) {
                    if (s6_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                        return ListLastNode.doFloat(list, s6_.lists_);
                    }
                }
            }
            // Uncached doFloat.
            if ((state & 0b1000000000) != 0 /* is-active doFloat(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                return float1Boundary(state, list);
            }
            // Cached doDouble.
            if ((state & 0b10000000000) != 0 /* is-active doDouble(Object, ListLibrary) */) {
                for (Double0Data s8_ = double0_cache; s8_ != null; s8_ = s8_.next_) {
                    if (s8_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                        return ListLastNode.doDouble(list, s8_.lists_);
                    }
                }
            }
            // Uncached doDouble.
            if ((state & 0b100000000000) != 0 /* is-active doDouble(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                return double1Boundary(state, list);
            }
            // Cached doBoolean.
            if ((state & 0b1000000000000) != 0 /* is-active doBoolean(Object, ListLibrary) */) {
                for (Boolean0Data s10_ = boolean0_cache; s10_ != null; s10_ = s10_.next_) {
                    if (s10_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                        return ListLastNode.doBoolean(list, s10_.lists_);
                    }
                }
            }
            // Uncached doBoolean.
            if ((state & 0b10000000000000) != 0 /* is-active doBoolean(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                return boolean1Boundary(state, list);
            }
            // Cached doString.
            if ((state & 0b100000000000000) != 0 /* is-active doString(Object, ListLibrary) */) {
                for (String0Data s12_ = string0_cache; s12_ != null; s12_ = s12_.next_) {
                    if (s12_.lists_.accepts(list)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                        return ListLastNode.doString(list, s12_.lists_);
                    }
                }
            }
            // Uncached doString.
            if ((state & 0b1000000000000000) != 0 /* is-active doString(Object, ListLibrary) */) {
                assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                return string1Boundary(state, list);
            }
            // Cached getObjectValue: an entry matches only if both its libraries accept the
            // values, the list is non-empty and the element at the index ListLastNode.minusOne
            // derives from the size is not an option.
            if ((state & 0b10000000000000000) != 0 /* is-active getObjectValue(Object, ListLibrary, OptionLibrary) */) {
                for (GetObjectValue0Data s14_ = getObjectValue0_cache; s14_ != null; s14_ = s14_.next_) {
                    if (s14_.lists_.accepts(list) && s14_.options_.accepts(s14_.lists_.get(list, ListLastNode.minusOne(s14_.lists_.size(list)))) && s14_.lists_.size(list) != 0 && !s14_.options_.isOption(s14_.lists_.get(list, ListLastNode.minusOne(s14_.lists_.size(list))))) {
                        return ListLastNode.getObjectValue(list, s14_.lists_, s14_.options_);
                    }
                }
            }
            // Uncached getObjectValue rechecks its guard here with uncached libraries; if the list
            // is empty or its last element is an option, control falls through to the
            // getObjectOption checks instead of returning.
            if ((state & 0b100000000000000000) != 0 /* is-active getObjectValue(Object, ListLibrary, OptionLibrary) */) {
                // The encapsulating node points at this node while uncached libraries run, and the
                // finally block restores the previous node whether the guard returns, fails or
                // throws.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    ListLibrary listsUncached_ = LIST_LIBRARY_.getUncached();
                    if (listsUncached_.size(list) != 0 && !OPTION_LIBRARY_.getUncached().isOption(listsUncached_.get(list, ListLastNode.minusOne(listsUncached_.size(list))))) {
                        return getObjectValue1Boundary(state, list);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Cached getObjectOption: any accepted non-empty list matches, whatever its last
            // element is.
            if ((state & 0b1000000000000000000) != 0 /* is-active getObjectOption(Object, ListLibrary) */) {
                for (GetObjectOption0Data s17_ = getObjectOption0_cache; s17_ != null; s17_ = s17_.next_) {
                    if (s17_.lists_.accepts(list) && s17_.lists_.size(list) != 0) {
                        return ListLastNode.getObjectOption(list, s17_.lists_);
                    }
                }
            }
            // Uncached getObjectOption rechecks only that the list is non-empty; an empty list
            // falls through.
            if ((state & 0b10000000000000000000) != 0 /* is-active getObjectOption(Object, ListLibrary) */) {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (LIST_LIBRARY_.getUncached().size(list) != 0) {
                        return getObjectOption1Boundary(state, list);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // No guard is checked here; control reaches this only after every earlier active path
            // missed.
            if ((state & 0b100000000000000000000) != 0 /* is-active listGetFailure(Object) */) {
                return ListLastNode.listGetFailure(list);
            }
        }
        // No active path matched: compiled code built on the current state is discarded and
        // specialization runs in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list);
    }

    /**
     * Runs doByte with an uncached library fetched for this value; the TruffleBoundary keeps that
     * uncached dispatch out of compiled callers, and the encapsulating node is set and restored
     * around the call as in executeGeneric.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byte1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doByte(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doShort.
     */
    @CompilerDirectives.TruffleBoundary
    private Object short1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doShort(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doInt.
     */
    @CompilerDirectives.TruffleBoundary
    private Object int1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doInt(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doLong.
     */
    @CompilerDirectives.TruffleBoundary
    private Object long1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doLong(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doFloat.
     */
    @CompilerDirectives.TruffleBoundary
    private Object float1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doFloat(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doDouble.
     */
    @CompilerDirectives.TruffleBoundary
    private Object double1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doDouble(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doBoolean.
     */
    @CompilerDirectives.TruffleBoundary
    private Object boolean1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doBoolean(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byte1Boundary for doString.
     */
    @CompilerDirectives.TruffleBoundary
    private Object string1Boundary(int state, Object listValue) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListLastNode.doString(listValue, LIST_LIBRARY_.getUncached(listValue));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Uses the argument-less getUncached for both libraries, and sets no encapsulating node itself
     * because executeGeneric has already done so around this call.
     */
    @CompilerDirectives.TruffleBoundary
    private Object getObjectValue1Boundary(int state, Object list) {
        return ListLastNode.getObjectValue(list, LIST_LIBRARY_.getUncached(), OPTION_LIBRARY_.getUncached());
    }

    /**
     * Like getObjectValue1Boundary, but with only the list library; the caller has already checked
     * that the list is non-empty.
     */
    @CompilerDirectives.TruffleBoundary
    private Object getObjectOption1Boundary(int state, Object list) {
        return ListLastNode.getObjectOption(list, LIST_LIBRARY_.getUncached());
    }

    /**
     * The result is computed and dropped, so the child expression still runs and failures still
     * surface.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    /**
     * Tries the paths in priority order, byte through string, then getObjectValue, getObjectOption
     * and listGetFailure. For a primitive kind it looks for an accepting cached entry, else adds
     * one while fewer than three exist, else switches to the uncached variant. Example: result
     * type int and a fourth kind of list arrives; count0_2 reaches 3, no entry is added, and the
     * uncached block clears bit 0b10000 and sets 0b100000.
     */
    private Object executeAndSpecialize(Object list) {
        int state = state_0_;
        // Once uncached doByte is active no new cached entries are made, since the uncached
        // variant already covers every receiver.
        if ((state & 0b10) == 0 /* is-not doByte(Object, ListLibrary) */) {
            Byte0Data s0_ = null;
            while (true) {
                int count0_ = 0;
                // Volatile read of the list head; the outer loop restarts here whenever a
                // compare-and-set loses a race.
                Byte0Data s0_original_ = s0_ = (Byte0Data) BYTE0_CACHE_UPDATER.getVolatile(this);
                while (s0_ != null) {
                    // Entries that reject this receiver are counted, and the count is the number
                    // checked against the limit of three.
                    if (!s0_.lists_.accepts(list)) {
                        count0_++;
                        s0_ = s0_.next_;
                        continue;
                    }
                    // A matching entry was found, so the loop stops and the call below uses that
                    // entry's library.
                    assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                    break;
                }
                if (s0_ == null) {
                    // A new entry needs a byte result type and fewer than three entries; with two
                    // rejecting entries the count is 2 and a third is added, with three it is
                    // refused.
                    if (TypeGuards.isByteKind(this.getResultType()) && count0_ < (3)) {
                        // insert adopts the entry as a child of this node, and its next_ is the
                        // head just read, so the new entry goes in front.
                        s0_ = (Byte0Data) super.insert(new Byte0Data(s0_original_));
                        // The library is created for this exact receiver and adopted by the entry
                        // so it has a parent.
                        s0_.lists_ = s0_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s0_.lists_, "Specialization 'doByte(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // If another thread changed the head since the read, the entry is dropped
                        // and the search repeats on the fresh list, which may already hold a
                        // match.
                        if (!BYTE0_CACHE_UPDATER.compareAndSet(this, s0_original_, s0_)) {
                            continue;
                        }
                        // Both the local and the field are updated so later checks in this call
                        // and future executions see the new bit.
                        state_0_ = state = state | 0b1 /* add-active doByte(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                // s0_ is null here when the result type is not byte or when three entries already
                // reject the value.
                if (s0_ != null) {
                    return ListLastNode.doByte(list, s0_.lists_);
                }
                break;
            }
        }
        // Uncached doByte path, guarded only by the result type; the encapsulating node covers the
        // uncached library lookup and call.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            if (TypeGuards.isByteKind(this.getResultType())) {
                Object listValue_ = list;
                ListLibrary listsUncached_ = LIST_LIBRARY_.getUncached(listValue_);
                {
                    // Clearing bit 0 and the list makes executeGeneric skip the cached scan, since
                    // the uncached variant now serves every receiver.
                    state_0_ = state = state & 0xfffffffe /* remove-active doByte(Object, ListLibrary) */;
                    byte0_cache = null;
                    state_0_ = state = state | 0b10 /* add-active doByte(Object, ListLibrary) */;
                    return ListLastNode.doByte(listValue_, listsUncached_);
                }
            }
        } finally {
            encapsulating_.set(prev_);
        }
        // Cached doShort, handled like doByte with bits 0b100 and 0b1000.
        if ((state & 0b1000) == 0 /* is-not doShort(Object, ListLibrary) */) {
            Short0Data s1_ = null;
            while (true) {
                int count0_1 = 0;
                // Volatile read of the short cache head, restarted after a lost compare-and-set.
                Short0Data s1_original_ = s1_ = (Short0Data) SHORT0_CACHE_UPDATER.getVolatile(this);
                while (s1_ != null) {
                    if (!s1_.lists_.accepts(list)) {
                        count0_1++;
                        s1_ = s1_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                    break;
                }
                if (s1_ == null) {
                    // New short entry only for a short result type with fewer than three entries.
                    if (TypeGuards.isShortKind(this.getResultType()) && count0_1 < (3)) {
                        s1_ = (Short0Data) super.insert(new Short0Data(s1_original_));
                        s1_.lists_ = s1_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s1_.lists_, "Specialization 'doShort(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the new entry and rescans.
                        if (!SHORT0_CACHE_UPDATER.compareAndSet(this, s1_original_, s1_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b100 /* add-active doShort(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s1_ != null) {
                    return ListLastNode.doShort(list, s1_.lists_);
                }
                break;
            }
        }
        // Uncached doShort when the result type is short but the cache could not serve this value.
        EncapsulatingNodeReference encapsulating_2 = EncapsulatingNodeReference.getCurrent();
        Node prev_2 = encapsulating_2.set(this);
        try {
            if (TypeGuards.isShortKind(this.getResultType())) {
                Object listValue_1 = list;
                ListLibrary listsUncached_1 = LIST_LIBRARY_.getUncached(listValue_1);
                {
                    // The mask 0xfffffffb clears bit 2, the cached doShort bit.
                    state_0_ = state = state & 0xfffffffb /* remove-active doShort(Object, ListLibrary) */;
                    short0_cache = null;
                    state_0_ = state = state | 0b1000 /* add-active doShort(Object, ListLibrary) */;
                    return ListLastNode.doShort(listValue_1, listsUncached_1);
                }
            }
        } finally {
            encapsulating_2.set(prev_2);
        }
        // Cached doInt, using bits 0b10000 and 0b100000.
        if ((state & 0b100000) == 0 /* is-not doInt(Object, ListLibrary) */) {
            Int0Data s2_ = null;
            while (true) {
                int count0_2 = 0;
                // Volatile read of the int cache head.
                Int0Data s2_original_ = s2_ = (Int0Data) INT0_CACHE_UPDATER.getVolatile(this);
                while (s2_ != null) {
                    if (!s2_.lists_.accepts(list)) {
                        count0_2++;
                        s2_ = s2_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                    break;
                }
                if (s2_ == null) {
                    // New int entry only for an int result type with fewer than three entries.
                    if (TypeGuards.isIntKind(this.getResultType()) && count0_2 < (3)) {
                        s2_ = (Int0Data) super.insert(new Int0Data(s2_original_));
                        s2_.lists_ = s2_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s2_.lists_, "Specialization 'doInt(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!INT0_CACHE_UPDATER.compareAndSet(this, s2_original_, s2_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b10000 /* add-active doInt(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s2_ != null) {
                    return ListLastNode.doInt(list, s2_.lists_);
                }
                break;
            }
        }
        // Uncached doInt for an int result type.
        EncapsulatingNodeReference encapsulating_3 = EncapsulatingNodeReference.getCurrent();
        Node prev_3 = encapsulating_3.set(this);
        try {
            if (TypeGuards.isIntKind(this.getResultType())) {
                Object listValue_2 = list;
                ListLibrary listsUncached_2 = LIST_LIBRARY_.getUncached(listValue_2);
                {
                    // The mask 0xffffffef clears bit 4, the cached doInt bit.
                    state_0_ = state = state & 0xffffffef /* remove-active doInt(Object, ListLibrary) */;
                    int0_cache = null;
                    state_0_ = state = state | 0b100000 /* add-active doInt(Object, ListLibrary) */;
                    return ListLastNode.doInt(listValue_2, listsUncached_2);
                }
            }
        } finally {
            encapsulating_3.set(prev_3);
        }
        // Cached doLong, using bits 0b1000000 and 0b10000000.
        if ((state & 0b10000000) == 0 /* is-not doLong(Object, ListLibrary) */) {
            Long0Data s4_ = null;
            while (true) {
                int count0_3 = 0;
                // Volatile read of the long cache head.
                Long0Data s4_original_ = s4_ = (Long0Data) LONG0_CACHE_UPDATER.getVolatile(this);
                while (s4_ != null) {
                    if (!s4_.lists_.accepts(list)) {
                        count0_3++;
                        s4_ = s4_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                    break;
                }
                if (s4_ == null) {
                    // New long entry only for a long result type with fewer than three entries.
                    if (TypeGuards.isLongKind(this.getResultType()) && count0_3 < (3)) {
                        s4_ = (Long0Data) super.insert(new Long0Data(s4_original_));
                        s4_.lists_ = s4_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s4_.lists_, "Specialization 'doLong(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!LONG0_CACHE_UPDATER.compareAndSet(this, s4_original_, s4_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b1000000 /* add-active doLong(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s4_ != null) {
                    return ListLastNode.doLong(list, s4_.lists_);
                }
                break;
            }
        }
        // Uncached doLong for a long result type.
        EncapsulatingNodeReference encapsulating_4 = EncapsulatingNodeReference.getCurrent();
        Node prev_4 = encapsulating_4.set(this);
        try {
            if (TypeGuards.isLongKind(this.getResultType())) {
                Object listValue_3 = list;
                ListLibrary listsUncached_3 = LIST_LIBRARY_.getUncached(listValue_3);
                {
                    // The mask 0xffffffbf clears bit 6, the cached doLong bit.
                    state_0_ = state = state & 0xffffffbf /* remove-active doLong(Object, ListLibrary) */;
                    long0_cache = null;
                    state_0_ = state = state | 0b10000000 /* add-active doLong(Object, ListLibrary) */;
                    return ListLastNode.doLong(listValue_3, listsUncached_3);
                }
            }
        } finally {
            encapsulating_4.set(prev_4);
        }
        // Cached doFloat, using bits 8 and 9.
        if ((state & 0b1000000000) == 0 /* is-not doFloat(Object, ListLibrary) */) {
            Float0Data s6_ = null;
            while (true) {
                int count0_4 = 0;
                // Volatile read of the float cache head.
                Float0Data s6_original_ = s6_ = (Float0Data) FLOAT0_CACHE_UPDATER.getVolatile(this);
                while (s6_ != null) {
                    if (!s6_.lists_.accepts(list)) {
                        count0_4++;
                        s6_ = s6_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                    break;
                }
                if (s6_ == null) {
                    // New float entry only for a float result type with fewer than three entries.
                    if (TypeGuards.isFloatKind(this.getResultType()) && count0_4 < (3)) {
                        s6_ = (Float0Data) super.insert(new Float0Data(s6_original_));
                        s6_.lists_ = s6_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s6_.lists_, "Specialization 'doFloat(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!FLOAT0_CACHE_UPDATER.compareAndSet(this, s6_original_, s6_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b100000000 /* add-active doFloat(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s6_ != null) {
                    return ListLastNode.doFloat(list, s6_.lists_);
                }
                break;
            }
        }
        // Uncached doFloat for a float result type.
        EncapsulatingNodeReference encapsulating_5 = EncapsulatingNodeReference.getCurrent();
        Node prev_5 = encapsulating_5.set(this);
        try {
            if (TypeGuards.isFloatKind(this.getResultType())) {
                Object listValue_4 = list;
                ListLibrary listsUncached_4 = LIST_LIBRARY_.getUncached(listValue_4);
                {
                    // The mask 0xfffffeff clears bit 8, the cached doFloat bit.
                    state_0_ = state = state & 0xfffffeff /* remove-active doFloat(Object, ListLibrary) */;
                    float0_cache = null;
                    state_0_ = state = state | 0b1000000000 /* add-active doFloat(Object, ListLibrary) */;
                    return ListLastNode.doFloat(listValue_4, listsUncached_4);
                }
            }
        } finally {
            encapsulating_5.set(prev_5);
        }
        // Cached doDouble, using bits 10 and 11.
        if ((state & 0b100000000000) == 0 /* is-not doDouble(Object, ListLibrary) */) {
            Double0Data s8_ = null;
            while (true) {
                int count0_5 = 0;
                // Volatile read of the double cache head.
                Double0Data s8_original_ = s8_ = (Double0Data) DOUBLE0_CACHE_UPDATER.getVolatile(this);
                while (s8_ != null) {
                    if (!s8_.lists_.accepts(list)) {
                        count0_5++;
                        s8_ = s8_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                    break;
                }
                if (s8_ == null) {
                    // New double entry only for a double result type with fewer than three
                    // entries.
                    if (TypeGuards.isDoubleKind(this.getResultType()) && count0_5 < (3)) {
                        s8_ = (Double0Data) super.insert(new Double0Data(s8_original_));
                        s8_.lists_ = s8_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s8_.lists_, "Specialization 'doDouble(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!DOUBLE0_CACHE_UPDATER.compareAndSet(this, s8_original_, s8_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b10000000000 /* add-active doDouble(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s8_ != null) {
                    return ListLastNode.doDouble(list, s8_.lists_);
                }
                break;
            }
        }
        // Uncached doDouble for a double result type.
        EncapsulatingNodeReference encapsulating_6 = EncapsulatingNodeReference.getCurrent();
        Node prev_6 = encapsulating_6.set(this);
        try {
            if (TypeGuards.isDoubleKind(this.getResultType())) {
                Object listValue_5 = list;
                ListLibrary listsUncached_5 = LIST_LIBRARY_.getUncached(listValue_5);
                {
                    // The mask 0xfffffbff clears bit 10, the cached doDouble bit.
                    state_0_ = state = state & 0xfffffbff /* remove-active doDouble(Object, ListLibrary) */;
                    double0_cache = null;
                    state_0_ = state = state | 0b100000000000 /* add-active doDouble(Object, ListLibrary) */;
                    return ListLastNode.doDouble(listValue_5, listsUncached_5);
                }
            }
        } finally {
            encapsulating_6.set(prev_6);
        }
        // Cached doBoolean, using bits 12 and 13.
        if ((state & 0b10000000000000) == 0 /* is-not doBoolean(Object, ListLibrary) */) {
            Boolean0Data s10_ = null;
            while (true) {
                int count0_6 = 0;
                // Volatile read of the boolean cache head.
                Boolean0Data s10_original_ = s10_ = (Boolean0Data) BOOLEAN0_CACHE_UPDATER.getVolatile(this);
                while (s10_ != null) {
                    if (!s10_.lists_.accepts(list)) {
                        count0_6++;
                        s10_ = s10_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                    break;
                }
                if (s10_ == null) {
                    // New boolean entry only for a boolean result type with fewer than three
                    // entries.
                    if (TypeGuards.isBooleanKind(this.getResultType()) && count0_6 < (3)) {
                        s10_ = (Boolean0Data) super.insert(new Boolean0Data(s10_original_));
                        s10_.lists_ = s10_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s10_.lists_, "Specialization 'doBoolean(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!BOOLEAN0_CACHE_UPDATER.compareAndSet(this, s10_original_, s10_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b1000000000000 /* add-active doBoolean(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s10_ != null) {
                    return ListLastNode.doBoolean(list, s10_.lists_);
                }
                break;
            }
        }
        // Uncached doBoolean for a boolean result type.
        EncapsulatingNodeReference encapsulating_7 = EncapsulatingNodeReference.getCurrent();
        Node prev_7 = encapsulating_7.set(this);
        try {
            if (TypeGuards.isBooleanKind(this.getResultType())) {
                Object listValue_6 = list;
                ListLibrary listsUncached_6 = LIST_LIBRARY_.getUncached(listValue_6);
                {
                    // The mask 0xffffefff clears bit 12, the cached doBoolean bit.
                    state_0_ = state = state & 0xffffefff /* remove-active doBoolean(Object, ListLibrary) */;
                    boolean0_cache = null;
                    state_0_ = state = state | 0b10000000000000 /* add-active doBoolean(Object, ListLibrary) */;
                    return ListLastNode.doBoolean(listValue_6, listsUncached_6);
                }
            }
        } finally {
            encapsulating_7.set(prev_7);
        }
        // Cached doString, using bits 14 and 15; after this block only the result-type-independent
        // paths remain.
        if ((state & 0b1000000000000000) == 0 /* is-not doString(Object, ListLibrary) */) {
            String0Data s12_ = null;
            while (true) {
                int count0_7 = 0;
                // Volatile read of the string cache head.
                String0Data s12_original_ = s12_ = (String0Data) STRING0_CACHE_UPDATER.getVolatile(this);
                while (s12_ != null) {
                    if (!s12_.lists_.accepts(list)) {
                        count0_7++;
                        s12_ = s12_.next_;
                        continue;
                    }
                    assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                    break;
                }
                if (s12_ == null) {
                    // New string entry only for a string result type with fewer than three
                    // entries.
                    if (TypeGuards.isStringKind(this.getResultType()) && count0_7 < (3)) {
                        s12_ = (String0Data) super.insert(new String0Data(s12_original_));
                        s12_.lists_ = s12_.insert(LIST_LIBRARY_.create(list));
                        Objects.requireNonNull(s12_.lists_, "Specialization 'doString(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!STRING0_CACHE_UPDATER.compareAndSet(this, s12_original_, s12_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b100000000000000 /* add-active doString(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s12_ != null) {
                    return ListLastNode.doString(list, s12_.lists_);
                }
                break;
            }
        }
        // Uncached doString for a string result type.
        EncapsulatingNodeReference encapsulating_8 = EncapsulatingNodeReference.getCurrent();
        Node prev_8 = encapsulating_8.set(this);
        try {
            if (TypeGuards.isStringKind(this.getResultType())) {
                Object listValue_7 = list;
                ListLibrary listsUncached_7 = LIST_LIBRARY_.getUncached(listValue_7);
                {
                    // The mask 0xffffbfff clears bit 14, the cached doString bit.
                    state_0_ = state = state & 0xffffbfff /* remove-active doString(Object, ListLibrary) */;
                    string0_cache = null;
                    state_0_ = state = state | 0b1000000000000000 /* add-active doString(Object, ListLibrary) */;
                    return ListLastNode.doString(listValue_7, listsUncached_7);
                }
            }
        } finally {
            encapsulating_8.set(prev_8);
        }
        // Cached getObjectValue, using bits 16 and 17; its guard depends on the list's contents,
        // not the result type.
        if ((state & 0b100000000000000000) == 0 /* is-not getObjectValue(Object, ListLibrary, OptionLibrary) */) {
            GetObjectValue0Data s14_ = null;
            while (true) {
                int count0_8 = 0;
                GetObjectValue0Data s14_original_ = s14_ = (GetObjectValue0Data) GET_OBJECT_VALUE0_CACHE_UPDATER.getVolatile(this);
                while (s14_ != null) {
                    // An entry is skipped if either library rejects its value, the list is empty,
                    // or the last element is an option; only entries passing all four checks are
                    // used.
                    if (!s14_.lists_.accepts(list) || !s14_.options_.accepts(s14_.lists_.get(list, ListLastNode.minusOne(s14_.lists_.size(list)))) || s14_.lists_.size(list) == 0 || s14_.options_.isOption(s14_.lists_.get(list, ListLastNode.minusOne(s14_.lists_.size(list))))) {
                        count0_8++;
                        s14_ = s14_.next_;
                        continue;
                    }
                    break;
                }
                if (s14_ == null) {
                    // A list library for this receiver is created first because the emptiness test
                    // and the element lookup both need it.
                    Object listValue_8 = list;
                    ListLibrary listsCached_ = super.insert(LIST_LIBRARY_.create(listValue_8));
                    if (listsCached_.size(listValue_8) != 0) {
                        // The option library is created for the last element itself, so it is
                        // bound to that element's kind.
                        OptionLibrary optionsCached_ = super.insert(OPTION_LIBRARY_.create(listsCached_.get(listValue_8, ListLastNode.minusOne(listsCached_.size(listValue_8)))));
                        // The entry is added only when the last element is not an option and fewer
                        // than three entries exist.
                        if (!optionsCached_.isOption(listsCached_.get(listValue_8, ListLastNode.minusOne(listsCached_.size(listValue_8)))) && count0_8 < (3)) {
                            s14_ = (GetObjectValue0Data) super.insert(new GetObjectValue0Data(s14_original_));
                            s14_.lists_ = s14_.insert(listsCached_);
                            Objects.requireNonNull(s14_.lists_, "Specialization 'getObjectValue(Object, ListLibrary, OptionLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s14_.options_ = s14_.insert(optionsCached_);
                            Objects.requireNonNull(s14_.options_, "Specialization 'getObjectValue(Object, ListLibrary, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // A lost race discards the entry and rescans.
                            if (!GET_OBJECT_VALUE0_CACHE_UPDATER.compareAndSet(this, s14_original_, s14_)) {
                                continue;
                            }
                            state_0_ = state = state | 0b10000000000000000 /* add-active getObjectValue(Object, ListLibrary, OptionLibrary) */;
                            this.state_0_ = state;
                        }
                    }
                }
                if (s14_ != null) {
                    return ListLastNode.getObjectValue(list, s14_.lists_, s14_.options_);
                }
                break;
            }
        }
        // Uncached getObjectValue, with the argument-less uncached libraries; an empty list or an
        // option as last element leaves this block without returning.
        EncapsulatingNodeReference encapsulating_9 = EncapsulatingNodeReference.getCurrent();
        Node prev_9 = encapsulating_9.set(this);
        try {
            Object listValue_9 = list;
            ListLibrary listsUncached_8 = LIST_LIBRARY_.getUncached();
            if (listsUncached_8.size(listValue_9) != 0) {
                OptionLibrary optionsUncached_ = OPTION_LIBRARY_.getUncached();
                if (!optionsUncached_.isOption(listsUncached_8.get(listValue_9, ListLastNode.minusOne(listsUncached_8.size(listValue_9))))) {
                    getObjectValue0_cache = null;
                    // One expression clears bit 16 and sets bit 17, replacing the cached variant
                    // with the uncached one.
                    state_0_ = state = (state & 0xfffeffff) /* remove-active getObjectValue(Object, ListLibrary, OptionLibrary) */ | 0b100000000000000000 /* add-active getObjectValue(Object, ListLibrary, OptionLibrary) */;
                    return ListLastNode.getObjectValue(listValue_9, listsUncached_8, optionsUncached_);
                }
            }
        } finally {
            encapsulating_9.set(prev_9);
        }
        // Cached getObjectOption, using bits 18 and 19; reached for non-empty lists whose last
        // element is an option, or when the getObjectValue guards failed.
        if ((state & 0b10000000000000000000) == 0 /* is-not getObjectOption(Object, ListLibrary) */) {
            GetObjectOption0Data s17_ = null;
            while (true) {
                int count0_9 = 0;
                GetObjectOption0Data s17_original_ = s17_ = (GetObjectOption0Data) GET_OBJECT_OPTION0_CACHE_UPDATER.getVolatile(this);
                while (s17_ != null) {
                    // An entry is skipped if its library rejects the value or the list is empty.
                    if (!s17_.lists_.accepts(list) || s17_.lists_.size(list) == 0) {
                        count0_9++;
                        s17_ = s17_.next_;
                        continue;
                    }
                    break;
                }
                if (s17_ == null) {
                    Object listValue_10 = list;
                    ListLibrary listsCached_1 = super.insert(LIST_LIBRARY_.create(listValue_10));
                    // A new entry needs a non-empty list and fewer than three entries.
                    if (listsCached_1.size(listValue_10) != 0 && count0_9 < (3)) {
                        s17_ = (GetObjectOption0Data) super.insert(new GetObjectOption0Data(s17_original_));
                        s17_.lists_ = s17_.insert(listsCached_1);
                        Objects.requireNonNull(s17_.lists_, "Specialization 'getObjectOption(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // A lost race discards the entry and rescans.
                        if (!GET_OBJECT_OPTION0_CACHE_UPDATER.compareAndSet(this, s17_original_, s17_)) {
                            continue;
                        }
                        state_0_ = state = state | 0b1000000000000000000 /* add-active getObjectOption(Object, ListLibrary) */;
                        this.state_0_ = state;
                    }
                }
                if (s17_ != null) {
                    return ListLastNode.getObjectOption(list, s17_.lists_);
                }
                break;
            }
        }
        // Uncached getObjectOption for any non-empty list.
        EncapsulatingNodeReference encapsulating_10 = EncapsulatingNodeReference.getCurrent();
        Node prev_10 = encapsulating_10.set(this);
        try {
            Object listValue_11 = list;
            ListLibrary listsUncached_9 = LIST_LIBRARY_.getUncached();
            if (listsUncached_9.size(listValue_11) != 0) {
                getObjectOption0_cache = null;
                // Clears bit 18 and sets bit 19 in one step.
                state_0_ = state = (state & 0xfffbffff) /* remove-active getObjectOption(Object, ListLibrary) */ | 0b10000000000000000000 /* add-active getObjectOption(Object, ListLibrary) */;
                return ListLastNode.getObjectOption(listValue_11, listsUncached_9);
            }
        } finally {
            encapsulating_10.set(prev_10);
        }
        {
            // Reached when no earlier guard held, for example a non-primitive result type with an
            // empty list; bit 20 is stored and listGetFailure decides the outcome.
            this.state_0_ = state | 0b100000000000000000000 /* add-active listGetFailure(Object) */;
            return ListLastNode.listGetFailure(list);
        }
    }

    /**
     * Reports how specialized the node is from state_0_ and the cache list lengths.
     */
    @Override
    public NodeCost getCost() {
        int state = this.state_0_;
        // No bits set means nothing has run yet.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) removes the lowest set bit, so it is zero only when exactly one
            // bit is set; for 0b100 it gives 0b100 & 0b011 = 0, for 0b101 it gives 0b100.
            if ((state & (state - 1)) == 0 /* is-single-active  */) {
                Byte0Data b0 = this.byte0_cache;
                Short0Data s1 = this.short0_cache;
                Int0Data i2 = this.int0_cache;
                Long0Data l3 = this.long0_cache;
                Float0Data f4 = this.float0_cache;
                Double0Data d5 = this.double0_cache;
                Boolean0Data b6 = this.boolean0_cache;
                String0Data s7 = this.string0_cache;
                GetObjectValue0Data g8 = this.getObjectValue0_cache;
                GetObjectOption0Data g9 = this.getObjectOption0_cache;
                // A single active path still counts as polymorphic if any cache list holds more
                // than one entry, each one being a different receiver kind.
                if ((b0 == null || b0.next_ == null) && (s1 == null || s1.next_ == null) && (i2 == null || i2.next_ == null) && (l3 == null || l3.next_ == null) && (f4 == null || f4.next_ == null) && (d5 == null || d5.next_ == null) && (b6 == null || b6.next_ == null) && (s7 == null || s7.next_ == null) && (g8 == null || g8.next_ == null) && (g9 == null || g9.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Entry point for building the node; never returns null.
     */
    @NeverDefault
    public static ListLastNode create(ExpressionNode list, Rql2Type resultType) {
        return new ListLastNodeGen(list, resultType);
    }

    /**
     * One cached doByte entry: lists_ is the library bound to one receiver kind and next_ links to
     * the entry added before it. DenyReplace keeps the entry from being swapped out by node
     * replacement, and it reports NONE so entries add nothing to the node's own cost.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Byte0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Byte0Data next_;
        @Child ListLibrary lists_;

        Byte0Data(Byte0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doShort entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Short0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Short0Data next_;
        @Child ListLibrary lists_;

        Short0Data(Short0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doInt entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Int0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Int0Data next_;
        @Child ListLibrary lists_;

        Int0Data(Int0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doLong entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Long0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Long0Data next_;
        @Child ListLibrary lists_;

        Long0Data(Long0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doFloat entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Float0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Float0Data next_;
        @Child ListLibrary lists_;

        Float0Data(Float0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doDouble entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Double0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Double0Data next_;
        @Child ListLibrary lists_;

        Double0Data(Double0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doBoolean entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class Boolean0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Boolean0Data next_;
        @Child ListLibrary lists_;

        Boolean0Data(Boolean0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached doString entry, linked and reported like Byte0Data.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class String0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child String0Data next_;
        @Child ListLibrary lists_;

        String0Data(String0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached getObjectValue entry, holding a list library for the receiver and an option
     * library bound to the last element it was created for; both are rechecked with accepts before
     * use.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class GetObjectValue0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child GetObjectValue0Data next_;
        @Child ListLibrary lists_;
        @Child OptionLibrary options_;

        GetObjectValue0Data(GetObjectValue0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * One cached getObjectOption entry with only a list library; the emptiness check is repeated
     * on each use, since the entry does not fix the list's size.
     */
    @GeneratedBy(ListLastNode.class)
    @DenyReplace
    private static final class GetObjectOption0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child GetObjectOption0Data next_;
        @Child ListLibrary lists_;

        GetObjectOption0Data(GetObjectOption0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

}
