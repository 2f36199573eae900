/*
 * Registers CsvFromStringCollection as an exporter of IterableLibrary and supplies the Cached and
 * Uncached implementations that answer isIterable and getGenerator by calling the receiver
 * directly. The static block runs on class load and hands IterableLibraryExports to
 * LibraryExport.register, which later asks it for a new Cached or Uncached per receiver. Each
 * variant records the receiver's exact class at construction and accepts only objects of exactly
 * that class, so subclasses are turned away. Neither holds child libraries, because the receiver's
 * generator needs none.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(CsvFromStringCollection.class)
public final class CsvFromStringCollectionGen {

  /**
   * Consulted only in assertions, to check that an exactly matching receiver does not also declare
   * dynamic dispatch.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Runs on class load so the export is in place before the library is looked up for
    // CsvFromStringCollection.
    LibraryExport.register(CsvFromStringCollection.class, new IterableLibraryExports());
  }

  private CsvFromStringCollectionGen() {}

  @GeneratedBy(CsvFromStringCollection.class)
  public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

    private IterableLibraryExports() {
      super(IterableLibrary.class, CsvFromStringCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiver_) {
      assert receiver_ instanceof CsvFromStringCollection;
      // A fresh Uncached per request, each bound to this receiver's class.
      return new Uncached(receiver_);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IterableLibrary createCached(Object receiver_) {
      assert receiver_ instanceof CsvFromStringCollection;
      // A fresh Cached per request, each bound to this receiver's class.
      return new Cached(receiver_);
    }

    @GeneratedBy(CsvFromStringCollection.class)
    public static class Cached extends IterableLibrary {

      /**
       * Class recorded at construction; accepts requires a receiver of exactly this class.
       */
      private final Class<? extends CsvFromStringCollection> receiverClass_;

      protected Cached(Object receiver_) {
        CsvFromStringCollection castReceiver_ = (CsvFromStringCollection) receiver_;
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Exact-class check, so e.g. a subclass of CsvFromStringCollection returns false even
        // though an instanceof test would pass.
        if (!CompilerDirectives.isExact(receiver_, receiverClass_)) {
          return false;
        }
        return true;
      }

      @Override
      public boolean isIterable(Object receiver_) {
        // Only enforced with -ea; the castExact that follows relies on the receiver having passed
        // accepts.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvFromStringCollection castReceiver_ =
            CompilerDirectives.castExact(receiver_, receiverClass_);
        return castReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        // castExact lets the compiler treat the receiver as exactly the recorded class.
        CsvFromStringCollection castReceiver_ =
            CompilerDirectives.castExact(receiver_, receiverClass_);
        // Called without library arguments since there are no child iterables to delegate to.
        return castReceiver_.getGenerator();
      }
    }

    @GeneratedBy(CsvFromStringCollection.class)
    public static class Uncached extends IterableLibrary {

      private final Class<? extends CsvFromStringCollection> receiverClass_;

      protected Uncached(Object receiver_) {
        CsvFromStringCollection castReceiver_ = (CsvFromStringCollection) receiver_;
        // Keeps just the class, the same rule Cached applies.
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Returns the exact-class result directly, with no per-field checks since nothing else is
        // stored.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Kept out of any AST so the same instance can serve several callers.
        return false;
      }

      @Override
      public final NodeCost getCost() {
        // Megamorphic because it serves any receiver of the class without specializing.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiver_) {
        // With assertions on, accepts is called again here, repeating the dispatch check.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvFromStringCollection castReceiver_ = (CsvFromStringCollection) receiver_;
        return castReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiver_) {
        // Under the TruffleBoundary this call is not inlined into compiled code.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        CsvFromStringCollection castReceiver_ = (CsvFromStringCollection) receiver_;
        return castReceiver_.getGenerator();
      }
    }
  }
}
