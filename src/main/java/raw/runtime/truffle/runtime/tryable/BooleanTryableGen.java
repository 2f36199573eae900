/*
 * Connects ByteTryable... no wait, this is Boolean: Connects BooleanTryable to the Truffle
 * TryableLibrary, so that library messages sent to a BooleanTryable receiver reach that class's
 * own isTryable, success, failure, isSuccess and isFailure methods. Loading the class runs the
 * static block, which registers one export object with Truffle. Truffle then asks that export for
 * a cached or an uncached library instance. Both are shared singletons with no per-receiver state,
 * so every BooleanTryable receiver uses the same two objects. Each message checks acceptance when
 * assertions are on, casts the receiver and forwards the call unchanged.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(
        BooleanTryable.class
)
final class BooleanTryableGen {
    /**
     * Factory for DynamicDispatchLibrary, read only inside the accepts assertions to confirm that
     * a receiver does not also use dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_;

    private BooleanTryableGen() {
    }

    static {
        // Resolved first, so the field is set before the export below becomes visible to Truffle.
        DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
        // Registers the single TryableLibrary export for BooleanTryable; this is how Truffle
        // learns where the implementations for this receiver class live.
        LibraryExport.register(BooleanTryable.class, new LibraryExport[]{new TryableLibraryExports()});
    }

    /**
     * Export descriptor that hands out the library implementations for BooleanTryable receivers.
     */
    @GeneratedBy(
            BooleanTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * Both singletons are built once, when the class loads, and shared by every receiver. This
         * works because neither object keeps per-receiver state.
         */
        private static final TryableLibraryExports.Uncached UNCACHED = new TryableLibraryExports.Uncached();
        private static final TryableLibraryExports.Cached CACHE = new TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            // Binds the export to TryableLibrary and the BooleanTryable receiver class; the two
            // flags and the zero are passed to the base class as they stand.
            super(TryableLibrary.class, BooleanTryable.class, false, false, 0);
        }

        /**
         * Ignores the receiver apart from the type assertion and returns the shared uncached
         * instance, so repeated calls allocate nothing.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof BooleanTryable;

            return UNCACHED;
        }

        /**
         * Works like createUncached for the cached variant: every receiver gets the same CACHE
         * object.
         */
        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof BooleanTryable;

            return CACHE;
        }

        /**
         * Library variant handed out for cached call sites; its messages are plain casts and
         * forwards with no specialization state.
         */
        @GeneratedBy(
                BooleanTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            public boolean accepts(Object receiver) {
                // With assertions on, this fails if a BooleanTryable also returns a non-null class
                // from DynamicDispatchLibrary.dispatch, because this export assumes static
                // dispatch. Any other receiver passes the assertion and is then rejected by the
                // instanceof test.
                assert !(receiver instanceof BooleanTryable) || ((DynamicDispatchLibrary)(Object) BooleanTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof BooleanTryable;
            }

            /**
             * Returning false keeps the shared instance from being adopted into any single node
             * tree, since one object serves all callers.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Shows the forwarding pattern the messages share. With assertions on, a receiver that
             * is not a BooleanTryable trips the assert; with them off, the cast throws
             * ClassCastException instead.
             */
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).isTryable();
            }

            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).success();
            }

            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).failure();
            }

            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).isSuccess();
            }

            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).isFailure();
            }
        }

        /**
         * Uncached variant, used where no specialization is wanted. DenyReplace stops node
         * replacement from swapping it out of a tree.
         */
        @GeneratedBy(
                BooleanTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            /**
             * TruffleBoundary keeps this method and the messages below out of partially evaluated
             * code, so they run as ordinary calls.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof BooleanTryable) || ((DynamicDispatchLibrary)(Object) BooleanTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof BooleanTryable;
            }

            public boolean isAdoptable() {
                return false;
            }

            /**
             * Reports MEGAMORPHIC, the cost class for a node that handles any receiver without
             * caching.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((BooleanTryable)receiver).isFailure();
            }
        }
    }
}
