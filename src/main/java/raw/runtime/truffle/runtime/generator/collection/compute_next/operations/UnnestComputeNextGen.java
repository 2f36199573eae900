/*
 * Exports ComputeNextLibrary for UnnestComputeNext receivers in two forms. Cached is a node that
 * keeps child libraries for one receiver class and one kind of parent generator, and builds its
 * helpers on first use. Uncached fetches uncached libraries on every call and runs behind Truffle
 * boundaries. The static initializer registers the export, so library lookups on an
 * UnnestComputeNext reach createCached or createUncached. Every operation casts the receiver and
 * forwards to the method of the same name on UnnestComputeNext, passing the GeneratorLibrary,
 * IterableLibrary or GetOrElseNode that method takes as parameters.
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
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(UnnestComputeNext.class)
public final class UnnestComputeNextGen {

  /**
   * Read only inside assertions, to check that a receiver of the exact exported class does not
   * also declare dynamic dispatch.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  /**
   * Gives per-receiver libraries through create, libraries caching up to a given number of
   * receiver kinds through createDispatched, and generic ones through getUncached.
   */
  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ =
      LibraryFactory.resolve(GeneratorLibrary.class);

  private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ =
      LibraryFactory.resolve(IterableLibrary.class);

  static {
    // Runs when this holder class is initialized; until then ComputeNextLibrary has no export
    // bound to UnnestComputeNext.
    LibraryExport.register(UnnestComputeNext.class, new ComputeNextLibraryExports());
  }

  private UnnestComputeNextGen() {}

  @GeneratedBy(UnnestComputeNext.class)
  @SuppressWarnings("javadoc")
  public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {

    private ComputeNextLibraryExports() {
      // Binds this export to ComputeNextLibrary with UnnestComputeNext as the receiver class.
      super(ComputeNextLibrary.class, UnnestComputeNext.class, false, false, 0);
    }

    @Override
    protected ComputeNextLibrary createUncached(Object receiver_) {
      // Callers only reach this for UnnestComputeNext receivers; the assertion guards the cast in
      // the Uncached constructor.
      assert receiver_ instanceof UnnestComputeNext;
      return new Uncached(receiver_);
    }

    @Override
    protected ComputeNextLibrary createCached(Object receiver_) {
      assert receiver_ instanceof UnnestComputeNext;
      return new Cached(receiver_);
    }

    @GeneratedBy(UnnestComputeNext.class)
    public static class Cached extends ComputeNextLibrary {

      /**
       * Built in the constructor from the first receiver's parent, so this Cached instance only
       * serves receivers whose parent this library accepts.
       */
      @Node.Child private GeneratorLibrary receiverParentGeneratorLibrary_;
      private final Class<? extends UnnestComputeNext> receiverClass_;

      /**
       * Bit 0b1 marks close as specialized and bit 0b10 marks computeNext; compiled code treats
       * the value as a constant, so every change goes through transferToInterpreterAndInvalidate.
       */
      @CompilerDirectives.CompilationFinal private int state_0_;

      @Node.Child private GeneratorLibrary closeNode__close_generators_;
      @Node.Child private TryableNullableNodes.GetOrElseNode computeNextNode__computeNext_getOrElse_;
      @Node.Child private GeneratorLibrary computeNextNode__computeNext_generators_;
      @Node.Child private IterableLibrary computeNextNode__computeNext_iterables_;

      protected Cached(Object receiver_) {
        UnnestComputeNext cachedReceiver_ = ((UnnestComputeNext) receiver_);
        this.receiverParentGeneratorLibrary_ = (GeneratorLibrary) GENERATOR_LIBRARY_.create(cachedReceiver_.parent);
        this.receiverClass_ = cachedReceiver_.getClass();
      }


      @Override
      public boolean accepts(Object receiver_) {
        // Only evaluated with assertions enabled; it costs a full uncached dispatch lookup.
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null: "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Exact class match, so a subclass of UnnestComputeNext is rejected and gets its own
        // export instance.
        if (!CompilerDirectives.isExact(receiver_, receiverClass_)) {
          return false;
        }
        // A receiver whose parent is of a kind the cached parent library does not handle is
        // rejected, so the caller falls back to another library instance.
        if (!this.receiverParentGeneratorLibrary_.accepts(((UnnestComputeNext)receiver_).parent)) {
          return false;
        }
        return true;
      }

      @Override
      public void init(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // Reuses the parent library built in the constructor, which accepts already matched
        // against this receiver's parent.
        castReceiver_.init(this.receiverParentGeneratorLibrary_);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
      }

      @Override
      public void close(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // The fast path needs both the bit and a non-null cached library; the null check covers
        // another thread that has set the bit but is not yet visible through the field.
        if ((state_0_ & 0b1) != 0 /* is-active close(UnnestComputeNext, GeneratorLibrary) */) {
          GeneratorLibrary generatorsCacheValue_ = this.closeNode__close_generators_;
          if (generatorsCacheValue_ != null) {
            castReceiver_.close(generatorsCacheValue_);
            return;
          }
        }
        // Leaves compiled code and invalidates it, because specializing changes state_0_, which
        // compiled code holds as a constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        closeNode_AndSpecialize(castReceiver_);
      }

      @SuppressWarnings("unchecked")
      private void closeNode_AndSpecialize(UnnestComputeNext arg0Value_) {
        int state_0 = state_0_;
        // insert adopts the new library as a child of this node; createDispatched(2) keeps up to
        // two generator kinds specialized before turning generic.
        GeneratorLibrary generatorsCacheValue_ = super.insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(2));
        generatorsCacheValue_ = Objects.requireNonNull(generatorsCacheValue_, "Specialization 'close(UnnestComputeNext, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the node's construction before the field write that publishes it, so a concurrent
        // reader never sees a partly built library.
        VarHandle.storeStoreFence();
        this.closeNode__close_generators_ = generatorsCacheValue_;
        // The bit is set only after the cache field is stored, so a call that sees the bit finds
        // the field filled on this thread.
        state_0_ = state_0 | 0b1 /* add-active close(UnnestComputeNext, GeneratorLibrary) */;
        arg0Value_.close(generatorsCacheValue_);
      }

      @Override
      public boolean isComputeNext(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // Needs no helper nodes, so it forwards directly with no specialization.
        return castReceiver_.isComputeNext();
      }

      @Override
      public Object computeNext(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // All three caches must be present; if any is null, the call falls through and
        // respecializes.
        if ((state_0_ & 0b10) != 0 /* is-active computeNext(UnnestComputeNext, GetOrElseNode, GeneratorLibrary, IterableLibrary) */) {
          TryableNullableNodes.GetOrElseNode getOrElseCacheValue_ = this.computeNextNode__computeNext_getOrElse_;
          if (getOrElseCacheValue_ != null) {
            GeneratorLibrary generatorsCacheValue_ = this.computeNextNode__computeNext_generators_;
            if (generatorsCacheValue_ != null) {
              IterableLibrary iterablesCacheValue_ = this.computeNextNode__computeNext_iterables_;
              if (iterablesCacheValue_ != null) {
                return castReceiver_.computeNext(getOrElseCacheValue_, generatorsCacheValue_, iterablesCacheValue_);
              }
            }
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return computeNextNode_AndSpecialize(castReceiver_);
      }

      @SuppressWarnings("unchecked")
      private Object computeNextNode_AndSpecialize(UnnestComputeNext arg0Value_) {
        int state_0 = state_0_;
        // The GetOrElseNode is inserted first and published with its own fence before the two
        // libraries are created.
        TryableNullableNodes.GetOrElseNode getOrElseCacheValue_ = super.insert(TryableNullableNodesFactory.GetOrElseNodeGen.create());
        getOrElseCacheValue_ = Objects.requireNonNull(getOrElseCacheValue_, "Specialization 'computeNext(UnnestComputeNext, GetOrElseNode, GeneratorLibrary, IterableLibrary)' cache 'getOrElse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.computeNextNode__computeNext_getOrElse_ = getOrElseCacheValue_;
        // Caches up to three generator kinds, unlike close, which allows two.
        GeneratorLibrary generatorsCacheValue_ = super.insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(3));
        generatorsCacheValue_ = Objects.requireNonNull(generatorsCacheValue_, "Specialization 'computeNext(UnnestComputeNext, GetOrElseNode, GeneratorLibrary, IterableLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.computeNextNode__computeNext_generators_ = generatorsCacheValue_;
        // Caches up to five iterable kinds before the library turns generic.
        IterableLibrary iterablesCacheValue_ = super.insert((IterableLibrary) ITERABLE_LIBRARY_.createDispatched(5));
        iterablesCacheValue_ = Objects.requireNonNull(iterablesCacheValue_, "Specialization 'computeNext(UnnestComputeNext, GetOrElseNode, GeneratorLibrary, IterableLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.computeNextNode__computeNext_iterables_ = iterablesCacheValue_;
        // After both close and computeNext have run once, state_0_ is 0b11 and neither method
        // specializes again.
        state_0_ = state_0 | 0b10 /* add-active computeNext(UnnestComputeNext, GetOrElseNode, GeneratorLibrary, IterableLibrary) */;
        // The first call returns its result through this slow path; later calls return through the
        // cached branch in computeNext.
        return arg0Value_.computeNext(getOrElseCacheValue_, generatorsCacheValue_, iterablesCacheValue_);
      }

    }

    @GeneratedBy(UnnestComputeNext.class)
    public static class Uncached extends ComputeNextLibrary {

      /**
       * Keeps only the receiver class; it has no child nodes, so one instance can serve any
       * accepted receiver.
       */
      private final Class<? extends UnnestComputeNext> receiverClass_;

      protected Uncached(Object receiver_) {
        this.receiverClass_ = ((UnnestComputeNext) receiver_).getClass();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null: "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Checks the class only, not the parent, because every call below fetches libraries that
        // fit the current receiver.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Never adopted into a node tree, so it can be called from any context without insertion.
        return false;
      }

      @Override
      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public void init(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) arg0Value_);
        // getUncached with the parent as argument returns an uncached library for that specific
        // parent.
        castReceiver_.init(GENERATOR_LIBRARY_.getUncached(castReceiver_.parent));
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public void close(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) arg0Value_);
        // getUncached with no argument returns a library that dispatches on each receiver it is
        // given.
        castReceiver_.close(GENERATOR_LIBRARY_.getUncached());
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean isComputeNext(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) arg0Value_);
        return castReceiver_.isComputeNext();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public Object computeNext(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        UnnestComputeNext castReceiver_ = ((UnnestComputeNext) arg0Value_);
        // All three helpers are fetched afresh on each call, trading speed for needing no cached
        // state.
        return castReceiver_.computeNext(TryableNullableNodesFactory.GetOrElseNodeGen.getUncached(), GENERATOR_LIBRARY_.getUncached(), ITERABLE_LIBRARY_.getUncached());
      }

    }
  }
}
