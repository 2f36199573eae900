/*
 * Exports the ComputeNextLibrary messages for FilterComputeNext receivers by forwarding init,
 * close, isComputeNext and computeNext to the receiver's own methods. Each forwarded call gets a
 * GeneratorLibrary bound to the receiver's parent field, and computeNext also gets a
 * HandleOptionTryablePredicateNode. The static initializer registers a single export object, which
 * builds one of two libraries. Uncached looks up every helper on each call behind a
 * TruffleBoundary. Cached is a node that keeps a parent-generator library made for the first
 * receiver's parent and inserts the predicate node on its first computeNext.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(FilterComputeNext.class)
public final class FilterComputeNextGen {

  /**
   * Resolved once per class and used only inside assertions, to check that a receiver class with
   * this export has no dynamic dispatch target.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);
  /**
   * Factory for the libraries passed to FilterComputeNext's own methods; every use here is bound
   * to the receiver's parent field, never to the receiver itself.
   */
  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY = LibraryFactory.resolve(GeneratorLibrary.class);

  static {
    // Registering in the static initializer makes the export known as soon as this class loads, so
    // ComputeNextLibrary lookups for FilterComputeNext receivers reach createUncached or
    // createCached below.
    LibraryExport.register(FilterComputeNext.class, new ComputeNextLibraryExports());
  }

  private FilterComputeNextGen() {
  }

  @GeneratedBy(FilterComputeNext.class)
  public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {

    private ComputeNextLibraryExports() {
      super(ComputeNextLibrary.class, FilterComputeNext.class, false, false, 0);
    }

    @Override
    protected ComputeNextLibrary createUncached(Object receiver) {
      assert receiver instanceof FilterComputeNext;
      // Both factories only assert the type; the concrete class is captured in the constructor, so
      // a subclass instance gets a library pinned to that subclass.
      return new ComputeNextLibraryExports.Uncached(receiver);
    }

    @Override
    protected ComputeNextLibrary createCached(Object receiver) {
      assert receiver instanceof FilterComputeNext;
      return new ComputeNextLibraryExports.Cached(receiver);
    }

    @GeneratedBy(FilterComputeNext.class)
    public static class Uncached extends ComputeNextLibrary {

      /**
       * Exact class of the receiver this library was made for; accepts compares against it with
       * isExact, so subclasses and other classes are rejected.
       */
      private final Class<? extends FilterComputeNext> receiverClass_;

      protected Uncached(Object receiver) {
        this.receiverClass_ = ((FilterComputeNext) receiver).getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver) {
        // The assertion holds when the class differs or when dynamic dispatch yields null for the
        // receiver; with assertions off, only the isExact check remains.
        assert receiver.getClass() != receiverClass_ || ((DynamicDispatchLibrary) FilterComputeNextGen.DYNAMIC_DISPATCH_LIBRARY.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, this.receiverClass_);
      }

      public final boolean isAdoptable() {
        // Not adoptable, so this instance is never inserted into a node tree and is used as is
        // from many call sites, which is why it reports MEGAMORPHIC cost.
        return false;
      }

      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        FilterComputeNext castReceiver_ = ((FilterComputeNext) receiver);
        // A fresh uncached GeneratorLibrary is looked up for the parent on every call instead of
        // being kept, since this instance serves any FilterComputeNext.
        GeneratorLibrary parentGeneratorLibrary = ((GeneratorLibrary) FilterComputeNextGen.GENERATOR_LIBRARY.getUncached(castReceiver_.parent));
        ((FilterComputeNext) receiver).init(parentGeneratorLibrary);
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        FilterComputeNext castReceiver_ = ((FilterComputeNext) receiver);
        GeneratorLibrary parentGeneratorLibrary = ((GeneratorLibrary) FilterComputeNextGen.GENERATOR_LIBRARY.getUncached(castReceiver_.parent));
        ((FilterComputeNext) receiver).close(parentGeneratorLibrary);
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isComputeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FilterComputeNext) receiver).isComputeNext();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object computeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        FilterComputeNext castReceiver_ = ((FilterComputeNext) receiver);
        // The uncached predicate node is fetched on each call, while the Cached class inserts one
        // node and reuses it.
        TryableNullableNodes.HandleOptionTryablePredicateNode handleOptionTryablePredicate = TryableNullableNodesFactory.HandleOptionTryablePredicateNodeGen.getUncached();
        GeneratorLibrary parentGeneratorLibrary = ((GeneratorLibrary) FilterComputeNextGen.GENERATOR_LIBRARY.getUncached(castReceiver_.parent));
        return castReceiver_.computeNext(handleOptionTryablePredicate, parentGeneratorLibrary);
      }
    }

    @GeneratedBy(FilterComputeNext.class)
    public static class Cached extends ComputeNextLibrary {

      private final Class<? extends FilterComputeNext> receiverClass_;
      /**
       * Created in the constructor from the first receiver's parent and kept for the node's
       * lifetime; accepts rejects later receivers whose parent this library does not accept.
       */
      @Node.Child
      private GeneratorLibrary receiverParentGeneratorLibrary;

      /**
       * Bit 0b1 is set once handleOptionTryablePredicateNode has been inserted; being
       * CompilationFinal, it is treated as constant by compiled code, so changes go through
       * transferToInterpreterAndInvalidate.
       */
      @CompilerDirectives.CompilationFinal private int state_0_;
      @Node.Child private TryableNullableNodes.HandleOptionTryablePredicateNode handleOptionTryablePredicateNode;

      protected Cached(Object receiver) {
        FilterComputeNext castReceiver_ = (FilterComputeNext) receiver;
        this.receiverClass_ = castReceiver_.getClass();
        this.receiverParentGeneratorLibrary = ((GeneratorLibrary) FilterComputeNextGen.GENERATOR_LIBRARY.create(castReceiver_.parent));
      }

      @Override
      public boolean accepts(Object receiver) {
        assert receiver.getClass() != receiverClass_ || ((DynamicDispatchLibrary) FilterComputeNextGen.DYNAMIC_DISPATCH_LIBRARY.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        if (!CompilerDirectives.isExact(receiver, this.receiverClass_)) {
          return false;
        }
        FilterComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        // A receiver of the right class is still refused when the cached parent library does not
        // accept its parent, so such callers need another library instance.
        if (!receiverParentGeneratorLibrary.accepts(castReceiver_.parent)) {
          return false;
        }
        return true;
      }

      @Override
      public void init(Object receiver) {
        assert CompilerDirectives.isExact(receiver, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        // Cached instances are nodes and must be adopted into a tree before use, since insert in
        // the computeNext slow path needs a parent.
        assert ComputeNextLibraryExports.assertAdopted(this);
        FilterComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        castReceiver_.init(receiverParentGeneratorLibrary);
      }

      public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
      }

      @Override
      public void close(Object receiver) {
        assert CompilerDirectives.isExact(receiver, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        FilterComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        castReceiver_.close(receiverParentGeneratorLibrary);
      }

      @Override
      public boolean isComputeNext(Object receiver) {
        assert CompilerDirectives.isExact(receiver, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        FilterComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        return castReceiver_.isComputeNext();
      }

      @Override
      public Object computeNext(Object receiver) {
        assert CompilerDirectives.isExact(receiver, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        FilterComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        // The fast path needs both the bit and a non-null node; if the bit is set but the field
        // reads null, control drops to specialization instead of passing null.
        if (state_0_ != 0 /* is-active computeNext(FilterComputeNext, HandleOptionTryablePredicateNode, GeneratorLibrary) */) {
          TryableNullableNodes.HandleOptionTryablePredicateNode handleOptionTryablePredicateNode = this.handleOptionTryablePredicateNode;
          if (handleOptionTryablePredicateNode != null) {
            return castReceiver_.computeNext(handleOptionTryablePredicateNode, receiverParentGeneratorLibrary);
          }
        }
        // Leaves compiled code and invalidates it, because the next step changes CompilationFinal
        // state and node children.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return computeNextNode_AndSpecialize(castReceiver_);
      }

      private Object computeNextNode_AndSpecialize(FilterComputeNext castReceiver_) {
        int state_0 = state_0_;
        // insert adopts the new node as a child of this library, so it becomes part of the same
        // tree.
        TryableNullableNodes.HandleOptionTryablePredicateNode handleOptionTryablePredicate = (TryableNullableNodes.HandleOptionTryablePredicateNode) insert(TryableNullableNodesFactory.HandleOptionTryablePredicateNodeGen.create());
        Objects.requireNonNull(handleOptionTryablePredicate, "Specialization 'computeNext(FilterComputeNext, HandleOptionTryablePredicateNode, GeneratorLibrary)' cache 'handleOptionTryablePredicate' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence makes the inserted node's setup visible before the field publishes it, and the
        // field is written before the state bit.
        VarHandle.storeStoreFence();
        this.handleOptionTryablePredicateNode = handleOptionTryablePredicate;
        // Example: state 0 becomes 0b1, and every later call takes the fast path at the top of
        // computeNext.
        this.state_0_ = state_0 | 0b1 /* add-active computeNext(FilterComputeNext, HandleOptionTryablePredicateNode, GeneratorLibrary) */;
        return castReceiver_.computeNext(handleOptionTryablePredicate, this.receiverParentGeneratorLibrary);
      }

    }
  }
}
