/*
 * Exposes UnionCollection to IterableLibrary callers. The static block registers an export whose
 * factory methods hand out one of two shared, stateless libraries: a cached one for compiled call
 * sites and an uncached one for slow paths. Both accept any UnionCollection, subclasses included,
 * since the check is instanceof. Both forward isIterable and getGenerator straight to the
 * receiver.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(UnionCollection.class)
final class UnionCollectionGen {

    /**
     * Resolved once when the class loads. It is used only inside the accepts assertions, to ask
     * whether a receiver declares its own dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private UnionCollectionGen() {
    }

    static {
        // Runs when this class is first initialized; until then the library system has no export
        // for UnionCollection.
        LibraryExport.register(UnionCollection.class, new IterableLibraryExports());
    }

    @GeneratedBy(UnionCollection.class)
    private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        private IterableLibraryExports() {
            super(IterableLibrary.class, UnionCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            // Both factories ignore the receiver beyond this check. The returned instances hold no
            // per-receiver state and are shared by every call site.
            assert receiver instanceof UnionCollection;
            return UNCACHED;
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof UnionCollection;
            return CACHE;
        }

        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(UnionCollection.class)
        private static final class Cached extends IterableLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                // The short-circuit means the dispatch lookup runs only for UnionCollection
                // receivers. If such a receiver declared its own dispatch target it would
                // contradict this static export, and the assertion fails when assertions are
                // enabled.
                assert !(receiver instanceof UnionCollection) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof UnionCollection;
            }

            @Override
            public boolean isAdoptable() {
                // The single CACHE instance is shared by every caller, so it must not be adopted
                // as the child of any one node tree.
                return false;
            }

            @Override
            public boolean isIterable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Relies on the caller having passed accepts first. With assertions off, a
                // receiver that is not a UnionCollection throws ClassCastException here.
                return ((UnionCollection) receiver).isIterable();
            }

            @Override
            public Object getGenerator(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((UnionCollection) receiver).getGenerator();
            }
        }

        @GeneratedBy(UnionCollection.class)
        @DenyReplace
        private static final class Uncached extends IterableLibrary {

            protected Uncached() {
            }

            /**
             * The boundary keeps this slow path, including the dispatch lookup in the assertion,
             * out of partially evaluated code.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof UnionCollection) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof UnionCollection;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reported as megamorphic because one instance serves receivers from every call
                // site without specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isIterable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((UnionCollection) receiver).isIterable();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getGenerator(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((UnionCollection) receiver).getGenerator();
            }
        }
    }
}
