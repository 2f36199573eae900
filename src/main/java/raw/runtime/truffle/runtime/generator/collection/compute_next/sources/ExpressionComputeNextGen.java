/*
 * Registers ExpressionComputeNext as an implementation of ComputeNextLibrary, so a library lookup
 * for such a receiver returns one of two dispatch objects. Both objects forward init, close,
 * isComputeNext and computeNext straight to the receiver's own methods, after asserting that the
 * receiver is accepted. The cached variant serves specialized call sites. The uncached variant
 * runs each message behind a TruffleBoundary for slow paths. Neither variant keeps per-receiver
 * state, so one shared instance of each serves every receiver.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(ExpressionComputeNext.class)
final class ExpressionComputeNextGen {
    /**
     * Resolved once when the class loads and read only inside assertions, to check that a receiver
     * does not also name a dynamic dispatch target, which would conflict with this static export.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs when the class loads; until then a lookup for ExpressionComputeNext receivers
        // cannot find these exports.
        LibraryExport.register(ExpressionComputeNext.class, new LibraryExport[]{new ComputeNextLibraryExports()});
    }

    private ExpressionComputeNextGen() {
    }

    @GeneratedBy(ExpressionComputeNext.class)
    private static final class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {
        /**
         * Shared singletons: accepts only tests instanceof, so the same two objects fit every
         * ExpressionComputeNext receiver and nothing is allocated per lookup.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        private ComputeNextLibraryExports() {
            super(ComputeNextLibrary.class, ExpressionComputeNext.class, false, false, 0);
        }

        protected ComputeNextLibrary createUncached(Object receiver) {
            // Only an assertion; with assertions off, any receiver gets the shared instance, so
            // callers must pass an ExpressionComputeNext.
            assert receiver instanceof ExpressionComputeNext;

            return UNCACHED;
        }

        protected ComputeNextLibrary createCached(Object receiver) {
            assert receiver instanceof ExpressionComputeNext;

            return CACHE;
        }

        @GeneratedBy(ExpressionComputeNext.class)
        private static final class Cached extends ComputeNextLibrary {
            protected Cached() {
            }

            public boolean accepts(Object receiver_) {
                // Accepts any instance of ExpressionComputeNext or a subclass, not just one exact
                // class; the assertion fails if such a receiver also reports a dynamic dispatch
                // target.
                assert !(receiver_ instanceof ExpressionComputeNext) || ((DynamicDispatchLibrary) ExpressionComputeNextGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof ExpressionComputeNext;
            }

            public boolean isAdoptable() {
                // One static instance is reused across many call sites, so it reports that it
                // cannot be adopted into a node tree.
                return false;
            }

            public void init(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((ExpressionComputeNext) receiver_).init();
            }

            public void close(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((ExpressionComputeNext) receiver_).close();
            }

            public boolean isComputeNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ExpressionComputeNext) receiver_).isComputeNext();
            }

            public Object computeNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ExpressionComputeNext) receiver_).computeNext();
            }
        }

        @GeneratedBy(ExpressionComputeNext.class)
        @DenyReplace
        private static final class Uncached extends ComputeNextLibrary {
            protected Uncached() {
            }

            /**
             * The boundary keeps partial evaluation from compiling through the instanceof test and
             * the uncached dispatch lookup in the assertion.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ExpressionComputeNext) || ((DynamicDispatchLibrary) ExpressionComputeNextGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof ExpressionComputeNext;
            }

            public boolean isAdoptable() {
                return false;
            }

            /**
             * Reported as megamorphic because this variant takes any accepted receiver without
             * specializing on it.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public void init(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((ExpressionComputeNext) receiver).init();
            }

            @CompilerDirectives.TruffleBoundary
            public void close(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((ExpressionComputeNext) receiver).close();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isComputeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ExpressionComputeNext) receiver).isComputeNext();
            }

            @CompilerDirectives.TruffleBoundary
            public Object computeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The receiver's result is returned unchanged, and any exception it throws passes
                // straight to the caller.
                return ((ExpressionComputeNext) receiver).computeNext();
            }
        }
    }
}
