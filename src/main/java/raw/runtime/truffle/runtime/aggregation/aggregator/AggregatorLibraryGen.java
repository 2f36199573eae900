/*
 * Builds the dispatch objects for the aggregator library's three messages: isAggregator (id 0),
 * merge (id 1) and zero (id 2). The static block registers this factory, plus a fallback export
 * for Object that yields Uncached or Cached; these route a receiver through DynamicDispatchLibrary
 * and throw AbstractMethodError for merge and zero. A cached caller gets a CachedDispatchFirst
 * head whose chain grows by one library per receiver kind up to a limit, then collapses into
 * per-call uncached lookup. UncachedDispatch performs that lookup on every call. Proxy and
 * Delegate wrap reflective and delegating receivers with the same three messages.
 */
package raw.runtime.truffle.runtime.aggregation.aggregator;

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

@GeneratedBy(AggregatorLibrary.class)
final class AggregatorLibraryGen extends LibraryFactory<AggregatorLibrary> {

  /**
   * Resolves the library class by name with initialize set to false, so the lookup does not run
   * AggregatorLibrary's static initializer; a missing class is treated as unreachable.
   */
  private static final Class<AggregatorLibrary> LIBRARY_CLASS = lazyLibraryClass();
  /**
   * Ids 0, 1 and 2 are the values genericDispatch switches on and Delegate passes to isDelegated;
   * the class after the boolean is the return type and the rest are parameters, receiver first.
   */
  private static final Message IS_AGGREGATOR = new MessageImpl("isAggregator", 0, false, boolean.class, Object.class);
  private static final Message MERGE = new MessageImpl("merge", 1, false, Object.class, Object.class, Object.class, Object.class);
  private static final Message ZERO = new MessageImpl("zero", 2, false, Object.class, Object.class);
  /**
   * Declared after the three messages, so the constructor's message list sees them already
   * initialized.
   */
  private static final AggregatorLibraryGen INSTANCE = new AggregatorLibraryGen();

  private static Class<AggregatorLibrary> lazyLibraryClass() {
    try {
      return (Class<AggregatorLibrary>) Class.forName("raw.runtime.truffle.runtime.aggregation.aggregator.AggregatorLibrary", false, AggregatorLibraryGen.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw CompilerDirectives.shouldNotReachHere(e);
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  @DenyReplace
  private static final class Uncached extends AggregatorLibrary {
    @Node.Child
    private DynamicDispatchLibrary dynamicDispatch;
    private final Class<?> dynamicDispatchTarget;

    protected Uncached(Object receiver) {
      this.dynamicDispatch = (DynamicDispatchLibrary)DYNAMIC_DISPATCH_LIBRARY.getUncached(receiver);
      this.dynamicDispatchTarget = dynamicDispatch.dispatch(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean accepts(Object receiver) {
      // Both checks are needed: the first confirms the uncached dispatch library handles the
      // receiver, the second rejects a receiver whose dispatch target differs from the one
      // captured at construction.
      return dynamicDispatch.accepts(receiver) && dynamicDispatch.dispatch(receiver) == dynamicDispatchTarget;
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
    public boolean isAggregator(Object receiverValue) {
      assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
      // Defers to the body declared in AggregatorLibrary, whereas merge and zero here throw
      // AbstractMethodError.
      return super.isAggregator(receiverValue);
    }

    @Override
    @TruffleBoundary
    public Object merge(Object receiverValue, Object stateValue, Object recordValue) {
      assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
      throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Object zero(Object receiverValue) {
      assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
      throw new AbstractMethodError();
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static final class Cached extends AggregatorLibrary {
    @Node.Child
    private DynamicDispatchLibrary dynamicDispatch;
    private final Class<?> dynamicDispatchTarget;

    protected Cached(Object receiver) {
      // The child is adopted with insert so it becomes part of this node's tree, while the target
      // class is computed once, at creation, through an uncached lookup.
      this.dynamicDispatch = (DynamicDispatchLibrary)insert(DYNAMIC_DISPATCH_LIBRARY.create(receiver));
      this.dynamicDispatchTarget = ((DynamicDispatchLibrary)DYNAMIC_DISPATCH_LIBRARY.getUncached(receiver)).dispatch(receiver);
    }

    @Override
    public boolean accepts(Object receiver) {
      return dynamicDispatch.accepts(receiver) && dynamicDispatch.dispatch(receiver) == dynamicDispatchTarget;
    }

    @Override
    public boolean isAggregator(Object receiverValue) {
      assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
      // The receiver passes through dynamicDispatch.cast before the body declared in
      // AggregatorLibrary runs.
      return super.isAggregator(dynamicDispatch.cast(receiverValue));
    }

    @Override
    @TruffleBoundary
    public Object merge(Object receiverValue, Object stateValue, Object recordValue) {
      assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
      throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Object zero(Object receiverValue) {
      assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
      throw new AbstractMethodError();
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static final class Proxy extends AggregatorLibrary {
    @Node.Child
    private ReflectionLibrary lib;

    Proxy(ReflectionLibrary lib) {
      this.lib = lib;
    }

    public boolean accepts(Object receiver) {
      return lib.accepts(receiver);
    }

    public boolean isAggregator(Object receiver) {
      try {
        return (boolean)lib.send(receiver, IS_AGGREGATOR);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    public Object merge(Object receiver, Object state, Object record) {
      try {
        return lib.send(receiver, MERGE, state, record);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }

    public Object zero(Object receiver) {
      try {
        return lib.send(receiver, ZERO);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw CompilerDirectives.shouldNotReachHere(e);
      }
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static final class Delegate extends AggregatorLibrary {
    @Node.Child
    private AggregatorLibrary delegateLibrary;

    Delegate(AggregatorLibrary delegateLibrary) {
      this.delegateLibrary = delegateLibrary;
    }

    public boolean accepts(Object receiver) {
      return delegateLibrary.accepts(receiver);
    }

    public boolean isAggregator(Object receiver) {
      // 0 is the id of IS_AGGREGATOR; merge and zero below test ids 1 and 2.
      if (isDelegated(delegateLibrary, 0)) {
        Object delegateReceiver__ = readDelegate(delegateLibrary, receiver);
        return (boolean)getDelegateLibrary(delegateLibrary, delegateReceiver__).isAggregator(delegateReceiver__);
      }
      return delegateLibrary.isAggregator(receiver);
    }

    public Object merge(Object receiver, Object state, Object record) {
      if (isDelegated(delegateLibrary, 1)) {
        Object delegateReceiver__ = readDelegate(delegateLibrary, receiver);
        return getDelegateLibrary(delegateLibrary, delegateReceiver__).merge(delegateReceiver__, state, record);
      }
      return delegateLibrary.merge(receiver, state, record);
    }

    public Object zero(Object receiver) {
      if (isDelegated(delegateLibrary, 2)) {
        Object delegateReceiver__ = readDelegate(delegateLibrary, receiver);
        return getDelegateLibrary(delegateLibrary, delegateReceiver__).zero(delegateReceiver__);
      }
      return delegateLibrary.zero(receiver);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

    @Override
    public boolean isAdoptable() {
      return delegateLibrary.isAdoptable();
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static final class CachedToUncachedDispatch extends AggregatorLibrary {
    @Override
    public boolean accepts(Object receiver) {
      return true;
    }

    @Override
    @TruffleBoundary
    public boolean isAggregator(Object receiver) {
      // The node must be adopted, because getParent below supplies the encapsulating node.
      assert assertAdopted(this);
      // While the uncached call runs, the parent is the encapsulating node, giving the uncached
      // library a node location; finally restores the previous node even if the call throws.
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        return ((AggregatorLibrary)INSTANCE.getUncached(receiver)).isAggregator(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    @Override
    @TruffleBoundary
    public Object merge(Object receiver, Object state, Object record) {
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        return ((AggregatorLibrary)INSTANCE.getUncached(receiver)).merge(receiver, state, record);
      } finally {
        encapsulating.set(prev);
      }
    }

    @Override
    @TruffleBoundary
    public Object zero(Object receiver) {
      assert assertAdopted(this);
      EncapsulatingNodeReference encapsulating = EncapsulatingNodeReference.getCurrent();
      Node prev = encapsulating.set(this.getParent());
      try {
        return ((AggregatorLibrary)INSTANCE.getUncached(receiver)).zero(receiver);
      } finally {
        encapsulating.set(prev);
      }
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MEGAMORPHIC;
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  @DenyReplace
  private static final class UncachedDispatch extends AggregatorLibrary {
    @Override
    @TruffleBoundary
    public boolean accepts(Object receiver) {
      return true;
    }

    @Override
    @TruffleBoundary
    public boolean isAggregator(Object receiver) {
      return ((AggregatorLibrary)INSTANCE.getUncached(receiver)).isAggregator(receiver);
    }

    @Override
    @TruffleBoundary
    public Object merge(Object receiver, Object state, Object record) {
      return ((AggregatorLibrary)INSTANCE.getUncached(receiver)).merge(receiver, state, record);
    }

    @Override
    @TruffleBoundary
    public Object zero(Object receiver) {
      return ((AggregatorLibrary)INSTANCE.getUncached(receiver)).zero(receiver);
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

  @GeneratedBy(AggregatorLibrary.class)
  private abstract static class CachedDispatch extends AggregatorLibrary {

    @Node.Child
    AggregatorLibrary library;
    @Node.Child
    CachedDispatch next;

    CachedDispatch(AggregatorLibrary library, CachedDispatch next) {
      this.library = library;
      this.next = next;
    }

    abstract int getLimit();

    /**
     * ExplodeLoop unrolls the scan over the chain in compiled code; the outer while repeats only
     * after specialize has changed the chain.
     */
    @ExplodeLoop
    public boolean isAggregator(Object receiver) {
      while (true) {
        for (CachedDispatch cur = this; cur != null; cur = cur.next) {
          AggregatorLibrary curLibrary = cur.library;
          if (curLibrary != null && curLibrary.accepts(receiver)) {
            return curLibrary.isAggregator(receiver);
          }
        }
        // Compiled code is invalidated before specialize, because specialize rewrites the chain
        // that the unrolled loop was built from.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(receiver);
      }
    }

    @ExplodeLoop
    public Object merge(Object receiver, Object state, Object record) {
      while (true) {
        for (CachedDispatch cur = this; cur != null; cur = cur.next) {
          AggregatorLibrary curLibrary = cur.library;
          if (curLibrary != null && curLibrary.accepts(receiver)) {
            return curLibrary.merge(receiver, state, record);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(receiver);
      }
    }

    @ExplodeLoop
    public Object zero(Object receiver) {
      while (true) {
        for (CachedDispatch cur = this; cur != null; cur = cur.next) {
          AggregatorLibrary curLibrary = cur.library;
          if (curLibrary != null && curLibrary.accepts(receiver)) {
            return curLibrary.zero(receiver);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(receiver);
      }
    }

    @Override
    public boolean accepts(Object receiver) {
      return true;
    }

    /**
     * Called only on the head, because the scan calls cur.library and never a CachedDispatchNext
     * itself; that is why CachedDispatchNext.getLimit is never reached.
     */
    private void specialize(Object receiver) {
      Lock lock = getLock();
      lock.lock();
      try {
        CachedDispatch cur = this;
        // check if receiver was initialized by other thread before we got the lock.
        if (cur.library == null) {
          // we are not yet initialized, so do lazy initialization of this receiver.
          this.library = insert(INSTANCE.create(receiver));
          return;
        } else {
          // Counts the entries and returns early if another thread already added one that accepts
          // the receiver. Example with limit 3: A alone gives length 1, so B is added as A->B; C
          // then gives A->C->B; a fourth kind finds length 3 and the chain becomes
          // CachedToUncachedDispatch.
          int length = 0;
          while (true) {
            AggregatorLibrary curLibrary = cur.library;
            if (curLibrary != null && curLibrary.accepts(receiver)) {
              return;
            }
            length++;
            if (cur.next == null) {
              break;
            }
            cur = cur.next;
          }
          if (length >= getLimit()) {
            // initialization for next failed because limit is reached.
            this.library = insert(new CachedToUncachedDispatch());
            // Dropping the chain leaves the fallback as the only entry, and since it accepts
            // everything, no further misses reach specialize.
            this.next = null;
          } else {
            // insert next.
            this.next = insert(new CachedDispatchNext(INSTANCE.create(receiver), next));
          }
        }
      } finally {
        lock.unlock();
      }
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static final class CachedDispatchNext extends CachedDispatch {

    CachedDispatchNext(AggregatorLibrary library, CachedDispatch next) {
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

  @GeneratedBy(AggregatorLibrary.class)
  private static final class CachedDispatchFirst extends CachedDispatch {
    private final int limit;

    CachedDispatchFirst(AggregatorLibrary library, CachedDispatch next, int limit) {
      super(library, next);
      this.limit = limit;
    }

    @Override
    int getLimit() {
      return limit;
    }

    @Override
    public NodeCost getCost() {
      // Once the fallback has replaced the chain, the head reports megamorphic; otherwise the cost
      // is NodeCost.fromCount of the non-null libraries, which is 0 before the first call.
      if (library instanceof CachedToUncachedDispatch) {
        return NodeCost.MEGAMORPHIC;
      }
      CachedDispatch cur = this;
      int length = 0;
      do {
        if (cur.library != null) {
          length++;
        }
        cur = cur.next;
      } while(cur != null);
      return NodeCost.fromCount(length);
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static class MessageImpl extends Message {
    /**
     * Binds each message to the library class resolved by lazyLibraryClass.
     */
    MessageImpl(String name, int id, boolean resolve, Class<?> returnClass, Class<?>... parameters) { super(LIBRARY_CLASS, name, id, resolve, returnClass, parameters); }
  }

  /**
   * Used by Uncached and Cached to find a receiver's dispatch target.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);
  static {
    // Registers Default as the export for Object and INSTANCE as the factory for the library
    // class.
    LibraryExport.register(LIBRARY_CLASS, new Default());
    LibraryFactory.register(LIBRARY_CLASS, INSTANCE);
  }
  private AggregatorLibraryGen() {
    // The list order matches ids 0, 1 and 2.
    super(LIBRARY_CLASS, Collections.unmodifiableList(Arrays.asList(new Message[] {IS_AGGREGATOR, MERGE, ZERO})));
  }

  @Override
  protected Class<?> getDefaultClass(Object receiver) {
    return AggregatorLibrary.class;
  }

  @Override
  protected FinalBitSet createMessageBitSet(Message... messages) {
    // Sets one bit per given message id; 2 is only the initial size, and BitSet grows when id 2 is
    // set.
    BitSet bitset = new BitSet(2);
    for (Message m : messages) {
      bitset.set(m.getId());
    }
    return FinalBitSet.valueOf(bitset);
  }

  @Override
  protected AggregatorLibrary createProxy(ReflectionLibrary receiver) {
    return new Proxy(receiver);
  }

  @Override
  protected AggregatorLibrary createDelegate(AggregatorLibrary receiver) {
    return new Delegate(receiver);
  }

  @Override
  protected AggregatorLibrary createDispatchImpl(int limit) {
    return new CachedDispatchFirst(null, null, limit);
  }

  @Override
  protected AggregatorLibrary createUncachedDispatch() {
    return new UncachedDispatch();
  }

  @Override
  protected Object genericDispatch(Library library, Object receiver, Message message, Object[] args, int offset) throws Exception {
    AggregatorLibrary lib = (AggregatorLibrary) library;
    // The parameter count includes the receiver, so exactly one fewer argument must follow offset:
    // merge has three parameters and needs two, state and record, while isAggregator and zero need
    // none.
    if((message.getParameterCount() - 1) != (args.length - offset)) {
      CompilerDirectives.transferToInterpreterAndInvalidate();
      throw new IllegalArgumentException("Invalid number of arguments.");
    }
    switch(message.getId()) {
      case 0: return lib.isAggregator(receiver);
      case 1: return lib.merge(receiver, args[offset + 0], args[offset + 1]);
      case 2: return lib.zero(receiver);
      // Ids outside 0 to 2 do not belong to this library.
      default: {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        throw new AbstractMethodError(message.toString());
      }
    }
  }

  @GeneratedBy(AggregatorLibrary.class)
  private static final class Default extends LibraryExport<AggregatorLibrary> {

    private Default() {
      super(AggregatorLibrary.class, Object.class, false, false, 0);
    }

    @Override
    protected AggregatorLibrary createUncached(Object receiver) {
      return new Uncached(receiver);
    }

    @Override
    protected AggregatorLibrary createCached(Object receiver) {
      return new Cached(receiver);
    }
  }
}
