/*
 * Connects FloatTryable to TryableLibrary by handing the Truffle runtime two library
 * implementations for it. Loading the class runs the static block, which registers one
 * TryableLibraryExports. The runtime then asks that export for an uncached or a cached library,
 * and each request gets back a shared singleton that holds no state. Every library message checks
 * the receiver with accepts, casts it to FloatTryable and calls the method of the same name on it,
 * so each Tryable query runs FloatTryable's own code.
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
    FloatTryable.class
)
final class FloatTryableGen {
    /**
     * Resolved once, when the class loads. Only its uncached instance is used, inside the accepts
     * assertions, to confirm that a FloatTryable receiver does not also declare dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private FloatTryableGen() {
    }

    static {
        // The export exists only after this class has been initialized. Registering it under
        // FloatTryable.class is what lets the library factory find TryableLibraryExports for such
        // receivers.
        LibraryExport.register(FloatTryable.class, new LibraryExport[]{new FloatTryableGen.TryableLibraryExports()});
    }

    @GeneratedBy(
        FloatTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * Neither class has fields, so one instance of each serves every FloatTryable receiver and
         * every call site.
         */
        private static final FloatTryableGen.TryableLibraryExports.Uncached UNCACHED = new FloatTryableGen.TryableLibraryExports.Uncached();
        private static final FloatTryableGen.TryableLibraryExports.Cached CACHE = new FloatTryableGen.TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            super(TryableLibrary.class, FloatTryable.class, false, false, 0);
        }

        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof FloatTryable;

            return UNCACHED;
        }

        /**
         * Returns the same CACHE for every receiver instead of building a new node, because Cached
         * keeps nothing per receiver. The assertion flags a receiver of another type only when
         * assertions are enabled.
         */
        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof FloatTryable;

            return CACHE;
        }

        @GeneratedBy(
            FloatTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            /**
             * TruffleBoundary keeps these uncached calls out of partial evaluation, so compiled
             * code reaches them as plain method calls.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // A null receiver fails instanceof, so both this assertion and the returned value
                // treat null as not accepted.
                assert !(receiver_ instanceof FloatTryable) || ((DynamicDispatchLibrary)FloatTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof FloatTryable;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                // With assertions disabled, a receiver that is not a FloatTryable gets past the
                // check and throws ClassCastException at this cast.
                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.isFailure();
            }

            public boolean isAdoptable() {
                return false;
            }

            /**
             * One instance answers for any receiver without specializing, so the uncached form
             * reports itself as megamorphic.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(
            FloatTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            /**
             * Forwards just as the uncached class does, but without TruffleBoundary, so a compiled
             * caller can inline the call all the way into FloatTryable.isTryable.
             */
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.isTryable();
            }

            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.success();
            }

            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.failure();
            }

            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.isSuccess();
            }

            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                FloatTryable receiver = (FloatTryable)receiver_;
                return receiver.isFailure();
            }

            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof FloatTryable) || ((DynamicDispatchLibrary)FloatTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof FloatTryable;
            }

            /**
             * Because this library is never adopted, the single CACHE can be shared by all call
             * sites without being reparented under any one of them.
             */
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
