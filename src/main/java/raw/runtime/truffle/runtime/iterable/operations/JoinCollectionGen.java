/*
 * Registers JoinCollection's implementation of IterableLibrary in Truffle's library registry when
 * the class is initialised. Both isIterable and getGenerator simply pass through to the receiver's
 * own methods, with no helper libraries or nodes, so neither variant holds any state. For that
 * reason the export hands out one shared Uncached instance and one shared Cached instance for
 * every JoinCollection receiver. Acceptance needs nothing beyond a type check.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(JoinCollection.class)
final class JoinCollectionGen {

    static {
        LibraryExport.register(JoinCollection.class, new IterableLibraryExports());
    }

    private JoinCollectionGen() {
    }

    /**
     * Read only inside assertions, to check that a JoinCollection receiver names no dynamic
     * dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(JoinCollection.class)
    private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        private IterableLibraryExports() {
            super(IterableLibrary.class, JoinCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            assert receiver instanceof JoinCollection;
            return UNCACHED;
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof JoinCollection;
            // The same Cached instance serves every receiver, which works because it has no fields
            // and is not adoptable.
            return CACHE;
        }

        private static final IterableLibrary UNCACHED = new Uncached();

        @GeneratedBy(JoinCollection.class)
        @DenyReplace
        private static final class Uncached extends IterableLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof JoinCollection) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Accepts any JoinCollection; nothing about the collection's contents affects
                // dispatch.
                return receiver instanceof JoinCollection;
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
                return ((JoinCollection) receiverValue).isIterable();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getGenerator(Object receiverValue) {
                assert (accepts(receiverValue)) : "Invalid library usage. Library does not accept given receiver.";
                // No helper library is passed, so this does the same work as the cached variant's
                // getGenerator, only behind a TruffleBoundary.
                return ((JoinCollection) receiverValue).getGenerator();
            }
        }

        private static final Cached CACHE = new Cached();

        @GeneratedBy(JoinCollection.class)
        private static final class Cached extends IterableLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof JoinCollection) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // The type check is the whole acceptance rule, since this instance has no child
                // library that could fail to match.
                if (!(receiver instanceof JoinCollection)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false keeps the shared CACHE instance out of every node tree; adopting
                // it would give one node several parents.
                return false;
            }

            @Override
            public boolean isIterable(Object receiverValue) {
                // Calls the full accepts check, which in this class is the same instanceof test.
                assert (accepts(receiverValue)) : "Invalid library usage. Library does not accept given receiver.";
                JoinCollection receiverValue_ = (JoinCollection) receiverValue;
                return receiverValue_.isIterable();
            }

            @Override
            public Object getGenerator(Object receiverValue) {
                assert (accepts(receiverValue)) : "Invalid library usage. Library does not accept given receiver.";
                JoinCollection receiverValue_ = (JoinCollection) receiverValue;
                return receiverValue_.getGenerator();
            }
        }
    }
}
