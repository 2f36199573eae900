/*
 * Builds the MapLibrary factory: message descriptors for put (id 0) and get (id 1), plus the nodes
 * that route each message to a library chosen for the receiver. A cached dispatch is a chain of
 * CachedDispatch links, each holding one library. On a miss, specialize adds a link under the node
 * lock until the chain reaches the limit. After that, the head is switched to
 * CachedToUncachedDispatch, which looks up an uncached library on every call, as UncachedDispatch
 * does from the start. The Default export covers receivers without their own export and throws
 * AbstractMethodError for both messages. Proxy forwards to reflective sends, and Delegate forwards
 * to another library.
 */
package raw.runtime.truffle.runtime.map;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.library.Message;
import com.oracle.truffle.api.library.ReflectionLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.utilities.FinalBitSet;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.concurrent.locks.Lock;

@GeneratedBy(MapLibrary.class)
final class MapLibraryGen extends LibraryFactory<MapLibrary> {

    /**
     * The class is looked up with initialize set to false, so reading it does not run MapLibrary's
     * static initializer; a missing class is treated as impossible.
     */
    private static final Class<MapLibrary> LIBRARY_CLASS = MapLibraryGen.lazyLibraryClass();

    /**
     * The id is the switch key in genericDispatch and the bit index in createMessageBitSet; the
     * parameter list counts the receiver, so put has three parameters.
     */
    private static final Message PUT = new MessageImpl("put", 0, false, void.class, Object.class, Object.class, Object.class);

    private static final Message GET = new MessageImpl("get", 1, false, Object.class, Object.class, Object.class);

    private static final MapLibraryGen INSTANCE = new MapLibraryGen();

    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // LIBRARY_CLASS and INSTANCE are declared above, so in textual initialization order both
        // are already set when this block runs.
        LibraryExport.register(LIBRARY_CLASS, new MapLibraryGen.Default());
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

    private MapLibraryGen() {
        // The list order matches the ids: index 0 is put, index 1 is get.
        super(MapLibraryGen.LIBRARY_CLASS, Collections.unmodifiableList(Arrays.<Message>asList(PUT, GET)));
    }

    protected Class<?> getDefaultClass(Object receiver) {
        return MapLibrary.class;
    }

    @Override
    protected MapLibrary createProxy(ReflectionLibrary library) {
        return new MapLibraryGen.Proxy(library);
    }

    protected FinalBitSet createMessageBitSet(Message... messages) {
        // One bit per message; for example, passing only GET yields a set with bit 1 on.
        BitSet set = new BitSet(2);
        for (Message message : messages) {
            set.set(message.getId());
        }
        return FinalBitSet.valueOf(set);
    }

    @Override
    protected MapLibrary createDelegate(MapLibrary delegate) {
        return new MapLibraryGen.Delegate(delegate);
    }

    protected Object genericDispatch(Library library, Object receiver, Message message, Object[] args, int offset) throws Exception {
        MapLibrary lib = (MapLibrary) library;
        // The parameter count includes the receiver while args after offset do not; for put, 3 - 1
        // must equal args.length - offset, so two arguments are required.
        if (!(message.getParameterCount() - 1 == args.length - offset)) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new IllegalArgumentException("Invalid number of arguments.");
        }
        switch (message.getId()) {
            case 0:
                // put returns nothing, so the generic path reports null as its result.
                lib.put(receiver, args[offset + 0], args[offset + 1]);
                return null;
            case 1:
                return lib.get(receiver, args[offset + 0]);
            default:
                CompilerDirectives.transferToInterpreterAndInvalidate();
                throw new AbstractMethodError(message.toString());
        }
    }

    @Override
    protected MapLibrary createDispatchImpl(int limit) {
        // Starts as a single empty link with library and next both null; the first call fills the
        // head through specialize.
        return new MapLibraryGen.CachedDispatchFirst(null, null, limit);
    }

    @Override
    protected MapLibrary createUncachedDispatch() {
        return new MapLibraryGen.UncachedDispatch();
    }

    private static Class<MapLibrary> lazyLibraryClass() {
        try {
            return (Class<MapLibrary>) Class.forName("raw.runtime.truffle.runtime.map.MapLibrary", false, MapLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw CompilerDirectives.shouldNotReachHere(e);
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static final class Default extends LibraryExport<MapLibrary> {

        private Default() {
            // Export for receiver class Object, used for receivers that have no MapLibrary export
            // of their own.
            super(MapLibrary.class, Object.class, false, false, 0);
        }

        @Override
        protected MapLibrary createUncached(Object receiver) {
            return new MapLibraryGen.Default.Uncached(receiver);
        }

        @Override
        protected MapLibrary createCached(Object receiver) {
            return new MapLibraryGen.Default.Cached(receiver);
        }

        @GeneratedBy(MapLibrary.class)
        private static final class Cached extends MapLibrary {

            /**
             * accepts compares the receiver's dispatch target against the one seen at creation, so
             * a receiver with a different target is rejected and gets its own library.
             */
            @Child private DynamicDispatchLibrary dynamicDispatch_;
            private final Class<?> dynamicDispatchTarget_;

            protected Cached(Object receiver) {
                this.dynamicDispatch_ = insert(DYNAMIC_DISPATCH_LIBRARY_.create(receiver));
                // The target is computed once, with an uncached lookup, when this library is
                // created for its first receiver.
                this.dynamicDispatchTarget_ = ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver)).dispatch(receiver);
            }

            @Override
            public boolean accepts(Object receiver) {
                return dynamicDispatch_.accepts(receiver) && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public void put(Object receiver, Object arg0Value, Object arg1Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Both messages have no implementation for receivers that land on the default
                // export, so any call fails with AbstractMethodError.
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object get(Object receiver, Object arg0Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }
        }

        @GeneratedBy(MapLibrary.class)
        @DenyReplace
        private static final class Uncached extends MapLibrary {

            @Child private DynamicDispatchLibrary dynamicDispatch_;
            private final Class<?> dynamicDispatchTarget_;

            protected Uncached(Object receiver) {
                // Holds only uncached dispatch state, which is why this variant can report itself
                // as not adoptable and be shared.
                this.dynamicDispatch_ = ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver));
                this.dynamicDispatchTarget_ = this.dynamicDispatch_.dispatch(receiver);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                return dynamicDispatch_.accepts(receiver) && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public void put(Object receiver, Object arg0Value, Object arg1Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object get(Object receiver, Object arg0Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static class MessageImpl extends Message {

        MessageImpl(String name, int id, boolean inter, Class<?> ret, Class<?>... args) {
            super(MapLibraryGen.LIBRARY_CLASS, name, id, inter, ret, args);
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static final class Proxy extends MapLibrary {

        @Child private ReflectionLibrary lib;

        Proxy(ReflectionLibrary lib) {
            this.lib = lib;
        }

        public void put(Object receiver, Object arg0, Object arg1) {
            try {
                lib.send(receiver, PUT, arg0, arg1);
                return;
            } catch (RuntimeException ex) {
                // Runtime exceptions from send propagate unchanged; a checked exception is treated
                // as impossible and turned into an internal error.
                throw ex;
            } catch (Exception ex) {
                throw CompilerDirectives.shouldNotReachHere(ex);
            }
        }

        public Object get(Object receiver, Object arg0) {
            try {
                return lib.send(receiver, GET, arg0);
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                throw CompilerDirectives.shouldNotReachHere(ex);
            }
        }

        public boolean accepts(Object receiver) {
            return lib.accepts(receiver);
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static final class Delegate extends MapLibrary {

        @Child private MapLibrary delegateLibrary_;

        Delegate(MapLibrary delegate) {
            this.delegateLibrary_ = delegate;
        }

        @Override
        public void put(Object receiver, Object arg0, Object arg1) {
            // isDelegated tests the message id (0 for put); when set, readDelegate yields the
            // object to forward to, and the library for that object handles the call.
            if (isDelegated(delegateLibrary_, 0)) {
                Object delegateReceiver_ = readDelegate(delegateLibrary_, receiver);
                ((MapLibrary) getDelegateLibrary(delegateLibrary_, delegateReceiver_)).put(delegateReceiver_, arg0, arg1);
            } else {
                delegateLibrary_.put(receiver, arg0, arg1);
            }
        }

        @Override
        public Object get(Object receiver, Object arg0) {
            // Same routing as put, checking id 1 for get.
            if (isDelegated(delegateLibrary_, 1)) {
                Object delegateReceiver_ = readDelegate(delegateLibrary_, receiver);
                return ((MapLibrary) getDelegateLibrary(delegateLibrary_, delegateReceiver_)).get(delegateReceiver_, arg0);
            } else {
                return delegateLibrary_.get(receiver, arg0);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            return delegateLibrary_.accepts(receiver);
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }

        public boolean isAdoptable() {
            // Adoptability follows the wrapped library, so wrapping an uncached library yields a
            // shareable wrapper.
            return this.delegateLibrary_.isAdoptable();
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static final class CachedToUncachedDispatch extends MapLibrary {

        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public void put(Object receiver, Object arg0Value, Object arg1Value) {
            assert MapLibraryGen.assertAdopted(this);
            // The parent node is set as the encapsulating node while the uncached library runs, so
            // that library has a node for its call site.
            EncapsulatingNodeReference encapsulatingNodeRef = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode = encapsulatingNodeRef.set(this.getParent());
            try {
                ((MapLibrary) MapLibraryGen.INSTANCE.getUncached(receiver)).put(receiver, arg0Value, arg1Value);
            } finally {
                // Restoring in finally keeps the previous node in place even when put throws.
                encapsulatingNodeRef.set(encapsulatingNode);
            }
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public Object get(Object receiver, Object arg0Value) {
            assert MapLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulatingNodeRef = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode = encapsulatingNodeRef.set(this.getParent());
            try {
                return ((MapLibrary) MapLibraryGen.INSTANCE.getUncached(receiver)).get(receiver, arg0Value);
            } finally {
                encapsulatingNodeRef.set(encapsulatingNode);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            // Every receiver is accepted because a library is looked up per call.
            return true;
        }
    }

    @GeneratedBy(MapLibrary.class)
    @DenyReplace
    private static final class UncachedDispatch extends MapLibrary {

        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public void put(Object receiver, Object arg0Value, Object arg1Value) {
            ((MapLibrary) MapLibraryGen.INSTANCE.getUncached(receiver)).put(receiver, arg0Value, arg1Value);
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public Object get(Object receiver, Object arg0Value) {
            return ((MapLibrary) MapLibraryGen.INSTANCE.getUncached(receiver)).get(receiver, arg0Value);
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static final class CachedDispatchNext extends MapLibraryGen.CachedDispatch {

        CachedDispatchNext(MapLibrary library, MapLibraryGen.CachedDispatch next) {
            super(library, next);
        }

        @Override
        int getLimit() {
            // The limit is read only on the head link, where specialize runs, so a later link
            // never needs it.
            throw CompilerDirectives.shouldNotReachHere();
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    @GeneratedBy(MapLibrary.class)
    private static final class CachedDispatchFirst extends MapLibraryGen.CachedDispatch {

        private final int limit_;

        CachedDispatchFirst(MapLibrary library, MapLibraryGen.CachedDispatch next, int limit) {
            super(library, next);
            this.limit_ = limit;
        }

        @Override
        int getLimit() {
            return limit_;
        }

        public NodeCost getCost() {
            // Once the chain has hit its limit, the head holds this library and the node is
            // reported as megamorphic regardless of links.
            if (this.library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            }
            // Counts filled links; for example, a head plus two added links gives 3, which
            // fromCount maps to a polymorphic cost.
            MapLibraryGen.CachedDispatch current = this;
            int count = 0;
            do {
                if (current.library != null) {
                    count++;
                }
                current = current.next;
            } while (current != null);
            return NodeCost.fromCount(count);
        }
    }

    @GeneratedBy(MapLibrary.class)
    private abstract static class CachedDispatch extends MapLibrary {

        /**
         * library is null until the first specialize; next links later additions, newest first.
         */
        @Child MapLibrary library;
        @Child MapLibraryGen.CachedDispatch next;

        CachedDispatch(MapLibrary library, MapLibraryGen.CachedDispatch next) {
            this.library = library;
            this.next = next;
        }

        abstract int getLimit();

        @ExplodeLoop
        @Override
        public void put(Object receiver, Object arg0Value, Object arg1Value) {
            // After specialize the walk is retried: it either added a library accepting the
            // receiver or switched the head to one that accepts all, so the second pass ends.
            while (true) {
                MapLibraryGen.CachedDispatch current = this;
                do {
                    MapLibrary current_library = current.library;
                    // The null check covers only the empty head before the first specialization.
                    if (current_library != null && current_library.accepts(receiver)) {
                        current_library.put(receiver, arg0Value, arg1Value);
                        return;
                    }
                    current = current.next;
                } while (current != null);
                // A miss changes the chain, so compiled code that assumed the old chain is
                // discarded first.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                specialize(receiver);
            }
        }

        @ExplodeLoop
        @Override
        public Object get(Object receiver, Object arg0Value) {
            while (true) {
                MapLibraryGen.CachedDispatch current = this;
                do {
                    MapLibrary current_library = current.library;
                    if (current_library != null && current_library.accepts(receiver)) {
                        return current_library.get(receiver, arg0Value);
                    }
                    current = current.next;
                } while (current != null);
                CompilerDirectives.transferToInterpreterAndInvalidate();
                specialize(receiver);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        private void specialize(Object receiver) {
            // The lock keeps concurrent misses on the same tree from rewriting the chain at once.
            Lock lock = getLock();
            lock.lock();
            try {
                MapLibraryGen.CachedDispatch old = this;
                // First miss: the empty head slot is filled instead of adding a link.
                if (old.library == null) {
                    library = insert(INSTANCE.create(receiver));
                } else {
                    int count = 0;
                    do {
                        MapLibrary current_library = old.library;
                        // Re-checked under the lock, since another thread may have added a
                        // matching library after the unlocked walk.
                        if (current_library != null && current_library.accepts(receiver)) {
                            return;
                        }
                        count++;
                        old = old.next;
                    } while (old != null);
                    // Example with limit 3: three filled links and a new receiver give count 3, so
                    // the head turns uncached and the rest of the chain is dropped; with two links
                    // a third is added.
                    if (count >= getLimit()) {
                        library = insert(new MapLibraryGen.CachedToUncachedDispatch());
                        next = null;
                    } else {
                        // The new link goes right after the head, in front of older links.
                        next = insert(new MapLibraryGen.CachedDispatchNext(INSTANCE.create(receiver), next));
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
