/*
 * Registers BooleanList's ListLibrary messages with Truffle and supplies two library kinds that
 * forward each list message to the receiver's own method. The static initializer passes
 * ListLibraryExports to LibraryExport.register. Truffle then asks that export for a Cached
 * library, bound to one receiver class and meant for compiled call sites, or for an Uncached one
 * used on slow paths. Both kinds accept only receivers whose class is exactly the one seen at
 * creation. After that check they forward isList, getInnerList, isElementReadable, get, size,
 * toIterable and sort unchanged.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(BooleanList.class)
public final class BooleanListGen {

    /**
     * Resolved once, when the class loads. It is read only by the assertions in both accepts
     * methods, which check that a receiver of the bound class has no dynamic-dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs once, when this class is initialized; this call is what ties ListLibraryExports to
        // BooleanList for ListLibrary lookups.
        LibraryExport.register(BooleanList.class, new LibraryExport[]{new ListLibraryExports()});
    }

    /**
     * Private, so nothing outside creates an instance; the class exists for its static
     * registration and nested types.
     */
    private BooleanListGen() {
    }

    @GeneratedBy(BooleanList.class)
    public static class ListLibraryExports extends LibraryExport<ListLibrary> {

        private ListLibraryExports() {
            // Names ListLibrary as the exported library and BooleanList as the receiver class that
            // this export serves.
            super(ListLibrary.class, BooleanList.class, false, false, 0);
        }

        @Override
        protected ListLibrary createUncached(Object receiver0) {
            // A non-BooleanList receiver trips this assertion only when assertions are enabled;
            // otherwise the cast in the Uncached constructor throws ClassCastException.
            assert receiver0 instanceof BooleanList;
            return new Uncached(receiver0);
        }

        @Override
        protected ListLibrary createCached(Object receiver0) {
            // Same precondition as createUncached; a wrong receiver fails here or at the cast in
            // the Cached constructor.
            assert receiver0 instanceof BooleanList;
            return new Cached(receiver0);
        }

        @GeneratedBy(BooleanList.class)
        public static class Cached extends ListLibrary {

            /**
             * Exact runtime class of the receiver this library was made for. The type allows
             * subclasses, so a library made for a subclass instance rejects plain BooleanList
             * receivers, and the reverse.
             */
            private final Class<? extends BooleanList> receiverClass_;

            protected Cached(Object receiver) {
                this.receiverClass_ = ((BooleanList) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver){
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact compares classes exactly, so even a subclass of the bound class is
                // refused. The result is a check the compiler can fold when the class is known.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }
            
            @Override
            public boolean isList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Reached only after accepts holds. castExact gives the compiler the receiver's
                // exact class, so the delegate call can bind directly instead of dispatching
                // virtually.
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
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).isElementReadable(index);
            }
            @Override
            public Object get(Object receiverReceiver_,long index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // The delegate's result is returned as Object, so a primitive element would be
                // boxed here. The long index is passed through, leaving bounds handling to
                // BooleanList.
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).get(index);
            }
            @Override
            public long size(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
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
                return CompilerDirectives.castExact(receiverReceiver_, receiverClass_).sort();
            }
        }

        @GeneratedBy(BooleanList.class)
        public static class Uncached extends ListLibrary {

            private final Class<? extends BooleanList> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((BooleanList) receiver).getClass();
            }

            /**
             * TruffleBoundary keeps this check and each delegating call below out of partial
             * evaluation, so compiled code calls them rather than inlining them.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver){
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            public final boolean isAdoptable(){
                // False means this library cannot become a child of another node, so one instance
                // can serve any caller without tree ownership.
                return false;
            }

            public final NodeCost getCost(){
                // Reports megamorphic cost, because this instance does no per-receiver
                // specialization.
                return NodeCost.MEGAMORPHIC;
            }
            
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                // A plain cast with a virtual call, unlike Cached's castExact; it is correct for
                // any BooleanList once accepts has passed.
                return ((BooleanList) receiverReceiver_).isList();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getInnerList(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanList) receiverReceiver_).getInnerList();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isElementReadable(Object receiverReceiver_,int index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanList) receiverReceiver_).isElementReadable(index);
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object get(Object receiverReceiver_,long index){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanList) receiverReceiver_).get(index);
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public long size(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanList) receiverReceiver_).size();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object toIterable(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanList) receiverReceiver_).toIterable();
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object sort(Object receiverReceiver_){
                assert accepts(receiverReceiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanList) receiverReceiver_).sort();
            }
        }
    }
}
