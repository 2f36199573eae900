/*
 * Connects the TryableLibrary messages to Truffle's library framework. It declares five messages
 * with fixed ids and registers this factory together with a fallback export that applies to any
 * Object receiver. It also supplies the nodes that send a call to the right implementation. Call
 * sites get either a chain that caches one library per kind of receiver up to a limit and then
 * falls back to per-call lookup, or a dispatcher that looks up the library on every call. The ids
 * 0 to 4 are shared by the Message constants, genericDispatch, createMessageBitSet and Delegate's
 * isDelegated checks, so all of them must stay in step.
 */
package raw.runtime.truffle.runtime.tryable;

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

@GeneratedBy(TryableLibrary.class)
final class TryableLibraryGen extends LibraryFactory<TryableLibrary> {

    /**
     * Passing false to Class.forName loads the class without initializing it, so this class's
     * static setup does not run TryableLibrary's static initializer partway through; a missing
     * class ends in shouldNotReachHere.
     */
    private static final Class<TryableLibrary> LIBRARY_CLASS = lazyLibraryClass();

    /**
     * Arguments are the name, the id, the frame-access flag, the return type and the parameter
     * types. The single Object parameter is the receiver, so each message takes no argument
     * besides it.
     */
    private static final Message IS_TRYABLE = new MessageImpl("isTryable", 0, false, boolean.class, Object.class);

    private static final Message SUCCESS = new MessageImpl("success", 1, false, Object.class, Object.class);

    private static final Message FAILURE = new MessageImpl("failure", 2, false, String.class, Object.class);

    private static final Message IS_SUCCESS = new MessageImpl("isSuccess", 3, false, boolean.class, Object.class);

    private static final Message IS_FAILURE = new MessageImpl("isFailure", 4, false, boolean.class, Object.class);

    /**
     * Shared factory instance that the dispatch nodes use for create and getUncached. It is
     * declared after the messages and before the static block, so both are set when the block
     * registers it.
     */
    private static final TryableLibraryGen INSTANCE = new TryableLibraryGen();

    /**
     * Resolves the DynamicDispatchLibrary factory that Default's nodes use to find which class a
     * receiver dispatches to.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Static initializers run in source order, so every field above is already set here. The
        // fallback export is registered first, then the factory.
        LibraryExport.register(LIBRARY_CLASS, new Default());
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

    private TryableLibraryGen() {
        // Messages are listed in id order inside a list that cannot be changed.
        super(LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(IS_TRYABLE, SUCCESS, FAILURE, IS_SUCCESS, IS_FAILURE)));
    }

    @Override
    protected Class<?> getDefaultClass(Object receiver) {
        // Every receiver, whatever its type, maps to the same class here.
        return TryableLibrary.class;
    }

    @Override
    protected TryableLibrary createProxy(ReflectionLibrary library) {
        // Wraps a ReflectionLibrary so that each typed call becomes a send of the matching
        // Message.
        return new Proxy(library);
    }

    @Override
    protected FinalBitSet createMessageBitSet(Message... messages) {
        // The 2 is only an initial size; BitSet grows when set is called. For example, passing
        // FAILURE and IS_FAILURE sets bits 2 and 4.
        BitSet set = new BitSet(2);
        for (Message message : messages) {
            set.set(message.getId());
        }
        return FinalBitSet.valueOf(set);
    }

    @Override
    protected TryableLibrary createDelegate(TryableLibrary delegateLibrary) {
        return new Delegate(delegateLibrary);
    }

    @Override
    protected Object genericDispatch(Library library, Object receiver, Message message, Object[] args, int offset) throws Exception {
        TryableLibrary dynamicLibrary = (TryableLibrary) library;
        // The parameter count includes the receiver, so each message here expects args.length -
        // offset to be 0. For example, length 3 with offset 3 passes, while offset 2 throws. The
        // deopt call keeps this error path out of compiled code.
        if (message.getParameterCount() - 1 != args.length - offset) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new IllegalArgumentException("Invalid number of arguments.");
        }
        // Ids match the order of the constructor's message list and are read back into typed
        // calls; boolean results come back boxed as Object.
        switch (message.getId()) {
            case 0:
                return dynamicLibrary.isTryable(receiver);
            case 1:
                return dynamicLibrary.success(receiver);
            case 2:
                return dynamicLibrary.failure(receiver);
            case 3:
                return dynamicLibrary.isSuccess(receiver);
            case 4:
                return dynamicLibrary.isFailure(receiver);
        }
        // Reached only for an id outside 0 to 4, which has no method in this library.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        throw new AbstractMethodError(message.toString());
    }

    @Override
    protected TryableLibrary createDispatchImpl(int dispatchLimit) {
        // Starts a chain whose head has no library and no next entry; the first call fills the
        // head through specialize.
        return new CachedDispatchFirst(null, null, dispatchLimit);
    }

    @Override
    protected TryableLibrary createUncachedDispatch() {
        // Returns a single node that looks up the receiver's library on every call and never
        // caches.
        return new UncachedDispatch();
    }

    @SuppressWarnings("unchecked")
    private static Class<TryableLibrary> lazyLibraryClass() {
        try {
            return (Class<TryableLibrary>) Class.forName("raw.runtime.truffle.runtime.tryable.TryableLibrary", false, TryableLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw CompilerDirectives.shouldNotReachHere(e);
        }
    }

    /**
     * Fallback export for receivers of any class. Its nodes answer isTryable through
     * TryableLibrary's own implementation and throw AbstractMethodError for the other four
     * messages.
     */
    @GeneratedBy(TryableLibrary.class)
    private static final class Default extends LibraryExport<TryableLibrary> {

        private Default() {
            // Object.class as the receiver class lets this export apply to every receiver.
            super(TryableLibrary.class, Object.class, false, false, 0);
        }

        @GeneratedBy(TryableLibrary.class)
        private static final class Cached extends TryableLibrary {
            /**
             * Cached lookup that maps a receiver to its dispatch class; it is inserted as a child
             * so it specializes together with this node.
             */
            @Node.Child private DynamicDispatchLibrary dynamicDispatch_;

            /**
             * Dispatch class of the receiver this node was created for; accepts compares later
             * receivers against it.
             */
            private final Class<?> dynamicDispatchTarget_;

            protected Cached(Object dynamicType) {
                // The child is created and inserted for later calls, while the target class is
                // computed once through the uncached lookup so it is known right away.
                this.dynamicDispatch_ = insert((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.create(dynamicType));
                this.dynamicDispatchTarget_ = ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached(dynamicType)).dispatch(dynamicType);
            }

            @Override
            public boolean isTryable(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                // The receiver is cast through the dynamic-dispatch library before it reaches
                // TryableLibrary's implementation.
                return super.isTryable(dynamicDispatch_.cast(arg0));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object success(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                // This export has no success implementation, so a receiver that reaches it here
                // fails with AbstractMethodError; the boundary keeps the throw out of compiled
                // code.
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public String failure(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isSuccess(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isFailure(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @Override
            public boolean accepts(Object receiver) {
                // A receiver matches only when the dynamic-dispatch library accepts it and it
                // dispatches to the same class captured at construction. A different class makes
                // this entry miss, so the dispatch chain tries its next entry or specializes.
                return dynamicDispatch_.accepts(receiver) && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
            }
        }

        @GeneratedBy(TryableLibrary.class)
        @DenyReplace
        private static final class Uncached extends TryableLibrary {
            @Node.Child private DynamicDispatchLibrary dynamicDispatch_;

            private final Class<?> dynamicDispatchTarget_;

            /**
             * Unlike Cached, this uses the uncached dynamic-dispatch library directly and does not
             * insert it as a child.
             */
            protected Uncached(Object dynamicType) {
                this.dynamicDispatch_ = (DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached(dynamicType);
                this.dynamicDispatchTarget_ = dynamicDispatch_.dispatch(dynamicType);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isTryable(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                // Unlike Cached, the receiver is passed on without a cast.
                return super.isTryable(arg0);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object success(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public String failure(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isSuccess(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isFailure(Object arg0) {
                assert accepts(arg0) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                return dynamicDispatch_.accepts(receiver) && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
            }

            /**
             * Returning false keeps this node out of any AST; together with DenyReplace it can be
             * shared between call sites.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }

        @Override
        protected TryableLibrary createUncached(Object receiver) {
            // Used when a call site has no cache, so the instance is built for lookups on each
            // call.
            return new Uncached(receiver);
        }

        @Override
        protected TryableLibrary createCached(Object receiver) {
            // Used when a dispatch chain caches a new entry for this receiver.
            return new Cached(receiver);
        }

    }

    /**
     * Ties every message to LIBRARY_CLASS, so the factory can match messages against the library
     * they belong to.
     */
    @GeneratedBy(TryableLibrary.class)
    private static class MessageImpl extends Message {

        MessageImpl(String name, int id, boolean frameAccess, Class<?> returnClass, Class<?>... parameterClasses) {
            super(LIBRARY_CLASS, name, id, frameAccess, returnClass, parameterClasses);
        }

    }

    @GeneratedBy(TryableLibrary.class)
    private static final class Proxy extends TryableLibrary {

        /**
         * Child node, so it is adopted along with this proxy.
         */
        @Node.Child private ReflectionLibrary lib;

        Proxy(ReflectionLibrary lib) {
            this.lib = lib;
        }

        @Override
        public boolean isTryable(Object receiver) {
            try {
                // Runtime exceptions from send pass through unchanged. No message here declares a
                // checked exception, so any other exception is treated as unreachable.
                return (boolean) lib.send(receiver, IS_TRYABLE);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }

        }

        @Override
        public Object success(Object receiver) {
            try {
                // Each send returns Object, so the result is cast to the declared return type of
                // the message.
                return (Object) lib.send(receiver, SUCCESS);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }

        }

        @Override
        public String failure(Object receiver) {
            try {
                return (String) lib.send(receiver, FAILURE);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }

        }

        @Override
        public boolean isSuccess(Object receiver) {
            try {
                return (boolean) lib.send(receiver, IS_SUCCESS);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }

        }

        @Override
        public boolean isFailure(Object receiver) {
            try {
                return (boolean) lib.send(receiver, IS_FAILURE);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }

        }

        @Override
        public boolean accepts(Object receiver) {
            // Acceptance is decided entirely by the wrapped reflection library.
            return lib.accepts(receiver);
        }
    }

    /**
     * Forwards each message either to the wrapped library or, when that library marks the message
     * as delegated, to the library of the receiver's delegate.
     */
    @GeneratedBy(TryableLibrary.class)
    private static final class Delegate extends TryableLibrary {

        @Node.Child private TryableLibrary delegateLibrary;

        Delegate(TryableLibrary delegateLibrary) {
            this.delegateLibrary = delegateLibrary;
        }

        @Override
        public boolean isTryable(Object receiver) {
            // The 0 is the id of IS_TRYABLE. When it is delegated, the delegate receiver is read
            // and its own library is looked up; otherwise the wrapped library gets the original
            // receiver.
            if (isDelegated(delegateLibrary, 0)) {
                Object dispatchedReceiver_ = readDelegate(delegateLibrary, receiver);
                TryableLibrary target_ = getDelegateLibrary(delegateLibrary, dispatchedReceiver_);
                return target_.isTryable(dispatchedReceiver_);
            } else {
                return delegateLibrary.isTryable(receiver);
            }

        }

        @Override
        public Object success(Object receiver) {
            // Same pattern as isTryable, with id 1 for SUCCESS.
            if (isDelegated(delegateLibrary, 1)) {
                Object dispatchedReceiver_ = readDelegate(delegateLibrary, receiver);
                TryableLibrary target_ = getDelegateLibrary(delegateLibrary, dispatchedReceiver_);
                return target_.success(dispatchedReceiver_);
            } else {
                return delegateLibrary.success(receiver);
            }

        }

        @Override
        public String failure(Object receiver) {
            // Same pattern, with id 2 for FAILURE; the delegated library's result is returned as
            // is.
            if (isDelegated(delegateLibrary, 2)) {
                Object dispatchedReceiver_ = readDelegate(delegateLibrary, receiver);
                TryableLibrary target_ = getDelegateLibrary(delegateLibrary, dispatchedReceiver_);
                return target_.failure(dispatchedReceiver_);
            } else {
                return delegateLibrary.failure(receiver);
            }

        }

        @Override
        public boolean isSuccess(Object receiver) {
            // Same pattern, with id 3 for IS_SUCCESS.
            if (isDelegated(delegateLibrary, 3)) {
                Object dispatchedReceiver_ = readDelegate(delegateLibrary, receiver);
                TryableLibrary target_ = getDelegateLibrary(delegateLibrary, dispatchedReceiver_);
                return target_.isSuccess(dispatchedReceiver_);
            } else {
                return delegateLibrary.isSuccess(receiver);
            }

        }

        @Override
        public boolean isFailure(Object receiver) {
            // Same pattern, with id 4 for IS_FAILURE.
            if (isDelegated(delegateLibrary, 4)) {
                Object dispatchedReceiver_ = readDelegate(delegateLibrary, receiver);
                TryableLibrary target_ = getDelegateLibrary(delegateLibrary, dispatchedReceiver_);
                return target_.isFailure(dispatchedReceiver_);
            } else {
                return delegateLibrary.isFailure(receiver);
            }

        }

        @Override
        public boolean accepts(Object receiver) {
            return delegateLibrary.accepts(receiver);
        }

        @Override
        public NodeCost getCost() {
            // Reports no cost of its own because the real work is done by the wrapped library.
            return NodeCost.NONE;
        }

        @Override
        public boolean isAdoptable() {
            // Adoptability follows the wrapped library, so this wrapper can be shared exactly when
            // the library can.
            return delegateLibrary.isAdoptable();
        }

    }

    /**
     * Placed at the head of a dispatch chain once it holds as many entries as its limit; after
     * that, every call looks up the receiver's library again instead of caching it.
     */
    @GeneratedBy(TryableLibrary.class)
    private static final class CachedToUncachedDispatch extends TryableLibrary {

        CachedToUncachedDispatch() {
        }

        @Override
        public boolean accepts(Object receiver) {
            // Accepts every receiver, so a chain whose head holds this node never specializes
            // again.
            return true;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean isTryable(Object arg0) {
            // The node must be adopted, because getParent is used as the location passed on to the
            // uncached call.
            assert assertAdopted(this);
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // Makes the call site visible as the encapsulating node while the uncached library
            // runs; finally restores the previous node even when the call throws.
            Node prev_ = encapsulating_.set(this.getParent());
            try {
                return ((TryableLibrary) INSTANCE.getUncached(arg0)).isTryable(arg0);
            } finally {
                encapsulating_.set(prev_);
            }

        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public Object success(Object arg0) {
            assert assertAdopted(this);
            // Same encapsulating-node handling as isTryable, around the uncached success call.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());
            try {
                return ((TryableLibrary) INSTANCE.getUncached(arg0)).success(arg0);
            } finally {
                encapsulating_.set(prev_);
            }

        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public String failure(Object arg0) {
            assert assertAdopted(this);
            // Same handling, around the uncached failure call.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());
            try {
                return ((TryableLibrary) INSTANCE.getUncached(arg0)).failure(arg0);
            } finally {
                encapsulating_.set(prev_);
            }

        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean isSuccess(Object arg0) {
            assert assertAdopted(this);
            // Same handling, around the uncached isSuccess call.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());
            try {
                return ((TryableLibrary) INSTANCE.getUncached(arg0)).isSuccess(arg0);
            } finally {
                encapsulating_.set(prev_);
            }

        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean isFailure(Object arg0) {
            assert assertAdopted(this);
            // Same handling, around the uncached isFailure call.
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this.getParent());
            try {
                return ((TryableLibrary) INSTANCE.getUncached(arg0)).isFailure(arg0);
            } finally {
                encapsulating_.set(prev_);
            }

        }

    }

    /**
     * Dispatch node that is never cached: it cannot be adopted and can be shared, and each call
     * looks up the library for that receiver.
     */
    @GeneratedBy(TryableLibrary.class)
    @DenyReplace
    private static final class UncachedDispatch extends TryableLibrary {

        UncachedDispatch() {
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean isTryable(Object arg0) {
            // No encapsulating node is set here, unlike CachedToUncachedDispatch, because this
            // node has no parent to report.
            return ((TryableLibrary) INSTANCE.getUncached(arg0)).isTryable(arg0);
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public Object success(Object arg0) {
            return ((TryableLibrary) INSTANCE.getUncached(arg0)).success(arg0);
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public String failure(Object arg0) {
            return ((TryableLibrary) INSTANCE.getUncached(arg0)).failure(arg0);
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean isSuccess(Object arg0) {
            return ((TryableLibrary) INSTANCE.getUncached(arg0)).isSuccess(arg0);
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public boolean isFailure(Object arg0) {
            return ((TryableLibrary) INSTANCE.getUncached(arg0)).isFailure(arg0);
        }

    }

    /**
     * A later entry in a dispatch chain; it holds one cached library and a link to the next entry.
     */
    @GeneratedBy(TryableLibrary.class)
    private static final class CachedDispatchNext extends CachedDispatch {

        CachedDispatchNext(TryableLibrary library_, CachedDispatch next_) {
            super(library_, next_);
        }

        @Override
        int getLimit() {
            // specialize runs only on the node whose message method was called. The loops call
            // cached libraries and never the methods of later chain nodes, so only the head
            // CachedDispatchFirst reads the limit.
            throw CompilerDirectives.shouldNotReachHere();
        }

        @Override
        public NodeCost getCost() {
            // The whole chain's cost is reported by the head, so later entries report none.
            return NodeCost.NONE;
        }

    }

    @GeneratedBy(TryableLibrary.class)
    private static final class CachedDispatchFirst extends CachedDispatch {

        /**
         * Highest number of cached entries allowed before the head switches to uncached dispatch.
         */
        private final int limit_;

        CachedDispatchFirst(TryableLibrary library_, CachedDispatch next_, int limit) {
            super(library_, next_);
            this.limit_ = limit;
        }

        @Override
        int getLimit() {
            return this.limit_;
        }

        @Override
        public NodeCost getCost() {
            // Once the head holds the uncached fallback, the chain counts as megamorphic
            // regardless of entries.
            if (library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            }
            // Counts entries that hold a library. For example, a filled head plus two next entries
            // gives 3, which NodeCost.fromCount reports as polymorphic; an unfilled head gives 0.
            int count = 0;
            CachedDispatch current = this;
            do {
                if (current.library != null) {
                    count++;
                }
                current = current.next;
            } while (current != null);
            return NodeCost.fromCount(count);
        }

    }

    /**
     * Linked chain of cached libraries. A null library is possible only at the head of a fresh
     * chain, and a miss on every entry rewrites the chain through specialize.
     */
    @GeneratedBy(TryableLibrary.class)
    private abstract static class CachedDispatch extends TryableLibrary {

        /**
         * Cached library for this entry; null only before the first call fills the head.
         */
        @Node.Child TryableLibrary library;
        /**
         * Following entry, or null at the end of the chain.
         */
        @Node.Child CachedDispatch next;

        CachedDispatch(TryableLibrary library_, CachedDispatch next_) {
            this.library = library_;
            this.next = next_;
        }

        @Override
        @ExplodeLoop
        public boolean isTryable(Object arg0) {
            // ExplodeLoop unrolls this walk in compiled code; the chain changes only through
            // specialize, which runs after the deopt.
            CachedDispatch current = this;
            do {
                {
                    TryableLibrary lib = current.library;
                    if (lib == null) {
                        // A null library can only be the unfilled head, so nothing is cached yet.
                        break;
                    }
                    if (lib.accepts(arg0)) {
                        return lib.isTryable(arg0);
                    }
                }
                current = current.next;
            } while (current != null);
            // On a miss, execution leaves compiled code and the chain is extended. The call then
            // repeats, and the retry finds either the new entry or the uncached fallback, which
            // accepts every receiver.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(arg0);
            // Checkstyle: stop
            return this.isTryable(arg0);
            // Checkstyle: resume
        }

        @Override
        @ExplodeLoop
        public Object success(Object arg0) {
            // Same cache walk as isTryable, calling success on the first accepting entry.
            CachedDispatch current = this;
            do {
                {
                    TryableLibrary lib = current.library;
                    if (lib == null) {
                        break;
                    }
                    if (lib.accepts(arg0)) {
                        return lib.success(arg0);
                    }
                }
                current = current.next;
            } while (current != null);
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(arg0);
            // Checkstyle: stop
            return this.success(arg0);
            // Checkstyle: resume
        }

        @Override
        @ExplodeLoop
        public String failure(Object arg0) {
            // Same cache walk, calling failure on the first accepting entry.
            CachedDispatch current = this;
            do {
                {
                    TryableLibrary lib = current.library;
                    if (lib == null) {
                        break;
                    }
                    if (lib.accepts(arg0)) {
                        return lib.failure(arg0);
                    }
                }
                current = current.next;
            } while (current != null);
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(arg0);
            // Checkstyle: stop
            return this.failure(arg0);
            // Checkstyle: resume
        }

        @Override
        @ExplodeLoop
        public boolean isSuccess(Object arg0) {
            // Same cache walk, calling isSuccess on the first accepting entry.
            CachedDispatch current = this;
            do {
                {
                    TryableLibrary lib = current.library;
                    if (lib == null) {
                        break;
                    }
                    if (lib.accepts(arg0)) {
                        return lib.isSuccess(arg0);
                    }
                }
                current = current.next;
            } while (current != null);
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(arg0);
            // Checkstyle: stop
            return this.isSuccess(arg0);
            // Checkstyle: resume
        }

        @Override
        @ExplodeLoop
        public boolean isFailure(Object arg0) {
            // Same cache walk, calling isFailure on the first accepting entry.
            CachedDispatch current = this;
            do {
                {
                    TryableLibrary lib = current.library;
                    if (lib == null) {
                        break;
                    }
                    if (lib.accepts(arg0)) {
                        return lib.isFailure(arg0);
                    }
                }
                current = current.next;
            } while (current != null);
            CompilerDirectives.transferToInterpreterAndInvalidate();
            specialize(arg0);
            // Checkstyle: stop
            return this.isFailure(arg0);
            // Checkstyle: resume
        }

        @Override
        public boolean accepts(Object receiver) {
            // The chain takes any receiver; each entry decides on its own in the message loops.
            return true;
        }

        abstract int getLimit();

        /**
         * Runs under the AST lock, so concurrent misses do not both change the chain. Another
         * thread may already have cached a match, so the chain is checked again before anything is
         * added.
         */
        private void specialize(Object arg0) {
            Lock lock = getLock();
            lock.lock();
            try {
                // re-check the cache depth
                CachedDispatch currentDispatch = this;
                // An unfilled head takes the first library directly, and no next entry is created.
                TryableLibrary currentLibrary = currentDispatch.library;
                if (currentLibrary == null) {
                    currentDispatch.library = insert((TryableLibrary) INSTANCE.create(arg0));
                    return;
                }
                // Counts entries that hold a library and do not accept the receiver; an entry that
                // does accept means the work is already done.
                int count = 0;
                CachedDispatch cachedDispatch = this;
                do {
                    if (cachedDispatch.library == null) {
                        break;
                    }
                    if (cachedDispatch.library.accepts(arg0)) {
                        return;
                    }
                    count++;
                    cachedDispatch = cachedDispatch.next;
                } while (cachedDispatch != null);
                // For example, with limit 3 and three rejecting entries, count is 3, so the head's
                // library becomes the uncached fallback and the rest of the chain is dropped.
                if (count >= getLimit()) {
                    this.library = insert(new CachedToUncachedDispatch());
                    this.next = null;
                    return;
                }
                // The new entry goes right after the head, so lookups run head, newest, then older
                // entries.
                CachedDispatchNext newNext = insert(new CachedDispatchNext((TryableLibrary) INSTANCE.create(arg0), this.next));
                this.next = newNext;
            } finally {
                // Unlocked in finally so an exception from create or insert does not leave the
                // lock held.
                lock.unlock();
            }
        }

    }

}
