/*
 * Supplies the runtime machinery for OptionLibrary. It defines four messages (isOption, get, set
 * and isDefined) with ids 0 to 3, a fallback export for receivers of any type, and the dispatch
 * nodes that pick a library for each receiver. Cached dispatch starts as an empty
 * CachedDispatchFirst head. Under a lock, it grows a chain of per-receiver-type libraries up to a
 * limit, then swaps its head for CachedToUncachedDispatch, which looks a library up on every call.
 * UncachedDispatch, Proxy and Delegate cover the other ways to get a library: uncached lookup,
 * reflective sending, and forwarding to another library.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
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

@GeneratedBy(OptionLibrary.class)
@SuppressWarnings("unused")
final class OptionLibraryGen extends LibraryFactory<OptionLibrary> {

    /**
     * Each Message field is created in the static block. Its id is the switch key in
     * genericDispatch and the bit index in createMessageBitSet.
     */
    private static final Class<OptionLibrary> LIBRARY_CLASS;
    private static final Message IS_OPTION;
    private static final Message GET;
    private static final Message SET;
    private static final Message IS_DEFINED;
    private static final OptionLibraryGen INSTANCE;
    /**
     * Resolved once and shared by the nested export classes to find the class a receiver
     * dynamically dispatches to.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    /**
     * Loads the library class by name with the false argument, so its static initializer does not
     * run, using this class's loader. A missing class is treated as an impossible state and raised
     * through shouldNotReachHere.
     */
    @SuppressWarnings("unchecked")
    private static Class<OptionLibrary> lazyLibraryClass() {
        try {
            return (Class<OptionLibrary>) Class.forName("raw.runtime.truffle.runtime.option.OptionLibrary", false, OptionLibraryGen.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw CompilerDirectives.shouldNotReachHere(e);
        }
    }

    static {
        // Order matters here. LIBRARY_CLASS must be set before any MessageImpl is built, because
        // the MessageImpl constructor passes it to Message. INSTANCE must exist before it is
        // registered.
        LIBRARY_CLASS = lazyLibraryClass();
        IS_OPTION = new MessageImpl("isOption", 0, false, boolean.class, Object.class);
        GET = new MessageImpl("get", 1, false, Object.class, Object.class);
        SET = new MessageImpl("set", 2, false, void.class, Object.class, Object.class);
        IS_DEFINED = new MessageImpl("isDefined", 3, false, boolean.class, Object.class);
        INSTANCE = new OptionLibraryGen();
        // The Default export registered here serves receivers of any type that have no export of
        // their own.
        LibraryExport.register(LIBRARY_CLASS, new LibraryExport<?>[]{
                new Default()});
        LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
    }

    private OptionLibraryGen() {
        // The message list follows the ids 0 to 3 given in the static block.
        super(LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(IS_OPTION, GET, SET, IS_DEFINED)));
    }

    @Override
    protected Class<?> getDefaultClass(Object receiver) {
        return OptionLibrary.class;
    }

    @Override
    protected OptionLibrary createProxy(ReflectionLibrary reflection) {
        return new Proxy(reflection);
    }

    /**
     * Marks the bit of each given message id, so ids 0 to 3 map to bits 0 to 3, then freezes the
     * result into a FinalBitSet.
     */
    @Override
    protected FinalBitSet createMessageBitSet(Message... messages) {
        BitSet set = new BitSet(2);
        for (Message message : messages) {
            set.set(message.getId());
        }
        return FinalBitSet.valueOf(set);
    }

    @Override
    protected OptionLibrary createDelegate(OptionLibrary obj) {
        return new Delegate(obj);
    }

    @Override
    protected Object genericDispatch(Library library, Object receiver, Message method, Object[] args, int offset) throws Exception {
        OptionLibrary lib = (OptionLibrary) library;
        // A message's parameter count includes the receiver, so the arguments past offset must
        // number one fewer. For SET, with parameters (Object, Object), exactly one argument is
        // expected, at args[offset]. A mismatch deoptimizes and throws IllegalArgumentException.
        if (method.getParameterCount() - 1 != (args.length - offset)) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new IllegalArgumentException("Invalid number of arguments.");
        }
        // Each id maps to the matching OptionLibrary call. SET has no result, so null is returned
        // for it.
        switch (method.getId()) {
            case 0:
                return lib.isOption(receiver);
            case 1:
                return lib.get(receiver);
            case 2:
                lib.set(receiver, args[offset + 0]);
                return null;
            case 3:
                return lib.isDefined(receiver);
        }
        // An id outside 0 to 3 has no method here and ends in AbstractMethodError.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        throw new AbstractMethodError(method.toString());
    }

    /**
     * Cached dispatch begins as a chain head with no library and no next entry. The first call
     * fills it through specialize.
     */
    @Override
    protected OptionLibrary createDispatchImpl(int limit) {
        return new CachedDispatchFirst(null, null, limit);
    }

    @Override
    protected OptionLibrary createUncachedDispatch() {
        return new UncachedDispatch();
    }

    /**
     * Fallback export registered with Object as receiver class. Both variants record the
     * receiver's dynamic dispatch target when they are created.
     */
    @GeneratedBy(OptionLibrary.class)
    private static final class Default extends LibraryExport<OptionLibrary> {

        private Default() {
            super(OptionLibrary.class, Object.class, false, false, 0);
        }

        @Override
        protected OptionLibrary createUncached(Object receiver) {
            return new Uncached(receiver);
        }

        @Override
        protected OptionLibrary createCached(Object receiver) {
            return new Cached(receiver);
        }

        @DenyReplace
        @GeneratedBy(OptionLibrary.class)
        private static final class Uncached extends OptionLibrary {

            /**
             * Looked up uncached for the receiver. The class it dispatches to is stored below, so
             * accepts can reject receivers that dispatch elsewhere.
             */
            @Node.Child
            private DynamicDispatchLibrary dynamicDispatch_;
            private final Class<?> dynamicDispatchTarget_;

            protected Uncached(Object receiver) {
                this.dynamicDispatch_ = DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver);
                this.dynamicDispatchTarget_ = dynamicDispatch_.dispatch(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                // Accepts only receivers whose dynamic dispatch target matches the one seen at
                // construction, so a receiver dispatching to another class needs another library.
                return dynamicDispatch_.accepts(receiver) && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
            }

            /**
             * This variant is never adopted into a node tree and reports itself as megamorphic.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isOption(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return super.isOption(receiver);
            }

            @Override
            @TruffleBoundary
            public Object get(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @Override
            @TruffleBoundary
            public void set(Object receiver, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @Override
            @TruffleBoundary
            public boolean isDefined(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

        }

        /**
         * Here the dispatch library is inserted as a child node created for this receiver, while
         * the target class is computed once with an uncached lookup.
         */
        @GeneratedBy(OptionLibrary.class)
        private static final class Cached extends OptionLibrary {

            @Node.Child
            private DynamicDispatchLibrary dynamicDispatch_;
            private final Class<?> dynamicDispatchTarget_;

            protected Cached(Object receiver) {
                this.dynamicDispatch_ = insert(DYNAMIC_DISPATCH_LIBRARY_.create(receiver));
                this.dynamicDispatchTarget_ = DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver).dispatch(receiver);
            }

            @Override
            public boolean accepts(Object receiver) {
                return dynamicDispatch_.accepts(receiver) && dynamicDispatch_.dispatch(receiver) == this.dynamicDispatchTarget_;
            }

            @Override
            public boolean isOption(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The receiver goes through the dynamic dispatch library's cast before reaching
                // OptionLibrary's own isOption.
                return super.isOption(dynamicDispatch_.cast(receiver));
            }

            /**
             * As in Uncached, the remaining messages have no fallback and throw.
             */
            @Override
            @TruffleBoundary
            public Object get(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @Override
            @TruffleBoundary
            public void set(Object receiver, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

            @Override
            @TruffleBoundary
            public boolean isDefined(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                throw new AbstractMethodError();
            }

        }

    }

    /**
     * Turns each message into a reflective send of the matching Message through a
     * ReflectionLibrary child. Runtime exceptions pass through unchanged. Since these method
     * signatures declare no checked exceptions, any other exception is raised through
     * shouldNotReachHere.
     */
    @GeneratedBy(OptionLibrary.class)
    private static final class Proxy extends OptionLibrary {

        @Node.Child
        private ReflectionLibrary lib;

        Proxy(ReflectionLibrary lib) {
            this.lib = lib;
        }

        @Override
        public boolean isOption(Object arg0) {
            try {
                // The Object returned by send is cast to boolean, which unboxes it.
                return (boolean) lib.send(arg0, IS_OPTION);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public Object get(Object arg0) {
            try {
                return lib.send(arg0, GET);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public void set(Object arg0, Object arg1) {
            try {
                // SET carries the value as the single extra argument after the receiver, and its
                // send result is ignored.
                lib.send(arg0, SET, arg1);
                return;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        @Override
        public boolean isDefined(Object arg0) {
            try {
                return (boolean) lib.send(arg0, IS_DEFINED);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw CompilerDirectives.shouldNotReachHere(e);
            }
        }

        /**
         * Acceptance is decided by the reflection library alone.
         */
        @Override
        public boolean accepts(Object arg0) {
            return lib.accepts(arg0);
        }

    }

    /**
     * Head of a cached dispatch chain. Only the head stores the limit, which specialize reads
     * through getLimit when deciding whether to add another entry.
     */
    @GeneratedBy(OptionLibrary.class)
    private static final class CachedDispatchFirst extends CachedDispatch {

        private final int limit_;

        CachedDispatchFirst(OptionLibrary library, CachedDispatch next, int limit) {
            super(library, next);
            this.limit_ = limit;
        }

        @Override
        int getLimit() {
            return limit_;
        }

        @Override
        public NodeCost getCost() {
            // Once the head has switched to CachedToUncachedDispatch, the chain is megamorphic.
            // Otherwise the cost comes from the count of filled entries: 0 gives uninitialized, 1
            // monomorphic, and 2 or more polymorphic.
            if (library instanceof CachedToUncachedDispatch) {
                return NodeCost.MEGAMORPHIC;
            } else {
                CachedDispatch node = this;
                int count = 0;
                do {
                    if (node.library != null) {
                        count++;
                    }
                    node = node.next;
                } while (node != null);
                return NodeCost.fromCount(count);
            }
        }

    }

    /**
     * Forwards each message to the wrapped library unless that message id is marked as delegated.
     * In that case the call goes to a delegate receiver read from the original receiver, using a
     * library looked up for that delegate receiver.
     */
    @GeneratedBy(OptionLibrary.class)
    private static final class Delegate extends OptionLibrary {

        @Node.Child
        private OptionLibrary delegateLibrary;

        Delegate(OptionLibrary delegateLibrary) {
            this.delegateLibrary = delegateLibrary;
        }

        @Override
        public boolean isOption(Object receiver) {
            // Id 0 is IS_OPTION. Each method below checks its own id: 1 for GET, 2 for SET, 3 for
            // IS_DEFINED.
            if (isDelegated(delegateLibrary, 0)) {
                Object delegateReceiver = readDelegate(delegateLibrary, receiver);
                OptionLibrary delegateLibrary_ = getDelegateLibrary(delegateLibrary, delegateReceiver);
                return delegateLibrary_.isOption(delegateReceiver);
            } else {
                return delegateLibrary.isOption(receiver);
            }
        }

        @Override
        public Object get(Object receiver) {
            if (isDelegated(delegateLibrary, 1)) {
                Object delegateReceiver = readDelegate(delegateLibrary, receiver);
                OptionLibrary delegateLibrary_ = getDelegateLibrary(delegateLibrary, delegateReceiver);
                return delegateLibrary_.get(delegateReceiver);
            } else {
                return delegateLibrary.get(receiver);
            }
        }

        @Override
        public void set(Object receiver, Object value) {
            if (isDelegated(delegateLibrary, 2)) {
                Object delegateReceiver = readDelegate(delegateLibrary, receiver);
                OptionLibrary delegateLibrary_ = getDelegateLibrary(delegateLibrary, delegateReceiver);
                delegateLibrary_.set(delegateReceiver, value);
            } else {
                delegateLibrary.set(receiver, value);
            }
        }

        @Override
        public boolean isDefined(Object receiver) {
            if (isDelegated(delegateLibrary, 3)) {
                Object delegateReceiver = readDelegate(delegateLibrary, receiver);
                OptionLibrary delegateLibrary_ = getDelegateLibrary(delegateLibrary, delegateReceiver);
                return delegateLibrary_.isDefined(delegateReceiver);
            } else {
                return delegateLibrary.isDefined(receiver);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            return delegateLibrary.accepts(receiver);
        }

        /**
         * Reports NONE so the wrapper adds no cost of its own. Adoptability follows the wrapped
         * library.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

        @Override
        public boolean isAdoptable() {
            return delegateLibrary.isAdoptable();
        }

    }

    /**
     * Looks up an uncached library for the receiver on every call and accepts any receiver. Being
     * unadoptable, it is not placed in a node tree.
     */
    @GeneratedBy(OptionLibrary.class)
    @DenyReplace
    private static final class UncachedDispatch extends OptionLibrary {

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        @TruffleBoundary
        public boolean isOption(Object receiver) {
            // The lookup runs per call, so nothing is kept between receivers.
            OptionLibrary lib = INSTANCE.getUncached(receiver);
            return lib.isOption(receiver);
        }

        @Override
        @TruffleBoundary
        public Object get(Object receiver) {
            OptionLibrary lib = INSTANCE.getUncached(receiver);
            return lib.get(receiver);
        }

        @Override
        @TruffleBoundary
        public void set(Object receiver, Object value) {
            OptionLibrary lib = INSTANCE.getUncached(receiver);
            lib.set(receiver, value);
        }

        @Override
        @TruffleBoundary
        public boolean isDefined(Object receiver) {
            OptionLibrary lib = INSTANCE.getUncached(receiver);
            return lib.isDefined(receiver);
        }

        @Override
        @TruffleBoundary
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }

    }

    /**
     * Replaces the head library of a chain that reached its limit. It accepts every receiver, so
     * the chain loop always stops at the head, and each call then does an uncached lookup.
     */
    @GeneratedBy(OptionLibrary.class)
    private static final class CachedToUncachedDispatch extends OptionLibrary {

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        @TruffleBoundary
        public boolean isOption(Object receiver) {
            // Needs adoption because getParent supplies the node set as the current encapsulating
            // node during the uncached call. The finally block restores the previous node even if
            // the call throws.
            assert assertAdopted(this);
            EncapsulatingNodeReference encaspulating = EncapsulatingNodeReference.getCurrent();
            Node prev = encaspulating.set(getParent());
            try {
                OptionLibrary lib = INSTANCE.getUncached(receiver);
                return lib.isOption(receiver);
            } finally {
                encaspulating.set(prev);
            }
        }

        @Override
        @TruffleBoundary
        public Object get(Object receiver) {
            assert assertAdopted(this);
            EncapsulatingNodeReference encaspulating = EncapsulatingNodeReference.getCurrent();
            Node prev = encaspulating.set(getParent());
            try {
                OptionLibrary lib = INSTANCE.getUncached(receiver);
                return lib.get(receiver);
            } finally {
                encaspulating.set(prev);
            }
        }

        @Override
        @TruffleBoundary
        public void set(Object receiver, Object value) {
            assert assertAdopted(this);
            EncapsulatingNodeReference encaspulating = EncapsulatingNodeReference.getCurrent();
            Node prev = encaspulating.set(getParent());
            try {
                OptionLibrary lib = INSTANCE.getUncached(receiver);
                lib.set(receiver, value);
            } finally {
                encaspulating.set(prev);
            }
        }

        @Override
        @TruffleBoundary
        public boolean isDefined(Object receiver) {
            assert assertAdopted(this);
            EncapsulatingNodeReference encaspulating = EncapsulatingNodeReference.getCurrent();
            Node prev = encaspulating.set(getParent());
            try {
                OptionLibrary lib = INSTANCE.getUncached(receiver);
                return lib.isDefined(receiver);
            } finally {
                encaspulating.set(prev);
            }
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

    }

    /**
     * A linked chain of library nodes, one per receiver type seen. In the shown code, library is
     * null only in a head that has not been filled yet.
     */
    @GeneratedBy(OptionLibrary.class)
    private abstract static class CachedDispatch extends OptionLibrary {

        @Node.Child
        OptionLibrary library;
        @Node.Child
        CachedDispatch next;

        CachedDispatch(OptionLibrary library, CachedDispatch next) {
            this.library = library;
            this.next = next;
        }

        abstract int getLimit();

        @Override
        @ExplodeLoop
        public boolean isOption(Object receiver) {
            // Tries each entry in order and calls the first library that accepts the receiver. If
            // none does, it leaves compiled code, extends the chain with specialize and restarts
            // from the head, where the walk now finds the new entry. ExplodeLoop unrolls this walk
            // when compiled.
            CachedDispatch current = this;
            while (true) {
                OptionLibrary lib = current.library;
                if (lib != null && lib.accepts(receiver)) {
                    return lib.isOption(receiver);
                }
                current = current.next;
                if (current == null) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    specialize(receiver);
                    current = this;
                }
            }
        }

        @Override
        @ExplodeLoop
        public Object get(Object receiver) {
            CachedDispatch current = this;
            while (true) {
                OptionLibrary lib = current.library;
                if (lib != null && lib.accepts(receiver)) {
                    return lib.get(receiver);
                }
                current = current.next;
                if (current == null) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    specialize(receiver);
                    current = this;
                }
            }
        }

        @Override
        @ExplodeLoop
        public void set(Object receiver, Object value) {
            CachedDispatch current = this;
            while (true) {
                OptionLibrary lib = current.library;
                if (lib != null && lib.accepts(receiver)) {
                    lib.set(receiver, value);
                    return;
                }
                current = current.next;
                if (current == null) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    specialize(receiver);
                    current = this;
                }
            }
        }

        @Override
        @ExplodeLoop
        public boolean isDefined(Object receiver) {
            CachedDispatch current = this;
            while (true) {
                OptionLibrary lib = current.library;
                if (lib != null && lib.accepts(receiver)) {
                    return lib.isDefined(receiver);
                }
                current = current.next;
                if (current == null) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    specialize(receiver);
                    current = this;
                }
            }
        }

        /**
         * The chain accepts any receiver, since an unmatched one makes it grow.
         */
        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        private void specialize(Object receiver) {
            // Runs under the node's lock, so a receiver type added by another thread in the
            // meantime is found in the walk and not added twice.
            Lock lock = getLock();
            lock.lock();
            try {
                CachedDispatch current = this;
                // An empty head takes the first receiver's library directly.
                if (current.library == null) {
                    library = insert(INSTANCE.create(receiver));
                    return;
                }
                // count ends as the number of entries walked. With limit 2, the head plus one next
                // entry give count 2, so a third receiver type swaps the head for
                // CachedToUncachedDispatch and drops the rest of the chain.
                int count = 0;
                while (true) {
                    OptionLibrary lib = current.library;
                    if (lib != null && lib.accepts(receiver)) {
                        return;
                    }
                    count++;
                    current = current.next;
                    if (current == null) {
                        break;
                    }
                }
                if (count >= getLimit()) {
                    library = insert(new CachedToUncachedDispatch());
                    next = null;
                } else {
                    // New entries go right after the head, ahead of older ones.
                    this.next = insert(new CachedDispatchNext(INSTANCE.create(receiver), next));
                }
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Non-head chain entry that stores no limit, so getLimit here ends in shouldNotReachHere. Its
     * cost is NONE; the head's getCost counts the filled entries for the whole chain.
     */
    @GeneratedBy(OptionLibrary.class)
    private static final class CachedDispatchNext extends CachedDispatch {

        CachedDispatchNext(OptionLibrary library, CachedDispatch next) {
            super(library, next);
        }

        @Override
        int getLimit() {
            throw CompilerDirectives.shouldNotReachHere();
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

    /**
     * Binds each message to LIBRARY_CLASS, which is why that field is set first in the static
     * block.
     */
    @GeneratedBy(OptionLibrary.class)
    private static class MessageImpl extends Message {

        MessageImpl(String name, int id, boolean resolve, Class<?> returnType, Class<?>... parameterTypes) {
            super(LIBRARY_CLASS, name, id, resolve, returnType, parameterTypes);
        }

    }

}
