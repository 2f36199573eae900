/*
 * Evaluates a child list expression and passes the value to doCollection along with a
 * BoxOptionNode, a ListLibrary and an AggregationLibrary. Bits in state choose how those helpers
 * are found. Bit 0b1 means a chain of at most three cache entries, each with a ListLibrary that
 * accepts one kind of list value. Bit 0b10 means one shared box node and aggregation library, with
 * an uncached ListLibrary looked up on each call. executeGeneric tries these paths in order; on a
 * miss it leaves compiled code and calls executeAndSpecialize, which grows the chain or switches
 * to the uncached path and then runs doCollection.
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

@GeneratedBy(ListMaxNode.class)
public final class ListMaxNodeGen extends ListMaxNode {

    /**
     * Gives volatile reads and compare-and-set on collection0_cache, so threads that specialize at
     * the same time agree on the chain head.
     */
    static final ReferenceField<Collection0Data> COLLECTION0_CACHE_UPDATER = ReferenceField
            .create(MethodHandles.lookup(), "collection0_cache",
                    Collection0Data.class);
    /**
     * create(value) gives a library bound to that value's kind for a chain entry;
     * getUncached(value) gives the shared one used on the 0b10 path.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory
            .resolve(ListLibrary.class);
    private static final LibraryFactory<AggregationLibrary> AGGREGATION_LIBRARY_ = LibraryFactory
            .resolve(AggregationLibrary.class);

    @Node.Child private ExpressionNode list;
    /**
     * 0 means nothing is specialized, 0b1 the cached chain, 0b10 the uncached path; compiled code
     * treats it as constant, so it only changes after transferToInterpreterAndInvalidate.
     */
    @CompilationFinal private int state;

    /**
     * Newest entry first, linked through next; set to null when the 0b10 path takes over.
     */
    @Child @UnsafeAccessedField private Collection0Data collection0_cache;
    /**
     * Used only on the 0b10 path; both are inserted before bit 0b10 is set.
     */
    @Child private BoxOptionNode collection1BoxOption_;
    @Child private AggregationLibrary collection1Aggregations_;

    private ListMaxNodeGen(ExpressionNode list) {
        this.list = list;
    }

    /**
     * Unrolls the walk over the chain, which never holds more than three entries.
     */
    @ExplodeLoop
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int stateValue = this.state;
        // Evaluated before any check, so a miss hands the already computed value to
        // executeAndSpecialize and the child runs once.
        Object listValue = list.executeGeneric(frameValue);
        if (stateValue != 0) {
            if ((stateValue & 0b1) != 0) {
                Collection0Data current = this.collection0_cache;
                while (current != null) {
                    // The first entry whose library accepts the value wins; with entries for kinds
                    // A then B, a B value skips A.
                    if (current.lists.accepts(listValue)) {
                        return doCollection(listValue, current.boxOption, current.lists,
                                current.aggregations);
                    }
                    current = current.next;
                }
            }
            if ((stateValue & 0b10) != 0) {
                BoxOptionNode boxOptionNodeValue = this.collection1BoxOption_;
                // A null field falls through to specialization instead of being used.
                if (boxOptionNodeValue != null) {
                    AggregationLibrary aggregationLibraryValue = this.collection1Aggregations_;
                    if (aggregationLibraryValue != null) {
                        return collection1Boundary(stateValue, listValue, boxOptionNodeValue,
                                aggregationLibraryValue);
                    }
                }
            }
        }
        // No path fits, so compiled code is dropped before state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(listValue);
    }

    /**
     * Kept out of compiled code because the uncached ListLibrary is looked up from the value on
     * every call.
     */
    @TruffleBoundary
    private Object collection1Boundary(int stateValue, Object listValue,
            BoxOptionNode boxOptionNodeValue, AggregationLibrary aggregationLibraryValue) {
        // Makes this node the current location for uncached library calls; finally restores the
        // previous node even if doCollection throws.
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
        // Once 0b10 is set the chain is never grown again; every miss takes the uncached path.
        if ((stateValue & 0b10) == 0) {
            while (true) {
                int count0_ = 0;
                Collection0Data current = (Collection0Data) COLLECTION0_CACHE_UPDATER
                        .getVolatile(this);
                Collection0Data prev = current;
                // Stops on the first accepting entry, leaving current on it; otherwise counts
                // every entry and ends with current null.
                for (; current != null && !current.lists.accepts(listValue); current = current.next) {
                    count0_++;
                }
                // With three non-accepting entries count0_ is 3, the test fails, and control
                // breaks to the uncached path.
                if (current == null && count0_ < (3)) {
                    // The new entry links the old head as next and becomes the head after the
                    // compare-and-set.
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
                        // This library's accepts test decides which later values reuse the entry.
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
                        // Set only after a successful compare-and-set; a failed one loops and
                        // rescans the new chain.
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
                // The fence makes the inserted node fully visible before the field other threads
                // check for null is written.
                VarHandle.storeStoreFence();
                this.collection1BoxOption_ = boxOptionNodeValue;
                // Not stored; collection1Boundary looks it up again on each call.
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
                // Dropping the chain and clearing 0b1 turns state 0b01 into 0b10, so
                // executeGeneric goes straight to the uncached path.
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
            // x & (x - 1) is zero only when one bit is set; state 0b01 with two entries gives
            // POLYMORPHIC, and 0b10 has a null chain, so MONOMORPHIC.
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
    public static ListMaxNode create(ExpressionNode list) {
        return new ListMaxNodeGen(list);
    }

    /**
     * One chain entry: its own box node and two libraries, linked to the next older entry.
     */
    @GeneratedBy(ListMaxNode.class)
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
