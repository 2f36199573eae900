/*
 * Connects EmptyCollection to IterableLibrary through an export registered when this class loads.
 * Both library forms check the receiver with instanceof and forward isIterable and getGenerator to
 * the receiver's methods, which take no extra libraries. Neither form holds per-call-site state,
 * so the export returns one shared Cached and one shared Uncached instance for every request.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(EmptyCollection.class)
final class EmptyCollectionGen {
  static {
    // Registering in the static initializer means the export exists only once this class has been
    // loaded.
    LibraryExport.register(EmptyCollection.class, new IterableLibraryExports());
  }

  private EmptyCollectionGen() {}

  @GeneratedBy(EmptyCollection.class)
  private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {
    /**
     * Singletons work because neither class has fields and both report themselves as not
     * adoptable, so one object never needs a parent node.
     */
    private static final EmptyCollectionGen.IterableLibraryExports.Uncached UNCACHED =
        new EmptyCollectionGen.IterableLibraryExports.Uncached();
    private static final EmptyCollectionGen.IterableLibraryExports.Cached CACHE =
        new EmptyCollectionGen.IterableLibraryExports.Cached();

    private IterableLibraryExports() {
      super(IterableLibrary.class, EmptyCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiverValue) {
      assert receiverValue instanceof EmptyCollection;
      // Every receiver gets the same instance; the assertion only catches a wrong receiver type
      // when assertions are enabled.
      return UNCACHED;
    }

    @Override
    protected IterableLibrary createCached(Object receiverValue) {
      assert receiverValue instanceof EmptyCollection;
      return CACHE;
    }

    @GeneratedBy(EmptyCollection.class)
    private static final class Cached extends IterableLibrary {
      protected Cached() {}

      @Override
      public boolean accepts(Object receiverValue_) {
        assert !(receiverValue_ instanceof EmptyCollection)
                || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached())
                            .dispatch(receiverValue_))
                    == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Accepts any EmptyCollection instance; the assertion only requires that such receivers do
        // not also use dynamic dispatch.
        return receiverValue_ instanceof EmptyCollection;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public boolean isIterable(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        EmptyCollection CollectionReceiver_ = ((EmptyCollection) receiverValue_);
        return CollectionReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        EmptyCollection CollectionReceiver_ = ((EmptyCollection) receiverValue_);
        // No child libraries are needed, because the receiver's getGenerator takes no library
        // arguments.
        return CollectionReceiver_.getGenerator();
      }
    }

    @GeneratedBy(EmptyCollection.class)
    @DenyReplace
    private static final class Uncached extends IterableLibrary {
      protected Uncached() {}

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiverValue_) {
        assert !(receiverValue_ instanceof EmptyCollection)
                || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached())
                            .dispatch(receiverValue_))
                    == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiverValue_ instanceof EmptyCollection;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public NodeCost getCost() {
        // Reports the generic cost; Cached does not override getCost.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        EmptyCollection CollectionReceiver_ = ((EmptyCollection) receiverValue_);
        return CollectionReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiverValue_) {
        assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
        EmptyCollection CollectionReceiver_ = ((EmptyCollection) receiverValue_);
        // Forwards straight to the receiver, just as Cached does, so both forms give the same
        // result for the same receiver.
        return CollectionReceiver_.getGenerator();
      }
    }
  }

  /**
   * Resolved once; only the accepts assertions read it.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);
}
