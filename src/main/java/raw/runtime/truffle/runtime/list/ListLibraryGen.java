/*
 * Implements the Truffle library factory for ListLibrary. It declares seven messages, from isList
 * to sort, with ids 0 to 6, and registers itself and a fallback export for Object receivers when
 * the class loads. It also builds the nodes that route each message to the library exported for a
 * receiver. A call flows from a caller-held dispatch node (a CachedDispatchFirst head with
 * CachedDispatchNext links, the CachedToUncachedDispatch fallback, or the shared UncachedDispatch)
 * to a per-receiver library obtained from INSTANCE. Delegate, Proxy and genericDispatch are
 * further entry points onto the same message set. The message ids are shared state:
 * genericDispatch's switch, Delegate's isDelegated checks and createMessageBitSet all index by
 * them, so adding or reordering a message must keep every use in step.
 */
package raw.runtime.truffle.runtime.list;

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

/**
 * Factory singleton for ListLibrary; a single instance is created in INSTANCE and registered in
 * the static block, and all dispatch nodes below look up per-receiver libraries through it.
 */
@GeneratedBy(ListLibrary.class)
final class ListLibraryGen extends LibraryFactory<ListLibrary> {

    /**
     * Must be initialised before the MessageImpl constants below, because each MessageImpl passes
     * LIBRARY_CLASS to the Message constructor and static fields initialise in textual order.
     */
    private static final Class<ListLibrary> LIBRARY_CLASS = lazyLibraryClass();
    /**
     * Arguments are name, id, a false resolve flag, return type, then parameter types with the
     * receiver first; the id is the index genericDispatch switches on and Delegate passes to
     * isDelegated.
     */
    private static final Message IS_LIST = new MessageImpl("isList", 0, false, boolean.class, Object.class);
    private static final Message GET_INNER_LIST = new MessageImpl("getInnerList", 1, false, Object.class, Object.class);
    /**
     * GET takes a long index, so genericDispatch expects a boxed Long for it, while
     * IS_ELEMENT_READABLE below takes an int and expects a boxed Integer.
     */
    private static final Message GET = new MessageImpl("get", 2, false, Object.class, Object.class, long.class);
    private static final Message IS_ELEMENT_READABLE = new MessageImpl("isElementReadable", 3, false, boolean.class, Object.class, int.class);
    private static final Message SIZE = new MessageImpl("size", 4, false, long.class, Object.class);
    private static final Message TO_ITERABLE = new MessageImpl("toIterable", 5, false, Object.class, Object.class);
    private static final Message SORT = new MessageImpl("sort", 6, false, Object.class, Object.class);
    /**
     * Declared after the messages so that the constructor, which lists them, sees non-null values.
     */
    private static final ListLibraryGen INSTANCE = new ListLibraryGen();
    /**
     * Resolved once and shared by the Default export's Cached and Uncached libraries to find each
     * receiver's dispatch target class.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    /**
     * Class.forName with initialize set to false obtains the Class object without running
     * ListLibrary's static initializer; a lookup failure becomes an internal error rather than a
     * checked exception.
     */
    private static Class<ListLibrary> lazyLibraryClass() {
        try {
            return (Class<ListLibrary>) Class.forName("raw.runtime.truffle.runtime.list.ListLibrary", false, ListLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw CompilerDirectives.shouldNotReachHere(e);
        }
    }

    /**
     * Returns ListLibrary.class for every receiver, whatever its type.
     */
    protected Class<?> getDefaultClass(Object receiver) {
        return ListLibrary.class;
    }

    private ListLibraryGen() {
        // The message list order matches the ids 0 to 6, and wrapping it in an unmodifiable list
        // stops callers of the factory from altering the registered message set.
        super(LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(IS_LIST, GET_INNER_LIST, GET, IS_ELEMENT_READABLE, SIZE, TO_ITERABLE, SORT)));
    }

    protected ListLibrary createProxy(ReflectionLibrary library) {
        return new Proxy(library);
    }

    /**
     * Builds a bit set with one bit per message id; for example GET (id 2) and SORT (id 6) give
     * bits {2, 6}. A duplicate message sets the same bit again with no effect, an empty argument
     * yields an empty set, and the initial BitSet size is only a capacity hint that grows as bits
     * are set.
     */
    protected FinalBitSet createMessageBitSet(Message... messages) {
        BitSet set = new BitSet(2);
        Message[] messageArray = messages;
        int length = messages.length;

        for(int index = 0; index < length; ++index) {
            Message message = messageArray[index];
            set.set(message.getId());
        }

        return FinalBitSet.valueOf(set);
    }

    protected ListLibrary createDelegate(ListLibrary delegateLibrary) {
        return new Delegate(delegateLibrary);
    }

    /**
     * Starts with a head node holding no library and no successor; the first call on it fails
     * every accept check, reaches specialize, and the head then takes the library for that
     * receiver. The limit caps how many receiver libraries the chain caches.
     */
    protected ListLibrary createDispatchImpl(int limit) {
        return new CachedDispatchFirst((ListLibrary)null, (CachedDispatch)null, limit);
    }

    protected ListLibrary createUncachedDispatch() {
        return new UncachedDispatch();
    }

    /**
     * Invokes a message by id with arguments taken from args starting at offset. The receiver
     * travels separately, so the expected count is the parameter count minus one. For GET, with
     * parameters (Object, long), exactly one value must follow offset: args of length 3 with
     * offset 2 passes, but length 4 with the same offset throws IllegalArgumentException.
     */
    protected Object genericDispatch(Library library, Object receiver, Message message, Object[] args, int offset) throws Exception {
        ListLibrary libraryImpl = (ListLibrary)library;
        int numVarArgs = message.getParameterCount() - 1;
        if (numVarArgs != args.length - offset) {
            // Invalidates compiled code before throwing, so the error path is handled in the
            // interpreter.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new IllegalArgumentException("Invalid number of arguments.");
        } else {
            switch(message.getId()) {
                case 0:
                    return libraryImpl.isList(receiver);
                case 1:
                    return libraryImpl.getInnerList(receiver);
                case 2:
                    // The unboxing cast requires a Long; an Integer here fails with
                    // ClassCastException rather than widening.
                    return libraryImpl.get(receiver, ((Long)args[offset]).longValue());
                case 3:
                    return libraryImpl.isElementReadable(receiver, ((Integer)args[offset]).intValue());
                case 4:
                    return libraryImpl.size(receiver);
                case 5:
                    return libraryImpl.toIterable(receiver);
                case 6:
                    return libraryImpl.sort(receiver);
                // Reached only for an id outside 0 to 6, that is, a message from another library
                // passed to this factory.
                default:
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    throw new AbstractMethodError(message.toString());
            }
        }
    }

    static {
        // Runs after every static field above is assigned; the Default export is registered before
        // the factory so it can serve as the fallback export when INSTANCE is asked for a library.
        LibraryExport.register(LIBRARY_CLASS, new LibraryExport[]{new Default()});
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

    /**
     * Shared, stateless dispatcher that looks up the receiver's uncached library on every call;
     * because isAdoptable is false it is never inserted into a node tree and can be used from
     * anywhere.
     */
    @GeneratedBy(ListLibrary.class)
    @DenyReplace
    private static final class UncachedDispatch extends ListLibrary {

        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean isList(Object arg0Value) {
            // The lookup happens inside a TruffleBoundary method, so the per-call lookup is never
            // compiled into the caller's code.
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.isList(arg0Value);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object getInnerList(Object arg0Value) {
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.getInnerList(arg0Value);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object get(Object arg0Value, long arg1Value) {
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.get(arg0Value, arg1Value);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean isElementReadable(Object arg0Value, int arg1Value) {
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.isElementReadable(arg0Value, arg1Value);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public long size(Object arg0Value) {
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.size(arg0Value);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object toIterable(Object arg0Value) {
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.toIterable(arg0Value);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object sort(Object arg0Value) {
            ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
            return uncachedDispatch0_.sort(arg0Value);
        }

        /**
         * Accepts every receiver because each call re-resolves the library for that receiver
         * itself.
         */
        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean accepts(Object arg0Value) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }
    }

    /**
     * Takes over from the cached chain once specialize reaches its limit. It resolves the uncached
     * library on each call like UncachedDispatch, but it lives inside the caller's node tree and
     * reports that location during the call.
     */
    @GeneratedBy(ListLibrary.class)
    private static final class CachedToUncachedDispatch extends ListLibrary {

        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean isList(Object arg0Value) {
            // Checks only when assertions are enabled that this node has been adopted, since
            // getParent below must return the calling node.
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // Publishes the parent as the current encapsulating node for the duration of the call,
            // so that uncached code reached from here is attributed to the calling location.
            Node prev_ = encapsulating_.set(this.getParent());
            boolean result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.isList(arg0Value);
            } finally {
                // Restores the previous encapsulating node in finally, so an exception from the
                // message cannot leave this node's parent installed for unrelated later calls.
                encapsulating_.set(prev_);
            }

            return result;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object getInnerList(Object arg0Value) {
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());

            Object result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.getInnerList(arg0Value);
            } finally {
                encapsulating_.set(prev_);
            }

            return result;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object get(Object arg0Value, long arg1Value) {
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());

            Object result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.get(arg0Value, arg1Value);
            } finally {
                encapsulating_.set(prev_);
            }

            return result;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean isElementReadable(Object arg0Value, int arg1Value) {
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());

            boolean result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.isElementReadable(arg0Value, arg1Value);
            } finally {
                encapsulating_.set(prev_);
            }

            return result;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public long size(Object arg0Value) {
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());

            long result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.size(arg0Value);
            } finally {
                encapsulating_.set(prev_);
            }

            return result;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object toIterable(Object arg0Value) {
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());

            Object result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.toIterable(arg0Value);
            } finally {
                encapsulating_.set(prev_);
            }

            return result;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object sort(Object arg0Value) {
            assert ListLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());

            Object result;
            try {
                ListLibrary uncachedDispatch0_ = ((ListLibrary)ListLibraryGen.INSTANCE.getUncached(arg0Value));
                result = uncachedDispatch0_.sort(arg0Value);
            } finally {
                encapsulating_.set(prev_);
            }

            return result;
        }

        /**
         * Accepts everything so that, once installed as the head's library, it stops every later
         * chain walk at the head.
         */
        @Override
        public boolean accepts(Object arg0Value) {
            return true;
        }
    }

    /**
     * Linked chain of child nodes, each caching one receiver-specific library. Every message walks
     * the chain and forwards the call to the first library that accepts the receiver; if none
     * accepts, the chain is extended by specialize and the walk restarts.
     */
    @GeneratedBy(ListLibrary.class)
    private abstract static class CachedDispatch extends ListLibrary {

        /**
         * Null only on a fresh head before its first specialization; set under the lock in
         * specialize.
         */
        @Node.Child
        ListLibrary library;
        /**
         * Successor in the chain, or null at the end; set to null when the chain collapses into
         * CachedToUncachedDispatch.
         */
        @Node.Child
        CachedDispatch next;

        CachedDispatch(ListLibrary library, CachedDispatch next) {
            this.library = library;
            this.next = next;
        }

        abstract int getLimit();

        /**
         * The loop is unrolled over the chain for compilation. A null current means every entry
         * rejected the receiver: compiled code is invalidated, specialize adds an entry, and the
         * inner break only leaves the do-while, so the outer loop walks again from the head and
         * finds the new entry.
         */
        @Override
        @ExplodeLoop
        public boolean isList(Object arg0Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    // The null check skips the empty head of a chain that has not yet specialized.
                    if (library != null && library.accepts(arg0Value)) {
                        return library.isList(arg0Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        @Override
        @ExplodeLoop
        public Object getInnerList(Object arg0Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return library.getInnerList(arg0Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        @Override
        @ExplodeLoop
        public Object get(Object arg0Value, long arg1Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return library.get(arg0Value, arg1Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        @Override
        @ExplodeLoop
        public boolean isElementReadable(Object arg0Value, int arg1Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return library.isElementReadable(arg0Value, arg1Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        @Override
        @ExplodeLoop
        public long size(Object arg0Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return library.size(arg0Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        @Override
        @ExplodeLoop
        public Object toIterable(Object arg0Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return library.toIterable(arg0Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        @Override
        @ExplodeLoop
        public Object sort(Object arg0Value) {
            while(true) {
                CachedDispatch current = this;

                do {
                    if (current == null) {
                        CompilerDirectives.transferToInterpreterAndInvalidate();
                        this.specialize(arg0Value);
                        break;
                    }

                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return library.sort(arg0Value);
                    }

                    current = current.next;
                } while(true);
            }
        }

        /**
         * The chain itself accepts any receiver, since a miss triggers specialization instead of
         * rejection.
         */
        @Override
        public boolean accepts(Object arg0Value) {
            return true;
        }

        // Adds a cached library for the receiver, or switches to uncached dispatch once the limit is reached.
        private void specialize(Object arg0Value) {
            // Serialises specialization of one node tree, so concurrent misses cannot both insert
            // entries at once.
            Lock lock = this.getLock();
            lock.lock();

            try {
                CachedDispatch current = this;
                // An empty head takes the new library itself instead of adding a link.
                if (current.library == null) {
                    this.library = (ListLibrary)this.insert(ListLibraryGen.INSTANCE.create(arg0Value));
                    return;
                }

                int libraryCount = 0;

                // Re-checks under the lock because another thread may have added an accepting
                // entry between this thread's failed walk and acquiring the lock; in that case
                // nothing is added.
                do {
                    ListLibrary library = current.library;
                    if (library != null && library.accepts(arg0Value)) {
                        return;
                    }

                    ++libraryCount;
                    current = current.next;
                } while(current != null);

                // Only the head holds a limit, which is why getLimit is called on this.
                int limit = this.getLimit();
                // libraryCount is the number of chain nodes walked. With a limit of 3 and three
                // cached entries that all reject the receiver, the count is 3 ≥ 3, so the head's
                // library becomes CachedToUncachedDispatch and its successors are dropped.
                if (libraryCount >= limit) {
                    this.library = (ListLibrary)this.insert(new CachedToUncachedDispatch());
                    this.next = null;
                    return;
                }

                // Inserts the new entry directly after the head, ahead of older successors; the
                // head keeps its own library.
                this.next = (CachedDispatch)this.insert(new CachedDispatchNext(ListLibraryGen.INSTANCE.create(arg0Value), this.next));
            } finally {
                lock.unlock();
            }

        }
    }

    /**
     * Head of the cached chain, the node returned by createDispatchImpl; it alone carries the
     * limit and reports the cost for the whole chain.
     */
    @GeneratedBy(ListLibrary.class)
    private static final class CachedDispatchFirst extends CachedDispatch {

        /**
         * Maximum number of cached libraries before the chain switches to uncached dispatch.
         */
        private final int limit_;

        CachedDispatchFirst(ListLibrary library, CachedDispatch next, int limit) {
            super(library, next);
            this.limit_ = limit;
        }

        int getLimit() {
            return this.limit_;
        }

        /**
         * Reports megamorphic once the head's library has become CachedToUncachedDispatch.
         * Otherwise it counts the chain entries that hold a library: an unspecialized head counts
         * 0, one entry counts 1, and two entries give a count of 2, which NodeCost.fromCount maps
         * to polymorphic.
         */
        public NodeCost getCost() {
            if (this.library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            } else {
                int count = 0;
                CachedDispatch current = this;

                do {
                    if (current.library != null) {
                        ++count;
                    }

                    current = current.next;
                } while(current != null);

                return NodeCost.fromCount(count);
            }
        }
    }

    /**
     * Non-head link holding one cached library; the head counts its cost, so it reports none
     * itself.
     */
    @GeneratedBy(ListLibrary.class)
    private static final class CachedDispatchNext extends CachedDispatch {

        CachedDispatchNext(ListLibrary library, CachedDispatch next) {
            super(library, next);
        }

        /**
         * specialize runs only on the node the caller invoked, which is the head, so this link's
         * getLimit is not expected to run.
         */
        int getLimit() {
            throw CompilerDirectives.shouldNotReachHere();
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * Wraps another ListLibrary. For each message it asks whether that message's id is delegated:
     * if it is, the delegate receiver is read from the original receiver and the message goes to
     * the library for that value; otherwise the wrapped library handles it unchanged.
     */
    @GeneratedBy(ListLibrary.class)
    private static final class Delegate extends ListLibrary {

        /**
         * Wrapped library; it also decides acceptance and adoptability, so the wrapper behaves
         * like it to callers.
         */
        @Node.Child
        private ListLibrary delegateLibrary;

        Delegate(ListLibrary delegateLibrary) {
            this.delegateLibrary = delegateLibrary;
        }

        @Override
        public boolean isList(Object arg0Value) {
            // The literal passed to isDelegated must equal the message's id, here 0 for IS_LIST;
            // each message below uses its own id, 1 to 6.
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 0)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.isList(receiver_);
            } else {
                return this.delegateLibrary.isList(arg0Value);
            }
        }

        @Override
        public Object getInnerList(Object arg0Value) {
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 1)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.getInnerList(receiver_);
            } else {
                return this.delegateLibrary.getInnerList(arg0Value);
            }
        }

        @Override
        public Object get(Object arg0Value, long arg1Value) {
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 2)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.get(receiver_, arg1Value);
            } else {
                return this.delegateLibrary.get(arg0Value, arg1Value);
            }
        }

        @Override
        public boolean isElementReadable(Object arg0Value, int arg1Value) {
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 3)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.isElementReadable(receiver_, arg1Value);
            } else {
                return this.delegateLibrary.isElementReadable(arg0Value, arg1Value);
            }
        }

        @Override
        public long size(Object arg0Value) {
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 4)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.size(receiver_);
            } else {
                return this.delegateLibrary.size(arg0Value);
            }
        }

        @Override
        public Object toIterable(Object arg0Value) {
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 5)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.toIterable(receiver_);
            } else {
                return this.delegateLibrary.toIterable(arg0Value);
            }
        }

        @Override
        public Object sort(Object arg0Value) {
            if (ListLibraryGen.isDelegated(this.delegateLibrary, 6)) {
                Object receiver_ = ListLibraryGen.readDelegate(this.delegateLibrary, arg0Value);
                ListLibrary lib = (ListLibrary)ListLibraryGen.getDelegateLibrary(this.delegateLibrary, receiver_);
                return lib.sort(receiver_);
            } else {
                return this.delegateLibrary.sort(arg0Value);
            }
        }

        @Override
        public boolean accepts(Object arg0Value) {
            return this.delegateLibrary.accepts(arg0Value);
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }

        @Override
        public boolean isAdoptable() {
            return this.delegateLibrary.isAdoptable();
        }
    }

    /**
     * Implements every message by sending it reflectively through a ReflectionLibrary, with
     * primitive arguments boxed into the argument array and results unboxed by cast.
     */
    @GeneratedBy(ListLibrary.class)
    private static final class Proxy extends ListLibrary {

        /**
         * Reflective library that receives every message and also decides acceptance.
         */
        @Node.Child
        private ReflectionLibrary lib;

        Proxy(ReflectionLibrary lib) {
            this.lib = lib;
        }

        @Override
        public boolean isList(Object arg0Value) {
            // RuntimeExceptions are rethrown unchanged. The signature declares no checked
            // exceptions, so any checked one from send is turned into an internal error rather
            // than propagated.
            try {
                return (Boolean)this.lib.send(arg0Value, ListLibraryGen.IS_LIST, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public Object getInnerList(Object arg0Value) {
            try {
                return this.lib.send(arg0Value, ListLibraryGen.GET_INNER_LIST, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public Object get(Object arg0Value, long arg1Value) {
            try {
                // The long index is boxed into a Long in the argument array, matching GET's
                // declared long parameter.
                return this.lib.send(arg0Value, ListLibraryGen.GET, new Object[]{arg1Value});
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public boolean isElementReadable(Object arg0Value, int arg1Value) {
            try {
                return (Boolean)this.lib.send(arg0Value, ListLibraryGen.IS_ELEMENT_READABLE, new Object[]{arg1Value});
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public long size(Object arg0Value) {
            try {
                return (Long)this.lib.send(arg0Value, ListLibraryGen.SIZE, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public Object toIterable(Object arg0Value) {
            try {
                return this.lib.send(arg0Value, ListLibraryGen.TO_ITERABLE, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public Object sort(Object arg0Value) {
            try {
                return this.lib.send(arg0Value, ListLibraryGen.SORT, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public boolean accepts(Object arg0Value) {
            return this.lib.accepts(arg0Value);
        }
    }

    /**
     * Fallback export registered for Object receivers. It gives a library for receivers that reach
     * it: only isList is answered, by ListLibrary's own isList, and every other message throws
     * AbstractMethodError.
     */
    @GeneratedBy(ListLibrary.class)
    private static final class Default extends LibraryExport<ListLibrary> {

        private Default() {
            super(ListLibrary.class, Object.class, false, false, 0);
        }

        /**
         * Uncached and Cached both capture the receiver's dynamic dispatch target class at
         * construction and later accept only receivers that dispatch to the same class.
         */
        protected ListLibrary createUncached(Object receiver) {
            return new Uncached(receiver);
        }

        protected ListLibrary createCached(Object receiver) {
            return new Cached(receiver);
        }

        /**
         * Fallback library used outside a node tree; it is not adoptable and wraps every entry
         * point in a TruffleBoundary.
         */
        @GeneratedBy(ListLibrary.class)
        @DenyReplace
        private static final class Uncached extends ListLibrary {

            /**
             * Uncached dynamic dispatch library for the receiver type seen at construction.
             */
            @Node.Child
            private DynamicDispatchLibrary dynamicDispatch_;
            /**
             * Class returned by dispatch for the construction receiver, possibly null; a later
             * receiver is accepted only if its dispatch result is the same reference.
             */
            private final Class<?> dynamicDispatchTarget_;

            protected Uncached(Object receiver) {
                this.dynamicDispatch_ = (DynamicDispatchLibrary)((LibraryFactory)ListLibraryGen.DYNAMIC_DISPATCH_LIBRARY_).getUncached(receiver);
                this.dynamicDispatchTarget_ = this.dynamicDispatch_.dispatch(receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // For example, if the first receiver dispatched to class A, a later receiver whose
                // dispatch returns another class, or null, is rejected.
                return this.dynamicDispatch_.accepts(receiver) && this.dynamicDispatch_.dispatch(receiver) == this.dynamicDispatchTarget_;
            }

            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isList(Object receiver) {
                // Accept checks run only when assertions are enabled, so misuse is caught in
                // testing without cost otherwise.
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                // Passes the receiver as is, unlike Cached, which casts it through the dispatch
                // library first.
                return super.isList(receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public Object getInnerList(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public Object get(Object receiver, long index) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isElementReadable(Object receiver, int index) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public long size(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public Object toIterable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public Object sort(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }
        }

        /**
         * Fallback library inserted into a node tree. Its dispatch library is a cached child node,
         * and its dispatch target is computed once through the uncached library at construction.
         */
        @GeneratedBy(ListLibrary.class)
        private static final class Cached extends ListLibrary {

            /**
             * Cached child inserted under this node, used for the accept check and the receiver
             * cast.
             */
            @Node.Child
            private DynamicDispatchLibrary dynamicDispatch_;
            /**
             * Target class captured once at construction; the same comparison as in Uncached
             * decides acceptance.
             */
            private final Class<?> dynamicDispatchTarget_;

            protected Cached(Object receiver) {
                // insert adopts the created dispatch library as a child of this node, so it
                // belongs to the same tree as its user.
                this.dynamicDispatch_ = (DynamicDispatchLibrary)this.insert(((LibraryFactory)ListLibraryGen.DYNAMIC_DISPATCH_LIBRARY_).create(receiver));
                this.dynamicDispatchTarget_ = ((DynamicDispatchLibrary)((LibraryFactory)ListLibraryGen.DYNAMIC_DISPATCH_LIBRARY_).getUncached(receiver)).dispatch(receiver);
            }

            public boolean accepts(Object receiver) {
                return this.dynamicDispatch_.accepts(receiver) && this.dynamicDispatch_.dispatch(receiver) == this.dynamicDispatchTarget_;
            }

            public boolean isList(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                // Casts the receiver through the dispatch library before delegating, so
                // ListLibrary's isList receives the cast value.
                return super.isList(this.dynamicDispatch_.cast(receiver));
            }

            @CompilerDirectives.TruffleBoundary
            public Object getInnerList(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public Object get(Object receiver, long index) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isElementReadable(Object receiver, int index) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public long size(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public Object toIterable(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            public Object sort(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";

                throw new AbstractMethodError();
            }
        }
    }

    /**
     * Binds every message declared above to LIBRARY_CLASS, so a Message can be traced back to
     * ListLibrary.
     */
    @GeneratedBy(ListLibrary.class)
    private static class MessageImpl extends Message {

        MessageImpl(String name, int id, boolean resolve, Class<?> returnType, Class<?>... parameterTypes) {
            super(ListLibraryGen.LIBRARY_CLASS, name, id, resolve, returnType, parameterTypes);
        }
    }
}
