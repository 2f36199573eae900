/*
 * Supplies the TryableLibrary implementations that the Truffle runtime uses for IntTryable
 * receivers. A static initializer registers a single export object. That export answers every
 * uncached request with UNCACHED and every cached request with CACHE, two stateless instances made
 * once. Each of their five Tryable messages asserts that the receiver is accepted, casts it to
 * IntTryable and delegates to the matching IntTryable method. The only difference between the two
 * is that the uncached one marks its calls as compilation boundaries and reports a megamorphic
 * cost.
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
    IntTryable.class
)
final class IntTryableGen {
    /**
     * Looked up once, per class rather than per call. The accepts assertions use only its uncached
     * instance.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private IntTryableGen() {
    }

    static {
        // Registration is a side effect of class initialization. Until this block runs, the
        // library factory holds no export for IntTryable.class.
        LibraryExport.register(IntTryable.class, new LibraryExport[]{new IntTryableGen.TryableLibraryExports()});
    }

    @GeneratedBy(
        IntTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        private static final IntTryableGen.TryableLibraryExports.Uncached UNCACHED = new IntTryableGen.TryableLibraryExports.Uncached();
        /**
         * Created once, when the class loads, and never replaced. Every cached library request for
         * an IntTryable gets this same object.
         */
        private static final IntTryableGen.TryableLibraryExports.Cached CACHE = new IntTryableGen.TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            // Pairs TryableLibrary with IntTryable as the receiver class this export serves.
            // createUncached and createCached below both rely on that pairing when they assert the
            // receiver's type.
            super(TryableLibrary.class, IntTryable.class, false, false, 0);
        }

        /**
         * There is no per-receiver setup, so every IntTryable gets the same UNCACHED instance.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof IntTryable;

            return UNCACHED;
        }

        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof IntTryable;

            return CACHE;
        }

        @GeneratedBy(
            IntTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // DynamicDispatchLibrary.dispatch returning null means the receiver names no
                // dispatch target, so this static export is the one that applies. A non-IntTryable
                // skips the check through the short-circuiting ||.
                assert !(receiver_ instanceof IntTryable) || ((DynamicDispatchLibrary)IntTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof IntTryable;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver_) {
                // Each message starts with the accepts check, so with assertions on, a wrong
                // receiver fails here with a clear message instead of at the cast.
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                // Returns whatever String IntTryable.failure gives back; this forwarder neither
                // checks nor alters it.
                return receiver.failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.isFailure();
            }

            /**
             * Not adoptable, so the shared UNCACHED never becomes a child of a caller's node tree.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Reported as megamorphic because one object handles all receivers with no
             * specialization.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(
            IntTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            /**
             * No TruffleBoundary here, so the compiler can inline through this method into
             * IntTryable.isTryable when the call site is compiled.
             */
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.isTryable();
            }

            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.success();
            }

            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.failure();
            }

            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.isSuccess();
            }

            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                IntTryable receiver = (IntTryable)receiver_;
                return receiver.isFailure();
            }

            /**
             * The check is instanceof, so it accepts any IntTryable, including subclass instances,
             * and rejects null.
             */
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof IntTryable) || ((DynamicDispatchLibrary)IntTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof IntTryable;
            }

            /**
             * The lack of adoption matches createCached returning the one shared CACHE to every
             * call site.
             */
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
