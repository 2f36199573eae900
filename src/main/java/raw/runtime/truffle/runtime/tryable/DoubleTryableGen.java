/*
 * Wires DoubleTryable into the Truffle TryableLibrary, giving Truffle library objects whose
 * messages call DoubleTryable's own isTryable, success, failure, isSuccess and isFailure. Class
 * loading triggers the static block, which sets up the dynamic dispatch factory and then registers
 * one export. The export returns one shared cached instance and one shared uncached instance for
 * any DoubleTryable receiver. Each message asserts that the receiver is accepted, casts it to
 * DoubleTryable and returns that method's result directly.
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
        DoubleTryable.class
)
final class DoubleTryableGen {
    /**
     * Factory consulted only in accepts assertions, to confirm a receiver has no dynamic dispatch
     * target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_;

    private DoubleTryableGen() {
    }

    static {
        // Set before the export is registered, so it is available as soon as Truffle can reach the
        // export.
        DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
        // Makes the TryableLibrary export known to Truffle for DoubleTryable receivers.
        LibraryExport.register(DoubleTryable.class, new LibraryExport[]{new TryableLibraryExports()});
    }

    /**
     * Export descriptor for DoubleTryable; it stores no more than the two library singletons.
     */
    @GeneratedBy(
            DoubleTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * These two instances serve every DoubleTryable receiver for the life of the class, since
         * neither stores per-receiver data.
         */
        private static final TryableLibraryExports.Uncached UNCACHED = new TryableLibraryExports.Uncached();
        private static final TryableLibraryExports.Cached CACHE = new TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            // Associates TryableLibrary with the DoubleTryable receiver class; the flag and number
            // arguments are passed through as given.
            super(TryableLibrary.class, DoubleTryable.class, false, false, 0);
        }

        /**
         * Returns the one UNCACHED object regardless of which DoubleTryable is passed; only an
         * assertion inspects the receiver.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof DoubleTryable;

            return UNCACHED;
        }

        /**
         * Gives every DoubleTryable the same CACHE instance.
         */
        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof DoubleTryable;

            return CACHE;
        }

        /**
         * Cached variant whose messages hold no cache fields; they simply cast and delegate.
         */
        @GeneratedBy(
                DoubleTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            public boolean accepts(Object receiver) {
                // Under assertions, a DoubleTryable that also dispatches dynamically is flagged as
                // an invalid export, because this export expects static dispatch. Other types pass
                // here and are refused by instanceof.
                assert !(receiver instanceof DoubleTryable) || ((DynamicDispatchLibrary)(Object) DoubleTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof DoubleTryable;
            }

            /**
             * A single shared instance must not be adopted into a specific node tree, hence false.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * A receiver that is not a DoubleTryable either fails the assertion or, with
             * assertions off, causes a ClassCastException at the cast.
             */
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).isTryable();
            }

            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).success();
            }

            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).failure();
            }

            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).isSuccess();
            }

            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).isFailure();
            }
        }

        /**
         * Uncached library variant; DenyReplace keeps node replacement from exchanging it.
         */
        @GeneratedBy(
                DoubleTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            /**
             * TruffleBoundary makes this an ordinary call from compiled code; every message in
             * this class is marked the same way.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof DoubleTryable) || ((DynamicDispatchLibrary)(Object) DoubleTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof DoubleTryable;
            }

            public boolean isAdoptable() {
                return false;
            }

            /**
             * Signals the megamorphic, generic cost of an implementation that caches nothing.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                return ((DoubleTryable)receiver).isFailure();
            }
        }
    }
}
