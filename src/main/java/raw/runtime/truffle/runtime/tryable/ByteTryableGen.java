/*
 * Registers ByteTryable as an exporter of the Truffle TryableLibrary and supplies the library
 * objects that forward each message to ByteTryable's methods of the same name. The static block
 * runs when the class is loaded, resolves the dynamic dispatch factory and then registers the
 * export. Cached and uncached requests are answered with two stateless singletons that every
 * ByteTryable receiver shares. The uncached one wraps each message in a Truffle boundary;
 * otherwise both do the same thing: check acceptance under assertions, cast the receiver and
 * delegate.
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
        ByteTryable.class
)
final class ByteTryableGen {
    /**
     * Used only by the accepts assertions, to ask whether a receiver has opted into dynamic
     * dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_;

    private ByteTryableGen() {
    }

    static {
        // Assigned before registration, so no accepts call can see the field unset once the export
        // is known.
        DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
        // Hooks the export into Truffle for the ByteTryable receiver class; one export instance is
        // registered.
        LibraryExport.register(ByteTryable.class, new LibraryExport[]{new TryableLibraryExports()});
    }

    /**
     * Supplies TryableLibrary instances for ByteTryable receivers; holds only the two shared
     * singletons below.
     */
    @GeneratedBy(
            ByteTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * Created once per class load; the same two objects serve every ByteTryable value, because
         * they hold no state.
         */
        private static final TryableLibraryExports.Uncached UNCACHED = new TryableLibraryExports.Uncached();
        private static final TryableLibraryExports.Cached CACHE = new TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            // Names TryableLibrary as the library and ByteTryable as the receiver class; the
            // remaining arguments go to the base class unchanged.
            super(TryableLibrary.class, ByteTryable.class, false, false, 0);
        }

        /**
         * The receiver is only checked by assertion, and the same UNCACHED object comes back for
         * every call.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof ByteTryable;

            return UNCACHED;
        }

        /**
         * Returns the shared CACHE for any ByteTryable receiver; nothing is built per call.
         */
        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof ByteTryable;

            return CACHE;
        }

        /**
         * Cached library variant; it has no fields, so a single instance can serve many call
         * sites.
         */
        @GeneratedBy(
                ByteTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            public boolean accepts(Object receiver) {
                // When assertions are on, this rejects a ByteTryable that also reports a dynamic
                // dispatch target, since the export relies on static dispatch. Non-ByteTryable
                // receivers skip the check and fail the instanceof below.
                assert !(receiver instanceof ByteTryable) || ((DynamicDispatchLibrary)(Object) ByteTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof ByteTryable;
            }

            /**
             * Kept unadoptable because the instance is shared and cannot belong to one parent
             * node.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Casts and forwards. A wrong receiver fails the assertion, or throws
             * ClassCastException when assertions are disabled.
             */
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).isTryable();
            }

            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).success();
            }

            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).failure();
            }

            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).isSuccess();
            }

            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).isFailure();
            }
        }

        /**
         * Library variant for uncached use; DenyReplace prevents it from being replaced in a node
         * tree.
         */
        @GeneratedBy(
                ByteTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            /**
             * The boundary stops the compiler from inlining this call; the messages below carry
             * the same annotation.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ByteTryable) || ((DynamicDispatchLibrary)(Object) ByteTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof ByteTryable;
            }

            public boolean isAdoptable() {
                return false;
            }

            /**
             * MEGAMORPHIC marks this implementation as the generic, cache-free path.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((ByteTryable)receiver).isFailure();
            }
        }
    }
}
