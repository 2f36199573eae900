/*
 * Supplies the dispatch machinery behind KryoReaderLibrary's read message: it registers a factory
 * and an Object fallback export, then builds the nodes that route read to whichever export accepts
 * a receiver. A cached dispatch node keeps a chain of per-receiver libraries and grows it on each
 * miss until the limit is reached. After that it forwards every call through an uncached lookup.
 * Proxy, Delegate and the uncached dispatcher are other entry points, and each ends in some
 * export's read. The fallback export only resolves dynamic dispatch and has no read of its own, so
 * receivers must export the library themselves.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Input;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.library.Message;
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

import raw.compiler.rql2.source.Rql2TypeWithProperties;

@GeneratedBy(KryoReaderLibrary.class)
final class KryoReaderLibraryGen extends LibraryFactory<KryoReaderLibrary> {

    /**
     * Initialized before READ and INSTANCE, because static fields run in textual order and both
     * the MessageImpl constructor and the factory constructor read it.
     */
    private static final Class<KryoReaderLibrary> LIBRARY_CLASS = lazyLibraryClass();

    /**
     * Message id 0 is what genericDispatch switches on and what Delegate checks; the parameter
     * list includes the receiver, giving a count of three.
     */
    private static final Message READ = new MessageImpl("read", 0, false, Object.class, new Class<?>[]{Object.class, Input.class, Rql2TypeWithProperties.class});
    private static final KryoReaderLibraryGen INSTANCE = new KryoReaderLibraryGen();
    private static final LibraryFactory<com.oracle.truffle.api.library.DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(com.oracle.truffle.api.library.DynamicDispatchLibrary.class);

    static {
        // Registers the Object fallback export and this factory for the library class, so
        // resolving KryoReaderLibrary finds them.
        LibraryExport.register(LIBRARY_CLASS, new Default());
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

    private KryoReaderLibraryGen() {
        super(KryoReaderLibraryGen.LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(new Message[]{READ})));
    }

    @Override
    protected Class<?> getDefaultClass(Object receiverClass) {
        return KryoReaderLibrary.class;
    }

    @Override
    protected KryoReaderLibrary createProxy(com.oracle.truffle.api.library.ReflectionLibrary proxy) {
        return new Proxy(proxy);
    }

    @Override
    protected FinalBitSet createMessageBitSet(Message... methods) {
        // One bit per message id; with only READ, bit 0 is the only one that can be set.
        BitSet set = new BitSet(2);
        for (Message message : methods) {
            set.set(message.getId());
        }
        return FinalBitSet.valueOf(set);
    }

    @Override
    protected KryoReaderLibrary createDelegate(KryoReaderLibrary arg0) {
        return new Delegate(arg0);
    }

    @Override
    protected Object genericDispatch(Library library_, Object receiver_, Message message, Object[] args_, int offset) throws Exception {
        KryoReaderLibrary lib = (KryoReaderLibrary) library_;
        // The message parameter count includes the receiver, so for read exactly two arguments
        // must follow offset; e.g. args [r, input, type] with offset 1 gives 3 - 1 = 2 on both
        // sides and passes.
        if (((message.getParameterCount() - 1) != (args_.length - offset))) {
            // Leaves and invalidates compiled code before throwing, so a wrong arity is handled in
            // the interpreter.
            com.oracle.truffle.api.CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new IllegalArgumentException("Invalid number of arguments.");
        }
        switch (message.getId()) {
            case 0 :
                return lib.read(receiver_, (Input) args_[offset + 0], (Rql2TypeWithProperties) args_[offset + 1]);
            default :
                com.oracle.truffle.api.CompilerDirectives.transferToInterpreterAndInvalidate();
                throw new AbstractMethodError(message.toString());
        }
    }

    @Override
    protected KryoReaderLibrary createDispatchImpl(int dispatch_limit_) {
        // Starts with an empty head (null library), so the first read misses and specialize fills
        // it.
        return new CachedDispatchFirst(null, null, dispatch_limit_);
    }

    @Override
    protected KryoReaderLibrary createUncachedDispatch() {
        return new UncachedDispatch();
    }

    private static Class<KryoReaderLibrary> lazyLibraryClass() {
        try {
            // Passing false loads the class without initializing it, so KryoReaderLibrary's static
            // FACTORY lookup is not started from inside this class's own static setup.
            return (Class<KryoReaderLibrary>) Class.forName("raw.runtime.truffle.runtime.kryo.KryoReaderLibrary", false, KryoReaderLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw com.oracle.truffle.api.CompilerDirectives.shouldNotReachHere(e);
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static final class Default extends LibraryExport<KryoReaderLibrary> {

        private Default() {
            super(KryoReaderLibrary.class, Object.class, false, false, 0);
        }

        @Override
        protected KryoReaderLibrary createUncached(Object rawReceiver_) {
            return new Uncached(rawReceiver_);
        }

        @Override
        protected KryoReaderLibrary createCached(Object rawReceiver_) {
            return new Cached(rawReceiver_);
        }

        @GeneratedBy(KryoReaderLibrary.class)
        private static final class Cached extends KryoReaderLibrary {

            @com.oracle.truffle.api.nodes.Node.Child
            private com.oracle.truffle.api.library.DynamicDispatchLibrary dynamicDispatch_;
            private final Class<?> dynamicDispatchTarget_;

            protected Cached(Object rawReceiver_) {
                // The child dispatch node is specialized for this receiver, while the target class
                // is fixed once from an uncached lookup; accepts then requires later receivers to
                // resolve to that same class.
                dynamicDispatch_ = super.insert(
                        KryoReaderLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.create(
                                rawReceiver_));
                dynamicDispatchTarget_ = KryoReaderLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached(
                        rawReceiver_)
                        .dispatch(rawReceiver_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The Object fallback has no read: a receiver that reaches it after passing
                // accepts gets AbstractMethodError.
                throw new AbstractMethodError();
            }

            @Override
            public boolean accepts(Object arg0) {
                return (((dynamicDispatch_.accepts(arg0))) && dynamicDispatch_.dispatch(arg0) == dynamicDispatchTarget_);
            }
        }

        @GeneratedBy(KryoReaderLibrary.class)
        @DenyReplace
        private static final class Uncached extends KryoReaderLibrary {

            @com.oracle.truffle.api.nodes.Node.Child
            private com.oracle.truffle.api.library.DynamicDispatchLibrary dynamicDispatch_;
            private final Class<?> dynamicDispatchTarget_;

            protected Uncached(Object rawReceiver_) {
                // Uses the uncached dispatch library directly, since this instance is not
                // adoptable and keeps no specialized child.
                dynamicDispatch_ = KryoReaderLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached(
                        rawReceiver_);
                dynamicDispatchTarget_ = dynamicDispatch_.dispatch(rawReceiver_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object arg0) {
                return (((dynamicDispatch_.accepts(arg0))) && dynamicDispatch_.dispatch(arg0) == dynamicDispatchTarget_);
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static class MessageImpl extends Message {

        MessageImpl(String s, int id, boolean library, Class<?> returnClass, Class<?>... params) {
            super(KryoReaderLibraryGen.LIBRARY_CLASS, s, id, library, (Class<Object>) returnClass, (Class<Object>[]) params);
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static final class Proxy extends KryoReaderLibrary {

        @Child private com.oracle.truffle.api.library.ReflectionLibrary lib;

        Proxy(com.oracle.truffle.api.library.ReflectionLibrary lib) {
            this.lib = lib;
        }

        @Override
        public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
            try {
                // Forwards read reflectively as the READ message with its two arguments; unchecked
                // exceptions pass through unchanged, while a checked exception is treated as
                // impossible and becomes an internal error.
                return lib.send(receiver, KryoReaderLibraryGen.READ, new Object[]{kryo, t});
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public boolean accepts(Object arg0) {
            return lib.accepts(arg0);
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static final class Delegate extends KryoReaderLibrary {

        @Child private KryoReaderLibrary delegateLibrary;

        Delegate(KryoReaderLibrary delegate) {
            this.delegateLibrary = delegate;
        }

        @Override
        public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
            // When the delegate's export forwards message 0 to another object, read is sent to
            // that object through a library resolved for it; otherwise the delegate handles read
            // itself.
            if (KryoReaderLibraryGen.isDelegated(this.delegateLibrary, 0)) {
                Object delegatedReceiver = KryoReaderLibraryGen.readDelegate(this.delegateLibrary, receiver);
                return KryoReaderLibraryGen.getDelegateLibrary(this.delegateLibrary, delegatedReceiver).read(delegatedReceiver, kryo, t);
            } else {
                return delegateLibrary.read(receiver, kryo, t);
            }
        }

        @Override
        public boolean accepts(Object arg0) {
            return delegateLibrary.accepts(arg0);
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

        @Override
        public boolean isAdoptable() {
            return this.delegateLibrary.isAdoptable();
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static final class CachedToUncachedDispatch extends KryoReaderLibrary {

        @CompilerDirectives.TruffleBoundary
        @Override
        public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
            // Makes the parent the encapsulating node for the uncached call, so code that needs a
            // location sees the caller; the finally block restores the previous node even when
            // read throws.
            assert KryoReaderLibraryGen.assertAdopted(this);
            EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
            Node prev = encapsulating.set(this.getParent());
            try {
                return ((KryoReaderLibrary) KryoReaderLibraryGen.INSTANCE.getUncached(receiver)).read(receiver, kryo, t);
            } finally {
                encapsulating.set(prev);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            // Accepting everything keeps this as the only match once it replaces the cache chain's
            // head.
            return true;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    @DenyReplace
    private static final class UncachedDispatch extends KryoReaderLibrary {

        @CompilerDirectives.TruffleBoundary
        @Override
        public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
            // Resolves an uncached library on each call, so it holds no state and, not being
            // adoptable, works without a parent node.
            return ((KryoReaderLibrary) KryoReaderLibraryGen.INSTANCE.getUncached(receiver)).read(receiver, kryo, t);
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
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static final class CachedDispatchNext extends KryoReaderLibraryGen.CachedDispatch {

        CachedDispatchNext(KryoReaderLibrary library, KryoReaderLibraryGen.CachedDispatch next) {
            super(library, next);
        }

        @Override
        int getLimit() {
            // Only the chain head is asked for the limit, so this must never be reached.
            throw CompilerDirectives.shouldNotReachHere();
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    @GeneratedBy(KryoReaderLibrary.class)
    private static final class CachedDispatchFirst extends KryoReaderLibraryGen.CachedDispatch {

        private final int limit_;

        CachedDispatchFirst(KryoReaderLibrary library, KryoReaderLibraryGen.CachedDispatch next, int limit_) {
            super(library, next);
            this.limit_ = limit_;
        }

        @Override
        int getLimit() {
            return limit_;
        }

        @Override
        public NodeCost getCost() {
            // Once the head holds the uncached fallback, the whole dispatch node counts as
            // megamorphic.
            if (this.library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            }
            // Otherwise counts the filled entries along the chain; e.g. a filled head plus one
            // next node gives 2.
            KryoReaderLibraryGen.CachedDispatch current = this;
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

    @GeneratedBy(KryoReaderLibrary.class)
    private abstract static class CachedDispatch extends KryoReaderLibrary {

        /**
         * library is the cached export for one kind of receiver and is null until first
         * specialized; next links further entries, each holding its own library.
         */
        @Child KryoReaderLibrary library;
        @Child KryoReaderLibraryGen.CachedDispatch next;

        CachedDispatch(KryoReaderLibrary library, KryoReaderLibraryGen.CachedDispatch next) {
            this.library = library;
            this.next = next;
        }

        abstract int getLimit();

        @ExplodeLoop
        @Override
        public Object read(Object receiver, Input kryo, Rql2TypeWithProperties t) {
            // Tries each cached library in chain order and returns the result of the first that
            // accepts. On a full miss it leaves compiled code, specializes and walks the chain
            // again. The second walk finds a match, since specialize has either added one or
            // installed an accept-all fallback; ExplodeLoop unrolls the walk when compiled.
            while (true) {
                KryoReaderLibraryGen.CachedDispatch current = this;
                do {
                    KryoReaderLibrary cacheLibrary_ = current.library;
                    if (cacheLibrary_ != null) {
                        if ((cacheLibrary_.accepts(receiver))) {
                            return cacheLibrary_.read(receiver, kryo, t);
                        }
                    }
                    current = current.next;
                } while (current != null);
                CompilerDirectives.transferToInterpreterAndInvalidate();
                specialize(receiver);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            // The dispatch node accepts any receiver; the per-receiver checks happen on the cached
            // entries inside read.
            return true;
        }

        // Caches a library for the receiver, or switches to uncached dispatch once the limit is reached.
        private void specialize(Object receiver) {
            // The lock serializes specialization, and the accepts re-check below covers a racing
            // thread that already cached a library for this receiver.
            Lock lock = getLock();
            lock.lock();
            try {
                KryoReaderLibraryGen.CachedDispatch current = this;
                // First miss: an empty head is filled in place, without counting entries.
                if (current.library == null) {
                    this.library = insert(KryoReaderLibraryGen.INSTANCE.create(receiver));
                    return;
                }
                // Counts the filled entries, returning early if one now accepts the receiver.
                int cachedLibraries = 0;
                do {
                    KryoReaderLibrary cacheLibrary_ = current.library;
                    if (cacheLibrary_ != null && cacheLibrary_.accepts(receiver)) {
                        return;
                    }
                    cachedLibraries++;
                    current = current.next;
                } while (current != null);
                // With limit 2, the first kind of receiver fills the head and the second finds 1
                // entry and is added. The third finds 2 and switches the head to
                // CachedToUncachedDispatch, dropping the chain so later reads skip the cached
                // entries.
                if (cachedLibraries >= getLimit()) {
                    this.library = insert(new CachedToUncachedDispatch());
                    next = null;
                    return;
                }
                // New entries are linked directly after the head, ahead of older next entries.
                next = insert(new CachedDispatchNext(KryoReaderLibraryGen.INSTANCE.create(receiver), next));
            } finally {
                lock.unlock();
            }
        }
    }
}
