/*
 * Registers how ShortTryable values answer TryableLibrary messages. When the class is initialised,
 * the static block hands an exports object to LibraryExport.register, and Truffle then asks that
 * object for a cached or an uncached library for ShortTryable receivers. Both variants are
 * stateless shared instances that check the receiver with instanceof and forward each message to
 * the same-named method on the ShortTryable itself. The uncached variant also puts each call
 * behind a TruffleBoundary.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ShortTryable.class)
final class ShortTryableGen {

  /**
   * Resolved once and used only inside assertions, to confirm that an accepted receiver does not
   * also declare dynamic dispatch, which this export is not set up for.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Registration runs in the static initialiser, so it takes effect when this class is first
    // initialised, before any ShortTryable library is handed out.
    LibraryExport.register(ShortTryable.class, new TryableLibraryExports());
  }

  private ShortTryableGen() {
  }

  @GeneratedBy(ShortTryable.class)
  private static final class TryableLibraryExports extends LibraryExport<TryableLibrary> {

    /**
     * One shared instance serves every receiver because Uncached holds no fields and reports
     * isAdoptable false, so it is never attached under a parent node.
     */
    private static final Uncached UNCACHED = new Uncached();

    /**
     * Shared for the same reason as UNCACHED: Cached keeps no per-receiver state and is never
     * adopted, so handing the same object to every call site is harmless.
     */
    private static final Cached CACHE = new Cached();

    private TryableLibraryExports() {
      super(TryableLibrary.class, ShortTryable.class, false, false, 0);
    }

    @Override
    protected TryableLibrary createUncached(Object receiverValue) {
      assert receiverValue instanceof ShortTryable;
      // The receiver is only checked by the assertion; whatever ShortTryable arrives, the same
      // singleton comes back.
      return UNCACHED;
    }

    @Override
    protected TryableLibrary createCached(Object receiverValue) {
      assert receiverValue instanceof ShortTryable;
      return CACHE;
    }

    @GeneratedBy(ShortTryable.class)
    private static final class Cached extends TryableLibrary {

      protected Cached() {
      }

      @Override
      public boolean accepts(Object receiver_) {
        assert !(receiver_ instanceof ShortTryable) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // instanceof accepts ShortTryable and any subclass of it, and rejects everything else, for
        // example a plain java.lang.Short.
        return receiver_ instanceof ShortTryable;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public boolean isTryable(Object receiver_) {
        // Callers must have checked accepts first; with assertions disabled, a wrong receiver
        // fails instead with ClassCastException on the cast below.
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).isTryable();
      }

      @Override
      public Object success(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).success();
      }

      @Override
      public String failure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).failure();
      }

      @Override
      public boolean isSuccess(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).isSuccess();
      }

      @Override
      public boolean isFailure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).isFailure();
      }

    }

    @GeneratedBy(ShortTryable.class)
    @DenyReplace
    private static final class Uncached extends TryableLibrary {

      protected Uncached() {
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert !(receiver_ instanceof ShortTryable) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver_ instanceof ShortTryable;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      public NodeCost getCost() {
        // Reports megamorphic cost, matching its role as the unspecialised path that handles any
        // accepted receiver.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isTryable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).isTryable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object success(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).success();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public String failure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).failure();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isSuccess(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).isSuccess();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isFailure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((ShortTryable) receiver_).isFailure();
      }

    }

  }
}
