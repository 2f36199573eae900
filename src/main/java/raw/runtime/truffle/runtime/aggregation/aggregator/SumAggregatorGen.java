/*
 * Routes AggregatorLibrary calls on SumAggregator receivers to SumAggregator's own isAggregator,
 * merge and zero methods. The static initializer registers AggregatorLibraryExports when this
 * class loads, and the export builds a Cached instance for specializing call sites or an Uncached
 * instance for slow-path calls. Both accept a receiver only if its class is exactly the class
 * captured at creation, then cast and forward. They differ only in merge's AddNode: Cached creates
 * one child node on the first merge and reuses it, while Uncached passes the shared uncached
 * AddNode on every call.
 */
package raw.runtime.truffle.runtime.aggregation.aggregator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.runtime.truffle.runtime.operators.OperatorNodesFactory;

@GeneratedBy(SumAggregator.class)
public final class SumAggregatorGen {
    /**
     * Holder for the export and its static registration; never instantiated.
     */
    private SumAggregatorGen() {
    }

    /**
     * Resolved once and consulted only inside assertions, to check that an accepted receiver does
     * not also use dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registration runs in the static initializer, so the export exists as soon as this class
        // has been loaded.
        LibraryExport.register(SumAggregator.class, new AggregatorLibraryExports());

    }

    @GeneratedBy(SumAggregator.class)
    public static class AggregatorLibraryExports extends LibraryExport<AggregatorLibrary> {

        private AggregatorLibraryExports() {
            super(AggregatorLibrary.class, SumAggregator.class, false, false, 0);
        }

        @Override
        protected AggregatorLibrary createUncached(Object receiver) {
            assert receiver instanceof SumAggregator;
            // A new Uncached is built per request because each one records the exact class of its
            // receiver.
            return new Uncached(receiver);
        }

        @Override
        protected AggregatorLibrary createCached(Object receiver) {
            assert receiver instanceof SumAggregator;
            // A new Cached is built per request; it carries its own specialization state and
            // AddNode child.
            return new Cached(receiver);
        }

        @GeneratedBy(SumAggregator.class)
        public static class Cached extends AggregatorLibrary {
            /**
             * The exact runtime class of the first receiver; accepts rejects every other class,
             * including subclasses, so each class gets its own library instance.
             */
            private final Class<? extends SumAggregator> receiverClass;
            /**
             * Bit 0b1 is set once merge has created its AddNode; being compilation-final, compiled
             * code treats it as a constant and must be invalidated when it changes.
             */
            @CompilerDirectives.CompilationFinal private int state;
            /**
             * Declared as a child so the inserted AddNode is adopted into this node's tree.
             */
            @Node.Child private OperatorNodes.AddNode add;

            protected Cached(Object receiver) {
                this.receiverClass = ((SumAggregator) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact compares classes for equality, which lets castExact below give the
                // compiler an exact type.
                return CompilerDirectives.isExact(receiver, receiverClass);
            }

            @Override
            public boolean isAggregator(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert AggregatorLibraryExports.assertAdopted(this);
                SumAggregator castReceiver = CompilerDirectives.castExact(receiver, receiverClass);
                return castReceiver.isAggregator();
            }

            @Override
            public Object merge(Object receiver, Object arg1, Object arg2) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert AggregatorLibraryExports.assertAdopted(this);
                SumAggregator castReceiver = CompilerDirectives.castExact(receiver, receiverClass);
                // Both fields are read into locals once, so the check and the call below see the
                // same values.
                int localState = this.state;
                OperatorNodes.AddNode localAdd = this.add;
                // The fast path needs both the state bit and a non-null node; on the first call
                // state is 0, so execution falls through to specialization.
                if (localState != 0 && localAdd != null) {
                    return castReceiver.merge(arg1, arg2, localAdd);
                }
                // Leaves compiled code and invalidates it, so the code is recompiled with the new
                // state rather than keep taking this slow path.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(castReceiver, arg1, arg2);
            }

            private Object executeAndSpecialize(SumAggregator castReceiver, Object arg1, Object arg2) {
                int localState = this.state;
                // Create and adopt the cached AddNode, publish it, then mark the specialization active.
                OperatorNodes.AddNode localAdd = (OperatorNodes.AddNode) this.insert(OperatorNodesFactory.AddNodeGen.create());
                // Fails with a NullPointerException if the factory returned null, so a null node
                // is never cached.
                localAdd = Objects.requireNonNull(localAdd, "Specialization 'merge(SumAggregator, Object, Object, AddNode)' cache 'add' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Orders the writes that build the node before the store that publishes it, so a
                // thread that reads a non-null add sees a fully built node.
                VarHandle.storeStoreFence();
                this.add = localAdd;
                // Setting the bit after add is stored, e.g. state 0 becomes 1, makes every later
                // merge take the fast path with the same node.
                this.state = localState = localState | 0b1;
                return castReceiver.merge(arg1, arg2, localAdd);
            }

            /**
             * UNINITIALIZED until the first merge has set the state bit, MONOMORPHIC afterwards.
             */
            public NodeCost getCost() {
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    return NodeCost.MONOMORPHIC;
                }
            }

            @Override
            public Object zero(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert AggregatorLibraryExports.assertAdopted(this);
                SumAggregator castReceiver = CompilerDirectives.castExact(receiver, receiverClass);
                return castReceiver.zero();
            }

        }

        @GeneratedBy(SumAggregator.class)
        public static class Uncached extends AggregatorLibrary {

            /**
             * Kept, as in Cached, so accepts can check the exact receiver class.
             */
            private final Class<? extends SumAggregator> receiverClass;

            protected Uncached(Object receiver) {
                this.receiverClass = ((SumAggregator) receiver).getClass();
            }

            /**
             * Boundary methods are kept out of partial evaluation; this variant is meant for
             * slow-path calls.
             */
            @TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass);
            }

            @Override
            public final boolean isAdoptable() {
                // Not adoptable, so it is never inserted into a node tree and keeps no per-site
                // state.
                return false;
            }

            public final NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @TruffleBoundary
            @Override
            public boolean isAggregator(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                SumAggregator castReceiver = (SumAggregator) receiver;
                return castReceiver.isAggregator();
            }

            @TruffleBoundary
            @Override
            public Object merge(Object receiver, Object arg1, Object arg2) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                SumAggregator castReceiver = (SumAggregator) receiver;
                // No cached node exists here, so each merge receives the uncached AddNode.
                return castReceiver.merge(arg1, arg2, OperatorNodesFactory.AddNodeGen.getUncached());
            }

            @TruffleBoundary
            @Override
            public Object zero(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                SumAggregator castReceiver = (SumAggregator) receiver;
                return castReceiver.zero();
            }

        }
    }
}
