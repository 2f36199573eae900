/*
 * Binds OffHeapGroupByKeys.OrderBySpilledFilesGenerator to GeneratorLibrary. Class initialization
 * registers an export that hands out Cached or Uncached library instances, and each of them is
 * bound to one exact receiver class. They forward init, close, hasNext and next straight to the
 * receiver. isGenerator is not overridden here, so GeneratorLibrary's own implementation answers
 * that message rather than the receiver. Apart from the recorded class nothing is stored.
 */
package raw.runtime.truffle.runtime.iterable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;

@GeneratedBy(OffHeapGroupByKeys.OrderBySpilledFilesGenerator.class)
final class OrderBySpilledFilesGeneratorGen {
  /**
   * The private constructor blocks instantiation; only the static block and the nested classes
   * matter.
   */
  private OrderBySpilledFilesGeneratorGen() {}

  static {
    // Runs on class initialization and associates OrderBySpilledFilesGenerator with the export
    // object created here.
    LibraryExport.register(
        OffHeapGroupByKeys.OrderBySpilledFilesGenerator.class, new GeneratorLibraryExports());
  }

  /**
   * createCached and createUncached check the receiver type only by assertion; without assertions,
   * a wrong type surfaces as a ClassCastException from the constructor's cast.
   */
  @GeneratedBy(OffHeapGroupByKeys.OrderBySpilledFilesGenerator.class)
  static class GeneratorLibraryExports extends LibraryExport<GeneratorLibrary> {
    private GeneratorLibraryExports() {
      super(GeneratorLibrary.class, OffHeapGroupByKeys.OrderBySpilledFilesGenerator.class, false, false, 0);
    }

    @Override
    protected GeneratorLibrary createUncached(Object receiver) {
      assert receiver instanceof OffHeapGroupByKeys.OrderBySpilledFilesGenerator;
      return new Uncached(receiver);
    }

    @Override
    protected GeneratorLibrary createCached(Object receiver) {
      assert receiver instanceof OffHeapGroupByKeys.OrderBySpilledFilesGenerator;
      return new Cached(receiver);
    }

    /**
     * Keeps the receiver's exact class so that every message can cast with castExact, letting
     * compiled code skip repeated type checks.
     */
    @GeneratedBy(OffHeapGroupByKeys.OrderBySpilledFilesGenerator.class)
    static class Cached extends GeneratorLibrary {
      private final Class<? extends OffHeapGroupByKeys.OrderBySpilledFilesGenerator> receiverClass_;

      protected Cached(Object receiver) {
        // The stored class is whatever getClass returns, possibly a subclass, and accepts later
        // demands exactly that class.
        this.receiverClass_ = ((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) receiver).getClass();
      }

      @Override
      public boolean accepts(Object receiver) {
        // Checked only with assertions enabled: a receiver of the bound class must report no
        // DynamicDispatchLibrary target, or the static export would be wrong for it.
        assert (receiver.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null)
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Exact class identity is required, so an instance of any other subclass is not accepted
        // by this instance.
        return CompilerDirectives.isExact(receiver, receiverClass_);
      }

      /**
       * Asserts accepts, then calls the receiver's init; close, hasNext and next work the same way
       * and return the receiver's own results.
       */
      @Override
      public void init(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        ((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .init();
      }

      @Override
      public void close(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        ((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .close();
      }

      @Override
      public boolean hasNext(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return ((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .hasNext();
      }

      @Override
      public Object next(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return ((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .next();
      }
    }

    /**
     * The uncached form cannot be adopted into a tree, reports MEGAMORPHIC cost, and keeps each
     * message behind TruffleBoundary so the compiler does not inline it.
     */
    @GeneratedBy(OffHeapGroupByKeys.OrderBySpilledFilesGenerator.class)
    static class Uncached extends GeneratorLibrary {
      private final Class<? extends OffHeapGroupByKeys.OrderBySpilledFilesGenerator> receiverClass_;

      protected Uncached(Object receiver) {
        this.receiverClass_ = ((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) receiver).getClass();
      }

      @Override
      @TruffleBoundary
      public boolean accepts(Object receiver) {
        assert (receiver.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null)
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        return false;
      }

      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @TruffleBoundary
      public void init(Object receiver) {
        // Uses a plain cast here rather than castExact, since this code runs behind the boundary.
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        (((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) receiver)).init();
      }

      @Override
      @TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        (((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) receiver)).close();
      }

      @Override
      @TruffleBoundary
      public boolean hasNext(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return (((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) receiver)).hasNext();
      }

      @Override
      @TruffleBoundary
      public Object next(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return (((OffHeapGroupByKeys.OrderBySpilledFilesGenerator) receiver)).next();
      }
    }
  }

  /**
   * Only the accepts assertions use this factory, so with assertions turned off it never affects
   * behaviour.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);
}
