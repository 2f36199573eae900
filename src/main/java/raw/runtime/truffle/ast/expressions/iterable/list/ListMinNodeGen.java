/*
 * Evaluates a child list expression and passes its value, with a BoxOptionNode, a ListLibrary and
 * an AggregationLibrary, to doCollection. state records which way those helpers are obtained. With
 * bit 0b1 a chain of up to three entries is searched, each owning a ListLibrary that accepts one
 * kind of list value. With bit 0b10 one shared box node and aggregation library are used and the
 * ListLibrary is fetched uncached on each call. When no active path fits, executeGeneric leaves
 * compiled code and executeAndSpecialize either adds an entry or moves to the uncached path, then
 * calls doCollection.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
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
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes.BoxOptionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory.BoxOptionNodeGen;
import raw.runtime.truffle.runtime.aggregation.AggregationLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;

@GeneratedBy(ListMinNode.class)
public final class ListMinNodeGen extends ListMinNode {

    /**
     * Volatile read and compare-and-set on collection0_cache let threads that are adding entries
     * concurrently agree on the head.
     */
    static final ReferenceField<Collection0Data> COLLECTION0_CACHE_UPDATER = ReferenceField
            .create(MethodHandles.lookup(), "collection0_cache",
                    Collection0Data.class);
    /**
     * create(value) makes a library tied to the value's kind for a chain entry; getUncached(value)
     * serves the 0b10 path.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory
            .resolve(ListLibrary.class);
    private static final LibraryFactory<AggregationLibrary> AGGREGATION_LIBRARY_ = LibraryFactory
            .resolve(AggregationLibrary.class);

    @Node.Child private ExpressionNode list;
    /**
     * Zero until first use; 0b1 marks the chain and 0b10 the uncached path; changed only after
     * compiled code is invalidated, since compiled code folds it as a constant.
     */
    @CompilationFinal private int state;

    /**
     * Head of the chain with the newest entry first; cleared when switching to 0b10.
     */
    @Child @UnsafeAccessedField private Collection0Data collection0_cache;
    /**
     * Helpers for the 0b10 path only, inserted before that bit is set.
     */
    @Child private BoxOptionNode collection1BoxOption_;
    @Child private AggregationLibrary collection1Aggregations_;

    private ListMinNodeGen(ExpressionNode list) {
        this.list = list;
    }

    /**
     * The chain has at most three entries, so its walk can be unrolled.
     */
    @ExplodeLoop
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int stateValue = this.state;
        // Computed once up front; on a miss the same value is passed to executeAndSpecialize.
        Object listValue = list.executeGeneric(frameValue);
        if (stateValue != 0) {
            if ((stateValue & 0b1) != 0) {
                Collection0Data current = this.collection0_cache;
                while (current != null) {
                    // Entries are tried newest first and the first accepting one is used.
                    if (current.lists.accepts(listValue)) {
                        return doCollection(listValue, current.boxOption, current.lists,
                                current.aggregations);
                    }
                    current = current.next;
                }
            }
            if ((stateValue & 0b10) != 0) {
                BoxOptionNode boxOptionNodeValue = this.collection1BoxOption_;
                // If either field is still null the call falls through to specialization.
                if (boxOptionNodeValue != null) {
                    AggregationLibrary aggregationLibraryValue = this.collection1Aggregations_;
                    if (aggregationLibraryValue != null) {
                        return collection1Boundary(stateValue, listValue, boxOptionNodeValue,
                                aggregationLibraryValue);
                    }
                }
            }
        }
        // No active path accepted the value; invalidate before state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(listValue);
    }

    /**
     * The per-call uncached lookup runs outside compiled code.
     */
    @TruffleBoundary
    private Object collection1Boundary(int stateValue, Object listValue,
            BoxOptionNode boxOptionNodeValue, AggregationLibrary aggregationLibraryValue) {
        // Registers this node as the location for uncached library calls and restores the previous
        // one in finally, even when doCollection throws.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulating_.set(this);
        try {
            return doCollection(listValue, boxOptionNodeValue,
                    LIST_LIBRARY_.getUncached(listValue), aggregationLibraryValue);
        } finally {
            encapsulating_.set(encapsulatingNode_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object listValue) {
        int stateValue = this.state;
        // After 0b10 is set no entry is ever added again.
        if ((stateValue & 0b10) == 0) {
            while (true) {
                int count0_ = 0;
                Collection0Data current = (Collection0Data) COLLECTION0_CACHE_UPDATER
                        .getVolatile(this);
                Collection0Data prev = current;
                // Leaves current on the first accepting entry, or null after counting all entries.
                for (; current != null && !current.lists.accepts(listValue); current = current.next) {
                    count0_++;
                }
                // A fourth kind of value finds count0_ equal to 3, fails the test and falls to the
                // uncached path.
                if (current == null && count0_ < (3)) {
                    // The old head becomes the new entry's next.
                    current = (Collection0Data) insert(new Collection0Data(prev));
                    {
                        BoxOptionNode boxOptionNodeValue = (BoxOptionNode) current.insert((BoxOptionNodeGen.create()));
                        boxOptionNodeValue = Objects
                                .requireNonNull(boxOptionNodeValue,
                                        "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' "
                                                + "cache 'boxOption' returned a 'null' default value. "
                                                + "The cache initializer must never return a default value for this cache. "
                                                + "Use @Cached(neverDefault=false) to allow default values for this cached value or "
                                                + "make sure the cache initializer never returns 'null'.");
                        current.boxOption = boxOptionNodeValue;
                        // Later values reuse this entry only if this library accepts them.
                        ListLibrary listLibraryValue = (ListLibrary) current.insert(LIST_LIBRARY_.create(listValue));
                        listLibraryValue = Objects
                                .requireNonNull(listLibraryValue,
                                        "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' "
                                                + "cache 'lists' returned a 'null' default value. "
                                                + "The cache initializer must never return a default value for this cache. "
                                                + "Use @Cached(neverDefault=false) to allow default values for this cached value or "
                                                + "make sure the cache initializer never returns 'null'.");
                        current.lists = listLibraryValue;
                        AggregationLibrary aggregationLibraryValue = (AggregationLibrary) current.insert(AGGREGATION_LIBRARY_.createDispatched(1));
                        aggregationLibraryValue = Objects
                                .requireNonNull(aggregationLibraryValue,
                                        "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' "
                                                + "cache 'aggregations' returned a 'null' default value. "
                                                + "The cache initializer must never return a default value for this cache. "
                                                + "Use @Cached(neverDefault=false) to allow default values for this cached value or "
                                                + "make sure the cache initializer never returns 'null'.");
                        current.aggregations = aggregationLibraryValue;
                        if (!COLLECTION0_CACHE_UPDATER.compareAndSet(this, prev, current)) {
                            // another thread changed the cache; retry
                            continue;
                        }
                        // Reached only when the compare-and-set succeeded; on failure the loop
                        // rescans.
                        stateValue = stateValue | 0b1;
                        this.state = stateValue;
                    }
                }
                if (current != null) {
                    return doCollection(listValue, current.boxOption, current.lists,
                            current.aggregations);
                }
                break;
            }
        }
        // cache limit exceeded: switch to the uncached list library
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference
                    .getCurrent();
            Node encapsulatingNode_ = encapsulating_.set(this);
            try {
                BoxOptionNode boxOptionNodeValue = super.insert((BoxOptionNodeGen.create()));
                boxOptionNodeValue = Objects
                        .requireNonNull(boxOptionNodeValue,
                                "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' "
                                        + "cache 'boxOption' returned a 'null' default value. "
                                        + "The cache initializer must never return a default value for this cache. "
                                        + "Use @Cached(neverDefault=false) to allow default values for this cached value or "
                                        + "make sure the cache initializer never returns 'null'.");
                // The fence orders the node's construction before its publication in a field that
                // other threads test for null.
                VarHandle.storeStoreFence();
                this.collection1BoxOption_ = boxOptionNodeValue;
                // Fetched fresh per call by collection1Boundary, so it is not kept.
                ListLibrary listLibraryValue = (LIST_LIBRARY_.getUncached(listValue));
                AggregationLibrary aggregationLibraryValue = super.insert(AGGREGATION_LIBRARY_.createDispatched(1));
                aggregationLibraryValue = Objects
                        .requireNonNull(aggregationLibraryValue,
                                "Specialization 'doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary)' "
                                        + "cache 'aggregations' returned a 'null' default value. "
                                        + "The cache initializer must never return a default value for this cache. "
                                        + "Use @Cached(neverDefault=false) to allow default values for this cached value or "
                                        + "make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.collection1Aggregations_ = (aggregationLibraryValue);
                // Clears the chain and bit 0b1; for example state 0b01 becomes 0b10.
                this.collection0_cache = null;
                this.state = stateValue = stateValue & 0xfffffffe
                        | 0b10
                                /* add-active doCollection(Object, BoxOptionNode, ListLibrary, AggregationLibrary) */;
                return doCollection(listValue, boxOptionNodeValue,
                        listLibraryValue, aggregationLibraryValue);
            } finally {
                encapsulating_.set(encapsulatingNode_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int stateValue = this.state;
        if (stateValue == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // True only for a single set bit: 0b10 & 0b01 is 0, 0b11 & 0b10 is not, and 0b01 with
            // a two-entry chain still counts as POLYMORPHIC.
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
                Collection0Data current = this.collection0_cache;
                if (current == null || current.next == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ListMinNode create(ExpressionNode list) {
        return new ListMinNodeGen(list);
    }

    /**
     * A chain entry owning a box node, a ListLibrary and an AggregationLibrary, linked to the next
     * older entry.
     */
    @GeneratedBy(ListMinNode.class)
    @DenyReplace
    private static final class Collection0Data extends Node implements SpecializationDataNode {

        @Child Collection0Data next;
        @Child BoxOptionNode boxOption;
        @Child ListLibrary lists;
        @Child AggregationLibrary aggregations;

        Collection0Data(Collection0Data next) {
            this.next = next;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

}
