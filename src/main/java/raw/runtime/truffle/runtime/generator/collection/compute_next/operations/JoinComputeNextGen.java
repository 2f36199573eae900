/*
 * Exports the ComputeNextLibrary messages for JoinComputeNext receivers. init gets an
 * IterableLibrary and a GeneratorLibrary, close and computeNext get a GeneratorLibrary, and
 * isComputeNext gets nothing. No library here is bound to a receiver field. Uncached takes generic
 * uncached libraries on each call. Cached inserts dispatched libraries the first time each
 * operation runs, with a limit of five for init and close and three for computeNext. Cached tracks
 * which operations are ready with one bit each in state_0_, so init, close and computeNext
 * specialize independently of one another.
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

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(JoinComputeNext.class)
public final class JoinComputeNextGen {

  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);
  /**
   * Used only for init; the same factory gives the uncached generic instance and the dispatched
   * cached ones.
   */
  private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY = LibraryFactory.resolve(IterableLibrary.class);
  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY = LibraryFactory.resolve(GeneratorLibrary.class);

  static {
    LibraryExport.register(JoinComputeNext.class, new ComputeNextLibraryExports());
  }

  private JoinComputeNextGen() {
  }

  @GeneratedBy(JoinComputeNext.class)
  public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {

    private ComputeNextLibraryExports() {
      super(ComputeNextLibrary.class, JoinComputeNext.class, false, false, 0);
    }

    @Override
    protected ComputeNextLibrary createUncached(Object receiver) {
      assert receiver instanceof JoinComputeNext;
      return new ComputeNextLibraryExports.Uncached(receiver);
    }

    @Override
    protected ComputeNextLibrary createCached(Object receiver) {
      assert receiver instanceof JoinComputeNext;
      return new ComputeNextLibraryExports.Cached(receiver);
    }

    @GeneratedBy(JoinComputeNext.class)
    public static class Uncached extends ComputeNextLibrary {

      private final Class<? extends JoinComputeNext> receiverClass_;

      protected Uncached(Object receiver) {
        this.receiverClass_ = ((JoinComputeNext) receiver).getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver) {
        assert receiver.getClass() != receiverClass_ || ((DynamicDispatchLibrary) JoinComputeNextGen.DYNAMIC_DISPATCH_LIBRARY.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, this.receiverClass_);
      }

      public final boolean isAdoptable() {
        return false;
      }

      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // getUncached() with no receiver gives libraries that dispatch on whatever object each
        // call passes, which suits JoinComputeNext because it is handed the library rather than a
        // bound receiver.
        IterableLibrary iterables = ((IterableLibrary) JoinComputeNextGen.ITERABLE_LIBRARY.getUncached());
        GeneratorLibrary generators = ((GeneratorLibrary) JoinComputeNextGen.GENERATOR_LIBRARY.getUncached());
        ((JoinComputeNext) receiver).init(iterables, generators);
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        GeneratorLibrary generators = ((GeneratorLibrary) JoinComputeNextGen.GENERATOR_LIBRARY.getUncached());
        ((JoinComputeNext) receiver).close(generators);
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isComputeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((JoinComputeNext) receiver).isComputeNext();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object computeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        GeneratorLibrary generators = ((GeneratorLibrary) JoinComputeNextGen.GENERATOR_LIBRARY.getUncached());
        // computeNext needs only generators; iterables are used solely by init.
        return ((JoinComputeNext) receiver).computeNext(generators);
      }
    }

    @GeneratedBy(JoinComputeNext.class)
    public static class Cached extends ComputeNextLibrary {

      private final Class<? extends JoinComputeNext> receiverClass_;

      /**
       * Three independent bits: 0b1 for init, 0b10 for close and 0b100 for computeNext, each set
       * only after that operation's child libraries are stored.
       */
      @CompilerDirectives.CompilationFinal private int state_0_;
      /**
       * Each operation keeps its own GeneratorLibrary child instead of sharing one, so each has
       * its own dispatch cache.
       */
      @Node.Child private IterableLibrary iterables;
      @Node.Child private GeneratorLibrary initGenerators;
      @Node.Child private GeneratorLibrary closeGenerators;
      @Node.Child private GeneratorLibrary computeNextGenerators;

      protected Cached(Object receiver) {
        this.receiverClass_ = ((JoinComputeNext) receiver).getClass();
      }

      @Override
      public boolean accepts(Object receiver) {
        // Only the exact class is checked, because the dispatched children accept any receiver, so
        // nothing in the receiver's state can make this library unusable.
        assert receiver.getClass() != receiverClass_ || ((DynamicDispatchLibrary) JoinComputeNextGen.DYNAMIC_DISPATCH_LIBRARY.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, this.receiverClass_);
      }

      @Override
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        JoinComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        int state_0 = state_0_;
        // Both children must be non-null; a set bit with a null field falls through to the slow
        // path instead of calling the receiver with null.
        if ((state_0 & 0b1) != 0 /* is-active init(JoinComputeNext, IterableLibrary, GeneratorLibrary) */) {
          IterableLibrary iterables = this.iterables;
          if (iterables != null) {
            GeneratorLibrary initGenerators = this.initGenerators;
            if (initGenerators != null) {
              castReceiver_.init(iterables, initGenerators);
              return;
            }
          }
        }
        // The slow path leaves compiled code and invalidates it before changing CompilationFinal
        // state and inserting children.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        {
          // createDispatched(5) gives a library that specializes for up to five receiver kinds
          // before going generic, and insert adopts it under this node.
          IterableLibrary iterables = insert(JoinComputeNextGen.ITERABLE_LIBRARY.createDispatched(5));
          Objects.requireNonNull(iterables, "Specialization 'init(JoinComputeNext, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.iterables = iterables;
          // Written after iterables and before the state bit, and the fast path still checks both
          // fields for null.
          GeneratorLibrary initGenerators = insert(JoinComputeNextGen.GENERATOR_LIBRARY.createDispatched(5));
          Objects.requireNonNull(initGenerators, "Specialization 'init(JoinComputeNext, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.initGenerators = initGenerators;
          // Example: state 0 becomes 0b1 after init, a later close makes it 0b11 and a computeNext
          // makes it 0b111; other operations' bits survive because the write ORs into the value
          // read at entry.
          this.state_0_ = state_0 | 0b1 /* add-active init(JoinComputeNext, IterableLibrary, GeneratorLibrary) */;
          castReceiver_.init(iterables, initGenerators);
          return;
        }
      }

      public NodeCost getCost() {
        // Cost reflects only the init bit, so a node that has run close or computeNext but not
        // init still reports UNINITIALIZED.
        return (state_0_ & 0b1) == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
      }

      @Override
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        JoinComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        int state_0 = state_0_;
        if ((state_0 & 0b10) != 0 /* is-active close(JoinComputeNext, GeneratorLibrary) */) {
          GeneratorLibrary closeGenerators = this.closeGenerators;
          if (closeGenerators != null) {
            castReceiver_.close(closeGenerators);
            return;
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        {
          // close shares none of init's children and inserts its own dispatched GeneratorLibrary,
          // again limited to five receiver kinds.
          GeneratorLibrary closeGenerators = insert(JoinComputeNextGen.GENERATOR_LIBRARY.createDispatched(5));
          Objects.requireNonNull(closeGenerators, "Specialization 'close(JoinComputeNext, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.closeGenerators = closeGenerators;
          this.state_0_ = state_0 | 0b10 /* add-active close(JoinComputeNext, GeneratorLibrary) */;
          castReceiver_.close(closeGenerators);
          return;
        }
      }

      @Override
      public boolean isComputeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        JoinComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        return castReceiver_.isComputeNext();
      }

      @Override
      public Object computeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        assert ComputeNextLibraryExports.assertAdopted(this);
        JoinComputeNext castReceiver_ = CompilerDirectives.castExact(receiver, this.receiverClass_);
        int state_0 = state_0_;
        // Same pattern as init and close, keyed on bit 0b100 and its single child.
        if ((state_0 & 0b100) != 0 /* is-active computeNext(JoinComputeNext, GeneratorLibrary) */) {
          GeneratorLibrary computeNextGenerators = this.computeNextGenerators;
          if (computeNextGenerators != null) {
            return castReceiver_.computeNext(computeNextGenerators);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        {
          // The limit is three here, lower than the five used by init and close, so computeNext's
          // dispatch cache holds fewer receiver kinds before going generic.
          GeneratorLibrary computeNextGenerators = insert(JoinComputeNextGen.GENERATOR_LIBRARY.createDispatched(3));
          Objects.requireNonNull(computeNextGenerators, "Specialization 'computeNext(JoinComputeNext, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.computeNextGenerators = computeNextGenerators;
          this.state_0_ = state_0 | 0b100 /* add-active computeNext(JoinComputeNext, GeneratorLibrary) */;
          // The receiver's computeNext result is returned unchanged on both the fast and slow
          // paths.
          return castReceiver_.computeNext(computeNextGenerators);
        }
      }
    }
  }
}
