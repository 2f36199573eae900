/*
 * Registers CsvCollection as an exporter of IterableLibrary and provides Cached and Uncached
 * implementations that forward isIterable and getGenerator straight to the receiver. Loading the
 * class runs the static block, which passes IterableLibraryExports to LibraryExport.register; that
 * export then creates a fresh Cached or Uncached for each request. Both variants keep only the
 * receiver's exact class and accept a receiver only when its class matches exactly, so a subclass
 * of CsvCollection gets a library of its own.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(CsvCollection.class)
public final class CsvCollectionGen {

  /**
   * Used only inside assertions, to confirm that a receiver of the exact class does not also
   * export dynamic dispatch.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Has to run before the library system looks for the CsvCollection export, and the static
    // initializer makes it happen on class load.
    LibraryExport.register(CsvCollection.class, new IterableLibraryExports());
  }

  private CsvCollectionGen() {}

  @GeneratedBy(CsvCollection.class)
  public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

    private IterableLibraryExports() {
      super(IterableLibrary.class, CsvCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiver_) {
      assert receiver_ instanceof CsvCollection;
      return new Uncached(receiver_);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IterableLibrary createCached(Object receiver_) {
      assert receiver_ instanceof CsvCollection;
      // Each cached library is bound to the class of the receiver passed here.
      return new Cached(receiver_);
    }

    @GeneratedBy(CsvCollection.class)
    public static class Cached extends IterableLibrary {

      /**
       * Exact class that accepts compares against; fixed for the life of the instance.
       */
      private final Class<? extends CsvCollection> receiverClass_;

      protected Cached(Object receiver_) {
        CsvCollection castReceiver_ = (CsvCollection) receiver_;
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // An instance of a subclass fails this exact check and gets false, so the caller has to
        // use another library.
        if (!CompilerDirectives.isExact(receiver_, receiverClass_)) {
          return false;
        }
        return true;
      }

      @Override
      public boolean isIterable(Object receiver_) {
        // The assertion is skipped without -ea; castExact below assumes the receiver has already
        // passed accepts.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        return castReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        // Takes no arguments because this receiver has no child iterables whose libraries would
        // need passing.
        return castReceiver_.getGenerator();
      }
    }

    @GeneratedBy(CsvCollection.class)
    public static class Uncached extends IterableLibrary {

      private final Class<? extends CsvCollection> receiverClass_;

      protected Uncached(Object receiver_) {
        CsvCollection castReceiver_ = (CsvCollection) receiver_;
        // Only the class is recorded, to match what Cached keeps.
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Same exact-class rule as Cached, without the branch.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Not adoptable, so it is never inserted into an AST and one instance can be shared.
        return false;
      }

      @Override
      public final NodeCost getCost() {
        // Reported as megamorphic because it does no per-call-site specialization.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvCollection castReceiver_ = (CsvCollection) receiver_;
        return castReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiver_) {
        // The TruffleBoundary on this method keeps generator creation out of partially evaluated
        // code.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvCollection castReceiver_ = (CsvCollection) receiver_;
        return castReceiver_.getGenerator();
      }
    }
  }
}
