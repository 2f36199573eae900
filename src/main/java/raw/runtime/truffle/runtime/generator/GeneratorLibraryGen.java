/*
 * Defines the Truffle library factory for GeneratorLibrary's five receiver-only messages
 * (isGenerator, init, close, next, hasNext) and supplies each dispatch form the framework
 * requests. A static block registers a fallback export for any Object and then this factory
 * instance, so this class must be initialized before the library is resolved. Cached calls walk a
 * chain of per-receiver libraries that grows on each miss up to a limit and then collapses into
 * one uncached forwarder. Reflective sends go through Proxy, and delegation goes through Delegate.
 * Message ids 0 to 4 are shared by the message table, genericDispatch and Delegate, so their order
 * must stay aligned.
 */
package raw.runtime.truffle.runtime.generator;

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

@SuppressWarnings("unused")
@GeneratedBy(GeneratorLibrary.class)
final class GeneratorLibraryGen extends LibraryFactory<GeneratorLibrary> {

  /**
   * Declared first because every MessageImpl constructor below passes LIBRARY_CLASS to its super
   * constructor; static fields initialize in declaration order, so moving this line lower would
   * hand them null.
   */
  private static final Class<GeneratorLibrary> LIBRARY_CLASS = GeneratorLibraryGen.lazyLibraryClass();
  /**
   * Arguments are name, id, resolve flag, return type and parameter types; each message lists only
   * the receiver (Object), so each has a parameter count of 1. The id doubles as the switch label
   * in genericDispatch and the bit in createMessageBitSet.
   */
  private static final MessageImpl IS_GENERATOR = new MessageImpl("isGenerator", 0, false,
      java.lang.Boolean.TYPE, java.lang.Object.class);
  private static final MessageImpl INIT = new MessageImpl("init", 1, false, java.lang.Void.TYPE,
      java.lang.Object.class);
  private static final MessageImpl CLOSE = new MessageImpl("close", 2, false, java.lang.Void.TYPE,
      java.lang.Object.class);
  private static final MessageImpl NEXT = new MessageImpl("next", 3, false, java.lang.Object.class,
      java.lang.Object.class);
  private static final MessageImpl HAS_NEXT = new MessageImpl("hasNext", 4, false,
      java.lang.Boolean.TYPE, java.lang.Object.class);
  /**
   * Must follow the message constants, because the constructor puts all five into the factory's
   * message list.
   */
  private static final GeneratorLibraryGen INSTANCE = new GeneratorLibraryGen();
  /**
   * Shared by both variants of Default, which use it to find the class a receiver dispatches to.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory
      .resolve(DynamicDispatchLibrary.class);

  static {
    // The export is registered before the factory, so the Object fallback is in place by the time
    // the factory becomes resolvable.
    LibraryExport.register(LIBRARY_CLASS, new Default());
    LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
  }

  private GeneratorLibraryGen() {
    // The list order equals the ids 0 to 4, so position and id agree for each message.
    super(LIBRARY_CLASS, Collections.unmodifiableList(
        Arrays.asList(IS_GENERATOR, INIT, CLOSE, NEXT, HAS_NEXT)));
  }

  /**
   * The same default class is returned for every receiver, whatever its type.
   */
  protected Class<?> getDefaultClass(java.lang.Object receiver) {
    return GeneratorLibrary.class;
  }

  @Override
  protected GeneratorLibrary createProxy(ReflectionLibrary lib) {
    return new Proxy(lib);
  }

  /**
   * Sets one bit per message id. For example, INIT and NEXT give bits 1 and 3. The initial size of
   * 2 is only a hint, because BitSet grows when bits 2 to 4 are set.
   */
  protected FinalBitSet createMessageBitSet(Message... messages) {
    BitSet bitset = new BitSet(2);
    for (Message message : messages) {
      bitset.set(message.getId());
    }
    return FinalBitSet.valueOf(bitset);
  }

  @Override
  protected GeneratorLibrary createDelegate(GeneratorLibrary impl) {
    return new Delegate(impl);
  }

  /**
   * The receiver is not in args, so the arguments after offset must number parameterCount minus 1,
   * which is zero for every message here. For example, args.length 3 with offset 2 fails, and
   * args.length 2 with offset 2 passes.
   */
  protected Object genericDispatch(Library library, Object receiver, Message message, Object[] args,
      int offset)
      throws Exception {
    GeneratorLibrary lib = (GeneratorLibrary) library;
    if (message.getParameterCount() - 1 != args.length - offset) {
      CompilerDirectives.transferToInterpreterAndInvalidate();
      throw new IllegalArgumentException("Invalid number of arguments.");
    }
    // Void messages (init, close) return null here; boolean results come back boxed.
    switch (message.getId()) {
      case 0:
        return lib.isGenerator(receiver);
      case 1:
        lib.init(receiver);
        return null;
      case 2:
        lib.close(receiver);
        return null;
      case 3:
        return lib.next(receiver);
      case 4:
        return lib.hasNext(receiver);
    }
    // An id outside 0 to 4 deoptimizes and fails, because no message of this library has it.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    throw new AbstractMethodError(message.toString());
  }

  @Override
  protected GeneratorLibrary createDispatchImpl(int limit) {
    // The head starts with neither a library nor a successor; the first call on any message fills
    // it through specialize, and the limit stays on this head node.
    return new CachedDispatchFirst(null, null, limit);
  }

  @Override
  protected GeneratorLibrary createUncachedDispatch() {
    return new UncachedDispatch();
  }

  /**
   * Loads the class by name with initialize set to false and this class's loader, so
   * GeneratorLibrary's static initializer is not run as a side effect. A missing class is reported
   * as an unreachable state.
   */
  private static Class<GeneratorLibrary> lazyLibraryClass() {
    try {
      return (Class<GeneratorLibrary>) Class
          .forName("raw.runtime.truffle.runtime.generator.GeneratorLibrary", false,
              GeneratorLibraryGen.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw CompilerDirectives.shouldNotReachHere(e);
    }
  }

  @SuppressWarnings("unused")
  @GeneratedBy(GeneratorLibrary.class)
  private static final class Default extends LibraryExport<GeneratorLibrary> {

    private Default() {
      super(GeneratorLibrary.class, Object.class, false, false, 0);
    }

    @Override
    protected GeneratorLibrary createUncached(Object receiver) {
      return new Uncached(receiver);
    }

    @Override
    protected GeneratorLibrary createCached(Object receiver) {
      return new Cached(receiver);
    }

    @SuppressWarnings("unused")
    @GeneratedBy(GeneratorLibrary.class)
    private static final class Cached extends GeneratorLibrary {

      @Child
      private DynamicDispatchLibrary dynamicDispatch_;
      private final Class<?> dynamicDispatchTarget_;

      protected Cached(Object receiver) {
        // The dispatch library is inserted as a child so it is adopted into the tree, while the
        // target class is computed once through the uncached form and then fixed.
        this.dynamicDispatch_ = insert(DYNAMIC_DISPATCH_LIBRARY_.create(receiver));
        this.dynamicDispatchTarget_ = DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver).dispatch(receiver);
      }

      @Override
      public boolean accepts(Object receiver) {
        return dynamicDispatch_.accepts(receiver)
            && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
      }

      @Override
      public boolean isGenerator(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // The receiver is cast through dynamic dispatch before falling back to GeneratorLibrary's
        // own isGenerator, so this is the only message the fallback answers.
        return super.isGenerator(dynamicDispatch_.cast(receiver));
      }

      @Override
      @TruffleBoundary
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // On this fallback, init, close, next and hasNext each throw AbstractMethodError once the
        // assertion passes, so calling them works only when the receiver's class provides its own
        // export.
        throw new AbstractMethodError();
      }

      @Override
      @TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

      @Override
      @TruffleBoundary
      public Object next(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

      @Override
      @TruffleBoundary
      public boolean hasNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

    }

    @SuppressWarnings("unused")
    @DenyReplace
    @GeneratedBy(GeneratorLibrary.class)
    private static final class Uncached extends GeneratorLibrary {

      @Child
      private DynamicDispatchLibrary dynamicDispatch_;
      private final Class<?> dynamicDispatchTarget_;

      protected Uncached(Object receiver) {
        // Not inserted, because this node is not adoptable; the uncached dispatch library is used
        // as is, and the target class is computed from it once.
        this.dynamicDispatch_ = DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver);
        this.dynamicDispatchTarget_ = dynamicDispatch_.dispatch(receiver);
      }

      @Override
      @TruffleBoundary
      public boolean accepts(Object receiver) {
        return dynamicDispatch_.accepts(receiver)
            && dynamicDispatch_.dispatch(receiver) == dynamicDispatchTarget_;
      }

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
      public boolean isGenerator(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // Unlike Cached, the receiver is passed on without a dynamic-dispatch cast.
        return super.isGenerator(receiver);
      }

      @Override
      @TruffleBoundary
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

      @Override
      @TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

      @Override
      @TruffleBoundary
      public Object next(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

      @Override
      @TruffleBoundary
      public boolean hasNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
      }

    }
  }

  @GeneratedBy(GeneratorLibrary.class)
  private static class MessageImpl extends Message {

    MessageImpl(java.lang.String name, int index, boolean resolve, java.lang.Class<?> returnType,
        java.lang.Class<?>... types) {
      super(LIBRARY_CLASS, name, index, resolve, returnType, types);
    }

  }

  @GeneratedBy(GeneratorLibrary.class)
  private static final class Proxy extends GeneratorLibrary {

    @Child
    private ReflectionLibrary lib;

    Proxy(ReflectionLibrary lib) {
      this.lib = lib;
    }

    @Override
    public boolean isGenerator(Object receiver) {
      try {
        return (boolean) lib.send(receiver, IS_GENERATOR);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    @Override
    public void init(Object receiver) {
      try {
        lib.send(receiver, INIT);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    @Override
    public void close(Object receiver) {
      try {
        lib.send(receiver, CLOSE);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    @Override
    public Object next(Object receiver) {
      try {
        return lib.send(receiver, NEXT);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    @Override
    public boolean hasNext(Object receiver) {
      try {
        return (boolean) lib.send(receiver, HAS_NEXT);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    @Override
    public boolean accepts(Object receiver) {
      // Acceptance is left entirely to the wrapped reflection library.
      return lib.accepts(receiver);
    }

  }

  @SuppressWarnings("unused")
  @GeneratedBy(GeneratorLibrary.class)
  private static final class Delegate extends GeneratorLibrary {

    @Child
    private GeneratorLibrary delegateLibrary;

    Delegate(GeneratorLibrary delegate) {
      this.delegateLibrary = delegate;
    }

    @Override
    public boolean isGenerator(Object receiver) {
      // Id 0 must equal IS_GENERATOR's index; ids 1 to 4 below follow the same table.
      boolean delegatedMessage = GeneratorLibraryGen.isDelegated(delegateLibrary, 0);
      if (delegatedMessage) {
        Object $delegate = GeneratorLibraryGen.readDelegate(delegateLibrary, receiver);
        return GeneratorLibraryGen.getDelegateLibrary(delegateLibrary, $delegate)
            .isGenerator($delegate);
      } else {
        return delegateLibrary.isGenerator(receiver);
      }
    }

    @Override
    public void init(Object receiver) {
      boolean delegatedMessage = GeneratorLibraryGen.isDelegated(delegateLibrary, 1);
      if (delegatedMessage) {
        Object $delegate = GeneratorLibraryGen.readDelegate(delegateLibrary, receiver);
        GeneratorLibraryGen.getDelegateLibrary(delegateLibrary, $delegate).init($delegate);
      } else {
        delegateLibrary.init(receiver);
      }
    }

    @Override
    public void close(Object receiver) {
      boolean delegatedMessage = GeneratorLibraryGen.isDelegated(delegateLibrary, 2);
      if (delegatedMessage) {
        Object $delegate = GeneratorLibraryGen.readDelegate(delegateLibrary, receiver);
        GeneratorLibraryGen.getDelegateLibrary(delegateLibrary, $delegate).close($delegate);
      } else {
        delegateLibrary.close(receiver);
      }
    }

    @Override
    public Object next(Object receiver) {
      boolean delegatedMessage = GeneratorLibraryGen.isDelegated(delegateLibrary, 3);
      if (delegatedMessage) {
        Object $delegate = GeneratorLibraryGen.readDelegate(delegateLibrary, receiver);
        return GeneratorLibraryGen.getDelegateLibrary(delegateLibrary, $delegate)
            .next($delegate);
      } else {
        return delegateLibrary.next(receiver);
      }
    }

    @Override
    public boolean hasNext(Object receiver) {
      boolean delegatedMessage = GeneratorLibraryGen.isDelegated(delegateLibrary, 4);
      if (delegatedMessage) {
        Object $delegate = GeneratorLibraryGen.readDelegate(delegateLibrary, receiver);
        return GeneratorLibraryGen.getDelegateLibrary(delegateLibrary, $delegate)
            .hasNext($delegate);
      } else {
        return delegateLibrary.hasNext(receiver);
      }
    }

    @Override
    public boolean accepts(Object receiver) {
      return delegateLibrary.accepts(receiver);
    }

    @Override
    public NodeCost getCost() {
      // Reports no cost of its own; adoptability is decided by the wrapped library.
      return NodeCost.NONE;
    }

    @Override
    public boolean isAdoptable() {
      return delegateLibrary.isAdoptable();
    }

  }

  @GeneratedBy(GeneratorLibrary.class)
  private static final class CachedToUncachedDispatch extends GeneratorLibrary {

    public NodeCost getCost() {
      return NodeCost.MEGAMORPHIC;
    }

    @TruffleBoundary
    public boolean isGenerator(Object receiver) {
      // The assertion checks that this node sits in an adopted tree, since the parent read next is
      // needed.
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      // For the length of the call, the encapsulating node is set to this node's parent, so
      // uncached code reports the caller's location. The finally block restores the previous value
      // even when the call throws.
      Node prev = encapsulating.set(this.getParent());
      try {
        return INSTANCE.getUncached(receiver).isGenerator(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    @TruffleBoundary
    public void init(Object receiver) {
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        INSTANCE.getUncached(receiver).init(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    @TruffleBoundary
    public void close(Object receiver) {
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        INSTANCE.getUncached(receiver).close(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    @TruffleBoundary
    public Object next(Object receiver) {
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        return INSTANCE.getUncached(receiver).next(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    @TruffleBoundary
    public boolean hasNext(Object receiver) {
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        return INSTANCE.getUncached(receiver).hasNext(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    public boolean accepts(Object receiver) {
      return true;
    }

  }

  @DenyReplace
  @GeneratedBy(GeneratorLibrary.class)
  private static final class UncachedDispatch extends GeneratorLibrary {

    public NodeCost getCost() {
      return NodeCost.MEGAMORPHIC;
    }

    @TruffleBoundary
    public boolean isGenerator(Object receiver) {
      return INSTANCE.getUncached(receiver).isGenerator(receiver);
    }

    @TruffleBoundary
    public void init(Object receiver) {
      INSTANCE.getUncached(receiver).init(receiver);
    }

    @TruffleBoundary
    public void close(Object receiver) {
      INSTANCE.getUncached(receiver).close(receiver);
    }

    @TruffleBoundary
    public Object next(Object receiver) {
      return INSTANCE.getUncached(receiver).next(receiver);
    }

    @TruffleBoundary
    public boolean hasNext(Object receiver) {
      return INSTANCE.getUncached(receiver).hasNext(receiver);
    }

    @TruffleBoundary
    public boolean accepts(Object receiver) {
      return true;
    }

    public boolean isAdoptable() {
      return false;
    }

  }

  @GeneratedBy(GeneratorLibrary.class)
  private static final class CachedDispatchNext extends CachedDispatch {

    CachedDispatchNext(GeneratorLibrary library, CachedDispatch next) {
      super(library, next);
    }

    int getLimit() {
      throw CompilerDirectives.shouldNotReachHere();
    }

    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  @GeneratedBy(GeneratorLibrary.class)
  private static final class CachedDispatchFirst extends CachedDispatch {

    private final int limit_;

    CachedDispatchFirst(GeneratorLibrary library, CachedDispatch next, int limit) {
      super(library, next);
      this.limit_ = limit;
    }

    int getLimit() {
      return limit_;
    }

    /**
     * Megamorphic once the head holds CachedToUncachedDispatch; otherwise the cost comes from how
     * many entries hold a library. For example, an untouched head counts 0, and a head plus two
     * entries counts 3.
     */
    public NodeCost getCost() {
      if (library instanceof CachedToUncachedDispatch) {
        return NodeCost.MEGAMORPHIC;
      }
      CachedDispatch current = this;
      int count = 0;
      do {
        if (((CachedDispatch) current).library != null) {
          count++;
        }
        current = current.next;
      } while (current != null);
      return NodeCost.fromCount(count);
    }

  }

  @GeneratedBy(GeneratorLibrary.class)
  private abstract static class CachedDispatch extends GeneratorLibrary {

    @Child
    GeneratorLibrary library;
    @Child
    CachedDispatch next;

    CachedDispatch(GeneratorLibrary library, CachedDispatch next) {
      this.library = library;
      this.next = next;
    }

    abstract int getLimit();

    /**
     * Walks the chain and uses the first library that accepts the receiver. A null library only
     * occurs in an unfilled head, so the walk stops there. On a miss, the node deoptimizes, calls
     * specialize and calls itself again; the retry finds either the new entry or the catch-all
     * forwarder. The four methods below walk the chain the same way.
     */
    @ExplodeLoop
    public boolean isGenerator(Object receiver) {
      CachedDispatch current = this;
      do {
        GeneratorLibrary cachedLibrary = current.library;
        if (cachedLibrary != null) {
          if (cachedLibrary.accepts(receiver)) {
            return cachedLibrary.isGenerator(receiver);
          }
        } else {
          break;
        }
        current = current.next;
      } while (current != null);
      CompilerDirectives.transferToInterpreterAndInvalidate();
      specialize(receiver);
      return isGenerator(receiver);
    }

    @ExplodeLoop
    public void init(Object receiver) {
      CachedDispatch current = this;
      do {
        GeneratorLibrary cachedLibrary = current.library;
        if (cachedLibrary != null) {
          if (cachedLibrary.accepts(receiver)) {
            cachedLibrary.init(receiver);
            return;
          }
        } else {
          break;
        }
        current = current.next;
      } while (current != null);
      CompilerDirectives.transferToInterpreterAndInvalidate();
      specialize(receiver);
      init(receiver);
      return;
    }

    @ExplodeLoop
    public void close(Object receiver) {
      CachedDispatch current = this;
      do {
        GeneratorLibrary cachedLibrary = current.library;
        if (cachedLibrary != null) {
          if (cachedLibrary.accepts(receiver)) {
            cachedLibrary.close(receiver);
            return;
          }
        } else {
          break;
        }
        current = current.next;
      } while (current != null);
      CompilerDirectives.transferToInterpreterAndInvalidate();
      specialize(receiver);
      close(receiver);
      return;
    }

    @ExplodeLoop
    public Object next(Object receiver) {
      CachedDispatch current = this;
      do {
        GeneratorLibrary cachedLibrary = current.library;
        if (cachedLibrary != null) {
          if (cachedLibrary.accepts(receiver)) {
            return cachedLibrary.next(receiver);
          }
        } else {
          break;
        }
        current = current.next;
      } while (current != null);
      CompilerDirectives.transferToInterpreterAndInvalidate();
      specialize(receiver);
      return next(receiver);
    }

    @ExplodeLoop
    public boolean hasNext(Object receiver) {
      CachedDispatch current = this;
      do {
        GeneratorLibrary cachedLibrary = current.library;
        if (cachedLibrary != null) {
          if (cachedLibrary.accepts(receiver)) {
            return cachedLibrary.hasNext(receiver);
          }
        } else {
          break;
        }
        current = current.next;
      } while (current != null);
      CompilerDirectives.transferToInterpreterAndInvalidate();
      specialize(receiver);
      return hasNext(receiver);
    }

    /**
     * The chain itself accepts any receiver, since a miss is handled by growing the chain rather
     * than rejecting.
     */
    public boolean accepts(Object receiver) {
      return true;
    }

    /**
     * Runs under the node lock, so concurrent misses cannot both add entries. Steps: fill an empty
     * head; return early if some entry, possibly added by another thread, already accepts the
     * receiver; otherwise count the entries and either collapse or add one. With limit 3: receiver
     * A fills the head, B is added at count 1, C at count 2, and D finds count 3 and collapses the
     * chain.
     */
    private void specialize(Object receiver) {
      Lock lock = getLock();
      lock.lock();
      try {
        CachedDispatch current = this;
        // An empty head is filled in place and is not counted against the limit's check, because
        // this path returns before counting.
        if (current.library == null) {
          this.library = insert(INSTANCE.create(receiver));
          return;
        }
        int cachedCount = 0;
        do {
          GeneratorLibrary cachedLibrary = current.library;
          if (cachedLibrary != null && cachedLibrary.accepts(receiver)) {
            return;
          }
          cachedCount++;
          current = current.next;
        } while (current != null);
        // Once the cache limit is reached, the whole chain is replaced by uncached dispatch.
        if (cachedCount >= getLimit()) {
          // Dropping next discards all cached entries; since the new head library accepts
          // everything, later walks stop at the head.
          this.library = insert(new CachedToUncachedDispatch());
          this.next = null;
          return;
        }
        // The new entry takes the head's old successor as its own next, so it is placed directly
        // after the head.
        this.next = insert(new CachedDispatchNext(INSTANCE.create(receiver), this.next));
        return;
      } finally {
        lock.unlock();
      }
    }

  }

}
