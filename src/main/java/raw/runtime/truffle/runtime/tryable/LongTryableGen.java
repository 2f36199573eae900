/*
 * Exposes LongTryable through TryableLibrary for the Truffle runtime. Initializing the class
 * registers a TryableLibraryExports. When asked for a library, that export returns either the
 * shared Uncached instance or the shared Cached instance, neither of which holds state. Both
 * accept only LongTryable values, and each of their five messages asserts acceptance, casts the
 * receiver and returns the result of the same-named LongTryable method unchanged. Uncached differs
 * only by compilation boundaries on every call and a megamorphic cost report.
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
    LongTryable.class
)
final class LongTryableGen {
    /**
     * A single factory reference for the whole class. Only the accepts assertions call into it, to
     * rule out dynamic dispatch on LongTryable receivers.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private LongTryableGen() {
    }

    static {
        // Runs exactly once, during class initialization. Library lookups for LongTryable depend
        // on this registration having happened.
        LibraryExport.register(LongTryable.class, new LibraryExport[]{new LongTryableGen.TryableLibraryExports()});
    }

    @GeneratedBy(
        LongTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * Two fieldless singletons, so sharing one of each across all receivers carries no risk of
         * mixing state between them.
         */
        private static final LongTryableGen.TryableLibraryExports.Uncached UNCACHED = new LongTryableGen.TryableLibraryExports.Uncached();
        private static final LongTryableGen.TryableLibraryExports.Cached CACHE = new LongTryableGen.TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            super(TryableLibrary.class, LongTryable.class, false, false, 0);
        }

        /**
         * The assertion holds only when assertions are on. Otherwise any receiver gets UNCACHED,
         * and a mismatch shows up later in accepts or at a cast.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof LongTryable;

            return UNCACHED;
        }

        /**
         * Hands every LongTryable the same CACHE rather than a fresh library node per receiver.
         */
        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof LongTryable;

            return CACHE;
        }

        @GeneratedBy(
            LongTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // For a LongTryable, the assertion requires that DynamicDispatchLibrary reports no
                // dispatch target (null). Other objects pass the assertion and then return false,
                // and that includes null.
                assert !(receiver_ instanceof LongTryable) || ((DynamicDispatchLibrary)LongTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof LongTryable;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                // Reaching this cast relies on the earlier accepts check. Without assertions, a
                // wrong type throws ClassCastException here.
                LongTryable receiver = (LongTryable)receiver_;
                return receiver.isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                // Returns LongTryable.isSuccess as is; this layer adds no logic tying it to
                // isFailure.
                return receiver.isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.isFailure();
            }

            /**
             * Keeps the shared instance from being adopted into any caller's node tree.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Megamorphic, since this single object serves every receiver without specializing.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(
            LongTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            /**
             * Leaving off TruffleBoundary allows compiled callers to inline straight into
             * LongTryable.isTryable.
             */
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.isTryable();
            }

            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.success();
            }

            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.failure();
            }

            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.isSuccess();
            }

            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                LongTryable receiver = (LongTryable)receiver_;
                return receiver.isFailure();
            }

            /**
             * Same instanceof test as in Uncached, but not behind a boundary, so the compiler can
             * fold it when the receiver type is known.
             */
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof LongTryable) || ((DynamicDispatchLibrary)LongTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof LongTryable;
            }

            /**
             * Never adopted, which allows one CACHE to be shared by every call site.
             */
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
