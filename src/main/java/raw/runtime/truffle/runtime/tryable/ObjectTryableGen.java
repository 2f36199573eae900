/*
 * Registers TryableLibrary support for ObjectTryable receivers with the Truffle runtime. When the
 * class initializes, its static block registers a TryableLibraryExports. That export returns one
 * preallocated Uncached or Cached library no matter which receiver asks. Both libraries hold no
 * fields. Each checks the receiver with accepts, casts it to ObjectTryable and delegates
 * isTryable, success, failure, isSuccess and isFailure to the receiver's methods of the same name.
 * Only Uncached adds compilation boundaries and reports a megamorphic cost.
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
    ObjectTryable.class
)
final class ObjectTryableGen {
    /**
     * Resolved once for the class. Only the accepts assertions use its uncached instance, to make
     * sure ObjectTryable receivers declare no dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private ObjectTryableGen() {
    }

    static {
        // This registration happens only as part of class initialization. Before it runs, the
        // library factory cannot locate TryableLibraryExports for ObjectTryable.
        LibraryExport.register(ObjectTryable.class, new LibraryExport[]{new ObjectTryableGen.TryableLibraryExports()});
    }

    @GeneratedBy(
        ObjectTryable.class
    )
    private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {
        /**
         * Both instances are built once and shared by every receiver and call site, which works
         * only because neither class keeps per-receiver state.
         */
        private static final ObjectTryableGen.TryableLibraryExports.Uncached UNCACHED = new ObjectTryableGen.TryableLibraryExports.Uncached();
        private static final ObjectTryableGen.TryableLibraryExports.Cached CACHE = new ObjectTryableGen.TryableLibraryExports.Cached();

        private TryableLibraryExports() {
            super(TryableLibrary.class, ObjectTryable.class, false, false, 0);
        }

        /**
         * Ignores the particular receiver and returns UNCACHED. The assertion checks the
         * receiver's type only when assertions are enabled.
         */
        protected TryableLibrary createUncached(Object receiver) {
            assert receiver instanceof ObjectTryable;

            return UNCACHED;
        }

        protected TryableLibrary createCached(Object receiver) {
            assert receiver instanceof ObjectTryable;

            return CACHE;
        }

        @GeneratedBy(
            ObjectTryable.class
        )
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // The short-circuit means the dynamic-dispatch probe runs only for ObjectTryable
                // instances. A null receiver fails instanceof and is reported as not accepted.
                assert !(receiver_ instanceof ObjectTryable) || ((DynamicDispatchLibrary)ObjectTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof ObjectTryable;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                // When assertions are disabled, nothing before this cast stops a foreign receiver,
                // so a wrong type ends in ClassCastException.
                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.isTryable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                // Returns ObjectTryable.success as an Object without inspecting it.
                return receiver.success();
            }

            @CompilerDirectives.TruffleBoundary
            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.failure();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.isSuccess();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.isFailure();
            }

            /**
             * Returning false keeps the shared singleton out of any caller's AST.
             */
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Uncached serves all receivers through one object, so it reports the megamorphic
             * cost.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(
            ObjectTryable.class
        )
        private static final class Cached extends TryableLibrary {
            protected Cached() {
            }

            /**
             * Same delegation without TruffleBoundary, so compiled code can inline into
             * ObjectTryable.isTryable.
             */
            public boolean isTryable(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.isTryable();
            }

            public Object success(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.success();
            }

            public String failure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.failure();
            }

            public boolean isSuccess(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.isSuccess();
            }

            public boolean isFailure(Object receiver_) {
                assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

                ObjectTryable receiver = (ObjectTryable)receiver_;
                return receiver.isFailure();
            }

            /**
             * Accepts exactly the values for which instanceof ObjectTryable holds, so subclasses
             * are accepted and null is not.
             */
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof ObjectTryable) || ((DynamicDispatchLibrary)ObjectTryableGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver_ instanceof ObjectTryable;
            }

            /**
             * Not adoptable, which is why createCached can give every call site the same CACHE.
             */
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
