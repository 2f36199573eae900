/*
 * Returns the first element of a list for an expression node, picking a path by the node's fixed
 * result type and by the list value's runtime class. executeGeneric evaluates the list child once,
 * then tests the bits of state_0_ in a fixed order: for each of byte, short, int, long, float,
 * double, boolean and string kinds, then two object cases, then a failure case. Each case has a
 * cached mode, which keeps a linked chain of at most three library instances, and an uncached mode
 * that replaces the chain. When no active bit fits, executeAndSpecialize picks a case, records it
 * in state_0_ and the cache fields, and computes the result. getCost reports how spread the
 * recorded state is.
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

@GeneratedBy(ListFirstNode.class)
public final class ListFirstNodeGen extends ListFirstNode {

    /**
     * Field handles for the ten cache-chain heads, used for volatile reads and compare-and-set
     * swaps in executeAndSpecialize. They let two threads that specialize at the same time publish
     * a new chain head without losing each other's entry.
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
    static final InlineSupport.ReferenceField<Object2Data> OBJECT2_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "object2_cache", Object2Data.class);
    /**
     * Library factories used both to create cached, receiver-bound library instances (create) and
     * to obtain uncached ones (getUncached) when a chain overflows or a guard needs a generic
     * check.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY_ = LibraryFactory.resolve(OptionLibrary.class);

    /**
     * Fixed at construction, so every kind guard that reads getResultType gives the same answer
     * for the life of the node; this is why the fast path only asserts those guards instead of
     * testing them.
     */
    private final    Rql2Type resultType;
    /**
     * Child expression that yields the list value; executeGeneric evaluates it exactly once per
     * call before any dispatch.
     */
    @Child private   ExpressionNode list_;
    /**
     * Bit set of active cases: bit 0/1 byte cached/uncached, 2/3 short, 4/5 int, 6/7 long, 8/9
     * float, 10/11 double, 12/13 boolean, 14/15 string, 16/17 object with option check, 18/19
     * object without, 20 failure. Compilation-final, so compiled code treats it as a constant and
     * any change must come with invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Head of the byte-kind cache chain; newest entry first, at most three entries, set to null
     * once the byte case switches to uncached mode.
     */
    @Child @InlineSupport.UnsafeAccessedField private   Byte0Data byte0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   Short0Data short0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   Int0Data int0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   Long0Data long0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   Float0Data float0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   Double0Data double0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   Boolean0Data boolean0_cache;
    @Child @InlineSupport.UnsafeAccessedField private   String0Data string0_cache;
    /**
     * Chain for the object case whose entries hold both a list library and an option library for
     * element 0 of the list.
     */
    @Child @InlineSupport.UnsafeAccessedField private   Object0Data object0_cache;
    /**
     * Chain for the object case that needs only a non-empty list, with no option test on the first
     * element.
     */
    @Child @InlineSupport.UnsafeAccessedField private   Object2Data object2_cache;

    /**
     * Private so instances are made through create; the result type is stored before the child so
     * both are set before the node is adopted.
     */
    private ListFirstNodeGen(ExpressionNode list_, Rql2Type resultType) {
        this.resultType = resultType;
        this.list_ = list_;
    }

    @Override
    protected Rql2Type getResultType() {
        return resultType;
    }

    /**
     * Fast path. Cases are tried in the bit order of state_0_ and the first whose cached library
     * accepts the value, or whose uncached mode is active, returns. ExplodeLoop unrolls each chain
     * walk in compiled code, which is bounded because chains never exceed three entries.
     */
    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        // The state is read into a local once, so every test below sees one consistent snapshot
        // even if another thread specializes meanwhile.
        int state_0 = state_0_;
        // The list is evaluated before any state test, so an empty state still evaluates the child
        // exactly once and hands the value to executeAndSpecialize.
        Object value0 = this.list_.executeGeneric(frameValue);
        // A zero state means nothing has been specialized yet; control goes straight to the slow
        // path at the end.
        if (state_0 != 0) {
            // Walks the byte chain; the first entry whose library accepts value0 is used. If none
            // accepts, control falls through to later bits rather than to the slow path
            // immediately.
            if ((state_0 & 0b1) != 0) /* is-active doByte(Object, ListLibrary) */  {
                Byte0Data s0_ = byte0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        // The kind guard was checked when the entry was made; since resultType is
                        // final it still holds, so it is only asserted here.
                        assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                        return ListFirstNode.doByte(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // In uncached mode no library test is needed: the guard depends only on the result
            // type, so the boundary call serves any list value.
            if ((state_0 & 0b10) != 0 /* is-active doByte(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                return byte1Boundary(state_0, value0);
            }
            // Same pair of cached and uncached tests as for byte, for the short kind on bits 2 and
            // 3; later primitive kinds follow the same pattern.
            if ((state_0 & 0b100) != 0) /* is-active doShort(Object, ListLibrary) */  {
                Short0Data s0_ = short0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                        return ListFirstNode.doShort(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b1000) != 0 /* is-active doShort(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                return short1Boundary(state_0, value0);
            }
            // Int kind, bits 4 and 5.
            if ((state_0 & 0b10000) != 0) /* is-active doInt(Object, ListLibrary) */  {
                Int0Data s0_ = int0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                        return ListFirstNode.doInt(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b100000) != 0 /* is-active doInt(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                return int1Boundary(state_0, value0);
            }
            // Long kind, bits 6 and 7.
            if ((state_0 & 0b1000000) != 0) /* is-active doLong(Object, ListLibrary) */  {
                Long0Data s0_ = long0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                        return ListFirstNode.doLong(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10000000) != 0 /* is-active doLong(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                return long1Boundary(state_0, value0);
            }
            // Float kind, bits 8 and 9.
            if ((state_0 & 0b100000000) != 0) /* is-active doFloat(Object, ListLibrary) */  {
                Float0Data s0_ = float0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                        return ListFirstNode.doFloat(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b1000000000) != 0 /* is-active doFloat(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                return float1Boundary(state_0, value0);
            }
            // Double kind, bits 10 and 11.
            if ((state_0 & 0b10000000000) != 0) /* is-active doDouble(Object, ListLibrary) */  {
                Double0Data s0_ = double0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                        return ListFirstNode.doDouble(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b100000000000) != 0 /* is-active doDouble(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                return double1Boundary(state_0, value0);
            }
            // Boolean kind, bits 12 and 13.
            if ((state_0 & 0b1000000000000) != 0) /* is-active doBoolean(Object, ListLibrary) */  {
                Boolean0Data s0_ = boolean0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                        return ListFirstNode.doBoolean(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10000000000000) != 0 /* is-active doBoolean(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                return boolean1Boundary(state_0, value0);
            }
            // String kind, bits 14 and 15.
            if ((state_0 & 0b100000000000000) != 0) /* is-active doString(Object, ListLibrary) */  {
                String0Data s0_ = string0_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                        return ListFirstNode.doString(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b1000000000000000) != 0 /* is-active doString(Object, ListLibrary) */) {
                assert (DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                return string1Boundary(state_0, value0);
            }
            // Object case with option test, bit 16: an entry fits only if both libraries accept
            // their receivers, the list is non-empty and its element 0 is not an option. These
            // guards depend on the value, so unlike the primitive kinds they are tested on every
            // call.
            if ((state_0 & 0b10000000000000000) != 0) /* is-active doObject(Object, ListLibrary, OptionLibrary) */  {
                Object0Data s0_ = object0_cache;
                while (s0_ != null) {
                    // Element 0 is fetched twice, once for the option library's accepts and once
                    // for isOption, because each guard is evaluated independently.
                    if ((s0_.lists_.accepts(value0)) && (s0_.options_.accepts(s0_.lists_.get(value0, 0L))) && (s0_.lists_.size(value0) != 0L) && !(s0_.options_.isOption(s0_.lists_.get(value0, 0L)))) {
                        return ListFirstNode.doObject(value0, s0_.lists_, s0_.options_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Uncached object case, bit 17. Its guards still depend on the value, so they are
            // tested with uncached libraries; if they fail, control moves on to the next case
            // instead of calling doObject.
            if ((state_0 & 0b100000000000000000) != 0 /* is-active doObject(Object, ListLibrary, OptionLibrary) */) {
                // Marks this node as the current encapsulating node while uncached libraries run,
                // so those calls are attributed to this location; the finally puts the previous
                // node back even if a guard throws.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    ListLibrary listNode__ = LIST_LIBRARY_.getUncached();
                    // Uses the generic uncached list library, so any list class is handled; a size
                    // of 0 or an option in element 0 sends the value on to the next case.
                    if (((listNode__.size(value0) != 0L)) && !(OPTION_LIBRARY_.getUncached().isOption(listNode__.get(value0, 0L)))) {
                        return object1Boundary(state_0, value0);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Object case without option test, bit 18: a cached entry needs only an accepting
            // library and a non-empty list. A non-empty list whose first element is an option ends
            // up here.
            if ((state_0 & 0b1000000000000000000) != 0) /* is-active doObject(Object, ListLibrary) */  {
                Object2Data s0_ = object2_cache;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0)) && (s0_.lists_.size(value0) != 0L)) {
                        return ListFirstNode.doObject(value0, s0_.lists_);
                    }
                    s0_ = s0_.next_;
                }
            }
            // Uncached form of the case above, bit 19, with the same encapsulating-node handling.
            if ((state_0 & 0b10000000000000000000) != 0 /* is-active doObject(Object, ListLibrary) */) {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    // Only the size guard applies; an empty list falls through to the failure case
                    // or the slow path.
                    if (((LIST_LIBRARY_.getUncached().size(value0) != 0L))) {
                        return object3Boundary(state_0, value0);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Failure case, bit 20, with no guard: once active it handles any value that reached
            // this point, for example an empty list when the object cases do not apply.
            if ((state_0 & 0b100000000000000000000) != 0) /* is-active listGetFailure(Object) */  {
                return ListFirstNode.listGetFailure(value0);
            }
        }
        // No active case fits: compiled code for this node is invalidated because specializing
        // rewrites compilation-final state, and the rest runs in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value0);
    }

    /**
     * Uncached byte call kept out of partial evaluation by TruffleBoundary, so compiled code for
     * the fast path does not inline the uncached library. The same holds for the other boundary
     * methods below.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byte1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // getUncached(value0) gives an uncached library bound to this receiver's export,
            // resolved afresh for every call.
            return ListFirstNode.doByte(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object short1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doShort(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object int1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doInt(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object long1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doLong(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object float1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doFloat(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object double1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doDouble(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object boolean1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doBoolean(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Object string1Boundary(int state_0, Object value0) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return ListFirstNode.doString(value0, LIST_LIBRARY_.getUncached(value0));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Uncached object call with option test; the generic uncached libraries are passed because any
     * list class may arrive here.
     */
    @CompilerDirectives.TruffleBoundary
    private Object object1Boundary(int state_0, Object value0) {
        // No encapsulating-node setup here; the caller in executeGeneric already set this node as
        // current around the guard tests and this call.
        return ListFirstNode.doObject(value0, LIST_LIBRARY_.getUncached(), OPTION_LIBRARY_.getUncached());
    }

    /**
     * Uncached object call without option test, reached only after the caller confirmed a
     * non-empty list.
     */
    @CompilerDirectives.TruffleBoundary
    private Object object3Boundary(int state_0, Object value0) {
        return ListFirstNode.doObject(value0, LIST_LIBRARY_.getUncached());
    }

    /**
     * Evaluates as executeGeneric does and drops the result, so list evaluation and any
     * specialization still take place.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    /**
     * Slow path: runs in the interpreter, tries cases in the same order as executeGeneric, adds a
     * chain entry or switches a case to uncached mode, writes the new bits to state_0_, and
     * returns the result. A byte-kind node always returns within the byte section, because its
     * uncached block returns whenever the kind guard holds; the same is true for every later
     * primitive kind in turn.
     */
    private Object executeAndSpecialize(Object value0) {
        // The state is re-read because another thread may have changed it after the fast path took
        // its snapshot.
        int state_0 = state_0_;
        // Once a kind is in uncached mode its chain is never grown again; the whole cached search
        // is skipped.
        if ((state_0 & 0b10) == 0 /* doesn't contain boundary doByte(Object, ListLibrary) */) {
            // The loop only repeats when the compare-and-set below loses a race; the retry then
            // rereads the head that the other thread stored.
            while (true) {
                int count0_ = 0;
                // A volatile read gives the current chain head even if another thread just
                // published one.
                Byte0Data s0_ = BYTE0_CACHE_UPDATER.getVolatile(this);
                // The head as read is kept so the compare-and-set can check that nobody replaced
                // it during the search.
                Byte0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType())));
                        break;
                    }
                    // Counts entries seen that did not accept the value; with three entries
                    // already present, count0_ is 3 and no fourth is added.
                    count0_++;
                    s0_ = s0_.next_;
                }
                // A new entry is made only when no entry fits, the node's kind is byte and fewer
                // than three entries exist. For example, a fourth distinct list class makes
                // count0_ 3, so 3 < 3 fails and the uncached block below takes over.
                if (s0_ == null && (TypeGuards.isByteKind(this.getResultType())) && count0_ < 3) {
                    // The new entry links to the old head, so new entries are always prepended and
                    // older ones stay reachable through next_.
                    s0_ = insert(new Byte0Data(s0_original));
                    // The library is created for this value and adopted by the entry node, making
                    // it a child of the entry instead of this node.
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    // A null library from create is turned into an error with an explanatory
                    // message rather than stored in the chain.
                    Objects.requireNonNull(lists__, "Specialization 'doByte(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    // Publishes the entry only if the head is still the one read above; on failure
                    // the loop restarts and the search runs again over the new chain.
                    if (!BYTE0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    // The cached bit is set only after the entry is visible, so a fast-path reader
                    // that sees the bit also finds a non-empty chain.
                    state_0 |= 0b1;
                    state_0_ = state_0;
                }
                // Reached either with a found entry or a freshly added one; both call doByte with
                // that entry's cached library.
                if (s0_ != null) {
                    return ListFirstNode.doByte(value0, s0_.lists_);
                }
                // No entry and none added: either the kind does not match or the chain is full,
                // and the uncached block decides which.
                break;
            }
        }
        {
            // Uncached switch for byte. It runs when the byte cached mode found nothing to use and
            // the result type is byte kind, and it returns in that case.
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                // For a non-byte node this fails, and control passes to the short-kind section
                // with state_0 unchanged.
                if ((TypeGuards.isByteKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    // Cached bit 0 is cleared and uncached bit 1 is set together, so the fast path
                    // stops walking the chain and calls byte1Boundary directly.
                    state_0 = state_0 & 0xfffffffe /* remove doByte(Object, ListLibrary) */;
                    state_0 = state_0 | 0b10 /* add boundary doByte(Object, ListLibrary) */;
                    state_0_ = state_0;
                    // Dropping the chain frees its library nodes; only uncached calls are used for
                    // byte from now on.
                    byte0_cache = null;
                    return ListFirstNode.doByte(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Same cached search and uncached switch as for byte, for short on bits 2 and 3, mask
        // 0xfffffffb clearing bit 2.
        if ((state_0 & 0b1000) == 0 /* doesn't contain boundary doShort(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Short0Data s0_ = SHORT0_CACHE_UPDATER.getVolatile(this);
                Short0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isShortKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new Short0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doShort(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!SHORT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b100;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doShort(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isShortKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xfffffffb /* remove doShort(Object, ListLibrary) */;
                    state_0 = state_0 | 0b1000 /* add boundary doShort(Object, ListLibrary) */;
                    state_0_ = state_0;
                    short0_cache = null;
                    return ListFirstNode.doShort(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Int kind, bits 4 and 5; mask 0xffffffef clears bit 4.
        if ((state_0 & 0b100000) == 0 /* doesn't contain boundary doInt(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Int0Data s0_ = INT0_CACHE_UPDATER.getVolatile(this);
                Int0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isIntKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new Int0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doInt(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!INT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b10000;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doInt(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isIntKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xffffffef /* remove doInt(Object, ListLibrary) */;
                    state_0 = state_0 | 0b100000 /* add boundary doInt(Object, ListLibrary) */;
                    state_0_ = state_0;
                    int0_cache = null;
                    return ListFirstNode.doInt(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Long kind, bits 6 and 7; mask 0xffffffbf clears bit 6.
        if ((state_0 & 0b10000000) == 0 /* doesn't contain boundary doLong(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Long0Data s0_ = LONG0_CACHE_UPDATER.getVolatile(this);
                Long0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isLongKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new Long0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doLong(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!LONG0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b1000000;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doLong(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isLongKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xffffffbf /* remove doLong(Object, ListLibrary) */;
                    state_0 = state_0 | 0b10000000 /* add boundary doLong(Object, ListLibrary) */;
                    state_0_ = state_0;
                    long0_cache = null;
                    return ListFirstNode.doLong(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Float kind, bits 8 and 9; mask 0xfffffeff clears bit 8.
        if ((state_0 & 0b1000000000) == 0 /* doesn't contain boundary doFloat(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Float0Data s0_ = FLOAT0_CACHE_UPDATER.getVolatile(this);
                Float0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isFloatKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new Float0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doFloat(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!FLOAT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b100000000;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doFloat(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isFloatKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xfffffeff /* remove doFloat(Object, ListLibrary) */;
                    state_0 = state_0 | 0b1000000000 /* add boundary doFloat(Object, ListLibrary) */;
                    state_0_ = state_0;
                    float0_cache = null;
                    return ListFirstNode.doFloat(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Double kind, bits 10 and 11; mask 0xfffffbff clears bit 10.
        if ((state_0 & 0b100000000000) == 0 /* doesn't contain boundary doDouble(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Double0Data s0_ = DOUBLE0_CACHE_UPDATER.getVolatile(this);
                Double0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isDoubleKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new Double0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doDouble(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!DOUBLE0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b10000000000;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doDouble(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isDoubleKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xfffffbff /* remove doDouble(Object, ListLibrary) */;
                    state_0 = state_0 | 0b100000000000 /* add boundary doDouble(Object, ListLibrary) */;
                    state_0_ = state_0;
                    double0_cache = null;
                    return ListFirstNode.doDouble(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Boolean kind, bits 12 and 13; mask 0xffffefff clears bit 12.
        if ((state_0 & 0b10000000000000) == 0 /* doesn't contain boundary doBoolean(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Boolean0Data s0_ = BOOLEAN0_CACHE_UPDATER.getVolatile(this);
                Boolean0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isBooleanKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new Boolean0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doBoolean(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!BOOLEAN0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b1000000000000;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doBoolean(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isBooleanKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xffffefff /* remove doBoolean(Object, ListLibrary) */;
                    state_0 = state_0 | 0b10000000000000 /* add boundary doBoolean(Object, ListLibrary) */;
                    state_0_ = state_0;
                    boolean0_cache = null;
                    return ListFirstNode.doBoolean(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // String kind, bits 14 and 15; mask 0xffffbfff clears bit 14.
        if ((state_0 & 0b1000000000000000) == 0 /* doesn't contain boundary doString(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                String0Data s0_ = STRING0_CACHE_UPDATER.getVolatile(this);
                String0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0))) {
                        assert (DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType())));
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                if (s0_ == null && (TypeGuards.isStringKind(this.getResultType())) && count0_ < 3) {
                    s0_ = insert(new String0Data(s0_original));
                    ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(value0));
                    Objects.requireNonNull(lists__, "Specialization 'doString(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.lists_ = lists__;
                    if (!STRING0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b100000000000000;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return ListFirstNode.doString(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                if ((TypeGuards.isStringKind(this.getResultType()))) {
                    ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached(value0);
                    state_0 = state_0 & 0xffffbfff /* remove doString(Object, ListLibrary) */;
                    state_0 = state_0 | 0b1000000000000000 /* add boundary doString(Object, ListLibrary) */;
                    state_0_ = state_0;
                    string0_cache = null;
                    return ListFirstNode.doString(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Object case with option test. Unlike the primitive kinds, its guards depend on the
        // value, so a failed guard lets control continue to the next object case instead of
        // returning.
        if ((state_0 & 0b100000000000000000) == 0 /* doesn't contain boundary doObject(Object, ListLibrary, OptionLibrary) */) {
            while (true) {
                int count0_ = 0;
                Object0Data s0_ = OBJECT0_CACHE_UPDATER.getVolatile(this);
                Object0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0)) && (s0_.options_.accepts(s0_.lists_.get(value0, 0L))) && (s0_.lists_.size(value0) != 0L) && !(s0_.options_.isOption(s0_.lists_.get(value0, 0L)))) {
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                // When no entry fits, the guards are checked against fresh libraries before an
                // entry is built, so only a value that passes all of them gets cached.
                if (s0_ == null) {
                    // The list library is created and adopted here first because the size guard
                    // needs a library bound to this value.
                    ListLibrary lists__ = insert(LIST_LIBRARY_.create(value0));
                    // An empty list creates no entry and skips the option test, so element 0 is
                    // never fetched for it.
                    if ((lists__.size(value0) != 0L)) {
                        // The option library is created for element 0, since that element is the
                        // receiver of the isOption guard.
                        OptionLibrary options__ = insert(OPTION_LIBRARY_.create(lists__.get(value0, 0L)));
                        // The chain limit is tested last, so a value that fails the option guard
                        // falls through whatever the chain length.
                        if (!(options__.isOption(lists__.get(value0, 0L))) && count0_ < 3) {
                            s0_ = insert(new Object0Data(s0_original));
                            Objects.requireNonNull(s0_.insert(lists__), "Specialization 'doObject(Object, ListLibrary, OptionLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s0_.lists_ = lists__;
                            Objects.requireNonNull(s0_.insert(options__), "Specialization 'doObject(Object, ListLibrary, OptionLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s0_.options_ = options__;
                            // As with the primitive kinds, the entry is published only if the head
                            // is unchanged; otherwise the whole search repeats.
                            if (!OBJECT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                continue;
                            }
                            state_0 |= 0b10000000000000000;
                            state_0_ = state_0;
                        }
                    }
                }
                // Returns for a found or newly added entry; a null s0_ leads to the uncached check
                // below.
                if (s0_ != null) {
                    return ListFirstNode.doObject(value0, s0_.lists_, s0_.options_);
                }
                break;
            }
        }
        {
            // Uncached object case with option test, reached when the chain had no room or a guard
            // failed. It tests the guards again with generic uncached libraries.
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                // getUncached() without a receiver handles any list class, matching the fast-path
                // call in executeGeneric.
                ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached();
                if (((listNodeUncached__.size(value0) != 0L))) {
                    OptionLibrary optionNodeUncached__ = OPTION_LIBRARY_.getUncached();
                    // An option in element 0 leaves state unchanged and passes the value to the
                    // case without option test.
                    if (!(optionNodeUncached__.isOption(listNodeUncached__.get(value0, 0L)))) {
                        // Bit 16 is cleared and bit 17 set; from then on the fast path tests this
                        // case with uncached libraries only.
                        state_0 = state_0 & 0xfffeffff /* remove doObject(Object, ListLibrary, OptionLibrary) */;
                        state_0 = state_0 | 0b100000000000000000 /* add boundary doObject(Object, ListLibrary, OptionLibrary) */;
                        state_0_ = state_0;
                        // The chain is dropped once uncached mode takes over for this case.
                        object0_cache = null;
                        return ListFirstNode.doObject(value0, listNodeUncached__, optionNodeUncached__);
                    }
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Object case without option test, tried only after the option-aware case declined, for
        // example when element 0 is an option.
        if ((state_0 & 0b10000000000000000000) == 0 /* doesn't contain boundary doObject(Object, ListLibrary) */) {
            while (true) {
                int count0_ = 0;
                Object2Data s0_ = OBJECT2_CACHE_UPDATER.getVolatile(this);
                Object2Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.lists_.accepts(value0)) && (s0_.lists_.size(value0) != 0L)) {
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                // As above, guards are checked with a fresh library before an entry is made.
                if (s0_ == null) {
                    ListLibrary lists__ = insert(LIST_LIBRARY_.create(value0));
                    // Only the size guard and the three-entry limit apply here.
                    if ((lists__.size(value0) != 0L) && count0_ < 3) {
                        s0_ = insert(new Object2Data(s0_original));
                        Objects.requireNonNull(s0_.insert(lists__), "Specialization 'doObject(Object, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.lists_ = lists__;
                        if (!OBJECT2_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                            continue;
                        }
                        state_0 |= 0b1000000000000000000;
                        state_0_ = state_0;
                    }
                }
                if (s0_ != null) {
                    return ListFirstNode.doObject(value0, s0_.lists_);
                }
                break;
            }
        }
        {
            // Uncached form of the case without option test; a non-empty list switches bit 18 to
            // bit 19 and clears the chain.
            Node _node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                ListLibrary listNodeUncached__ = LIST_LIBRARY_.getUncached();
                // An empty list fails here and reaches the failure case.
                if (((listNodeUncached__.size(value0) != 0L))) {
                    state_0 = state_0 & 0xfffbffff /* remove doObject(Object, ListLibrary) */;
                    state_0 = state_0 | 0b10000000000000000000 /* add boundary doObject(Object, ListLibrary) */;
                    state_0_ = state_0;
                    object2_cache = null;
                    return ListFirstNode.doObject(value0, listNodeUncached__);
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        {
            // Every earlier case declined, for instance an empty list on a node whose result type
            // matches no primitive kind. The failure bit is added without removing others, so
            // earlier cases keep priority on later calls.
            state_0 = state_0 | 0b100000000000000000000 /* add active listGetFailure(Object) */;
            state_0_ = state_0;
            return ListFirstNode.listGetFailure(value0);
        }
    }

    /**
     * Reports specialization spread from the state bits and the chain lengths.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No bits set means no call has been specialized yet.
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so it is zero only when one bit is set; for
            // example 0b100 & 0b011 is 0, while 0b110 & 0b101 is 0b100.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                Byte0Data byte0__ = byte0_cache;
                Short0Data short0__ = short0_cache;
                Int0Data int0__ = int0_cache;
                Long0Data long0__ = long0_cache;
                Float0Data float0__ = float0_cache;
                Double0Data double0__ = double0_cache;
                Boolean0Data boolean0__ = boolean0_cache;
                String0Data string0__ = string0_cache;
                Object0Data object0__ = object0_cache;
                Object2Data object2__ = object2_cache;
                // With one active case, the node is monomorphic only if no chain holds more than
                // one entry; a second entry in any chain makes it polymorphic.
                if ((byte0__ == null || byte0__.next_ == null) && (short0__ == null || short0__.next_ == null) && (int0__ == null || int0__.next_ == null) && (long0__ == null || long0__.next_ == null) && (float0__ == null || float0__.next_ == null) && (double0__ == null || double0__.next_ == null) && (boolean0__ == null || boolean0__.next_ == null) && (string0__ == null || string0__.next_ == null) && (object0__ == null || object0__.next_ == null) && (object2__ == null || object2__.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            // Several active bits, or a chain longer than one, count as polymorphic.
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * One entry of the byte chain: a list library bound to one list class, plus a link to the next
     * older entry. DenyReplace keeps node replacement from swapping it out, so the chain stays as
     * built by executeAndSpecialize.
     */
    @GeneratedBy(ListFirstNode.class)
    @DenyReplace
    private static final class Byte0Data extends Node implements DSLSupport.SpecializationDataNode {

        /**
         * Older entry, or null at the end of the chain.
         */
        @Child Byte0Data next_;
        /**
         * Library that accepted the list value when this entry was made; it is assigned after
         * construction, before the entry is published.
         */
        @Child ListLibrary lists_;

        Byte0Data(Byte0Data next_) {
            this.next_ = next_;
        }

        /**
         * Reports NONE so that cost is judged from this node's getCost and not from the entries.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Short-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * Int-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * Long-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * Float-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * Double-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * Boolean-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * String-kind entry, the same layout as Byte0Data.
     */
    @GeneratedBy(ListFirstNode.class)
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
     * Entry for the object case with option test; it holds a list library and an option library,
     * and both must accept their receivers for the entry to be used.
     */
    @GeneratedBy(ListFirstNode.class)
    @DenyReplace
    private static final class Object0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Object0Data next_;
        @Child ListLibrary lists_;
        /**
         * Bound to element 0 of the list seen at creation, since that element is the receiver of
         * the isOption guard.
         */
        @Child OptionLibrary options_;

        Object0Data(Object0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Entry for the object case without option test; it holds only a list library.
     */
    @GeneratedBy(ListFirstNode.class)
    @DenyReplace
    private static final class Object2Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Object2Data next_;
        @Child ListLibrary lists_;

        Object2Data(Object2Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Factory for this node, the way instances are made since the constructor is private.
     * NeverDefault marks that it never returns null.
     */
    @NeverDefault
    public static ListFirstNode create(ExpressionNode list, Rql2Type resultType) {
        return new ListFirstNodeGen(list, resultType);
    }

}
