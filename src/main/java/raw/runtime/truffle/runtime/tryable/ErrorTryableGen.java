/*
 * Exports the Truffle TryableLibrary for ErrorTryable, routing each library message to the
 * ErrorTryable method of the same name. The static block, run on class load, resolves the dynamic
 * dispatch factory and registers a single export object. That export answers both cached and
 * uncached requests with one prebuilt, stateless instance each, shared by every ErrorTryable
 * receiver. Each message verifies acceptance when assertions are enabled, casts the receiver and
 * returns what ErrorTryable returns. The uncached messages also sit behind Truffle boundaries.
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
        ErrorTryable.class
)
final class ErrorTryableGen {
    /**
     * Needed only by the accepts assertions, to check that a receiver does not use dynamic
     * dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_;

    private ErrorTryableGen() {
    }

    static {
        // Initialized first, so accepts never sees it null once the export is registered.
        DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
        // Registers the single TryableLibrary export under the ErrorTryable receiver class.
        LibraryExport.register(ErrorTryable.class, new LibraryExport[]{new TryableLibraryExports()});
    }

    /**
     * Provides the TryableLibrary implementations for ErrorTryable receivers from two shared
     * singletons.
     */
    @GeneratedBy(
            ErrorTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * Built once per class load and reused for all ErrorTryable receivers; neither instance
         * holds receiver state.
         */
        private static final TryableLibraryExports.Uncached UNCACHED = new TryableLibraryExports.Uncached();
        private static final TryableLibraryExports.Cached CACHE = new TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            // Pairs TryableLibrary with ErrorTryable as the receiver class; the trailing arguments
            // are forwarded to the base class unchanged.
            super(TryableLibrary.class, ErrorTryable.class, false, false, 0);
        }

        /**
         * Hands back the shared UNCACHED instance for every receiver; the receiver is only
         * examined by an assertion.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof ErrorTryable;

            return UNCACHED;
        }

        /**
         * Likewise returns the shared CACHE object for any ErrorTryable.
         */
        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof ErrorTryable;

            return CACHE;
        }

        /**
         * Cached implementation; it has no specialization fields, so each message is a direct cast
         * and call.
         */
        @GeneratedBy(
                ErrorTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            public boolean accepts(Object receiver) {
                // With assertions enabled, this reports an invalid export if an ErrorTryable also
                // names a dynamic dispatch target, since static dispatch is assumed here.
                // Receivers of other types pass and are then rejected by the instanceof check.
                assert !(receiver instanceof ErrorTryable) || ((DynamicDispatchLibrary)(Object) ErrorTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof ErrorTryable;
            }

            /**
             * Not adoptable, since the one shared instance cannot be owned by a single node tree.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Passing a non-ErrorTryable receiver trips the assertion, or throws
             * ClassCastException at the cast when assertions are off.
             */
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).isTryable();
            }

            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).success();
            }

            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).failure();
            }

            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).isSuccess();
            }

            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).isFailure();
            }
        }

        /**
         * Uncached implementation; DenyReplace forbids replacing it in a node tree.
         */
        @GeneratedBy(
                ErrorTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            /**
             * TruffleBoundary keeps compiled code from inlining this call; all messages below
             * share the annotation.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ErrorTryable) || ((DynamicDispatchLibrary)(Object) ErrorTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof ErrorTryable;
            }

            public boolean isAdoptable() {
                return false;
            }

            /**
             * Marks this implementation as the megamorphic, non-caching path.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ErrorTryable)receiver).isFailure();
            }
        }
    }
}
