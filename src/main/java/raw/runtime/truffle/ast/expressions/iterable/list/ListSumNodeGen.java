/*
 * Evaluates the child list expression and passes the value to the inherited doCollection, together
 * with a box-option node, a ListLibrary and an AggregationLibrary. How those helpers are obtained
 * is chosen at run time. While few receiver kinds are seen, a chain of up to three cached entries
 * is built, each holding a ListLibrary specialized to the receiver that created it. A value that
 * none of three entries accepts switches the node to a single path that looks up the list library
 * per call and clears the chain. executeGeneric is the fast path over state_0_ and these caches;
 * executeAndSpecialize rewrites them after the compiled code is invalidated.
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

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.aggregation.AggregationLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;

@GeneratedBy(ListSumNode.class)
public final class ListSumNodeGen extends ListSumNode {

    /**
     * Lets executeAndSpecialize read the chain head with volatile semantics and replace it by
     * compare-and-set, so a head changed by another thread in between is detected and the lookup
     * retried rather than overwritten.
     */
    static final InlineSupport.ReferenceField<Collection0Data> COLLECTION0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "collection0_cache", Collection0Data.class);
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<AggregationLibrary> AGGREGATION_LIBRARY_ = LibraryFactory.resolve(AggregationLibrary.class);

    @Child private ExpressionNode list_;

    /**
     * Bit 0b1 marks the cached chain as active, bit 0b10 the uncached-list path, and 0 means not
     * yet executed. Being compilation-final, it is treated as a constant by compiled code, which
     * is why changes are preceded by transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    @Child @InlineSupport.UnsafeAccessedField private Collection0Data collection0_cache;

    /**
     * Helpers for the uncached-list path, each assigned once by executeAndSpecialize; no list
     * library is stored for that path.
     */
    @Child private TryableNullableNodes.BoxOptionNode collection1_boxOption_;
    @Child private AggregationLibrary collection1_aggregations_;

    private ListSumNodeGen(ExpressionNode list) {
        this.list_ = list;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object list__ = list_.executeGeneric(frameValue);
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary) */) {
                Collection0Data s0_ = collection0_cache;
                while (s0_ != null) {
                    // Entries are tried from the head, and the first whose list library accepts
                    // the value is used.
                    if ((s0_.lists_.accepts(list__))) {
                        return doCollection(list__, s0_.boxOption_, s0_.lists_, s0_.aggregations_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary) */) {
                TryableNullableNodes.BoxOptionNode collection1_boxOption__ = this.collection1_boxOption_;
                AggregationLibrary collection1_aggregations__ = this.collection1_aggregations_;
                // Both helpers must already be published before this path can run, since state and
                // fields are written separately.
                if (collection1_boxOption__ != null && collection1_aggregations__ != null) {
                    // Runs behind a Truffle boundary so the per-call uncached library lookup stays
                    // out of compiled code.
                    return collection1Boundary(state_0, list__, collection1_boxOption__, collection1_aggregations__);
                }
            }
        }
        // Reached on the first call (state 0) or when no active path fits, for example a new
        // receiver kind while only the chain is active.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list__);
    }

    @CompilerDirectives.TruffleBoundary
    private Object collection1Boundary(int state_0, Object list__0, TryableNullableNodes.BoxOptionNode collection1_boxOption__, AggregationLibrary collection1_aggregations__) {
        // Makes this node the encapsulating node while uncached library code runs, and restores
        // the previous one in finally even if doCollection throws.
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev = current.set(this);
        try {
            return doCollection(list__0, collection1_boxOption__, LIST_LIBRARY_.getUncached(list__0), collection1_aggregations__);
        } finally {
            current.set(prev);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
    }

    private Object executeAndSpecialize(Object list) {
        int state_0 = state_0_;
        // Once the uncached-list path is active, the chain is never searched or grown again here.
        if ((state_0 & 0b10) == 0 /* is-not-active doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary) */) {
            while (true) {
                // Counts non-accepting entries walked. With two such entries it ends at 2 < 3 and
                // a third is added; with three it reaches 3 and the uncached path is taken.
                int collection0_threshold = 0;
                Collection0Data s0_ = COLLECTION0_CACHE_UPDATER.getVolatile(this);
                Collection0Data s0_original = s0_;
                if (s0_ != null) {
                    while (!s0_.lists_.accepts(list)) {
                        s0_ = s0_.next_;
                        collection0_threshold++;
                        if (s0_ == null) {
                            break;
                        }
                    }
                }
                if (s0_ == null && collection0_threshold < 3) {
                    // The new entry points to the old head and becomes the head, so the newest
                    // receiver kind is checked first.
                    s0_ = insert(new Collection0Data(s0_original));
                    {
                        TryableNullableNodes.BoxOptionNode boxOption__ = s0_.insert(TryableNullableNodesFactory.BoxOptionNodeGen.create());
                        s0_.boxOption_ = Objects.requireNonNull(boxOption__, "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' cache 'boxOption' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    }
                    {
                        // The library is created for this particular receiver, which is why later
                        // calls use accepts to choose an entry.
                        ListLibrary lists__ = s0_.insert(LIST_LIBRARY_.create(list));
                        s0_.lists_ = Objects.requireNonNull(lists__, "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    }
                    {
                        // The aggregation library dispatches over a single cached receiver kind
                        // before falling back.
                        AggregationLibrary aggregations__ = s0_.insert(AGGREGATION_LIBRARY_.createDispatched(1));
                        s0_.aggregations_ = Objects.requireNonNull(aggregations__, "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' cache 'aggregations' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    }
                    // If the head changed since it was read, the whole lookup restarts from the
                    // fresh head.
                    if (!COLLECTION0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 |= 0b1 /* add-active doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary) */;
                    this.state_0_ = state_0;
                }
                // Here s0_ is either an existing entry that accepted the value or the one just
                // inserted.
                if (s0_ != null) {
                    return doCollection(list, s0_.boxOption_, s0_.lists_, s0_.aggregations_);
                }
                // Only reached when three entries exist and none accepts the value, so the code
                // falls through to the uncached setup.
                break;
            }
        }
        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
        Node prev = current.set(this);
        try {
            TryableNullableNodes.BoxOptionNode boxOption__ = this.insert(TryableNullableNodesFactory.BoxOptionNodeGen.create());
            Objects.requireNonNull(boxOption__, "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' cache 'boxOption' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            {
                // The fence makes the inserted node's initialization visible before the field is,
                // so a reader seeing a non-null field sees a complete node.
                VarHandle.storeStoreFence();
                this.collection1_boxOption_ = boxOption__;
            }
            ListLibrary lists__ = LIST_LIBRARY_.getUncached(list);
            AggregationLibrary aggregations__ = this.insert((AGGREGATION_LIBRARY_.createDispatched(1)));
            Objects.requireNonNull(aggregations__, "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' cache 'aggregations' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            {
                VarHandle.storeStoreFence();
                this.collection1_aggregations_ = aggregations__;
            }
            // Drops the chain and clears bit 0 while setting bit 1; for example state 0b1 becomes
            // 0b10, and executeGeneric then skips the chain loop.
            this.collection0_cache = null;
            this.state_0_ = state_0 = state_0 & 0xfffffffe | 0b10;
            return doCollection(list, boxOption__, lists__, aggregations__);
        } finally {
            current.set(prev);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // True when exactly one bit is set; a chain of at most one entry or the uncached path
        // alone counts as monomorphic.
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active  */) {
            Collection0Data s0_ = this.collection0_cache;
            if ((s0_ == null || s0_.next_ == null)) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Factory for this node; the annotation declares it never returns null.
     */
    @NeverDefault
    public static ListSumNode create(ExpressionNode list) {
        return new ListSumNodeGen(list);
    }

    @GeneratedBy(ListSumNode.class)
    @DenyReplace
    private static final class Collection0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child Collection0Data next_;
        @Child TryableNullableNodes.BoxOptionNode boxOption_;
        @Child ListLibrary lists_;
        @Child AggregationLibrary aggregations_;

        Collection0Data(Collection0Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            // Reports no cost so that chain entries are not counted as separate nodes.
            return NodeCost.NONE;
        }
    }

}
