/*
 * Tells Truffle how FilterCollection values answer IterableLibrary messages, and registers that
 * answer in the library registry when the class is initialised. The export supplies two libraries:
 * one shared uncached instance, and cached instances built per receiver. Both send isIterable
 * straight to the receiver. For getGenerator, both pass the receiver an IterableLibrary for its
 * parentIterable, so building the filter's generator also dispatches through the parent
 * collection's own iterable implementation. The uncached library looks that parent library up on
 * every call, while a cached one fixes it when it is built.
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

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(FilterCollection.class)
final class FilterCollectionGen {

    static {
        // Registration happens in the static initialiser, so the exports become available as soon
        // as this class is initialised.
        LibraryExport.register(FilterCollection.class, new IterableLibraryExports());
    }

    private FilterCollectionGen() {
    }

    /**
     * Read only inside assertions, to check that a FilterCollection receiver names no dynamic
     * dispatch target, which this export does not expect.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(FilterCollection.class)
    private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        private IterableLibraryExports() {
            super(IterableLibrary.class, FilterCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            assert receiver instanceof FilterCollection;
            // Every uncached request gets the same instance, which works because Uncached keeps no
            // per-receiver state.
            return UNCACHED;
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof FilterCollection;
            // Each cached library is tied to the receiver it was made for, since its constructor
            // builds a child library for that receiver's parent.
            return new Cached(receiver);
        }

        private static final IterableLibrary UNCACHED = new Uncached();

        @GeneratedBy(FilterCollection.class)
        @DenyReplace
        private static final class Uncached extends IterableLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof FilterCollection) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // A type check is enough here because getGenerator looks the parent's library up
                // afresh on each call instead of relying on a cached one.
                return receiver instanceof FilterCollection;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so this shared instance is never inserted into a node tree and
                // can serve any caller.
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
                return ((FilterCollection) receiverValue).isIterable();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getGenerator(Object receiverValue) {
                assert (accepts(receiverValue)) : "Invalid library usage. Library does not accept given receiver.";
                FilterCollection receiverValue_ = (FilterCollection) receiverValue;
                // The parent's uncached IterableLibrary is resolved from the parent value itself
                // on every call, so any kind of parent works, at the cost of dispatching each
                // time.
                return receiverValue_.getGenerator(ITERABLE_LIBRARY_.getUncached(receiverValue_.parentIterable));
            }
        }

        @GeneratedBy(FilterCollection.class)
        private static final class Cached extends IterableLibrary {

            protected Cached(Object receiverValue) {
                FilterCollection cachedReceiver = (FilterCollection) receiverValue;
                // Built from the first receiver's parent, so this child library is specialised to
                // that parent's implementation and is reused for later receivers.
                this.receiverParentIterableIterableLibrary_ = (IterableLibrary) ITERABLE_LIBRARY_.create(cachedReceiver.parentIterable);
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof FilterCollection) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!(receiver instanceof FilterCollection cachedReceiver)) {
                    return false;
                }
                // A FilterCollection whose parentIterable the cached child library rejects fails
                // here, so the caller has to use another library instance instead of reusing this
                // one with a mismatched child.
                if (!(this.receiverParentIterableIterableLibrary_.accepts(cachedReceiver.parentIterable))) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isIterable(Object receiverValue) {
                // Only an instanceof check, unlike Uncached; the match on the parent library
                // relies on the caller having called accepts first, as Truffle libraries require.
                assert (receiverValue instanceof FilterCollection) : "Invalid library usage. Library does not accept given receiver.";
                FilterCollection receiverValue_ = (FilterCollection) receiverValue;
                return receiverValue_.isIterable();
            }

            @Override
            public Object getGenerator(Object receiverValue) {
                assert (receiverValue instanceof FilterCollection) : "Invalid library usage. Library does not accept given receiver.";
                FilterCollection receiverValue_ = (FilterCollection) receiverValue;
                return receiverValue_.getGenerator(this.receiverParentIterableIterableLibrary_);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }

            /**
             * A child field, so the parent's library is adopted into this node's tree and can be
             * compiled together with it.
             */
            @Node.Child private IterableLibrary receiverParentIterableIterableLibrary_;
        }
    }

    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);
}
