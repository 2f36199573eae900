/*
 * Supplies GroupByCollection's answers to IterableLibrary messages and registers them in Truffle's
 * library registry when the class is initialised. isIterable goes straight to the receiver.
 * getGenerator also needs three helpers: a CompareNode, an IterableLibrary for the receiver's
 * iterable field, and a GeneratorLibrary. The uncached variant fetches uncached versions of all
 * three on each call. The cached variant fixes the iterable library in its constructor and creates
 * the other two on the first getGenerator, recording this in a state bit that compiled code treats
 * as a constant.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.runtime.truffle.runtime.operators.OperatorNodesFactory;

@GeneratedBy(GroupByCollection.class)
final class GroupByCollectionGen {

    static {
        LibraryExport.register(GroupByCollection.class, new IterableLibraryExports());
    }

    private GroupByCollectionGen() {
    }

    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(GroupByCollection.class)
    private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        private IterableLibraryExports() {
            super(IterableLibrary.class, GroupByCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            assert receiver instanceof GroupByCollection;
            // A new Uncached is built for each request, even though it holds no fields.
            return new Uncached();
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof GroupByCollection;
            // Cached instances are tied to the receiver's iterable through the child library made
            // in the constructor.
            return new Cached(receiver);
        }

        @GeneratedBy(GroupByCollection.class)
        @DenyReplace
        private static final class Uncached extends IterableLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof GroupByCollection) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof GroupByCollection;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isIterable(Object receiverValue) {
                assert (accepts(receiverValue)) : "Invalid library usage. Library does not accept given receiver.";
                return ((GroupByCollection) receiverValue).isIterable();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getGenerator(Object receiverValue) {
                assert (accepts(receiverValue)) : "Invalid library usage. Library does not accept given receiver.";
                GroupByCollection receiverValue_ = (GroupByCollection) receiverValue;
                // Every helper is uncached here: the uncached comparison node, the iterable
                // library resolved from this receiver's own iterable, and the uncached generator
                // library. Each call therefore dispatches without specialisation.
                return receiverValue_.getGenerator(OperatorNodesFactory.CompareNodeGen.getUncached(), ITERABLE_LIBRARY_.getUncached(receiverValue_.iterable), GENERATOR_LIBRARY_.getUncached());
            }
        }

        @GeneratedBy(GroupByCollection.class)
        private static final class Cached extends IterableLibrary {

            protected Cached(Object receiverValue) {
                GroupByCollection cachedReceiver = (GroupByCollection) receiverValue;
                // The child library is created for the first receiver's iterable and reused
                // afterwards; accepts turns away receivers whose iterable it cannot handle.
                this.receiverIterableIterableLibrary_ = (IterableLibrary) ITERABLE_LIBRARY_.create(cachedReceiver.iterable);
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof GroupByCollection) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!(receiver instanceof GroupByCollection cachedReceiver)) {
                    return false;
                }
                // Rejecting here makes the caller use another library instance for a
                // GroupByCollection built over a different kind of iterable.
                if (!(this.receiverIterableIterableLibrary_.accepts(cachedReceiver.iterable))) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isIterable(Object receiverValue) {
                assert (receiverValue instanceof GroupByCollection) : "Invalid library usage. Library does not accept given receiver.";
                GroupByCollection receiverValue_ = (GroupByCollection) receiverValue;
                // With assertions on, this checks that the cached library has been adopted into a
                // node tree, which its inserted children depend on.
                assert (IterableLibraryExports.assertAdopted(this));
                return receiverValue_.isIterable();
            }

            @Override
            public Object getGenerator(Object receiverValue) {
                assert (receiverValue instanceof GroupByCollection) : "Invalid library usage. Library does not accept given receiver.";
                GroupByCollection receiverValue_ = (GroupByCollection) receiverValue;
                assert (IterableLibraryExports.assertAdopted(this));
                // Fast path: bit 0 of state_0_ is set only after executeAndSpecialize has stored
                // both helpers. The null checks act as a second guard; if either field is null,
                // control falls through and specialises again.
                if ((this.state_0_ & 0b1) != 0 /* is-active getGenerator() */) {
                    if (this.compare_ != null && this.generators_ != null) {
                        return receiverValue_.getGenerator(this.compare_, this.receiverIterableIterableLibrary_, this.generators_);
                    }
                }
                // Leaves compiled code and invalidates it, because specialising writes the
                // CompilationFinal state_0_ that compiled code has folded in as a constant.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(receiverValue_);
            }

            @SuppressWarnings({"unused", "static-method"})
            private Object executeAndSpecialize(GroupByCollection receiverValue_) {
                int state_0 = this.state_0_;
                OperatorNodes.CompareNode compareNode1 = (this.insert(OperatorNodesFactory.CompareNodeGen.create()));
                Objects.requireNonNull(compareNode1, "Specialization 'getGenerator(GroupByCollection, CompareNode, IterableLibrary, GeneratorLibrary)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Makes the node's construction visible before the field that publishes it, so a
                // thread reading compare_ without locking never sees a partly built node.
                VarHandle.storeStoreFence();
                this.compare_ = compareNode1;
                IterableLibrary iterableIterableLibrary_ = this.receiverIterableIterableLibrary_;
                // A dispatched GeneratorLibrary with a cache limit of 5, so it can specialise for
                // up to that many generator types before using uncached dispatch.
                GeneratorLibrary generatorLibrary1 = (this.insert(GENERATOR_LIBRARY_.createDispatched(5)));
                Objects.requireNonNull(generatorLibrary1, "Specialization 'getGenerator(GroupByCollection, CompareNode, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.generators_ = generatorLibrary1;
                // Set only after both fields are stored, so the fast path never trusts the bit
                // before the helpers exist.
                this.state_0_ = state_0 = state_0 | 0b1;
                // The first call returns from here, using the newly created helpers directly
                // instead of reading the fields again.
                return receiverValue_.getGenerator(compareNode1, iterableIterableLibrary_, generatorLibrary1);
            }

            @Override
            public NodeCost getCost() {
                return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
            }

            @Node.Child private IterableLibrary receiverIterableIterableLibrary_;
            /**
             * Bit 0 marks getGenerator as specialised. CompilationFinal lets compiled code treat
             * the value as a constant, which is why changing it requires the invalidation in
             * getGenerator.
             */
            @CompilerDirectives.CompilationFinal private int state_0_;
            @Node.Child private OperatorNodes.CompareNode compare_;
            /**
             * The dispatched generator library, created on the first getGenerator together with
             * compare_.
             */
            @Node.Child private GeneratorLibrary generators_;
        }
    }

    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);

    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ = LibraryFactory.resolve(GeneratorLibrary.class);
}
