/*
 * Exposes XmlParseCollection to IterableLibrary callers by registering, at class initialization,
 * an export that builds a new library per receiver. Each library records the receiver's concrete
 * class when it is constructed. From then on it accepts only objects of exactly that class, so a
 * subclass instance needs a library of its own. The cached variant uses exact-type casts so
 * compiled code can assume the class, while the uncached variant sits behind Truffle boundaries
 * and uses ordinary casts.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(XmlParseCollection.class)
public final class XmlParseCollectionGen {

    static {
        LibraryExport.register(XmlParseCollection.class, new IterableLibraryExports());
    }

    /**
     * Static initializers run in textual order, so this field is assigned after the registration
     * above; it is read only inside the accepts assertions.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory
            .resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(XmlParseCollection.class)
    public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        @GeneratedBy(XmlParseCollection.class)
        public static class Cached extends IterableLibrary {

            /**
             * Fixed for the life of this library. Because isExact is checked against it, a
             * subclass of XmlParseCollection is rejected even though it would pass instanceof.
             */
            private final Class<? extends XmlParseCollection> receiverClass_;

            protected Cached(Object receiver) {
                // The receiver must be an XmlParseCollection or this cast throws; createCached
                // asserts the same before calling.
                this.receiverClass_ = ((XmlParseCollection) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver_) {
                // When the class differs, the check short-circuits and skips the dispatch lookup.
                // Only a receiver of the recorded class is required not to declare a dynamic
                // dispatch target.
                assert receiver_.getClass() != this.receiverClass_
                        || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            @Override
            public boolean isIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact lets compiled code treat the receiver as exactly receiverClass_. That
                // holds because accepts checked isExact against the same class.
                return ((XmlParseCollection) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isIterable();
            }

            @Override
            public Object getGenerator(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((XmlParseCollection) CompilerDirectives.castExact(receiver_, this.receiverClass_)).getGenerator();
            }

        }

        @GeneratedBy(XmlParseCollection.class)
        public static class Uncached extends IterableLibrary {

            private final Class<? extends XmlParseCollection> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((XmlParseCollection) receiver).getClass();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != this.receiverClass_
                        || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            @Override
            public final boolean isAdoptable() {
                return false;
            }

            @Override
            public final NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // A plain cast is used on this uncompiled path; it succeeds for any
                // XmlParseCollection, but accepts has already narrowed callers to the recorded
                // class.
                return ((XmlParseCollection) receiver_).isIterable();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getGenerator(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((XmlParseCollection) receiver_).getGenerator();
            }

        }

        private IterableLibraryExports() {
            super(IterableLibrary.class, XmlParseCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            assert receiver instanceof XmlParseCollection;
            // Each call allocates a fresh library tied to this receiver's class, rather than
            // returning a shared instance.
            return new Uncached(receiver);
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof XmlParseCollection;
            return new Cached(receiver);
        }

    }

    private XmlParseCollectionGen() {
    }

}
