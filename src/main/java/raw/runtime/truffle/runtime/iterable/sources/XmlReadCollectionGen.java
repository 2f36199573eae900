/*
 * Makes XmlReadCollection usable through IterableLibrary. Class initialization registers an
 * export, and each createCached or createUncached call builds a library bound to that receiver's
 * runtime class. accepts admits only instances whose class is exactly that one, so every subclass
 * gets its own library. The cached library casts with castExact before reaching the receiver's
 * isIterable or getGenerator, while the uncached one casts normally behind Truffle boundaries and
 * reports itself megamorphic.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(XmlReadCollection.class)
public final class XmlReadCollectionGen {

    static {
        LibraryExport.register(XmlReadCollection.class, new IterableLibraryExports());
    }

    /**
     * Because of textual initialization order, this is assigned after the static block above; it
     * is first read when accepts runs.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory
            .resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(XmlReadCollection.class)
    public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

        @GeneratedBy(XmlReadCollection.class)
        public static class Cached extends IterableLibrary {

            /**
             * Captured from the receiver passed to the constructor. accepts compares later
             * receivers against it exactly, so an XmlReadCollection subclass falls outside this
             * library.
             */
            private final Class<? extends XmlReadCollection> receiverClass_;

            protected Cached(Object receiver) {
                this.receiverClass_ = ((XmlReadCollection) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver_) {
                // Evaluated only when assertions are enabled. The dispatch lookup fires only for
                // receivers of the recorded class, requiring that they name no dynamic dispatch
                // target.
                assert receiver_.getClass() != this.receiverClass_
                        || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            @Override
            public boolean isIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // The exact cast is backed by accepts having passed isExact against
                // receiverClass_, so compiled code may treat the receiver as that exact class.
                return ((XmlReadCollection) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isIterable();
            }

            @Override
            public Object getGenerator(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((XmlReadCollection) CompilerDirectives.castExact(receiver_, this.receiverClass_)).getGenerator();
            }

        }

        @GeneratedBy(XmlReadCollection.class)
        public static class Uncached extends IterableLibrary {

            private final Class<? extends XmlReadCollection> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((XmlReadCollection) receiver).getClass();
            }

            /**
             * The boundary keeps this slow-path check, including the assertion's dispatch lookup,
             * out of compiled code.
             */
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
                // Reported as megamorphic since the uncached library does no specialization for
                // its call site.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((XmlReadCollection) receiver_).isIterable();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getGenerator(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // An ordinary cast is used on this uncompiled path; a receiver that is not an
                // XmlReadCollection throws ClassCastException here.
                return ((XmlReadCollection) receiver_).getGenerator();
            }

        }

        private IterableLibraryExports() {
            super(IterableLibrary.class, XmlReadCollection.class, false, false, 0);
        }

        @Override
        protected IterableLibrary createUncached(Object receiver) {
            assert receiver instanceof XmlReadCollection;
            return new Uncached(receiver);
        }

        @Override
        protected IterableLibrary createCached(Object receiver) {
            assert receiver instanceof XmlReadCollection;
            // Returns a new library each time, holding this receiver's class, instead of a shared
            // instance.
            return new Cached(receiver);
        }

    }

    private XmlReadCollectionGen() {
    }

}
