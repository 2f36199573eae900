/*
 * Exports ComputeNextLibrary for ZipComputeNext receivers, each of which reads from two parent
 * generators. Cached holds one GeneratorLibrary per parent, built from the first receiver, and
 * uses them for init, close and computeNext. It adds a dispatched InteropLibrary for records the
 * first time computeNext runs. Uncached fetches uncached libraries for both parents on every call,
 * behind Truffle boundaries. The static initializer registers the export, so library lookups on a
 * ZipComputeNext reach these classes.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(ZipComputeNext.class)
public final class ZipComputeNextGen {

  /**
   * Read only inside assertions, to check that an exact ZipComputeNext receiver does not also
   * declare dynamic dispatch.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ =
      LibraryFactory.resolve(GeneratorLibrary.class);

  /**
   * Source of the InteropLibrary passed to computeNext as the records helper.
   */
  private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ =
      LibraryFactory.resolve(InteropLibrary.class);

  static {
    // Runs when this holder class is initialized, binding the export to ZipComputeNext.
    LibraryExport.register(ZipComputeNext.class, new ComputeNextLibraryExports());
  }

  private ZipComputeNextGen() {}

  @GeneratedBy(ZipComputeNext.class)
  @SuppressWarnings("javadoc")
  public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {

    private ComputeNextLibraryExports() {
      super(ComputeNextLibrary.class, ZipComputeNext.class, false, false, 0);
    }

    @Override
    protected ComputeNextLibrary createUncached(Object receiver_) {
      assert receiver_ instanceof ZipComputeNext;
      return new Uncached(receiver_);
    }

    @Override
    protected ComputeNextLibrary createCached(Object receiver_) {
      assert receiver_ instanceof ZipComputeNext;
      return new Cached(receiver_);
    }

    @GeneratedBy(ZipComputeNext.class)
    public static class Cached extends ComputeNextLibrary {

      /**
       * Specialized to the first receiver's parent1; accepts rejects receivers whose parent1 it
       * cannot handle.
       */
      @Node.Child private GeneratorLibrary receiverParent1GeneratorLibrary_;
      /**
       * Same role for parent2, so a Cached instance serves only receivers whose two parents both
       * match the cached kinds.
       */
      @Node.Child private GeneratorLibrary receiverParent2GeneratorLibrary_;
      private final Class<? extends ZipComputeNext> receiverClass_;

      /**
       * Only bit 0b1 is used, marking computeNext as specialized; compiled code holds it as a
       * constant.
       */
      @CompilerDirectives.CompilationFinal private int state_0_;

      @Node.Child private InteropLibrary computeNextNode__computeNext_records_;

      protected Cached(Object receiver_) {
        ZipComputeNext cachedReceiver_ = ((ZipComputeNext) receiver_);
        this.receiverParent1GeneratorLibrary_ = (GeneratorLibrary) GENERATOR_LIBRARY_.create(cachedReceiver_.parent1);
        this.receiverParent2GeneratorLibrary_ = (GeneratorLibrary) GENERATOR_LIBRARY_.create(cachedReceiver_.parent2);
        this.receiverClass_ = cachedReceiver_.getClass();
      }


      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null: "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Exact class match, so subclasses get their own export instance.
        if (!CompilerDirectives.isExact(receiver_, receiverClass_)) {
          return false;
        }
        if (!this.receiverParent1GeneratorLibrary_.accepts(((ZipComputeNext)receiver_).parent1)) {
          return false;
        }
        // Both parent checks must pass; for example, a receiver whose parent1 matches but whose
        // parent2 is of another generator kind is rejected.
        if (!this.receiverParent2GeneratorLibrary_.accepts(((ZipComputeNext)receiver_).parent2)) {
          return false;
        }
        return true;
      }

      @Override
      public void init(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        ZipComputeNext castReceiver_ = ((ZipComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // Passes both cached parent libraries, in parent1, parent2 order, matching the two fields
        // they were built from.
        castReceiver_.init(this.receiverParent1GeneratorLibrary_, this.receiverParent2GeneratorLibrary_);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
      }

      @Override
      public void close(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        ZipComputeNext castReceiver_ = ((ZipComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // Uses the parent libraries directly with no state bit, unlike Unnest's close, which
        // builds a dispatched library on first use.
        castReceiver_.close(this.receiverParent1GeneratorLibrary_, this.receiverParent2GeneratorLibrary_);
      }

      @Override
      public boolean isComputeNext(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        ZipComputeNext castReceiver_ = ((ZipComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        return castReceiver_.isComputeNext();
      }

      @Override
      public Object computeNext(Object arg0Value_) {
        assert CompilerDirectives.isExact(arg0Value_, receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        ZipComputeNext castReceiver_ = ((ZipComputeNext) CompilerDirectives.castExact(arg0Value_, receiverClass_));
        // With a single specialization, any nonzero state means computeNext is active, so the
        // whole int is tested instead of a bit mask.
        if (state_0_ != 0 /* is-active computeNext(ZipComputeNext, GeneratorLibrary, GeneratorLibrary, InteropLibrary) */) {
          InteropLibrary recordsCacheValue_ = this.computeNextNode__computeNext_records_;
          // A null cache means the library is not yet visible on this thread, and the call falls
          // through to specialize.
          if (recordsCacheValue_ != null) {
            return castReceiver_.computeNext(this.receiverParent1GeneratorLibrary_, this.receiverParent2GeneratorLibrary_, recordsCacheValue_);
          }
        }
        // Leaves compiled code and invalidates it, since specializing writes state_0_.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return computeNextNode_AndSpecialize(castReceiver_);
      }

      @SuppressWarnings("unchecked")
      private Object computeNextNode_AndSpecialize(ZipComputeNext arg0Value_) {
        int state_0 = state_0_;
        GeneratorLibrary parent1 = null;
        GeneratorLibrary parent2 = null;
        parent1 = this.receiverParent1GeneratorLibrary_;
        parent2 = this.receiverParent2GeneratorLibrary_;
        // The records library caches up to five receiver kinds and is adopted as a child through
        // insert.
        InteropLibrary recordsCacheValue_ = super.insert((InteropLibrary) INTEROP_LIBRARY_.createDispatched(5));
        recordsCacheValue_ = Objects.requireNonNull(recordsCacheValue_, "Specialization 'computeNext(ZipComputeNext, GeneratorLibrary, GeneratorLibrary, InteropLibrary)' cache 'records' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Publishes the library only after it is fully built, so a concurrent reader never sees a
        // partial node.
        VarHandle.storeStoreFence();
        this.computeNextNode__computeNext_records_ = recordsCacheValue_;
        // Set after the field is stored; later calls take the fast path and pass the same parent
        // libraries.
        state_0_ = state_0 | 0b1 /* add-active computeNext(ZipComputeNext, GeneratorLibrary, GeneratorLibrary, InteropLibrary) */;
        // The parent libraries come from the fields set in the constructor; only the records
        // library is new here.
        return arg0Value_.computeNext(parent1, parent2, recordsCacheValue_);
      }

    }

    @GeneratedBy(ZipComputeNext.class)
    public static class Uncached extends ComputeNextLibrary {

      /**
       * Keeps only the receiver class, with no child nodes, so one instance can serve any
       * ZipComputeNext.
       */
      private final Class<? extends ZipComputeNext> receiverClass_;

      protected Uncached(Object receiver_) {
        this.receiverClass_ = ((ZipComputeNext) receiver_).getClass();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null: "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Checks the class only, since each call fetches libraries that fit the current parents.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Never adopted into a node tree, so no insertion is needed before calling it.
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
        ZipComputeNext castReceiver_ = ((ZipComputeNext) arg0Value_);
        // Fetches a separate uncached library for each parent, in parent1, parent2 order.
        castReceiver_.init(GENERATOR_LIBRARY_.getUncached(castReceiver_.parent1), GENERATOR_LIBRARY_.getUncached(castReceiver_.parent2));
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public void close(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        ZipComputeNext castReceiver_ = ((ZipComputeNext) arg0Value_);
        // Same per-parent lookup as init, so close receives libraries matched to each parent.
        castReceiver_.close(GENERATOR_LIBRARY_.getUncached(castReceiver_.parent1), GENERATOR_LIBRARY_.getUncached(castReceiver_.parent2));
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean isComputeNext(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        ZipComputeNext castReceiver_ = ((ZipComputeNext) arg0Value_);
        return castReceiver_.isComputeNext();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public Object computeNext(Object arg0Value_) {
        assert this.accepts(arg0Value_) : "Invalid library usage. Library does not accept given receiver.";
        ZipComputeNext castReceiver_ = ((ZipComputeNext) arg0Value_);
        // The records library is the generic uncached one, since records can be of any kind.
        return castReceiver_.computeNext(GENERATOR_LIBRARY_.getUncached(castReceiver_.parent1), GENERATOR_LIBRARY_.getUncached(castReceiver_.parent2), INTEROP_LIBRARY_.getUncached());
      }

    }
  }
}
