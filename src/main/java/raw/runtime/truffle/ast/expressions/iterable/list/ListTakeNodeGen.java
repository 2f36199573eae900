/*
 * Evaluates a list expression and a count expression, then passes both, with a ListLibrary for the
 * list, to one of nine handler methods inherited from ListTakeNode. The handler is chosen by the
 * kind of the node's fixed result type, in the order byte, short, int, long, float, double,
 * boolean, string, object. The bit field state_ records which handlers are active and whether each
 * uses a small per-node cache of libraries or the uncached library. executeGeneric routes to a
 * typed fast path using state_. Any miss drops into executeAndSpecialize, which updates the caches
 * and state_ after leaving compiled code.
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
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.list.ListLibrary;

/**
 * Node that picks a handler for the list and count values it evaluates. Every piece of mutable
 * dispatch data lives in state_ and in nine linked cache lists, one per handler. The fast paths
 * only read these fields, and only executeAndSpecialize writes them.
 */
@GeneratedBy(ListTakeNode.class)
public final class ListTakeNodeGen extends ListTakeNode {

    /**
     * Atomic accessors for the nine cache-head fields. executeAndSpecialize reads a head with
     * getVolatile and publishes a new head with compareAndSet, so two specializations racing on
     * the same list cannot silently overwrite each other's entry.
     */
    static final InlineSupport.ReferenceField<ByteData> BYTE_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "byteCache_", ByteData.class);
    static final InlineSupport.ReferenceField<ShortData> SHORT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "shortCache_", ShortData.class);
    static final InlineSupport.ReferenceField<IntData> INT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "intCache_", IntData.class);
    static final InlineSupport.ReferenceField<LongData> LONG_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "longCache_", LongData.class);
    static final InlineSupport.ReferenceField<FloatData> FLOAT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "floatCache_", FloatData.class);
    static final InlineSupport.ReferenceField<DoubleData> DOUBLE_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "doubleCache_", DoubleData.class);
    static final InlineSupport.ReferenceField<BooleanData> BOOLEAN_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "booleanCache_", BooleanData.class);
    static final InlineSupport.ReferenceField<StringData> STRING_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "stringCache_", StringData.class);
    static final InlineSupport.ReferenceField<ObjectData> OBJECT_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "objectCache_", ObjectData.class);
    /**
     * Resolved once for the class. create(list) gives a library instance bound to the shape of one
     * receiver for the caches, and getUncached(list) gives the shared instance used once a cache
     * overflows.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);

    /**
     * Fixed at construction and read by every result-kind guard, so for a given node each guard
     * gives the same answer on every call.
     */
    private final Rql2Type resultType;
    /**
     * Evaluated first on every call, before num_. Its value is passed down to the typed paths so
     * it is never evaluated twice.
     */
    @Child private ExpressionNode list_;
    @Child private ExpressionNode num_;
    /**
     * Each handler owns two bits. The byte handler uses bit 0 when cached and bit 1 when uncached.
     * Short uses bits 2 and 3, int 4 and 5, long 6 and 7, float 8 and 9, double 10 and 11, boolean
     * 12 and 13, string 14 and 15, and object 16 and 17. CompilationFinal lets compiled code fold
     * it as a constant. Every write to it happens in executeAndSpecialize, which is reached only
     * after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state_;
    /**
     * Head of each handler's cache list, one field per handler. Each entry holds a library that
     * accepts a particular list receiver. New entries are prepended, and a head is set back to
     * null when its handler switches to the uncached library.
     */
    @Child @InlineSupport.UnsafeAccessedField private ByteData byteCache_;
    @Child @InlineSupport.UnsafeAccessedField private ShortData shortCache_;
    @Child @InlineSupport.UnsafeAccessedField private IntData intCache_;
    @Child @InlineSupport.UnsafeAccessedField private LongData longCache_;
    @Child @InlineSupport.UnsafeAccessedField private FloatData floatCache_;
    @Child @InlineSupport.UnsafeAccessedField private DoubleData doubleCache_;
    @Child @InlineSupport.UnsafeAccessedField private BooleanData booleanCache_;
    @Child @InlineSupport.UnsafeAccessedField private StringData stringCache_;
    @Child @InlineSupport.UnsafeAccessedField private ObjectData objectCache_;

    /**
     * Private, so nodes are built through create. Every cache head starts null and state_ starts
     * at 0, which makes the first execution go through executeAndSpecialize.
     */
    private ListTakeNodeGen(ExpressionNode list, ExpressionNode num, Rql2Type resultType) {
        this.resultType = resultType;
        this.list_ = list;
        this.num_ = num;
    }

    /**
     * Returns the constructor argument unchanged. The guards call it on both the fast paths and
     * the specialization path.
     */
    @Override
    protected Rql2Type getResultType() { return resultType; }

    /**
     * Reads state_ once so all three checks below see the same snapshot. The long-count handlers
     * use bits 0 to 5 and 8 to 17, and the int-count handler uses bits 6 and 7. The count is
     * therefore read as a primitive long or int only when a single group is active.
     */
    @SuppressWarnings("unused")
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object list__ = this.list_.executeGeneric(frameValue);
        // Only specializations taking a long count are active.
        if ((state & 0b11000000) == 0 && state != 0) {
            // Example: after one cached int-kind specialization state is 16 (0b10000). 16 &
            // 0b11000000 is 0, so num_ is read with executeLong.
            return executeWithLong(state, frameValue, list__);
        }
        // Only the specialization taking an int count is active.
        if ((state & 0b111111111100111111) == 0 && state != 0) {
            // Example: after one cached long-kind specialization state is 64 (0b1000000). It fails
            // the check above, and 64 masked by the long-count bits is 0, so num_ is read with
            // executeInt.
            return executeWithInt(state, frameValue, list__);
        }
        // Reached when state is 0, or when bits from both groups are set. The count is then read
        // as an Object and its boxed type chooses the group.
        return executeWithGeneric(state, frameValue, list__);
    }

    /**
     * Fast path for long counts. It tries the active handlers in the same order as
     * executeAndSpecialize, so a value is handled the same way whether or not it was just
     * specialized. Cache loops are unrolled in compiled code, which the limit of three entries per
     * list keeps small.
     */
    @ExplodeLoop
    private Object executeWithLong(int state, VirtualFrame frameValue, Object list__) {
        long num__ = (long) 0;
        int state_0 = state;
        try {
            // Asks num_ for a primitive long. If it produces another type,
            // UnexpectedResultException carries the boxed value instead.
            num__ = this.num_.executeLong(frameValue);
        } catch (UnexpectedResultException ex) {
            // The count's type broke the assumption behind this path. Compiled code is discarded
            // before state_ changes, and the boxed value from the exception is used so num_ is not
            // evaluated again.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(list__, ex.getResult());
        }
        // Masks out bits 6 and 7, because the long-kind handler takes an int count and cannot be
        // reached with a long.
        if ((state_0 & 0b111111111100111111) != 0) {
            if ((state_0 & 0b1) != 0) {
                // Walks the byte cache list and uses the first entry whose library accepts this
                // list. If none accepts, control moves on to the next check rather than failing.
                for (ByteData s3_ = this.byteCache_; s3_ != null; s3_ = s3_.next_) {
                    if (s3_.lists_.accepts(list__)) {
                        // The result-kind guard is not re-evaluated on this path. With Java
                        // assertions enabled, this checks the guard still holds, which relies on
                        // it returning the same answer for the fixed result type.
                        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                        return this.doByte(list__, num__, s3_.lists_);
                    }
                }
            }
            // The uncached bit replaces the cached one once the byte cache has overflowed. Any
            // list is then handled through the uncached library, so this branch needs no accepts
            // check.
            if ((state_0 & 0b10) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                // Runs behind a TruffleBoundary, so the uncached library call is not inlined into
                // compiled code.
                return this.byteBoundary(state_0, list__, num__);
            }
            if ((state_0 & 0b100) != 0) {
                for (ShortData s5_ = this.shortCache_; s5_ != null; s5_ = s5_.next_) {
                    if (s5_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                        return this.doShort(list__, num__, s5_.lists_);
                    }
                }
            }
            if ((state_0 & 0b1000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                return this.shortBoundary(state_0, list__, num__);
            }
            if ((state_0 & 0b10000) != 0) {
                for (IntData s7_ = this.intCache_; s7_ != null; s7_ = s7_.next_) {
                    if (s7_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                        return this.doInt(list__, num__, s7_.lists_);
                    }
                }
            }
            if ((state_0 & 0b100000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                return this.intBoundary(state_0, list__, num__);
            }
            // Bits 6 and 7 are skipped here because they belong to the int-count path.
            if ((state_0 & 0b100000000) != 0) {
                for (FloatData s9_ = this.floatCache_; s9_ != null; s9_ = s9_.next_) {
                    if (s9_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                        return this.doFloat(list__, num__, s9_.lists_);
                    }
                }
            }
            if ((state_0 & 0b1000000000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                return this.floatBoundary(state_0, list__, num__);
            }
            if ((state_0 & 0b10000000000) != 0) {
                for (DoubleData s11_ = this.doubleCache_; s11_ != null; s11_ = s11_.next_) {
                    if (s11_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                        return this.doDouble(list__, num__, s11_.lists_);
                    }
                }
            }
            if ((state_0 & 0b100000000000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                return this.doubleBoundary(state_0, list__, num__);
            }
            if ((state_0 & 0b1000000000000) != 0) {
                for (BooleanData s13_ = this.booleanCache_; s13_ != null; s13_ = s13_.next_) {
                    if (s13_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                        return this.doBoolean(list__, num__, s13_.lists_);
                    }
                }
            }
            if ((state_0 & 0b10000000000000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                return this.booleanBoundary(state_0, list__, num__);
            }
            if ((state_0 & 0b100000000000000) != 0) {
                for (StringData s15_ = this.stringCache_; s15_ != null; s15_ = s15_.next_) {
                    if (s15_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                        return this.doString(list__, num__, s15_.lists_);
                    }
                }
            }
            if ((state_0 & 0b1000000000000000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                return this.stringBoundary(state_0, list__, num__);
            }
            if ((state_0 & 0b10000000000000000) != 0) {
                // The object handler has no result-kind guard. It is the catch-all for any long
                // count that no earlier handler took.
                for (ObjectData s17_ = this.objectCache_; s17_ != null; s17_ = s17_.next_) {
                    if (s17_.lists_.accepts(list__)) {
                        return this.doObject(list__, num__, s17_.lists_);
                    }
                }
            }
            if ((state_0 & 0b100000000000000000) != 0) {
                return this.objectBoundary(state_0, list__, num__);
            }
        }
        // Reached when no cached entry accepted the list and no matching uncached bit was set, for
        // example a fourth list shape for a handler whose cache holds three entries. The node
        // respecializes with the already evaluated values.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list__, num__);
    }

    /**
     * Fast path for int counts, which only the long-kind handler accepts. A Long count raises
     * UnexpectedResultException here and respecializes.
     */
    @ExplodeLoop
    private Object executeWithInt(int state, VirtualFrame frameValue, Object list__) {
        int num__ = (int) 0;
        int state_0 = state;
        try {
            // A non-int result, such as a Long, arrives boxed through the exception and is passed
            // to executeAndSpecialize unchanged.
            num__ = this.num_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(list__, ex.getResult());
        }
        // Only bits 6 and 7 matter here. Any other set bit would have sent executeGeneric to a
        // different path.
        if ((state_0 & 0b11000000) != 0) {
            if ((state_0 & 0b1000000) != 0) {
                for (LongData s2_ = this.longCache_; s2_ != null; s2_ = s2_.next_) {
                    if (s2_.lists_.accepts(list__)) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                        return this.doLong(list__, num__, s2_.lists_);
                    }
                }
            }
            if ((state_0 & 0b10000000) != 0) {
                assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                return this.longBoundary(state_0, list__, num__);
            }
        }
        // Either the long-kind cache rejected this list shape and had not yet switched to
        // uncached, or the long-kind handler was not active.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list__, num__);
    }

    /**
     * Handles mixed or empty states by reading the count as an Object and testing its boxed type
     * against each group. A Long count reaches the byte to int handlers and then the float to
     * object handlers, and an Integer count reaches only the long-kind handler.
     */
    @ExplodeLoop
    private Object executeWithGeneric(int state, VirtualFrame frameValue, Object list__) {
        int state_0 = state;
        Object num__ = this.num_.executeGeneric(frameValue);
        // With state 0 nothing is active and every check would fail, so control goes straight to
        // specialization.
        if (state_0 != 0) {
            // Byte, short and int handlers use bits 0 to 5 and take a long count.
            if ((state_0 & 0b111111) != 0 && num__ instanceof Long) {
                long num__long = (long) num__;
                {
                    if ((state_0 & 0b1) != 0) {
                        for (ByteData s3_ = this.byteCache_; s3_ != null; s3_ = s3_.next_) {
                            if (s3_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                                return this.doByte(list__, num__long, s3_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b10) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                        // Same body as byteBoundary. A separate method is kept for this generic
                        // path.
                        return this.byteBoundaryGeneric(state_0, list__, num__long);
                    }
                    if ((state_0 & 0b100) != 0) {
                        for (ShortData s5_ = this.shortCache_; s5_ != null; s5_ = s5_.next_) {
                            if (s5_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                                return this.doShort(list__, num__long, s5_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b1000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                        return this.shortBoundaryGeneric(state_0, list__, num__long);
                    }
                    if ((state_0 & 0b10000) != 0) {
                        for (IntData s7_ = this.intCache_; s7_ != null; s7_ = s7_.next_) {
                            if (s7_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                                return this.doInt(list__, num__long, s7_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b100000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                        return this.intBoundaryGeneric(state_0, list__, num__long);
                    }
                }
            }
            // Only an Integer count reaches the long-kind handler. An Integer never matches the
            // Long checks around it.
            if ((state_0 & 0b11000000) != 0 && num__ instanceof Integer) {
                int num__int = (int) num__;
                {
                    if ((state_0 & 0b1000000) != 0) {
                        for (LongData s2_ = this.longCache_; s2_ != null; s2_ = s2_.next_) {
                            if (s2_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                                return this.doLong(list__, num__int, s2_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b10000000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                        return this.longBoundaryGeneric(state_0, list__, num__int);
                    }
                }
            }
            // Bits 8 to 17 cover float, double, boolean, string and object, all taking a long
            // count. The check is kept apart from the one above so the order byte, short, int,
            // long, float and onward stays the same as in executeAndSpecialize.
            if ((state_0 & 0b111111111100000000) != 0 && num__ instanceof Long) {
                long num__long = (long) num__;
                {
                    if ((state_0 & 0b100000000) != 0) {
                        for (FloatData s9_ = this.floatCache_; s9_ != null; s9_ = s9_.next_) {
                            if (s9_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                                return this.doFloat(list__, num__long, s9_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b1000000000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                        return this.floatBoundaryGeneric(state_0, list__, num__long);
                    }
                    if ((state_0 & 0b10000000000) != 0) {
                        for (DoubleData s11_ = this.doubleCache_; s11_ != null; s11_ = s11_.next_) {
                            if (s11_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                                return this.doDouble(list__, num__long, s11_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b100000000000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                        return this.doubleBoundaryGeneric(state_0, list__, num__long);
                    }
                    if ((state_0 & 0b1000000000000) != 0) {
                        for (BooleanData s13_ = this.booleanCache_; s13_ != null; s13_ = s13_.next_) {
                            if (s13_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                                return this.doBoolean(list__, num__long, s13_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b10000000000000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                        return this.booleanBoundaryGeneric(state_0, list__, num__long);
                    }
                    if ((state_0 & 0b100000000000000) != 0) {
                        for (StringData s15_ = this.stringCache_; s15_ != null; s15_ = s15_.next_) {
                            if (s15_.lists_.accepts(list__)) {
                                assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                                return this.doString(list__, num__long, s15_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b1000000000000000) != 0) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                        return this.stringBoundaryGeneric(state_0, list__, num__long);
                    }
                    if ((state_0 & 0b10000000000000000) != 0) {
                        for (ObjectData s17_ = this.objectCache_; s17_ != null; s17_ = s17_.next_) {
                            if (s17_.lists_.accepts(list__)) {
                                return this.doObject(list__, num__long, s17_.lists_);
                            }
                        }
                    }
                    if ((state_0 & 0b100000000000000000) != 0) {
                        return this.objectBoundaryGeneric(state_0, list__, num__long);
                    }
                }
            }
        }
        // Also reached when the count is neither Long nor Integer. executeAndSpecialize then
        // throws UnsupportedSpecializationException.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list__, num__);
    }

    /**
     * Evaluates the whole expression, including both children and the chosen handler, only for its
     * effects, and discards the result.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    /**
     * Runs in the interpreter only, after compiled code has been invalidated. It tries the
     * handlers in order and returns the first that applies. For a handler, it either reuses or
     * adds a cache entry, or it switches that handler to the uncached library. The first
     * applicable handler wins, so later handlers are never specialized while an earlier one
     * matches. If none applies, the values are reported as unsupported.
     */
    private Object executeAndSpecialize(Object list__, Object num__) {
        // A fresh read, because another execution may have changed state_ since the fast path took
        // its snapshot. The local copy collects new bits before each write back.
        int state = state_;
        // Byte, short and int accept a long count. The separate instanceof checks further down
        // keep their order relative to the Integer check for the long-kind handler.
        if (num__ instanceof Long) {
            long num__long = (long) num__;
            // Skipped once the byte handler is uncached, because cache entries are no longer added
            // or used then.
            if ((state & 0b10) == 0) {
                // The loop repeats only when compareAndSet fails. Another writer then replaced the
                // head, and the list must be walked again from the new head.
                while (true) {
                    // count0_ counts the entries passed without a match. When the walk ends with
                    // no match, it equals the list length.
                    int count0_ = 0;
                    ByteData s3_ = BYTE_CACHE_UPDATER.getVolatile(this);
                    ByteData byteCache__original = s3_;
                    while (s3_ != null) {
                        if (s3_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s3_ = s3_.next_;
                    }
                    // A new entry is added only when nothing accepted the list, the result kind is
                    // byte, and fewer than three entries exist. Example: with two entries that
                    // both reject the list, count0_ is 2 and an entry is added. With three,
                    // count0_ is 3 and no entry is added, which leads to the uncached switch
                    // below.
                    if (s3_ == null && TypeGuards.isByteKind(this.getResultType()) && count0_ < (3)) {
                        // insert adopts the new node as a child of this node, and the constructor
                        // links the old head as its next_, so the entry is prepended.
                        s3_ = this.insert(new ByteData(byteCache__original));
                        // Creates a library instance tied to this list receiver's shape and adopts
                        // it under the new entry, so later accepts calls on the fast path test
                        // against it.
                        ListLibrary lists__ = s3_.insert(LIST_LIBRARY_.create(list__));
                        // The cache field is read as non-null by the fast paths, so a null library
                        // is rejected at once rather than failing later inside a loop.
                        Objects.requireNonNull(lists__, "Specialization 'doByte(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s3_.lists_ = lists__;
                        // Publishes the new head only if the field still holds the head this walk
                        // started from. Otherwise the new entry is discarded and the loop retries.
                        if (!BYTE_CACHE_UPDATER.compareAndSet(this, byteCache__original, s3_)) {
                            continue;
                        }
                        // The bit is set only after the new head is published, so a reader that
                        // sees the bit can find the entry.
                        state |= 0b1;
                        state_ = state;
                    }
                    // Non-null here means either an existing entry matched or one was just added.
                    // Both cases run the byte handler with that entry's library.
                    if (s3_ != null) {
                        return this.doByte(list__, num__long, s3_.lists_);
                    }
                    // Nothing matched and nothing was added, because the kind guard failed or the
                    // list is full. Control leaves the loop to try the uncached switch.
                    break;
                }
            }
            {
                // The current encapsulating node is set to this node while the uncached library
                // runs, so code reached through it can find a node for this location. The previous
                // value is restored in the finally block.
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    // Reached when the cache is full, when the handler is already uncached, or
                    // when the kind guard fails. In the last case nothing happens here, and the
                    // next handler is tried.
                    if (TypeGuards.isByteKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        // Drops all cached byte entries, because the uncached library now serves
                        // every list for this handler.
                        this.byteCache_ = null;
                        // Clears the cached bit and sets the uncached bit in one write. Example:
                        // state 1 becomes (1 & ~1) | 2 = 2, so the fast paths call byteBoundary
                        // from then on.
                        state_ = (state & ~(0b1)) | (0b10);
                        return this.doByte(list__, num__long, lists__uncached);
                    }
                } finally {
                    // Restores the previous node even when the handler throws, so an exception
                    // does not leave this node recorded as current.
                    encapsulating_.set(prev_);
                }
            }
            // Same cache-then-uncached pattern for the short handler, using bits 2 and 3 and its
            // own cache list.
            if ((state & 0b1000) == 0) {
                while (true) {
                    int count0_ = 0;
                    ShortData s5_ = SHORT_CACHE_UPDATER.getVolatile(this);
                    ShortData shortCache__original = s5_;
                    while (s5_ != null) {
                        if (s5_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s5_ = s5_.next_;
                    }
                    if (s5_ == null && TypeGuards.isShortKind(this.getResultType()) && count0_ < (3)) {
                        s5_ = this.insert(new ShortData(shortCache__original));
                        ListLibrary lists__ = s5_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doShort(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s5_.lists_ = lists__;
                        if (!SHORT_CACHE_UPDATER.compareAndSet(this, shortCache__original, s5_)) {
                            continue;
                        }
                        state |= 0b100;
                        state_ = state;
                    }
                    if (s5_ != null) {
                        return this.doShort(list__, num__long, s5_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isShortKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.shortCache_ = null;
                        state_ = (state & ~(0b100)) | (0b1000);
                        return this.doShort(list__, num__long, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            // Same pattern for the int handler, using bits 4 and 5. Example: with an int-kind
            // result type and state 0, the byte and short steps fall through, an IntData entry is
            // added, and state_ becomes 16.
            if ((state & 0b100000) == 0) {
                while (true) {
                    int count0_ = 0;
                    IntData s7_ = INT_CACHE_UPDATER.getVolatile(this);
                    IntData intCache__original = s7_;
                    while (s7_ != null) {
                        if (s7_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s7_ = s7_.next_;
                    }
                    if (s7_ == null && TypeGuards.isIntKind(this.getResultType()) && count0_ < (3)) {
                        s7_ = this.insert(new IntData(intCache__original));
                        ListLibrary lists__ = s7_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doInt(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s7_.lists_ = lists__;
                        if (!INT_CACHE_UPDATER.compareAndSet(this, intCache__original, s7_)) {
                            continue;
                        }
                        state |= 0b10000;
                        state_ = state;
                    }
                    if (s7_ != null) {
                        return this.doInt(list__, num__long, s7_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isIntKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.intCache_ = null;
                        state_ = (state & ~(0b10000)) | (0b100000);
                        return this.doInt(list__, num__long, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // The long-kind handler takes the count as an int. An Integer count that fails the
        // long-kind guard matches none of the Long checks below and ends in the exception.
        if (num__ instanceof Integer) {
            int num__int = (int) num__;
            if ((state & 0b10000000) == 0) {
                while (true) {
                    int count0_ = 0;
                    LongData s2_ = LONG_CACHE_UPDATER.getVolatile(this);
                    LongData longCache__original = s2_;
                    while (s2_ != null) {
                        if (s2_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s2_ = s2_.next_;
                    }
                    // As for the other handlers, at most three long-kind entries are kept before
                    // switching to uncached.
                    if (s2_ == null && TypeGuards.isLongKind(this.getResultType()) && count0_ < (3)) {
                        s2_ = this.insert(new LongData(longCache__original));
                        ListLibrary lists__ = s2_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doLong(Object, int, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.lists_ = lists__;
                        if (!LONG_CACHE_UPDATER.compareAndSet(this, longCache__original, s2_)) {
                            continue;
                        }
                        state |= 0b1000000;
                        state_ = state;
                    }
                    if (s2_ != null) {
                        return this.doLong(list__, num__int, s2_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isLongKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.longCache_ = null;
                        // Example: state 64 becomes (64 & ~64) | 128 = 128, which routes
                        // executeGeneric to executeWithInt and longBoundary.
                        state_ = (state & ~(0b1000000)) | (0b10000000);
                        return this.doLong(list__, num__int, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // A Long count that passed over byte, short and int is tried against float and the later
        // handlers, each under its own guard.
        if (num__ instanceof Long) {
            long num__long = (long) num__;
            if ((state & 0b1000000000) == 0) {
                while (true) {
                    int count0_ = 0;
                    FloatData s9_ = FLOAT_CACHE_UPDATER.getVolatile(this);
                    FloatData floatCache__original = s9_;
                    while (s9_ != null) {
                        if (s9_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s9_ = s9_.next_;
                    }
                    if (s9_ == null && TypeGuards.isFloatKind(this.getResultType()) && count0_ < (3)) {
                        s9_ = this.insert(new FloatData(floatCache__original));
                        ListLibrary lists__ = s9_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doFloat(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s9_.lists_ = lists__;
                        if (!FLOAT_CACHE_UPDATER.compareAndSet(this, floatCache__original, s9_)) {
                            continue;
                        }
                        state |= 0b100000000;
                        state_ = state;
                    }
                    if (s9_ != null) {
                        return this.doFloat(list__, num__long, s9_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isFloatKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.floatCache_ = null;
                        state_ = (state & ~(0b100000000)) | (0b1000000000);
                        return this.doFloat(list__, num__long, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Same pattern for the double handler, using bits 10 and 11.
        if (num__ instanceof Long) {
            long num__long = (long) num__;
            if ((state & 0b100000000000) == 0) {
                while (true) {
                    int count0_ = 0;
                    DoubleData s11_ = DOUBLE_CACHE_UPDATER.getVolatile(this);
                    DoubleData doubleCache__original = s11_;
                    while (s11_ != null) {
                        if (s11_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s11_ = s11_.next_;
                    }
                    if (s11_ == null && TypeGuards.isDoubleKind(this.getResultType()) && count0_ < (3)) {
                        s11_ = this.insert(new DoubleData(doubleCache__original));
                        ListLibrary lists__ = s11_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doDouble(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s11_.lists_ = lists__;
                        if (!DOUBLE_CACHE_UPDATER.compareAndSet(this, doubleCache__original, s11_)) {
                            continue;
                        }
                        state |= 0b10000000000;
                        state_ = state;
                    }
                    if (s11_ != null) {
                        return this.doDouble(list__, num__long, s11_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isDoubleKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.doubleCache_ = null;
                        state_ = (state & ~(0b10000000000)) | (0b100000000000);
                        return this.doDouble(list__, num__long, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Same pattern for the boolean handler, using bits 12 and 13.
        if (num__ instanceof Long) {
            long num__long = (long) num__;
            if ((state & 0b10000000000000) == 0) {
                while (true) {
                    int count0_ = 0;
                    BooleanData s13_ = BOOLEAN_CACHE_UPDATER.getVolatile(this);
                    BooleanData booleanCache__original = s13_;
                    while (s13_ != null) {
                        if (s13_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s13_ = s13_.next_;
                    }
                    if (s13_ == null && TypeGuards.isBooleanKind(this.getResultType()) && count0_ < (3)) {
                        s13_ = this.insert(new BooleanData(booleanCache__original));
                        ListLibrary lists__ = s13_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doBoolean(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s13_.lists_ = lists__;
                        if (!BOOLEAN_CACHE_UPDATER.compareAndSet(this, booleanCache__original, s13_)) {
                            continue;
                        }
                        state |= 0b1000000000000;
                        state_ = state;
                    }
                    if (s13_ != null) {
                        return this.doBoolean(list__, num__long, s13_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isBooleanKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.booleanCache_ = null;
                        state_ = (state & ~(0b1000000000000)) | (0b10000000000000);
                        return this.doBoolean(list__, num__long, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Same pattern for the string handler, using bits 14 and 15.
        if (num__ instanceof Long) {
            long num__long = (long) num__;
            if ((state & 0b1000000000000000) == 0) {
                while (true) {
                    int count0_ = 0;
                    StringData s15_ = STRING_CACHE_UPDATER.getVolatile(this);
                    StringData stringCache__original = s15_;
                    while (s15_ != null) {
                        if (s15_.lists_.accepts(list__)) {
                            assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                            break;
                        }
                        count0_++;
                        s15_ = s15_.next_;
                    }
                    if (s15_ == null && TypeGuards.isStringKind(this.getResultType()) && count0_ < (3)) {
                        s15_ = this.insert(new StringData(stringCache__original));
                        ListLibrary lists__ = s15_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doString(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s15_.lists_ = lists__;
                        if (!STRING_CACHE_UPDATER.compareAndSet(this, stringCache__original, s15_)) {
                            continue;
                        }
                        state |= 0b100000000000000;
                        state_ = state;
                    }
                    if (s15_ != null) {
                        return this.doString(list__, num__long, s15_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    if (TypeGuards.isStringKind(this.getResultType())) {
                        ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                        this.stringCache_ = null;
                        state_ = (state & ~(0b100000000000000)) | (0b1000000000000000);
                        return this.doString(list__, num__long, lists__uncached);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Object is the last handler for a Long count and has no result-kind guard. Any Long count
        // that gets this far is handled here.
        if (num__ instanceof Long) {
            long num__long = (long) num__;
            if ((state & 0b100000000000000000) == 0) {
                while (true) {
                    int count0_ = 0;
                    ObjectData s17_ = OBJECT_CACHE_UPDATER.getVolatile(this);
                    ObjectData objectCache__original = s17_;
                    while (s17_ != null) {
                        if (s17_.lists_.accepts(list__)) {
                            break;
                        }
                        count0_++;
                        s17_ = s17_.next_;
                    }
                    // Without a kind guard, an entry is added whenever the list does not match and
                    // fewer than three entries exist.
                    if (s17_ == null && count0_ < (3)) {
                        s17_ = this.insert(new ObjectData(objectCache__original));
                        ListLibrary lists__ = s17_.insert(LIST_LIBRARY_.create(list__));
                        Objects.requireNonNull(lists__, "Specialization 'doObject(Object, long, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s17_.lists_ = lists__;
                        if (!OBJECT_CACHE_UPDATER.compareAndSet(this, objectCache__original, s17_)) {
                            continue;
                        }
                        state |= 0b10000000000000000;
                        state_ = state;
                    }
                    if (s17_ != null) {
                        return this.doObject(list__, num__long, s17_.lists_);
                    }
                    break;
                }
            }
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    // With no guard this block always returns, so a Long count never reaches the
                    // exception below.
                    ListLibrary lists__uncached = (ListLibrary) LIST_LIBRARY_.getUncached(list__);
                    this.objectCache_ = null;
                    state_ = (state & ~(0b10000000000000000)) | (0b100000000000000000);
                    return this.doObject(list__, num__long, lists__uncached);
                } finally {
                    encapsulating_.set(prev_);
                }
            }
        }
        // Reached for an Integer count whose result type is not long kind, or for a count that is
        // neither Long nor Integer. Both child nodes and both values are passed along for the
        // error.
        throw new UnsupportedSpecializationException(this, new Node[] {this.list_, this.num_}, list__, num__);
    }

    /**
     * Used by the long-count fast path once the byte handler is uncached. The state argument is
     * not read. The library is fetched per call for the given list.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byteBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doByte(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * The int-count counterpart of the other boundaries. It passes the primitive int on to doLong.
     */
    @CompilerDirectives.TruffleBoundary
    private Object longBoundary(int state, Object list__, int num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doLong(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the short handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object shortBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doShort(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the int handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object intBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doInt(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the float handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object floatBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doFloat(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the double handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object doubleBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doDouble(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the boolean handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object booleanBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doBoolean(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the string handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object stringBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doString(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same as byteBoundary, for the object handler, which has no kind guard.
     */
    @CompilerDirectives.TruffleBoundary
    private Object objectBoundary(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doObject(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Used by executeWithGeneric after unboxing a Long. Its body is the same as byteBoundary.
     */
    @CompilerDirectives.TruffleBoundary
    private Object byteBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doByte(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Used by executeWithGeneric after unboxing an Integer for the long-kind handler.
     */
    @CompilerDirectives.TruffleBoundary
    private Object longBoundaryGeneric(int state, Object list__, int num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doLong(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of shortBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object shortBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doShort(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of intBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object intBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doInt(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of floatBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object floatBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doFloat(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of doubleBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object doubleBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doDouble(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of booleanBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object booleanBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doBoolean(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of stringBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object stringBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doString(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Generic-path twin of objectBoundary, with the same body.
     */
    @CompilerDirectives.TruffleBoundary
    private Object objectBoundaryGeneric(int state, Object list__, long num__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return this.doObject(list__, num__, (ListLibrary) LIST_LIBRARY_.getUncached(list__));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Reports how specialized the node is, derived from state_ and the cache list lengths.
     */
    @Override
    public NodeCost getCost() {
        int state = state_;
        // State 0 means no execution has finished specializing yet.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // For nonzero state, clearing the lowest set bit gives 0 only when exactly one bit is
            // set. Example: 16 & 15 = 0, while 48 & 47 = 32.
            if ((state & (state - 1)) == 0 /* is-single-active */) {
                ByteData byteCache__ = this.byteCache_;
                ShortData shortCache__ = this.shortCache_;
                IntData intCache__ = this.intCache_;
                LongData longCache__ = this.longCache_;
                FloatData floatCache__ = this.floatCache_;
                DoubleData doubleCache__ = this.doubleCache_;
                BooleanData booleanCache__ = this.booleanCache_;
                StringData stringCache__ = this.stringCache_;
                ObjectData objectCache__ = this.objectCache_;
                // With a single active bit, the node is monomorphic only when every cache list has
                // at most one entry. An uncached-only state has null caches, so it also counts as
                // monomorphic.
                if ((byteCache__ == null || byteCache__.next_ == null) && (shortCache__ == null || shortCache__.next_ == null) && (intCache__ == null || intCache__.next_ == null) && (longCache__ == null || longCache__.next_ == null) && (floatCache__ == null || floatCache__.next_ == null) && (doubleCache__ == null || doubleCache__.next_ == null) && (booleanCache__ == null || booleanCache__.next_ == null) && (stringCache__ == null || stringCache__.next_ == null) && (objectCache__ == null || objectCache__.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * The only way to build this node. It never returns null.
     */
    @NeverDefault
    public static ListTakeNode create(ExpressionNode list_, ExpressionNode num_,
             Rql2Type resultType) {
        return new ListTakeNodeGen(list_, num_, resultType);
    }

    /**
     * One cache entry for the byte handler. It is a node so that its library is adopted into the
     * tree, and DenyReplace keeps it from being replaced by node rewriting.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class ByteData extends Node implements DSLSupport.SpecializationDataNode {

        /**
         * Next older entry. The list ends with null, and walks stop at the first entry whose
         * library accepts the list.
         */
        @Child ByteData next_;
        /**
         * Assigned right after the entry is built and before it is published by compareAndSet, so
         * a reader never sees a published entry without a library.
         */
        @Child ListLibrary lists_;

        ByteData(ByteData next_) {
            this.next_ = next_;
        }

        /**
         * Cache entries add no cost of their own. The owning node's getCost reports the overall
         * state.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the short handler's cache list.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class ShortData extends Node implements DSLSupport.SpecializationDataNode {

        @Child ShortData next_;
        @Child ListLibrary lists_;

        ShortData(ShortData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the int handler's cache list.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class IntData extends Node implements DSLSupport.SpecializationDataNode {

        @Child IntData next_;
        @Child ListLibrary lists_;

        IntData(IntData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the long-kind handler, whose entries serve int counts.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class LongData extends Node implements DSLSupport.SpecializationDataNode {

        @Child LongData next_;
        @Child ListLibrary lists_;

        LongData(LongData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the float handler's cache list.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class FloatData extends Node implements DSLSupport.SpecializationDataNode {

        @Child FloatData next_;
        @Child ListLibrary lists_;

        FloatData(FloatData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the double handler's cache list.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class DoubleData extends Node implements DSLSupport.SpecializationDataNode {

        @Child DoubleData next_;
        @Child ListLibrary lists_;

        DoubleData(DoubleData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the boolean handler's cache list.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class BooleanData extends Node implements DSLSupport.SpecializationDataNode {

        @Child BooleanData next_;
        @Child ListLibrary lists_;

        BooleanData(BooleanData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the string handler's cache list.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class StringData extends Node implements DSLSupport.SpecializationDataNode {

        @Child StringData next_;
        @Child ListLibrary lists_;

        StringData(StringData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
    /**
     * Same layout and use as ByteData, for the object handler, whose entries are added without a
     * result-kind guard.
     */
    @GeneratedBy(ListTakeNode.class)
    @DenyReplace
    private static final class ObjectData extends Node implements DSLSupport.SpecializationDataNode {

        @Child ObjectData next_;
        @Child ListLibrary lists_;

        ObjectData(ObjectData next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
}
