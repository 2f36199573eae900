/*
 * Connects OffHeapGroupByKeys.OrderByMemoryGenerator to the GeneratorLibrary messages. A static
 * initializer registers an export object, and that object builds a Cached or an Uncached library
 * instance for a receiver. Each instance records the receiver's exact runtime class and admits
 * only receivers of that class through accepts. It forwards isGenerator, init, close, hasNext and
 * next to the receiver's methods of the same name. Nothing is stored besides that class, and the
 * forwarding itself imposes no call order.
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

@GeneratedBy(OffHeapGroupByKeys.OrderByMemoryGenerator.class)
final class OrderByMemoryGeneratorGen {
  /**
   * The private constructor means the class is never instantiated; it is used only for its static
   * registration and nested types.
   */
  private OrderByMemoryGeneratorGen() {}

  static {
    // Registration runs when this class is initialized and ties the receiver class to the export
    // object below.
    LibraryExport.register(
        OffHeapGroupByKeys.OrderByMemoryGenerator.class, new GeneratorLibraryExports());
  }

  /**
   * Supplies library instances for a receiver. The type check in createCached and createUncached
   * is only an assertion, so with assertions off a wrong receiver fails with ClassCastException in
   * the Cached or Uncached constructor instead.
   */
  @GeneratedBy(OffHeapGroupByKeys.OrderByMemoryGenerator.class)
  static class GeneratorLibraryExports extends LibraryExport<GeneratorLibrary> {
    private GeneratorLibraryExports() {
      // Names GeneratorLibrary as the exported library and OrderByMemoryGenerator as the receiver
      // class; the remaining flags and the zero are passed to LibraryExport as they stand.
      super(GeneratorLibrary.class, OffHeapGroupByKeys.OrderByMemoryGenerator.class, false, false, 0);
    }

    @Override
    protected GeneratorLibrary createUncached(Object receiver) {
      assert receiver instanceof OffHeapGroupByKeys.OrderByMemoryGenerator;
      return new Uncached(receiver);
    }

    @Override
    protected GeneratorLibrary createCached(Object receiver) {
      assert receiver instanceof OffHeapGroupByKeys.OrderByMemoryGenerator;
      return new Cached(receiver);
    }

    /**
     * The receiver class captured at construction lets each message use castExact, so compiled
     * code can rely on that exact type without a further type check.
     */
    @GeneratedBy(OffHeapGroupByKeys.OrderByMemoryGenerator.class)
    static class Cached extends GeneratorLibrary {
      private final Class<? extends OffHeapGroupByKeys.OrderByMemoryGenerator> receiverClass_;

      protected Cached(Object receiver) {
        // getClass records the runtime class, which may be a subclass of OrderByMemoryGenerator;
        // every later receiver must match this class exactly.
        this.receiverClass_ = ((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver).getClass();
      }

      @Override
      public boolean accepts(Object receiver) {
        // Assertion only: a receiver of the recorded class must not also name a dispatch target
        // through DynamicDispatchLibrary, because this export is bound statically to its class.
        assert (receiver.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null)
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // isExact tests class identity, so a subclass instance is rejected even though it is an
        // OrderByMemoryGenerator.
        return CompilerDirectives.isExact(receiver, receiverClass_);
      }

      @Override
      public boolean isGenerator(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        // Each message first asserts accepts and then returns the receiver's own result unchanged;
        // the hasNext and next methods below follow the same pattern.
        return ((OffHeapGroupByKeys.OrderByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .isGenerator();
      }

      @Override
      public void init(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        ((OffHeapGroupByKeys.OrderByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .init();
      }

      @Override
      public void close(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        ((OffHeapGroupByKeys.OrderByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .close();
      }

      @Override
      public boolean hasNext(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return ((OffHeapGroupByKeys.OrderByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .hasNext();
      }

      @Override
      public Object next(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return ((OffHeapGroupByKeys.OrderByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_))
            .next();
      }
    }

    /**
     * Usable outside a node tree: it cannot be adopted, reports MEGAMORPHIC cost, and marks every
     * message with TruffleBoundary so that compilation stops at the call instead of inlining it.
     */
    @GeneratedBy(OffHeapGroupByKeys.OrderByMemoryGenerator.class)
    static class Uncached extends GeneratorLibrary {
      private final Class<? extends OffHeapGroupByKeys.OrderByMemoryGenerator> receiverClass_;

      protected Uncached(Object receiver) {
        this.receiverClass_ = ((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver).getClass();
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
      public boolean isGenerator(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        // Uses an ordinary cast instead of castExact, since behind the boundary there is no
        // compiled caller that could use exact-type knowledge.
        return (((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver)).isGenerator();
      }

      @Override
      @TruffleBoundary
      public void init(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        (((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver)).init();
      }

      @Override
      @TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        (((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver)).close();
      }

      @Override
      @TruffleBoundary
      public boolean hasNext(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return (((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver)).hasNext();
      }

      @Override
      @TruffleBoundary
      public Object next(Object receiver) {
        assert accepts(receiver)
            : "Invalid library usage. Library does not accept given receiver.";
        return (((OffHeapGroupByKeys.OrderByMemoryGenerator) receiver)).next();
      }
    }
  }

  /**
   * Read only inside the accepts assertions, so with assertions disabled it has no effect on any
   * result.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);
}
