/*
 * Registers ExpressionCollection as an exporter of IterableLibrary and, unlike exports that build
 * one library per receiver, hands out one shared Cached and one shared Uncached instance. Both
 * accept any object that is an instance of ExpressionCollection, subclasses included, because
 * neither keeps a receiver class. With no state held, both report isAdoptable false, so the same
 * object can be returned for every receiver rather than being attached to a call site. isIterable
 * and getGenerator only cast the receiver and forward the call.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(ExpressionCollection.class)
final class ExpressionCollectionGen {

  /**
   * Used only in assertions, to check that an ExpressionCollection receiver does not also export
   * dynamic dispatch.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Running on class load puts the export in place before the library looks it up.
    LibraryExport.register(ExpressionCollection.class, new IterableLibraryExports());
  }

  private ExpressionCollectionGen() {}

  @GeneratedBy(ExpressionCollection.class)
  private static final class IterableLibraryExports extends LibraryExport<IterableLibrary> {

    /**
     * Created once when IterableLibraryExports is initialized and returned by every createUncached
     * call.
     */
    private static final Uncached UNCACHED = new Uncached();

    /**
     * Shared cached instance; reusable across receivers only because Cached has no fields and is
     * not adoptable.
     */
    private static final Cached CACHE = new Cached();

    private IterableLibraryExports() {
      super(IterableLibrary.class, ExpressionCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiver_) {
      assert receiver_ instanceof ExpressionCollection;
      // Returns the shared instance, so no allocation happens per request.
      return UNCACHED;
    }

    @Override
    protected IterableLibrary createCached(Object receiver_) {
      assert receiver_ instanceof ExpressionCollection;
      return CACHE;
    }

    @GeneratedBy(ExpressionCollection.class)
    private static final class Cached extends IterableLibrary {

      protected Cached() {}

      @Override
      public boolean accepts(Object receiver_) {
        // Uses instanceof rather than an exact class check, so subclass instances are accepted
        // too; the assertion checks that they do not also export dynamic dispatch.
        assert !(receiver_ instanceof ExpressionCollection)
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver_ instanceof ExpressionCollection;
      }

      @Override
      public boolean isAdoptable() {
        // Must stay false: one Cached is handed to every caller, and an adopted node can have only
        // one parent.
        return false;
      }

      @Override
      public boolean isIterable(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        // A plain cast is enough because accepts has already required instanceof
        // ExpressionCollection.
        ExpressionCollection castReceiver_ = (ExpressionCollection) receiver_;
        return castReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        ExpressionCollection castReceiver_ = (ExpressionCollection) receiver_;
        return castReceiver_.getGenerator();
      }
    }

    /**
     * DenyReplace stops node replacement from swapping out this shared instance.
     */
    @GeneratedBy(ExpressionCollection.class)
    @DenyReplace
    private static final class Uncached extends IterableLibrary {

      protected Uncached() {}

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert !(receiver_ instanceof ExpressionCollection)
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver_ instanceof ExpressionCollection;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public NodeCost getCost() {
        // Megamorphic because the single instance serves every ExpressionCollection receiver.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        ExpressionCollection castReceiver_ = (ExpressionCollection) receiver_;
        return castReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiver_) {
        // With assertions on, accepts re-runs the instanceof and dispatch checks before the cast.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        ExpressionCollection castReceiver_ = (ExpressionCollection) receiver_;
        return castReceiver_.getGenerator();
      }
    }
  }
}
