/*
 * Connects DistinctCollection to IterableLibrary by registering an export with two forms. The
 * receiver's getGenerator needs an IterableLibrary and a GeneratorLibrary. The Cached form creates
 * dispatched instances of both on first use, adopts them as child nodes and reuses them on later
 * calls. The Uncached form passes the factories' uncached instances on every call. isIterable
 * needs no libraries and is forwarded directly by both forms.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(DistinctCollection.class)
final class DistinctCollectionGen {
  static {
    LibraryExport.register(DistinctCollection.class, new IterableLibraryExports());
  }

  private DistinctCollectionGen() {}

  @GeneratedBy(DistinctCollection.class)
  private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {
    private IterableLibraryExports() {
      super(IterableLibrary.class, DistinctCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiverValue) {
      assert receiverValue instanceof DistinctCollection;
      // Uncached has no fields, so any instance serves any receiver.
      return new Uncached();
    }

    @Override
    protected IterableLibrary createCached(Object receiverValue) {
      assert receiverValue instanceof DistinctCollection;
      // A fresh Cached per request, because each one stores its own child libraries and state bit.
      return new Cached();
    }

    @GeneratedBy(DistinctCollection.class)
    private static final class Cached extends IterableLibrary {
      /**
       * Bit 0 set means iterables_ and generators_ have been created and inserted.
       * CompilationFinal lets compiled code treat the value as a constant, which is why any change
       * first invalidates that code.
       */
      @CompilerDirectives.CompilationFinal private int state_0_;
      @Node.Child private IterableLibrary iterables_;
      @Node.Child private GeneratorLibrary generators_;

      protected Cached() {}

      @Override
      public boolean accepts(Object receiverValue_) {
        assert !(receiverValue_ instanceof DistinctCollection)
                || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached())
                            .dispatch(receiverValue_))
                    == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // instanceof is enough, since DistinctCollection is final and so no subclass can arrive
        // here.
        return receiverValue_ instanceof DistinctCollection;
      }

      @Override
      public boolean isIterable(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        // Cached holds child nodes, so it is only valid once adopted into a node tree.
        assert assertAdopted(this);
        DistinctCollection CollectionReceiver_ = ((DistinctCollection) receiverValue_);
        return CollectionReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        assert assertAdopted(this);
        DistinctCollection CollectionReceiver_ = ((DistinctCollection) receiverValue_);
        // Fast path, taken once bit 0 is set and both children are present; the null checks also
        // cover a reader that sees the bit before the fields.
        if ((this.state_0_ & 0b1) != 0
            && (this.iterables_ != null && (this.generators_ != null))) {
          return CollectionReceiver_.getGenerator(this.iterables_, this.generators_);
        }

        // First call: discards compiled code that assumed the unset state, then specializes in the
        // interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(CollectionReceiver_);
      }

      @SuppressWarnings("static-method")
      private Object executeAndSpecialize(DistinctCollection CollectionReceiver_) {
        int state_0 = this.state_0_;
        // createDispatched(5) yields a library that caches up to five receiver kinds before going
        // generic, matching limit = "5" on the receiver's parameters; insert adopts it as a child
        // of this node.
        IterableLibrary iterablesCast = (IterableLibrary) insert((IterableLibrary) ITERABLE_LIBRARY_.createDispatched(5));
        Objects.requireNonNull(
            iterablesCast,
            "Specialization 'getGenerator(DistinctCollection, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Store-store fence so the fully built child is visible to other threads before the field
        // that publishes it.
        VarHandle.storeStoreFence();
        this.iterables_ = iterablesCast;
        GeneratorLibrary generatorsCast = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(5));
        Objects.requireNonNull(
            generatorsCast,
            "Specialization 'getGenerator(DistinctCollection, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.generators_ = generatorsCast;
        // The bit is set only after both fields are written, which the fast-path check depends on.
        this.state_0_ = state_0 = state_0 | 0b1;
        // Uses the local references just created instead of rereading the fields.
        return CollectionReceiver_.getGenerator(iterablesCast, generatorsCast);
      }

      @Override
      public NodeCost getCost() {
        // UNINITIALIZED until the first getGenerator call sets bit 0; isIterable never changes the
        // state, so it alone leaves the cost unchanged.
        if (this.state_0_ == 0) {
          return NodeCost.UNINITIALIZED;
        } else {
          return NodeCost.MONOMORPHIC;
        }
      }
    }

    @GeneratedBy(DistinctCollection.class)
    @DenyReplace
    private static final class Uncached extends IterableLibrary {
      protected Uncached() {}

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiverValue_) {
        assert !(receiverValue_ instanceof DistinctCollection)
                || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached())
                            .dispatch(receiverValue_))
                    == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiverValue_ instanceof DistinctCollection;
      }

      @Override
      public boolean isAdoptable() {
        // Never adopted, which is why it passes uncached libraries instead of holding child nodes.
        return false;
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        DistinctCollection CollectionReceiver_ = ((DistinctCollection) receiverValue_);
        return CollectionReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        DistinctCollection CollectionReceiver_ = ((DistinctCollection) receiverValue_);
        // Both libraries are fetched on each call, so nothing is cached between calls on this
        // path.
        return CollectionReceiver_.getGenerator(
            ITERABLE_LIBRARY_.getUncached(), GENERATOR_LIBRARY_.getUncached());
      }
    }
  }

  /**
   * Used only in the accepts assertions of both forms.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  /**
   * Factories for the two libraries getGenerator needs: Cached takes dispatched instances from
   * them, and Uncached takes uncached ones.
   */
  private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ =
      LibraryFactory.resolve(IterableLibrary.class);

  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ =
      LibraryFactory.resolve(GeneratorLibrary.class);
}
