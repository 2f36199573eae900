/*
 * Supplies the Truffle library factory behind KryoWriterLibrary. It builds the table for the
 * library's single write message, a fallback export for receivers of any class, and the nodes that
 * send a write call to a library that accepts the receiver. The cached dispatch node keeps a chain
 * of libraries, each created for one receiver, and adds to it on misses up to a limit. Past that
 * limit it switches to a node that looks up an uncached library on every call. Proxy and Delegate
 * forward calls through reflection or to another library, and the static initializer registers
 * everything once the message and the factory instance exist.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Output;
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

import raw.compiler.rql2.source.Rql2TypeWithProperties;

@GeneratedBy(KryoWriterLibrary.class)
final class KryoWriterLibraryGen extends LibraryFactory<KryoWriterLibrary> {

    /**
     * The message list is in id order, so WRITE with id 0 sits at index 0, and it cannot be
     * modified, so the set of messages is fixed once the factory exists.
     */
    private KryoWriterLibraryGen() {
        super(LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(new Message[] {
            WRITE}
)));
    }

    @Override
    protected Class<?> getDefaultClass(Object receiver) {
        // Every receiver gets the library class itself as its default, which pairs with the
        // Default export registered for Object.class below.
        return KryoWriterLibrary.class;
    }

    @Override
    protected KryoWriterLibrary createProxy(ReflectionLibrary library) {
        return new Proxy(library);
    }

    @Override
    protected FinalBitSet createMessageBitSet(Message... methods) {
        // Each given message sets the bit for its id, so the result marks exactly the messages an
        // export implements; BitSet still grows past the two bits reserved here.
        final BitSet set = new BitSet(2);
                for (Message message : methods) {
                    set.set(message.getId());
                }
                return FinalBitSet.valueOf(set);
    }

    @Override
    protected KryoWriterLibrary createDelegate(KryoWriterLibrary library) {
        return new Delegate(library);
    }
    @Override
    protected Object genericDispatch(Library libraryInterface, Object receiver, Message message, Object[] args, int offset) throws Exception {
                KryoWriterLibrary library = (KryoWriterLibrary) libraryInterface;
                // Parameter counts include the receiver, which is not in args, so write (four
                // parameters) needs exactly three entries from offset on; with offset 1 that means
                // args.length 4.
                if (message.getParameterCount() - 1 != args.length - offset) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                throw new java.lang.IllegalArgumentException("Invalid number of arguments.");
                }

                // Write is the only id handled, and because it returns void this method returns
                // null.
                switch (message.getId()) {
                    case 0: {
                library.write(receiver, (com.esotericsoftware.kryo.io.Output) args[(offset + 0)], (raw.compiler.rql2.source.Rql2TypeWithProperties) args[(offset + 1)], args[(offset + 2)]);
                return null;
                    }
                }
                
                    // Any other id ends as an abstract method error, and the transfer to the
                    // interpreter keeps this throw out of compiled code.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    throw new AbstractMethodError(message.toString());
    }

    @Override
    protected KryoWriterLibrary createDispatchImpl(int limit) {
        // Starts with an empty head entry (no library and no next), so the first miss fills it;
        // limit caps how many libraries the chain may hold.
        return new CachedDispatchFirst(null, null, limit);
    }

    @Override
    protected KryoWriterLibrary createUncachedDispatch() {
        // Used where no caching is wanted, so each call resolves its library again.
        return new UncachedDispatch();
    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static final class Default extends LibraryExport<KryoWriterLibrary> {
        private Default() {
            super(KryoWriterLibrary.class, Object.class, false, false, 0);
        }

        @Override
        protected KryoWriterLibrary createUncached(Object receiver) {
            return new Uncached(receiver);
        }

        @Override
        protected KryoWriterLibrary createCached(Object receiver) {
            return new Cached(receiver);
        }

        @GeneratedBy(KryoWriterLibrary.class)
        @DenyReplace
        private static final class Uncached extends KryoWriterLibrary {

            @Node.Child
            private DynamicDispatchLibrary dynamicDispatch;
            private final Class<?> dynamicDispatchTarget;

            protected Uncached(Object receiver) {

                // The dispatch target is computed once here, and accepts compares against it, so
                // one instance serves only receivers that dispatch to the same class.
                this.dynamicDispatch = (DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY.getUncached(receiver);
                this.dynamicDispatchTarget = this.dynamicDispatch.dispatch(receiver);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                // The dispatch library must accept the receiver before its dispatch result can be
                // compared with the stored target.
                return dynamicDispatch.accepts(receiver) && dynamicDispatch.dispatch(receiver) == dynamicDispatchTarget;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable and reported as megamorphic, so one instance can be used without
                // becoming a child in an AST.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
            // Write always ends in AbstractMethodError here; with assertions enabled, a receiver
            // this instance does not accept is reported first.
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                    throw new AbstractMethodError();
    }
        }

        @GeneratedBy(KryoWriterLibrary.class)
        private static final class Cached extends KryoWriterLibrary {

            @Node.Child
            private DynamicDispatchLibrary dynamicDispatch;
            private final Class<?> dynamicDispatchTarget;

            protected Cached(Object receiver) {

                // The dispatch library is inserted as a child so it is adopted into the AST, while
                // the target class is read once through the uncached variant.
                this.dynamicDispatch = insert(DYNAMIC_DISPATCH_LIBRARY.create(receiver));
                this.dynamicDispatchTarget = DYNAMIC_DISPATCH_LIBRARY.getUncached(receiver).dispatch(receiver);
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dynamicDispatch.accepts(receiver) && this.dynamicDispatch.dispatch(receiver) == dynamicDispatchTarget;
            }
            @CompilerDirectives.TruffleBoundary
            @Override
            public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            
                    throw new AbstractMethodError();
    }
        }
    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static final class Proxy extends KryoWriterLibrary {

        @Node.Child
        private ReflectionLibrary lib;

        Proxy(ReflectionLibrary lib) {
            this.lib = lib;
        }

        @Override
        public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
            try {
                // Arguments go without the receiver, in message parameter order, and the void
                // result of send is dropped.
                lib.send(receiver, WRITE, new Object[] {arg2, arg3, arg4});
                return;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ex) {
                throw CompilerDirectives.shouldNotReachHere(ex);
                
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            return lib.accepts(receiver);
        }
    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static final class Delegate extends KryoWriterLibrary {

        @Node.Child
        private KryoWriterLibrary delegateLibrary;


        Delegate(KryoWriterLibrary delegateLibrary) {
            this.delegateLibrary = delegateLibrary;
        }

        @Override
        public boolean accepts(Object receiver) {
            return this.delegateLibrary.accepts(receiver);
        }

        @Override
        public NodeCost getCost() {
            // The wrapped library carries the real cost, so this wrapper reports none of its own.
            return NodeCost.NONE;
        }

        @Override
        public boolean isAdoptable() {
            return this.delegateLibrary.isAdoptable();
        }
        @Override
        public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
            // Bit 0 is the write message id; when it is delegated, write runs on the object
            // readDelegate returns, using the library resolved for that object instead of the
            // original receiver.
            if (isDelegated(delegateLibrary, 0)) {
                    Object delegateLibrary = readDelegate(this.delegateLibrary, receiver);
                     KryoWriterLibrary resolvedLibrary = getDelegateLibrary(this.delegateLibrary, delegateLibrary);
                     resolvedLibrary.write(delegateLibrary, arg2, arg3, arg4);
                     
                } else {
                    this.delegateLibrary.write(receiver, arg2, arg3, arg4);
                }
        }

    }

    @GeneratedBy(KryoWriterLibrary.class)
    private abstract static class CachedDispatch extends KryoWriterLibrary {

        /**
         * Each entry holds at most one library and next links the entries after it; write and
         * specialize only run on the head, because later entries are reached only through their
         * library field.
         */
        @Node.Child KryoWriterLibrary library;
        @Node.Child CachedDispatch next;

        CachedDispatch(KryoWriterLibrary library, CachedDispatch next) {
            this.library = library;
            this.next = next;
        }

        abstract int getLimit();

        @Override
        @ExplodeLoop
        public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
            // retry the cached libraries after each specialization
            while (true) {
            // The first library in the chain that accepts the receiver handles the call; a miss
            // specializes and the loop tries again.
            CachedDispatch current = this;
                    do  {
                        KryoWriterLibrary l = current.library;
                        if (l != null && l.accepts(receiver)) {
                            l.write(receiver, arg2, arg3, arg4);
                            return;
                        }
                        current = current.next;
                    } while (current != null);
                    
                    // A miss means the chain is about to change, so compiled code built on the
                    // current chain is invalidated before specializing.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    specialize(receiver);
            }
                        }
        @Override
        public boolean accepts(Object receiver) {
            // The dispatch node picks a library on each call, so it takes any receiver.
            return true;
        }
        private void specialize(Object receiver) {
            // The AST lock keeps two threads from growing the chain at the same time.
            Lock lock = getLock();
            lock.lock();
            try {
                CachedDispatch c = this;
                        // The first miss fills the empty head instead of adding a new entry.
                        if (c.library == null) {
                             KryoWriterLibrary newLibrary = INSTANCE.create(receiver);
                            this.library = insert(newLibrary);
                             return;
                        }
                        
                        int cachedLibraries = 0;
                        do {
                            KryoWriterLibrary l = c.library;
                            // Another thread may have added a matching library while this one
                            // waited for the lock, so the chain is checked again before anything
                            // is added.
                            if (l != null && l.accepts(receiver)) {
                                return;
                            }
                            cachedLibraries++;
                            c = c.next;
                        } while (c != null);
                        
                        
                        // Example with limit 3: the head plus two added entries count 3, so a
                        // fourth kind of receiver drops the whole chain and later calls go through
                        // CachedToUncachedDispatch, which accepts everything and so ends the retry
                        // loop.
                        if (cachedLibraries >= getLimit()) {
                            this.library = insert(new KryoWriterLibraryGen.CachedToUncachedDispatch());
                            this.next = null;
                            return;
                        }
                        
                        
                        // A new entry goes right after the head, so the most recently added
                        // library is tried second.
                        this.next = insert(new CachedDispatchNext(INSTANCE.create(receiver), this.next));
            } finally {
                lock.unlock();
            }
                }

    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static final class CachedDispatchFirst extends CachedDispatch {

        private final int limit_;

        CachedDispatchFirst(KryoWriterLibrary library, CachedDispatch next, int limit) {
            super(library, next);
            this.limit_ = limit;
        }

        @Override
        int getLimit() {
            return limit_;
        }

        @Override
        public NodeCost getCost() {
            // Once the head holds CachedToUncachedDispatch the chain is gone, so the node counts
            // as megamorphic whatever the entries held.
            if (this.library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            }
            CachedDispatch c = this;
                        int cachedLibraries = 0;
                        do {
                            if (c.library != null) {
                                cachedLibraries++;
                            }
                            c = c.next;
                        } while (c != null);
                        
                        // Only filled entries count, so a head that has not yet been specialized
                        // gives zero.
                        return NodeCost.fromCount(cachedLibraries);
        }

    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static final class CachedDispatchNext extends CachedDispatch {

        CachedDispatchNext(KryoWriterLibrary library, CachedDispatch next) {
            super(library, next);
        }

        @Override
        int getLimit() {
            // getLimit is called only from specialize, and specialize runs only on the head, so
            // later entries never need a limit.
            throw CompilerDirectives.shouldNotReachHere();
        }

        @Override
        public NodeCost getCost() {
            // The head reports the cost for the whole chain, so later entries report none.
            return NodeCost.NONE;
        }

    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static final class CachedToUncachedDispatch extends KryoWriterLibrary {

        CachedToUncachedDispatch() {
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
            // The node must be adopted because its parent is used below as the location of the
            // uncached call.
            assert KryoWriterLibraryGen.assertAdopted(this);
            final EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
                    // The parent becomes the encapsulating node, so the uncached library, which is
                    // outside the AST, is tied to this call site; the finally restores the
                    // previous node even when write throws.
                    final Node encapsulatingNode = current.set(this.getParent());
                    try {
                        // A library is looked up on every call, so nothing more is cached once the
                        // limit has been passed.
                        INSTANCE.getUncached(receiver).write(receiver, arg2, arg3, arg4);
                    } finally {
                        current.set(encapsulatingNode);
        }
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

    }

    @GeneratedBy(KryoWriterLibrary.class)
    @DenyReplace
    private static final class UncachedDispatch extends KryoWriterLibrary {

        private UncachedDispatch() {
        }

        @CompilerDirectives.TruffleBoundary
        @Override
        public void write(Object receiver, com.esotericsoftware.kryo.io.Output arg2, raw.compiler.rql2.source.Rql2TypeWithProperties arg3, Object arg4) {
        // Resolves the uncached library for the receiver on every call.
        INSTANCE.getUncached(receiver).write(receiver, arg2, arg3, arg4);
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

        /**
         * Declared ahead of WRITE and INSTANCE, which both need it while the class initializes.
         */
        private static final Class<KryoWriterLibrary> LIBRARY_CLASS = lazyLibraryClass();
    /**
     * Id 0 matches the case in genericDispatch and the bit checked in Delegate, and the parameter
     * classes start with the receiver.
     */
    private static final Message WRITE = new MessageImpl("write", 0, false, void.class, Object.class, com.esotericsoftware.kryo.io.Output.class, raw.compiler.rql2.source.Rql2TypeWithProperties.class, Object.class);

    private static Class<KryoWriterLibrary> lazyLibraryClass() {
        Class<KryoWriterLibrary> found = null;
        try {
            // Passing false loads KryoWriterLibrary without running its static initializer, which
            // resolves a factory for this same library class.
            found = (Class<KryoWriterLibrary>)Class.forName("raw.runtime.truffle.runtime.kryo.KryoWriterLibrary", false, KryoWriterLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
        throw CompilerDirectives.shouldNotReachHere(e);
        }
        return found;
    }

    @GeneratedBy(KryoWriterLibrary.class)
    private static class MessageImpl extends Message {
        MessageImpl(String name, int id, boolean constructor, Class<?> ret, Class<?>... params) {
            super(LIBRARY_CLASS, name, id, constructor, ret, params);
        }

     }

/**
 * Created after WRITE, because its constructor puts WRITE in the message list.
 */
private static final KryoWriterLibraryGen INSTANCE = new KryoWriterLibraryGen();

     /**
      * Default's cached and uncached variants use it to find the class a receiver dispatches to.
      */
     private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registers the fallback export for Object receivers and this factory for the library
        // class, and both must be in place before the library is used.
        LibraryExport.register(LIBRARY_CLASS, new Default());
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

}
