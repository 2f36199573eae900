/*
 * Registers JsonReadCollection as an implementer of IterableLibrary and provides the cached and
 * uncached objects through which that library reaches it. The static initializer passes an
 * IterableLibraryExports to LibraryExport.register, and the library later calls createCached or
 * createUncached with a concrete receiver. Each resulting object remembers that receiver's exact
 * class, accepts only instances of exactly that class, and delegates isIterable and getGenerator
 * to JsonReadCollection itself. The cached form uses exact casts for compiled code, while the
 * uncached form keeps every call behind a Truffle boundary.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(JsonReadCollection.class)
public final class JsonReadCollectionGen {

    /**
     * Used only by the assertions in the two accepts methods. Disabling assertions leaves dispatch
     * unaffected.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs on class initialization, which is when IterableLibrary gains its export for
        // JsonReadCollection.
        LibraryExport.register(JsonReadCollection.class, new IterableLibraryExports());
    }

    /**
     * Only static state lives here, so no instance is ever created.
     */
    private JsonReadCollectionGen() {
    }

    @GeneratedBy(JsonReadCollection.class)
    public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        private IterableLibraryExports() {
            // Ties IterableLibrary to JsonReadCollection as the receiver class, with the trailing
            // arguments false, false and 0.
            super(IterableLibrary.class, JsonReadCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            // Only JsonReadCollection receivers are expected. Without assertions, a mismatch shows
            // up as a ClassCastException in the Uncached constructor.
            assert receiver instanceof JsonReadCollection;
            return new Uncached(receiver);
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof JsonReadCollection;
            // The Cached object is built from the first receiver seen, and its acceptance rule is
            // fixed by that receiver's class.
            return new Cached(receiver);
        }

        @GeneratedBy(JsonReadCollection.class)
        public static class Cached extends IterableLibrary {

            /**
             * Holds the receiver's exact class as captured in the constructor. accepts matches
             * against it by identity.
             */
            private final Class<? extends JsonReadCollection> receiverClass_;

            protected Cached(Object receiver) {
                receiverClass_ = (Class<? extends JsonReadCollection>) ((JsonReadCollection) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                // The assertion fires only when the receiver has exactly this class yet also
                // reports a dynamic-dispatch target. Receivers of other classes pass without that
                // lookup.
                assert receiver.getClass() != receiverClass_ || ((DynamicDispatchLibrary) JsonReadCollectionGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Subclass instances fail this check. For example, a Cached made from a
                // JsonReadCollection rejects an instance of any class that extends
                // JsonReadCollection.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            public boolean isIterable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // castExact narrows the receiver to exactly receiverClass_ for the compiler. That
                // is sound only after accepts, which the assert checks.
                return ((JsonReadCollection) CompilerDirectives.castExact(receiver, receiverClass_)).isIterable();
            }

            @Override
            public Object getGenerator(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((JsonReadCollection) CompilerDirectives.castExact(receiver, receiverClass_)).getGenerator();
            }
        }

        /**
         * Uses the same exact-class acceptance as Cached, but its methods are marked as Truffle
         * boundaries, so compiled code calls them instead of inlining them.
         */
        @GeneratedBy(JsonReadCollection.class)
        public static class Uncached extends IterableLibrary {

            private final Class<? extends JsonReadCollection> receiverClass_;

            protected Uncached(Object receiver) {
                receiverClass_ = (Class<? extends JsonReadCollection>) ((JsonReadCollection) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass_ || ((DynamicDispatchLibrary) JsonReadCollectionGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isIterable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The plain cast suffices here, since this call is not inlined into compiled code.
                return ((JsonReadCollection) receiver).isIterable();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getGenerator(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((JsonReadCollection) receiver).getGenerator();
            }

            @Override
            public final boolean isAdoptable() {
                // Because this object cannot be adopted, it never gets a parent node and is used
                // on its own.
                return false;
            }

            @Override
            public final NodeCost getCost() {
                // Marks the uncached path as megamorphic, meaning it does not specialize on any
                // receiver shape.
                return NodeCost.MEGAMORPHIC;
            }
        }
    }
}
