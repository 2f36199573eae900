/*
 * Registers ByteList's ListLibrary messages and provides the Cached and Uncached libraries that
 * Truffle builds from that registration. Loading this class runs the static block, which hands
 * ListLibraryExports to LibraryExport.register. Each library is tied to the exact class of the
 * first receiver it saw, and accepts must hold before any message is forwarded. Cached forwards
 * through castExact for compiled call sites. Uncached forwards through an ordinary cast behind
 * TruffleBoundary for slow-path callers.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ByteList.class)
public final class ByteListGen {

    /**
     * Used only inside the accepts assertions, to confirm that ByteList receivers carry no
     * dynamic-dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Executes on class initialization and links ListLibraryExports to ByteList; ListLibrary
        // lookups for ByteList depend on this registration.
        LibraryExport.register(ByteList.class, new LibraryExport[]{new ListLibraryExports()});
    }

    /**
     * Private, so no instance is created outside; only the static part and nested types are used.
     */
    private ByteListGen() {
    }

    @GeneratedBy(ByteList.class)
    public static class ListLibraryExports extends LibraryExport<ListLibrary> {

        private ListLibraryExports() {
            // Declares the library type and ByteList as the receiver class that this export
            // serves.
            super(ListLibrary.class, ByteList.class, false, false, 0);
        }

        @Override
        protected ListLibrary createUncached(Object receiver0) {
            // Callers must pass a ByteList; with assertions off, a wrong receiver fails instead at
            // the cast in the Uncached constructor.
            assert receiver0 instanceof ByteList;
            return new Uncached(receiver0);
        }

        @Override
        protected ListLibrary createCached(Object receiver0) {
            // Same precondition for the cached kind; the Cached constructor's cast throws
            // ClassCastException otherwise.
            assert receiver0 instanceof ByteList;
            return new Cached(receiver0);
        }

        @GeneratedBy(ByteList.class)
        public static class Cached extends ListLibrary {

            /**
             * Fixed at construction from the receiver's runtime class; accepts compares against it
             * exactly, so the wildcard type can hold a ByteList subclass.
             */
            private final Class<? extends ByteList> receiverClass_;

            protected Cached(Object receiver) {
                this.receiverClass_ = ((ByteList) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver){
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // An exact class match: a receiver of a subclass or superclass of receiverClass_
                // yields false, and Truffle must use a different library for it.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }
            
            @Override
            public boolean isList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact asserts the precise class to the compiler, letting the call to
                // ByteList.isList bind without a virtual dispatch.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).isList();
            }
            @Override
            public Object getInnerList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // ByteList returns its own byte array, typed here as Object; callers receive the
                // wrapped array itself, not a copy.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).getInnerList();
            }
            @Override
            public boolean isElementReadable(Object receiverReceiver_,int index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).isElementReadable(index);
            }
            @Override
            public Object get(Object receiverReceiver_,long index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // ByteList.get returns a byte, which is boxed to Byte for this Object result.
                // Out-of-range or non-int indices make ByteList throw IndexOutOfBoundsException,
                // which passes through.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).get(index);
            }
            @Override
            public long size(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // ByteList.size returns an int, widened here to long; a 3-element array gives 3L.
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
                // Returns the new sorted ByteList; the receiver's array is left as it was.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).sort();
            }
        }

        @GeneratedBy(ByteList.class)
        public static class Uncached extends ListLibrary {

            private final Class<? extends ByteList> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((ByteList) receiver).getClass();
            }

            /**
             * The boundary stops partial evaluation from inlining this class check and the
             * forwarding methods below.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver){
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            public final boolean isAdoptable(){
                // Not adoptable, so the instance never joins a node tree and can be shared among
                // callers.
                return false;
            }

            public final NodeCost getCost(){
                // Marked megamorphic because it handles receivers without per-call-site
                // specialization.
                return NodeCost.MEGAMORPHIC;
            }
            
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // An ordinary checked cast and virtual call replaces Cached's castExact; accepts
                // has already limited the receiver to the bound class.
                return ((ByteList) receiverReceiver_).isList();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getInnerList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteList) receiverReceiver_).getInnerList();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isElementReadable(Object receiverReceiver_,int index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteList) receiverReceiver_).isElementReadable(index);
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object get(Object receiverReceiver_,long index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Same boxing as in Cached: the byte from ByteList.get becomes a Byte.
                return ((ByteList) receiverReceiver_).get(index);
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public long size(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteList) receiverReceiver_).size();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object toIterable(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteList) receiverReceiver_).toIterable();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object sort(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteList) receiverReceiver_).sort();
            }
        }
    }
}
