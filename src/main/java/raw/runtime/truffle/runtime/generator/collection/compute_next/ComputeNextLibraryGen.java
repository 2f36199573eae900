/*
 * Defines how calls to the four ComputeNextLibrary messages (init, close, isComputeNext,
 * computeNext) reach the code that handles a given receiver. The factory registers one shared
 * instance and a fallback export for any Object in its static block. Call sites get either a
 * cached dispatch chain, which grows one entry per new receiver kind up to a limit and then
 * switches to per-call uncached lookup, or an uncached dispatcher that looks up a library on every
 * call. Delegate, Proxy and genericDispatch adapt the same four messages to forwarding, reflective
 * sends and id-based reflective calls. Cached and Uncached carry the fallback behaviour for
 * receivers that export nothing themselves.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next;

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

@GeneratedBy(ComputeNextLibrary.class)
final class ComputeNextLibraryGen extends LibraryFactory<ComputeNextLibrary> {
    /**
     * Holds the library class loaded by name; being a field initializer placed before the static
     * block, it is set before MessageImpl and the constructor read it.
     */
    private static final Class<ComputeNextLibrary> LIBRARY_CLASS = lazyLibraryClass();
    /**
     * Message descriptors whose ids 0 to 3 are the case labels in genericDispatch and the ids
     * tested in Delegate.
     */
    private static final Message INIT;
    private static final Message CLOSE;
    private static final Message IS_COMPUTE_NEXT;
    private static final Message COMPUTE_NEXT;
    /**
     * The single registered factory; UncachedDispatch and CachedToUncachedDispatch resolve
     * per-receiver libraries through it.
     */
    private static final ComputeNextLibraryGen INSTANCE;
    /**
     * Resolved once and used by Cached and Uncached to find the class a receiver dispatches to.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_;

    private ComputeNextLibraryGen() {
        // The message list must be in id order (0 to 3), so the static block has to create the
        // four messages before constructing INSTANCE.
        super(LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(new Message[]{INIT, CLOSE, IS_COMPUTE_NEXT, COMPUTE_NEXT})));
    }

    protected Class<?> getDefaultClass(Object receiver) {
        return ComputeNextLibrary.class;
    }

    protected ComputeNextLibrary createProxy(ReflectionLibrary reflection) {
        return new Proxy(reflection);
    }

    /**
     * Builds a bit set with one bit per message id, e.g. passing INIT and COMPUTE_NEXT sets bits 0
     * and 3; the initial size 2 is only a hint and BitSet grows to fit id 3.
     */
    protected FinalBitSet createMessageBitSet(Message... messages) {
        BitSet set = new BitSet(2);
        Message[] all = messages;
        int length = messages.length;

        for(int index = 0; index < length; ++index) {
            Message message = all[index];
            set.set(message.getId());
        }

        return FinalBitSet.valueOf(set);
    }

    protected ComputeNextLibrary createDelegate(ComputeNextLibrary delegate) {
        return new Delegate(delegate);
    }

    /**
     * Reflective entry point: the id of the message picks which of the four methods runs, and init
     * and close yield null because they return void.
     */
    protected Object genericDispatch(Library library, Object receiver, Message message, Object[] args, int offset) throws Exception {
        ComputeNextLibrary receiverLibrary = (ComputeNextLibrary)library;
        // The parameter count includes the receiver, so every message here (one parameter)
        // requires args.length to equal offset, i.e. no extra arguments beyond the receiver.
        if (message.getParameterCount() - 1 == args.length - offset) {
            switch (message.getId()) {
                case 0:
                    receiverLibrary.init(receiver);
                    return null;
                case 1:
                    receiverLibrary.close(receiver);
                    return null;
                case 2:
                    return receiverLibrary.isComputeNext(receiver);
                case 3:
                    return receiverLibrary.computeNext(receiver);
                default:
                    // Reached only for an id outside 0 to 3; compiled code is invalidated before
                    // throwing so this path is never kept in a compiled form.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    throw new AbstractMethodError(message.toString());
            }
        } else {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new IllegalArgumentException("Invalid number of arguments.");
        }
    }

    /**
     * Starts the chain with an empty head (null library, no next) so the first call on each
     * message falls into specialize, which fills the head for the first receiver seen.
     */
    protected ComputeNextLibrary createDispatchImpl(int limit) {
        return new CachedDispatchFirst((ComputeNextLibrary)null, (CachedDispatch)null, limit);
    }

    protected ComputeNextLibrary createUncachedDispatch() {
        return new UncachedDispatch();
    }

    private static Class<ComputeNextLibrary> lazyLibraryClass() {
        try {
            // The false argument loads the class without running its static initializer at this
            // point.
            return (Class<ComputeNextLibrary>)Class.forName("raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary", false, ComputeNextLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // A missing library class is treated as impossible rather than as a recoverable error.
            throw CompilerDirectives.shouldNotReachHere(e);
        }
    }

    static {
        // Each message takes one Object receiver; only isComputeNext returns a primitive boolean
        // and only computeNext returns a value object.
        INIT = new MessageImpl("init", 0, false, Void.TYPE, Object.class);
        CLOSE = new MessageImpl("close", 1, false, Void.TYPE, Object.class);
        IS_COMPUTE_NEXT = new MessageImpl("isComputeNext", 2, false, Boolean.TYPE, Object.class);
        COMPUTE_NEXT = new MessageImpl("computeNext", 3, false, Object.class, Object.class);
        INSTANCE = new ComputeNextLibraryGen();
        DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
        // Registers Default as the export used for any receiver, then publishes INSTANCE as the
        // factory for the library class.
        LibraryExport.register(LIBRARY_CLASS, new LibraryExport[]{new Default()});
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

    /**
     * Dispatcher with no cache: every call asks INSTANCE for the uncached library of that
     * receiver, behind a boundary so the lookup is not compiled into the caller.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class UncachedDispatch extends ComputeNextLibrary {
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @CompilerDirectives.TruffleBoundary
        public void init(Object receiver) {
            ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).init(receiver);
        }

        @CompilerDirectives.TruffleBoundary
        public void close(Object receiver) {
            ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).close(receiver);
        }

        @CompilerDirectives.TruffleBoundary
        public boolean isComputeNext(Object receiver) {
            return ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).isComputeNext(receiver);
        }

        @CompilerDirectives.TruffleBoundary
        public Object computeNext(Object receiver) {
            return ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).computeNext(receiver);
        }

        /**
         * Accepts every receiver because the matching library is looked up again on each call.
         */
        @CompilerDirectives.TruffleBoundary
        public boolean accepts(Object receiver) {
            return true;
        }

        /**
         * Not adoptable, so it is never inserted into a node tree and may be shared.
         */
        public boolean isAdoptable() {
            return false;
        }
    }

    /**
     * Installed as the head library of a cached chain once the chain reaches its limit; from then
     * on that call site resolves every receiver through the uncached lookup.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class CachedToUncachedDispatch extends ComputeNextLibrary {
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @CompilerDirectives.TruffleBoundary
        public void init(Object receiver) {
            assert ComputeNextLibraryGen.assertAdopted(this);
            // Publishes the parent node as the current encapsulating node so the uncached library,
            // which is not in the tree, still has a node tied to this call site.
            EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode = encapsulating.set(this.getParent());

            try {
                ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).init(receiver);
            } finally {
                // Restores the previous encapsulating node in finally so that an exception from
                // init does not leave this node set for later calls.
                encapsulating.set(encapsulatingNode);
            }

        }

        /**
         * Same encapsulating-node save and restore as init, wrapped around the uncached close
         * call.
         */
        @CompilerDirectives.TruffleBoundary
        public void close(Object receiver) {
            assert ComputeNextLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode = encapsulating.set(this.getParent());

            try {
                ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).close(receiver);
            } finally {
                encapsulating.set(encapsulatingNode);
            }

        }

        /**
         * Same save and restore around isComputeNext; the result is held in a local so the restore
         * runs before returning.
         */
        @CompilerDirectives.TruffleBoundary
        public boolean isComputeNext(Object receiver) {
            assert ComputeNextLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode = encapsulating.set(this.getParent());

            boolean result;
            try {
                result = ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).isComputeNext(receiver);
            } finally {
                encapsulating.set(encapsulatingNode);
            }

            return result;
        }

        /**
         * Same save and restore around computeNext; any exception from the receiver's library
         * propagates after the previous node is put back.
         */
        @CompilerDirectives.TruffleBoundary
        public Object computeNext(Object receiver) {
            assert ComputeNextLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
            Node encapsulatingNode = encapsulating.set(this.getParent());

            Object result;
            try {
                result = ((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.getUncached(receiver)).computeNext(receiver);
            } finally {
                encapsulating.set(encapsulatingNode);
            }

            return result;
        }

        public boolean accepts(Object receiver) {
            return true;
        }
    }

    /**
     * Non-head entry of the cached chain; its dispatch methods are not used, since the head
     * reaches it only by walking next fields and calling its library.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class CachedDispatchNext extends CachedDispatch {
        CachedDispatchNext(ComputeNextLibrary library, CachedDispatch next) {
            super(library, next);
        }

        /**
         * The limit is read only from the head in specialize, so a non-head entry is never asked
         * for it.
         */
        int getLimit() {
            throw CompilerDirectives.shouldNotReachHere();
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * Head of the cached chain, holding the polymorphism limit given to createDispatchImpl.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class CachedDispatchFirst extends CachedDispatch {
        private final int limit_;

        CachedDispatchFirst(ComputeNextLibrary library, CachedDispatch next, int limit_) {
            super(library, next);
            this.limit_ = limit_;
        }

        int getLimit() {
            return this.limit_;
        }

        /**
         * Reports MEGAMORPHIC once the head has switched to uncached lookup; otherwise counts
         * filled entries, e.g. a head plus one next entry gives 2, and passes that to
         * NodeCost.fromCount.
         */
        public NodeCost getCost() {
            if (this.library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            } else {
                CachedDispatch next = this;
                int count = 0;

                do {
                    if (next.library != null) {
                        ++count;
                    }

                    next = next.next;
                } while(next != null);

                return NodeCost.fromCount(count);
            }
        }
    }

    /**
     * Linked list of per-receiver libraries: each node holds a library for one kind of receiver
     * and a link to the next entry; the head's dispatch methods walk the list.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private abstract static class CachedDispatch extends ComputeNextLibrary {
        @Node.Child
        ComputeNextLibrary library;
        @Node.Child
        CachedDispatch next;

        CachedDispatch(ComputeNextLibrary library, CachedDispatch next) {
            this.library = library;
            this.next = next;
        }

        abstract int getLimit();

        /**
         * Tries each entry's library in order and calls the first that accepts; if none does, it
         * leaves compiled code, grows the chain and loops again, which ends because specialize
         * leaves an accepting entry or an accept-all head. ExplodeLoop unrolls the walk when
         * compiled.
         */
        @ExplodeLoop
        public void init(Object receiver) {
            while(true) {
                CachedDispatch current = this;

                do {
                    ComputeNextLibrary l = current.library;
                    if (l != null && l.accepts(receiver)) {
                        l.init(receiver);
                        return;
                    }

                    current = current.next;
                } while(current != null);

                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.specialize(receiver);
            }
        }

        /**
         * Same walk-then-specialize loop as init, calling close on the accepting library.
         */
        @ExplodeLoop
        public void close(Object receiver) {
            while(true) {
                CachedDispatch current = this;

                do {
                    ComputeNextLibrary l = current.library;
                    if (l != null && l.accepts(receiver)) {
                        l.close(receiver);
                        return;
                    }

                    current = current.next;
                } while(current != null);

                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.specialize(receiver);
            }
        }

        /**
         * Same walk-then-specialize loop, returning the accepting library's isComputeNext result.
         */
        @ExplodeLoop
        public boolean isComputeNext(Object receiver) {
            while(true) {
                CachedDispatch current = this;

                do {
                    ComputeNextLibrary l = current.library;
                    if (l != null && l.accepts(receiver)) {
                        return l.isComputeNext(receiver);
                    }

                    current = current.next;
                } while(current != null);

                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.specialize(receiver);
            }
        }

        /**
         * Same walk-then-specialize loop, returning the accepting library's computeNext result.
         */
        @ExplodeLoop
        public Object computeNext(Object receiver) {
            while(true) {
                CachedDispatch current = this;

                do {
                    ComputeNextLibrary l = current.library;
                    if (l != null && l.accepts(receiver)) {
                        return l.computeNext(receiver);
                    }

                    current = current.next;
                } while(current != null);

                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.specialize(receiver);
            }
        }

        /**
         * The chain as a whole accepts anything, since unknown receivers are handled by growing it
         * or by switching to uncached lookup.
         */
        public boolean accepts(Object receiver) {
            return true;
        }

        /**
         * Changes the chain under the node lock so concurrent specializations do not both append;
         * the first receiver fills the empty head.
         */
        private void specialize(Object receiver) {
            Lock lock = this.getLock();
            lock.lock();

            try {
                CachedDispatch current = this;
                if (current.library == null) {
                    this.library = (ComputeNextLibrary)this.insert((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.create(receiver));
                    return;
                }

                // Walks the chain again under the lock because another thread may already have
                // added an entry accepting this receiver, in which case nothing changes.
                int count = 0;

                do {
                    ComputeNextLibrary l = current.library;
                    if (l != null && l.accepts(receiver)) {
                        return;
                    }

                    ++count;
                    current = current.next;
                } while(current != null);

                // Example with limit 3: head A and entry B give count 2, so a new kind C is added;
                // a fourth kind sees count 3 and replaces the head with CachedToUncachedDispatch,
                // dropping all cached entries.
                if (count >= this.getLimit()) {
                    this.library = (ComputeNextLibrary)this.insert(new CachedToUncachedDispatch());
                    this.next = null;
                    return;
                }

                // New entries go directly after the head, so with head A and entry B adding C
                // yields A, C, B.
                this.next = (CachedDispatch)this.insert(new CachedDispatchNext((ComputeNextLibrary)ComputeNextLibraryGen.INSTANCE.create(receiver), this.next));
            } finally {
                lock.unlock();
            }

        }
    }

    /**
     * Wraps another library and, per message id, either calls it directly or reads a delegate
     * receiver and dispatches the message to a library obtained for that receiver.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class Delegate extends ComputeNextLibrary {
        @Node.Child
        private ComputeNextLibrary delegateLibrary;

        Delegate(ComputeNextLibrary delegate) {
            this.delegateLibrary = delegate;
        }

        public void init(Object receiver) {
            // Id 0 is init; if it is delegated, the call goes to the library of the object read
            // from the receiver instead of the wrapped library.
            if (ComputeNextLibraryGen.isDelegated(this.delegateLibrary, 0)) {
                Object delegateReceiver = ComputeNextLibraryGen.readDelegate(this.delegateLibrary, receiver);
                ((ComputeNextLibrary)ComputeNextLibraryGen.getDelegateLibrary(this.delegateLibrary, delegateReceiver)).init(delegateReceiver);
            } else {
                this.delegateLibrary.init(receiver);
            }

        }

        public void close(Object receiver) {
            // Id 1 is close, with the same delegate-or-direct choice as init.
            if (ComputeNextLibraryGen.isDelegated(this.delegateLibrary, 1)) {
                Object delegateReceiver = ComputeNextLibraryGen.readDelegate(this.delegateLibrary, receiver);
                ((ComputeNextLibrary)ComputeNextLibraryGen.getDelegateLibrary(this.delegateLibrary, delegateReceiver)).close(delegateReceiver);
            } else {
                this.delegateLibrary.close(receiver);
            }

        }

        public boolean isComputeNext(Object receiver) {
            // Id 2 is isComputeNext; the delegated branch returns the result computed for the
            // delegate receiver.
            if (ComputeNextLibraryGen.isDelegated(this.delegateLibrary, 2)) {
                Object delegateReceiver = ComputeNextLibraryGen.readDelegate(this.delegateLibrary, receiver);
                return ((ComputeNextLibrary)ComputeNextLibraryGen.getDelegateLibrary(this.delegateLibrary, delegateReceiver)).isComputeNext(delegateReceiver);
            } else {
                return this.delegateLibrary.isComputeNext(receiver);
            }
        }

        public Object computeNext(Object receiver) {
            if (ComputeNextLibraryGen.isDelegated(this.delegateLibrary, 3)) {
                // Id 3 is computeNext, chosen the same way as the other three.
                Object delegateReceiver = ComputeNextLibraryGen.readDelegate(this.delegateLibrary, receiver);
                return ((ComputeNextLibrary)ComputeNextLibraryGen.getDelegateLibrary(this.delegateLibrary, delegateReceiver)).computeNext(delegateReceiver);
            } else {
                return this.delegateLibrary.computeNext(receiver);
            }
        }

        /**
         * Acceptance and adoptability follow the wrapped library, not the delegate receiver.
         */
        public boolean accepts(Object receiver) {
            return this.delegateLibrary.accepts(receiver);
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }

        public boolean isAdoptable() {
            return this.delegateLibrary.isAdoptable();
        }
    }

    /**
     * Turns each library method into a reflective send of the matching message with no arguments
     * beyond the receiver.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class Proxy extends ComputeNextLibrary {
        @Node.Child
        private ReflectionLibrary lib;

        Proxy(ReflectionLibrary reflection) {
            this.lib = reflection;
        }

        public void init(Object receiver) {
            try {
                this.lib.send(receiver, ComputeNextLibraryGen.INIT, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        public void close(Object receiver) {
            try {
                this.lib.send(receiver, ComputeNextLibraryGen.CLOSE, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        public boolean isComputeNext(Object receiver) {
            try {
                // The reflective result is cast to Boolean and unboxed for the boolean return
                // type.
                return (Boolean)this.lib.send(receiver, ComputeNextLibraryGen.IS_COMPUTE_NEXT, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        public Object computeNext(Object receiver) {
            try {
                return this.lib.send(receiver, ComputeNextLibraryGen.COMPUTE_NEXT, new Object[0]);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        public boolean accepts(Object receiver) {
            return this.lib.accepts(receiver);
        }
    }

    /**
     * Binds each message to this library's class, which is why LIBRARY_CLASS must be set before
     * the messages are created.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static class MessageImpl extends Message {
        MessageImpl(String name, int id, boolean deprecated, Class<?> returnClass, Class<?>... params) {
            super(ComputeNextLibraryGen.LIBRARY_CLASS, name, id, deprecated, returnClass, params);
        }
    }

    /**
     * Fallback export for a cached call site: it fixes the receiver's dispatch target class at
     * creation and accepts only receivers that resolve to the same class.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class Cached extends ComputeNextLibrary {
        @Node.Child
        private DynamicDispatchLibrary dynamicDispatch_;
        private final Class<?> dynamicDispatchTarget_;

        protected Cached(Object receiver) {
            // The child dispatch node is cached for later accepts calls, while the target class is
            // computed once through the uncached dispatch library.
            this.dynamicDispatch_ = (DynamicDispatchLibrary)this.insert((DynamicDispatchLibrary)ComputeNextLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.create(receiver));
            this.dynamicDispatchTarget_ = ((DynamicDispatchLibrary)ComputeNextLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver)).dispatch(receiver);
        }

        public boolean accepts(Object receiver) {
            // Both checks must hold, e.g. a receiver whose dispatch resolves to a different class
            // than the one captured is rejected and the chain specializes a new entry.
            return this.dynamicDispatch_.accepts(receiver) && this.dynamicDispatch_.dispatch(receiver) == this.dynamicDispatchTarget_;
        }

        /**
         * Receivers with no export of their own get an AbstractMethodError for init, close and
         * computeNext.
         */
        @CompilerDirectives.TruffleBoundary
        public void init(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

            throw new AbstractMethodError();
        }

        @CompilerDirectives.TruffleBoundary
        public void close(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

            throw new AbstractMethodError();
        }

        /**
         * isComputeNext is the one message with a fallback: it runs the library's own
         * implementation on the receiver after casting it through the dynamic dispatch node.
         */
        public boolean isComputeNext(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
            return super.isComputeNext(this.dynamicDispatch_.cast(receiver_));
        }

        @CompilerDirectives.TruffleBoundary
        public Object computeNext(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
            throw new AbstractMethodError();
        }
    }

    /**
     * Uncached counterpart of Cached: it keeps the uncached dispatch library, cannot be adopted,
     * cannot be replaced and reports itself as megamorphic.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    @DenyReplace
    private static final class Uncached extends ComputeNextLibrary {
        @Node.Child
        private DynamicDispatchLibrary dynamicDispatch_;
        private final Class<?> dynamicDispatchTarget_;

        protected Uncached(Object receiver) {
            this.dynamicDispatch_ = (DynamicDispatchLibrary)ComputeNextLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver);
            this.dynamicDispatchTarget_ = this.dynamicDispatch_.dispatch(receiver);
        }

        /**
         * Same target-class check as Cached, behind a boundary because the uncached dispatch
         * library is not meant to be compiled in.
         */
        @CompilerDirectives.TruffleBoundary
        public boolean accepts(Object receiver) {
            return this.dynamicDispatch_.accepts(receiver) && this.dynamicDispatch_.dispatch(receiver) == this.dynamicDispatchTarget_;
        }

        public boolean isAdoptable() {
            return false;
        }

        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @CompilerDirectives.TruffleBoundary
        public void init(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

            throw new AbstractMethodError();
        }

        @CompilerDirectives.TruffleBoundary
        public void close(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

            throw new AbstractMethodError();
        }

        /**
         * Unlike Cached, it passes the receiver to the library's own isComputeNext without casting
         * it first.
         */
        @CompilerDirectives.TruffleBoundary
        public boolean isComputeNext(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
            return super.isComputeNext(receiver_);
        }

        @CompilerDirectives.TruffleBoundary
        public Object computeNext(Object receiver_) {
            assert this.accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
            throw new AbstractMethodError();
        }
    }

    /**
     * Registered in the static block as the export for Object receivers, giving any receiver
     * Cached or Uncached behaviour when nothing more specific handles it.
     */
    @GeneratedBy(ComputeNextLibrary.class)
    private static final class Default extends LibraryExport<ComputeNextLibrary> {
        private Default() {
            super(ComputeNextLibrary.class, Object.class, false, false, 0);
        }

        protected ComputeNextLibrary createUncached(Object receiver) {
            return new Uncached(receiver);
        }

        protected ComputeNextLibrary createCached(Object receiver) {
            return new Cached(receiver);
        }
    }
}
