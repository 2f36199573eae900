/*
 * Registers IntRangeCollection as an exporter of IterableLibrary and provides the Cached and
 * Uncached implementations that forward isIterable and getGenerator to the receiver. When the
 * class loads, the static block passes IterableLibraryExports to LibraryExport.register; the
 * export then creates a new Cached or Uncached each time the library system asks for one. Each
 * instance records the receiver's exact class and accepts only objects of that exact class. No
 * child libraries are involved, since the receiver's generator is created without any.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(IntRangeCollection.class)
public final class IntRangeCollectionGen {

  /**
   * Only read inside assertions, which check that an exactly matching receiver has no dynamic
   * dispatch of its own.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // The static initializer registers the export on class load, before any library lookup for
    // IntRangeCollection.
    LibraryExport.register(IntRangeCollection.class, new IterableLibraryExports());
  }

  private IntRangeCollectionGen() {}

  @GeneratedBy(IntRangeCollection.class)
  public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

    private IterableLibraryExports() {
      super(IterableLibrary.class, IntRangeCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiver_) {
      assert receiver_ instanceof IntRangeCollection;
      // Each request gets its own Uncached tied to this receiver's class.
      return new Uncached(receiver_);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IterableLibrary createCached(Object receiver_) {
      assert receiver_ instanceof IntRangeCollection;
      // Each request gets its own Cached tied to this receiver's class.
      return new Cached(receiver_);
    }

    @GeneratedBy(IntRangeCollection.class)
    public static class Cached extends IterableLibrary {

      /**
       * Exact class of the first receiver, fixed for the instance's lifetime.
       */
      private final Class<? extends IntRangeCollection> receiverClass_;

      protected Cached(Object receiver_) {
        IntRangeCollection castReceiver_ = (IntRangeCollection) receiver_;
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Fails for any other class, including subclasses of IntRangeCollection, so the caller has
        // to choose another library.
        if (!CompilerDirectives.isExact(receiver_, receiverClass_)) {
          return false;
        }
        return true;
      }

      @Override
      public boolean isIterable(Object receiver_) {
        // Assertion only; the castExact below is valid only once accepts has returned true.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        IntRangeCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        return castReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        IntRangeCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        // No library arguments are passed, unlike collections with parent iterables.
        return castReceiver_.getGenerator();
      }
    }

    @GeneratedBy(IntRangeCollection.class)
    public static class Uncached extends IterableLibrary {

      private final Class<? extends IntRangeCollection> receiverClass_;

      protected Uncached(Object receiver_) {
        IntRangeCollection castReceiver_ = (IntRangeCollection) receiver_;
        // Stores the class so accepts can reject receivers of other classes.
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // The whole acceptance rule is this exact-class check.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Not adoptable, so it is never put into an AST and can be shared.
        return false;
      }

      @Override
      public final NodeCost getCost() {
        // Reports megamorphic since it handles calls without per-site specialization.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiver_) {
        // With -ea this calls accepts first, repeating the dispatch assertion.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        IntRangeCollection castReceiver_ = (IntRangeCollection) receiver_;
        return castReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiver_) {
        // Same assertion as isIterable; without -ea a wrong receiver fails at the cast with a
        // ClassCastException.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        IntRangeCollection castReceiver_ = (IntRangeCollection) receiver_;
        // The TruffleBoundary keeps this call out of compiled code.
        return castReceiver_.getGenerator();
      }
    }
  }
}
