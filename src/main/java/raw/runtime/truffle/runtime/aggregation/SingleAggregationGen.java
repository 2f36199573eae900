/*
 * Implements the AggregationLibrary messages for SingleAggregation receivers in two forms: a
 * Cached node and an Uncached singleton-style object. Both handle isAggregation by delegating to
 * the receiver, and both handle aggregate by calling the receiver's four-argument aggregate with
 * iterable, aggregator and generator libraries. The Cached form keeps a linked list of up to three
 * specialized library sets, keyed by which iterable and aggregator they accept. When a fourth
 * combination appears, it switches permanently to a generic mode with uncached iterable and
 * aggregator libraries. The Uncached form looks up every library on each call.
 */
package raw.runtime.truffle.runtime.aggregation;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.aggregation.aggregator.AggregatorLibrary;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(SingleAggregation.class)
public final class SingleAggregationGen {

    /**
     * Library factories resolved once when the class loads. Both the Cached and Uncached
     * implementations use them to create specialized libraries or fetch uncached ones.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory
                    .resolve(DynamicDispatchLibrary.class);
    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);
    private static final LibraryFactory<AggregatorLibrary> AGGREGATOR_LIBRARY_ = LibraryFactory.resolve(AggregatorLibrary.class);
    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ = LibraryFactory.resolve(GeneratorLibrary.class);

    static {
        // Registering the export at class load lets AggregationLibrary lookups for
        // SingleAggregation receivers reach createCached and createUncached below.
        LibraryExport.register(SingleAggregation.class, new AggregationLibraryExports());
    }

    private SingleAggregationGen() {
    }

    @GeneratedBy(SingleAggregation.class)
    @SuppressWarnings("unused")
    public static class AggregationLibraryExports extends LibraryExport<AggregationLibrary> {

        private AggregationLibraryExports() {
            super(AggregationLibrary.class, SingleAggregation.class, false, false, 0);
        }

        @Override
        protected AggregationLibrary createUncached(Object receiver) {
            // Only an assertion; with assertions off, a wrong receiver fails instead at the cast
            // in the Uncached constructor.
            assert receiver instanceof SingleAggregation;
            return new Uncached(receiver);
        }

        @Override
        protected AggregationLibrary createCached(Object receiver) {
            assert receiver instanceof SingleAggregation;
            return new Cached(receiver);
        }

        @GeneratedBy(SingleAggregation.class)
        public static class Cached extends AggregationLibrary {

            /**
             * Gives atomic compareAndSet and volatile access to aggregate0_cache, so
             * executeAndSpecialize can publish a new list head even if another thread is
             * specializing at the same time.
             */
            static final InlineSupport.ReferenceField<Aggregate0Data> AGGREGATE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(
                            MethodHandles.lookup(), "aggregate0_cache", Aggregate0Data.class);
            private final Class<? extends SingleAggregation> receiverClass_;
            /**
             * Bit 0x1 means the aggregate0_cache list is in use; bit 0x2 means the generic mode is
             * in use. Compiled code treats this field as a constant, so every change happens after
             * transferToInterpreterAndInvalidate.
             */
            @CompilerDirectives.CompilationFinal private int state_0_;
            @Node.Child @InlineSupport.UnsafeAccessedField private Aggregate0Data aggregate0_cache;
            /**
             * Generator library for the generic mode; written once, just before bit 0x2 is set.
             */
            @Node.Child private GeneratorLibrary aggregate1_generators_;

            protected Cached(Object receiver) {
                // Keeps the exact receiver class, so accepts rejects subclasses and other receiver
                // types.
                this.receiverClass_ = (Class<? extends SingleAggregation>) ((SingleAggregation) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                // Checks that a receiver of the exported class does not also declare dynamic
                // dispatch, which would conflict with this direct export.
                assert receiver.getClass() != this.receiverClass_ || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(
                                receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, this.receiverClass_);
            }

            @Override
            public boolean isAggregation(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert AggregationLibraryExports.assertAdopted(this);
                // castExact tells the compiler the precise receiver type, so the isAggregation
                // call can be bound directly.
                return ((SingleAggregation) CompilerDirectives.castExact(receiver, this.receiverClass_)).isAggregation();
            }

            @Override
            @ExplodeLoop
            public Object aggregate(Object receiver, Object iterable) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert AggregationLibraryExports.assertAdopted(this);
                SingleAggregation aggregation_ = (SingleAggregation) CompilerDirectives.castExact(receiver, this.receiverClass_);
                // Fast path: try the specializations already recorded in state_0_; state 0 means
                // nothing is specialized yet.
                int state_0__ = (int) this.state_0_;
                if (state_0__ != 0) {
                    if ((state_0__ & 0x1) != 0) {
                        // The walk is unrolled in compiled code; executeAndSpecialize keeps the
                        // list at three entries or fewer.
                        for (Aggregate0Data s1_ = (Aggregate0Data) this.aggregate0_cache; s1_ != null; s1_ = s1_.next_) {
                            // An entry is reused only if its iterable library accepts this
                            // iterable and its aggregator library accepts the receiver's
                            // aggregator field.
                            if (s1_.iterables_.accepts(iterable) && s1_.aggregators_.accepts(aggregation_.aggregator)) {
                                return aggregation_.aggregate(iterable, s1_.iterables_, s1_.aggregators_, s1_.generators_);
                            }
                        }
                    }
                    if ((state_0__ & 0x2) != 0) {
                        GeneratorLibrary generators__ = (GeneratorLibrary) this.aggregate1_generators_;
                        // The null check guards the generator field, which is written before the
                        // state bit but read here without a fence.
                        if (generators__ != null) {
                            return aggregateNode__Aggregate1Boundary(state_0__, aggregation_, iterable, generators__);
                        }
                    }
                }
                // No cached entry matched, so specialization must change; this leaves compiled
                // code and invalidates it before state_0_ is updated.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(aggregation_, iterable);
            }

            /**
             * Runs outside partial evaluation, because uncached library lookups are not meant to
             * be compiled. The encapsulating node is set to this node so those uncached calls can
             * locate themselves, and the finally block restores the previous value even if
             * aggregate throws.
             */
            @CompilerDirectives.TruffleBoundary
            private Object aggregateNode__Aggregate1Boundary(int state_0, SingleAggregation aggregation_, Object iterable,
                            GeneratorLibrary generators__) {
                Node prev_ = (Node) EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    return aggregation_.aggregate(iterable, ITERABLE_LIBRARY_.getUncached(iterable), AGGREGATOR_LIBRARY_.getUncached(
                                    aggregation_.aggregator), generators__);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev_);
                }
            }

            private Object executeAndSpecialize(SingleAggregation aggregation, Object iterable) {
                int state_0__ = (int) this.state_0_;
                // Once generic mode is set, the list is never consulted or rebuilt again.
                if ((state_0__ & 0x2) == 0) {
                    while (true) {
                        int count0_ = 0;
                        // The head is saved as s1_original so compareAndSet at the end only
                        // succeeds if no other thread replaced it meanwhile.
                        Aggregate0Data s1_ = (Aggregate0Data) AGGREGATE0_CACHE_UPDATER.getVolatile(this);
                        Aggregate0Data s1_original = s1_;
                        while (s1_ != null && (!s1_.iterables_.accepts(iterable) || !s1_.aggregators_.accepts(aggregation.aggregator))) {
                            s1_ = s1_.next_;
                            count0_++;
                        }
                        // A new entry is added only if none matched and fewer than three were
                        // walked. For example, with two entries for other iterable types, count0_
                        // is 2 and a third entry is prepended; with three non-matching entries,
                        // count0_ is 3, s1_ stays null and control moves on to generic mode.
                        if (s1_ == null && count0_ < (3)) {
                            // The new entry becomes the head and points to the old head. insert
                            // adopts it so its library children belong to this node's tree.
                            s1_ = (Aggregate0Data) insert(new Aggregate0Data(s1_original));
                            IterableLibrary iterables__ = (IterableLibrary) s1_.insert(ITERABLE_LIBRARY_.create(iterable));
                            Objects.requireNonNull(iterables__,
                                            "Specialization 'aggregate(SingleAggregation, Object, IterableLibrary, AggregatorLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s1_.iterables_ = iterables__;
                            AggregatorLibrary aggregators__ = (AggregatorLibrary) s1_.insert(AGGREGATOR_LIBRARY_.create(aggregation.aggregator));
                            Objects.requireNonNull(aggregators__,
                                            "Specialization 'aggregate(SingleAggregation, Object, IterableLibrary, AggregatorLibrary, GeneratorLibrary)' cache 'aggregators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s1_.aggregators_ = aggregators__;
                            // Each entry gets its own dispatched generator library with a limit of
                            // 1, independent of which iterable or aggregator the entry is keyed
                            // on.
                            GeneratorLibrary generators__ = (GeneratorLibrary) s1_.insert(GENERATOR_LIBRARY_.createDispatched(1));
                            Objects.requireNonNull(generators__,
                                            "Specialization 'aggregate(SingleAggregation, Object, IterableLibrary, AggregatorLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s1_.generators_ = generators__;
                            // If the head changed since s1_original was read, the built entry is
                            // dropped and the lookup restarts with the current list.
                            if (!AGGREGATE0_CACHE_UPDATER.compareAndSet(this, s1_original, s1_)) {
                                // The cache was changed concurrently; look it up again.
                                continue;
                            }
                            state_0__ = (int) (state_0__ | 0x1);
                            this.state_0_ = (int) state_0__;
                        }
                        // Here s1_ is either an entry that matched during the walk or the one just
                        // inserted.
                        if (s1_ != null) {
                            return aggregation.aggregate(iterable, s1_.iterables_, s1_.aggregators_, s1_.generators_);
                        }
                        // Reached only when the three-entry limit is hit, which falls through to
                        // generic mode.
                        break;
                    }
                }
                Node prev_ = null;
                IterableLibrary uncachedIterables__ = null;
                AggregatorLibrary uncachedAggregators__ = null;
                // As in the boundary method, the uncached libraries get this node as their
                // encapsulating node until the finally block restores it.
                prev_ = (Node) EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    uncachedIterables__ = ITERABLE_LIBRARY_.getUncached(iterable);
                    uncachedAggregators__ = AGGREGATOR_LIBRARY_.getUncached(aggregation.aggregator);
                    GeneratorLibrary generators__ = (GeneratorLibrary) insert(GENERATOR_LIBRARY_.createDispatched(1));
                    Objects.requireNonNull(generators__,
                                    "Specialization 'aggregate(SingleAggregation, Object, IterableLibrary, AggregatorLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // Makes the generator library's initialization visible before the field is
                    // published, because the fast path reads that field without synchronization.
                    VarHandle.storeStoreFence();
                    this.aggregate1_generators_ = generators__;
                    // Drops the list and replaces bit 0x1 with 0x2; for example, state 0x1 becomes
                    // (0x1 & 0xfffffffe) | 0x2 = 0x2.
                    this.aggregate0_cache = null;
                    this.state_0_ = state_0__ = (int) ((state_0__ & 0xfffffffe) | 0x2);
                    return aggregation.aggregate(iterable, uncachedIterables__, uncachedAggregators__, generators__);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev_);
                }
            }

            /**
             * Reports how specialized the node is: state 0 is uninitialized. A single state bit
             * with a list of at most one entry is monomorphic; for example, state 0x2 has a null
             * list and so counts as monomorphic. A list of two or more entries is polymorphic.
             */
            public NodeCost getCost() {
                int state_0_ = (int) this.state_0_;
                if (state_0_ == 0) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    // x & (x - 1) is zero only when x has a single bit set, for example 0x2 & 0x1
                    // = 0.
                    if ((state_0_ & (state_0_ - 1)) == 0) {
                        Aggregate0Data s1_ = (Aggregate0Data) this.aggregate0_cache;
                        if (s1_ == null || s1_.next_ == null) {
                            return NodeCost.MONOMORPHIC;
                        }
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }

            /**
             * One cached combination of libraries, linked through next_. Its fields are children
             * so the libraries are adopted into the tree, and DenyReplace stops the entry from
             * being replaced as a node.
             */
            @GeneratedBy(SingleAggregation.class)
            @DenyReplace
            private static final class Aggregate0Data extends Node implements DSLSupport.SpecializationDataNode {

                @Node.Child Aggregate0Data next_;
                @Node.Child IterableLibrary iterables_;
                @Node.Child AggregatorLibrary aggregators_;
                @Node.Child GeneratorLibrary generators_;

                Aggregate0Data(Aggregate0Data next_) {
                    this.next_ = next_;
                }

                /**
                 * The entry reports no cost of its own; the enclosing Cached node reports the cost
                 * for the whole list.
                 */
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }
        }

        /**
         * Used where no node can hold state; each aggregate call fetches uncached libraries anew,
         * so it never specializes.
         */
        @GeneratedBy(SingleAggregation.class)
        @SuppressWarnings("unused")
        public static class Uncached extends AggregationLibrary {

            private final Class<? extends SingleAggregation> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = (Class<? extends SingleAggregation>) ((SingleAggregation) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != this.receiverClass_ || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(
                                receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, this.receiverClass_);
            }

            /**
             * Cannot be inserted into a node tree, so a single instance can serve callers
             * anywhere.
             */
            @Override
            public final boolean isAdoptable() {
                return false;
            }

            public final NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isAggregation(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // A plain cast is enough here, since nothing is compiled past the boundary.
                return ((SingleAggregation) receiver).isAggregation();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object aggregate(Object receiver, Object iterable) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                SingleAggregation aggregation = (SingleAggregation) receiver;
                // Unlike Cached, which always inserts a dispatched generator library, this uses
                // the uncached generator library as well.
                return aggregation.aggregate(iterable, ITERABLE_LIBRARY_.getUncached(iterable), AGGREGATOR_LIBRARY_.getUncached(aggregation.aggregator),
                                GENERATOR_LIBRARY_.getUncached());
            }
        }
    }
}
