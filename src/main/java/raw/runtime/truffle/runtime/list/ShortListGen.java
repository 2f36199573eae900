/*
 * Binds the ListLibrary messages to ShortList so that library calls on a ShortList receiver reach
 * that object's own methods. The static initializer registers a ListLibraryExports instance. That
 * export creates either an Uncached library, which runs each message behind a TruffleBoundary and
 * is never adopted, or a Cached library, which can be compiled inline. Both check the receiver's
 * exact class in accepts and then forward each message unchanged to the ShortList method of the
 * same name. Because ShortList.sort takes no comparator, the Cached variant keeps no state and its
 * sort is a plain delegation.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(value = ShortList.class)
public final class ShortListGen {
    /**
     * The constructor is private so the holder is never instantiated; it only carries the
     * registration and nested types.
     */
    private ShortListGen() {
    }

    /**
     * Read only inside the accepts assertions, to confirm that a ShortList receiver reports no
     * dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs when this class is loaded, which makes the ShortList export available to
        // ListLibrary lookups.
        LibraryExport.register(ShortList.class, new ListLibraryExports());
    }

    @GeneratedBy(value = ShortList.class)
    public static class ListLibraryExports extends LibraryExport<ListLibrary> {
        private ListLibraryExports() {
            // Ties this export to the ListLibrary messages and to ShortList as the receiver class.
            super(ListLibrary.class, ShortList.class, false, false, 0);
        }

        @Override
        protected ListLibrary createUncached(Object receiver) {
            // The check only runs with assertions enabled; otherwise a wrong receiver fails at the
            // ShortList cast in the Uncached constructor.
            assert receiver instanceof ShortList;
            return new Uncached(receiver);
        }

        @Override
        protected ListLibrary createCached(Object receiver) {
            assert receiver instanceof ShortList;
            // A Cached instance is bound to this receiver's exact class, so it serves only
            // receivers of that class.
            return new Cached(receiver);
        }

        @GeneratedBy(value = ShortList.class)
        public static class Uncached extends ListLibrary {
            protected Uncached(Object receiver) {
                // Stores the receiver's runtime class, which may be a subclass of ShortList, for
                // the exact-class test in accepts.
                this.receiverClass = (Class<? extends ShortList>) ((ShortList) receiver).getClass();
            }

            private final Class<? extends ShortList> receiverClass;

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != this.receiverClass || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact rejects subclass instances of ShortList. The assertion only fails when a
                // receiver of this exact class also reports a dynamic dispatch target.
                return CompilerDirectives.isExact(receiver_, this.receiverClass);
            }

            @Override
            public final boolean isAdoptable() {
                // Not adoptable, so one instance can be shared by many call sites and is never
                // inserted into a node tree.
                return false;
            }

            @Override
            public final NodeCost getCost() {
                // Megamorphic, because nothing is cached per call site and each call takes the
                // generic path.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Uses a plain cast rather than castExact, relying on accepts having matched the
                // class first.
                Object this_ = ((Object) (receiver_));
                return ((ShortList) this_).isList();
            }

            @Override
            @TruffleBoundary
            public Object getInnerList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ShortList) this_).getInnerList();
            }

            @Override
            @TruffleBoundary
            public boolean isElementReadable(Object receiver_, int index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                // The int index is passed on as is; range handling is left to
                // ShortList.isElementReadable.
                return ((ShortList) this_).isElementReadable(index);
            }

            @Override
            @TruffleBoundary
            public Object get(Object receiver_, long index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                // get takes a long index, unlike isElementReadable, and forwards it unchanged.
                return ((ShortList) this_).get(index);
            }

            @Override
            @TruffleBoundary
            public long size(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ShortList) this_).size();
            }

            @Override
            @TruffleBoundary
            public Object toIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ShortList) this_).toIterable();
            }

            @Override
            @TruffleBoundary
            public Object sort(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                // ShortList sorts without a comparator, so no uncached CompareNode is passed here.
                return ((ShortList) this_).sort();
            }
        }

        @GeneratedBy(value = ShortList.class)
        public static class Cached extends ListLibrary {
            protected Cached(Object receiver) {
                // No state or child fields are needed, since every message is a direct delegation.
                this.receiverClass = (Class<? extends ShortList>) ((ShortList) receiver).getClass();
            }

            private final Class<? extends ShortList> receiverClass;

            @Override
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != this.receiverClass || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Uses the same exact-class rule as the Uncached variant, so one Cached instance
                // never accepts a second receiver class.
                return CompilerDirectives.isExact(receiver_, this.receiverClass);
            }

            @Override
            public boolean isList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact gives the compiler the class that accepts verified, so the calls below
                // bind directly to that class's methods.
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ShortList) this_).isList();
            }

            @Override
            public Object getInnerList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ShortList) this_).getInnerList();
            }

            @Override
            public boolean isElementReadable(Object receiver_, int index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                // The call passes the index unchanged, so any out-of-range value is handled by
                // ShortList itself.
                return ((ShortList) this_).isElementReadable(index);
            }

            @Override
            public Object get(Object receiver_, long index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ShortList) this_).get(index);
            }

            @Override
            public long size(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ShortList) this_).size();
            }

            @Override
            public Object toIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ShortList) this_).toIterable();
            }

            @Override
            public Object sort(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                // Unlike the ObjectList export, sort needs no cached comparator here, so it never
                // transfers to the interpreter or specializes.
                return ((ShortList) this_).sort();
            }
        }
    }
}
