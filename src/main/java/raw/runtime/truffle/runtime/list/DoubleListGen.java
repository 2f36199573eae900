/*
 * Registers DoubleList's ListLibrary messages with Truffle and defines the two library
 * implementations created from that registration. The static initializer registers
 * ListLibraryExports, whose createCached and createUncached each bind a new library to the
 * receiver's exact runtime class. Every forwarding method first asserts accepts, then calls the
 * same-named method on the DoubleList. Cached does this through castExact for compiled code.
 * Uncached uses a normal cast inside TruffleBoundary methods for slow-path and interpreter use.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(DoubleList.class)
public final class DoubleListGen {

    /**
     * Only the accepts assertions read this. They verify that a DoubleList-class receiver resolves
     * to no dynamic-dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Static registration performed once on class initialization; it is what makes
        // ListLibraryExports the ListLibrary export for DoubleList.
        LibraryExport.register(DoubleList.class, new LibraryExport[]{new ListLibraryExports()});
    }

    /**
     * Private constructor: the class is a holder for static setup and nested classes.
     */
    private DoubleListGen() {
    }

    @GeneratedBy(DoubleList.class)
    public static class ListLibraryExports extends LibraryExport<ListLibrary> {

        private ListLibraryExports() {
            // Identifies ListLibrary as the library and DoubleList as the receiver class for this
            // export.
            super(ListLibrary.class, DoubleList.class, false, false, 0);
        }

        @Override
        protected ListLibrary createUncached(Object receiver0) {
            // Receiver must be a DoubleList; without assertions, a wrong type surfaces as
            // ClassCastException in the Uncached constructor.
            assert receiver0 instanceof DoubleList;
            return new Uncached(receiver0);
        }

        @Override
        protected ListLibrary createCached(Object receiver0) {
            // Same rule for Cached; its constructor cast fails for any non-DoubleList receiver.
            assert receiver0 instanceof DoubleList;
            return new Cached(receiver0);
        }

        @GeneratedBy(DoubleList.class)
        public static class Cached extends ListLibrary {

            /**
             * Captures getClass of the creating receiver; the bounded wildcard admits a DoubleList
             * subclass, and accepts then matches only that class.
             */
            private final Class<? extends DoubleList> receiverClass_;

            protected Cached(Object receiver) {
                this.receiverClass_ = ((DoubleList) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver){
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact comparison: an instance of another class, even a related one, is rejected,
                // and the caller needs a different library instance.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }
            
            @Override
            public boolean isList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact supplies the exact receiver type to the compiler, so the forwarded
                // call can be bound statically.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).isList();
            }
            @Override
            public Object getInnerList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).getInnerList();
            }
            @Override
            public boolean isElementReadable(Object receiverReceiver_,int index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // The index here is an int, unlike get's long; validity is decided by DoubleList.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).isElementReadable(index);
            }
            @Override
            public Object get(Object receiverReceiver_,long index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // The delegate's result is returned as Object, so a primitive double would be
                // boxed here; index handling stays in DoubleList.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).get(index);
            }
            @Override
            public long size(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Any narrower numeric size from DoubleList is widened to the long return type.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).size();
            }
            @Override
            public Object toIterable(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).toIterable();
            }
            @Override
            public Object sort(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Passes through whatever object DoubleList.sort produces.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).sort();
            }
        }

        @GeneratedBy(DoubleList.class)
        public static class Uncached extends ListLibrary {

            private final Class<? extends DoubleList> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((DoubleList) receiver).getClass();
            }

            /**
             * TruffleBoundary marks this and each forwarding method below as not inlined into
             * compiled code.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver){
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            public final boolean isAdoptable(){
                // Returning false keeps this library out of any node tree, so a single instance
                // may be shared.
                return false;
            }

            public final NodeCost getCost(){
                // Megamorphic cost signals that this instance is the generic, unspecialized path.
                return NodeCost.MEGAMORPHIC;
            }
            
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Uses a plain cast and virtual call; after accepts, the receiver is known to be
                // of the bound class.
                return ((DoubleList) receiverReceiver_).isList();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getInnerList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleList) receiverReceiver_).getInnerList();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isElementReadable(Object receiverReceiver_,int index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleList) receiverReceiver_).isElementReadable(index);
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object get(Object receiverReceiver_,long index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // As in Cached, the result of DoubleList.get is returned as Object.
                return ((DoubleList) receiverReceiver_).get(index);
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public long size(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleList) receiverReceiver_).size();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object toIterable(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleList) receiverReceiver_).toIterable();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object sort(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleList) receiverReceiver_).sort();
            }
        }
    }
}
