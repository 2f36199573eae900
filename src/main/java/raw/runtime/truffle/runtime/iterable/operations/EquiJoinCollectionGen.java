/*
 * Connects EquiJoinCollection to IterableLibrary through an export registered in the static
 * initializer. Each request returns one of two shared instances: CACHE for cached call sites and
 * UNCACHED for slow-path calls. Both accept a receiver with a plain instanceof test and forward
 * isIterable and getGenerator to it unchanged. The receiver's getGenerator takes no library
 * arguments, so neither form creates child nodes or keeps state.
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

@GeneratedBy(EquiJoinCollection.class)
final class EquiJoinCollectionGen {
  static {
    // The export takes effect for EquiJoinCollection only after this class has been loaded.
    LibraryExport.register(EquiJoinCollection.class, new IterableLibraryExports());
  }

  private EquiJoinCollectionGen() {}

  @GeneratedBy(EquiJoinCollection.class)
  private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {
    /**
     * Shared instances: neither form has fields, and neither is adoptable, so one object can serve
     * every call site.
     */
    private static final EquiJoinCollectionGen.IterableLibraryExports.Uncached UNCACHED =
        new EquiJoinCollectionGen.IterableLibraryExports.Uncached();
    private static final EquiJoinCollectionGen.IterableLibraryExports.Cached CACHE =
        new EquiJoinCollectionGen.IterableLibraryExports.Cached();

    private IterableLibraryExports() {
      super(IterableLibrary.class, EquiJoinCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiverValue) {
      assert receiverValue instanceof EquiJoinCollection;
      return UNCACHED;
    }

    @Override
    protected IterableLibrary createCached(Object receiverValue) {
      assert receiverValue instanceof EquiJoinCollection;
      // The same CACHE object goes to every call site; the assertion only checks the receiver type
      // when assertions are enabled.
      return CACHE;
    }

    @GeneratedBy(EquiJoinCollection.class)
    private static final class Cached extends IterableLibrary {
      protected Cached() {}

      @Override
      public boolean accepts(Object receiverValue) {
        // Receivers of this type must not also answer DynamicDispatchLibrary.dispatch with a
        // non-null value, since the export assumes dispatch by class.
        assert !(receiverValue instanceof EquiJoinCollection)
                || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached())
                            .dispatch(receiverValue))
                    == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiverValue instanceof EquiJoinCollection;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public boolean isIterable(Object receiverValue) {
        assert this.accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
        EquiJoinCollection CollectionReceiver = ((EquiJoinCollection) receiverValue);
        return CollectionReceiver.isIterable();
      }

      @Override
      public Object getGenerator(Object receiverValue) {
        assert this.accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
        EquiJoinCollection CollectionReceiver = ((EquiJoinCollection) receiverValue);
        // All work, including any join, happens in the receiver's own getGenerator; this call only
        // forwards to it.
        return CollectionReceiver.getGenerator();
      }
    }

    @GeneratedBy(EquiJoinCollection.class)
    @DenyReplace
    private static final class Uncached extends IterableLibrary {
      protected Uncached() {}

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiverValue) {
        assert !(receiverValue instanceof EquiJoinCollection)
                || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached())
                            .dispatch(receiverValue))
                    == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiverValue instanceof EquiJoinCollection;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public NodeCost getCost() {
        // Reports the generic cost; the Cached form keeps the inherited getCost.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiverValue) {
        assert this.accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
        EquiJoinCollection CollectionReceiver = ((EquiJoinCollection) receiverValue);
        return CollectionReceiver.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiverValue) {
        assert this.accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
        EquiJoinCollection CollectionReceiver = ((EquiJoinCollection) receiverValue);
        // Same forwarding as the Cached form, so both forms give the same result for the same
        // receiver.
        return CollectionReceiver.getGenerator();
      }
    }
  }

  /**
   * Resolved once; only the accepts assertions read it.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);
}
