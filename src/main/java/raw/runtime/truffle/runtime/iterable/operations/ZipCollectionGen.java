/*
 * Registers ZipCollection as an exporter of IterableLibrary and supplies the two implementations
 * Truffle uses to answer isIterable and getGenerator for it. Loading the class runs the static
 * block, which passes an IterableLibraryExports to LibraryExport.register. That export builds a
 * Cached instance for specialized call sites or an Uncached one for slow paths. Cached holds child
 * IterableLibrary nodes for both parent iterables and passes them to ZipCollection.getGenerator,
 * while Uncached looks up uncached libraries for the parents on every call.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(ZipCollection.class)
public final class ZipCollectionGen {

  /**
   * Resolved once when the class loads and used only inside assertions, to check that a
   * ZipCollection receiver does not also route through dynamic dispatch, which would clash with
   * this static export.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  /**
   * Factory for the library applied to the two parent iterables: Cached creates child nodes from
   * it and Uncached asks it for uncached instances.
   */
  private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ =
      LibraryFactory.resolve(IterableLibrary.class);

  static {
    // Registration has to happen before the library system looks up the export for ZipCollection,
    // and the static initializer ties it to loading this class.
    LibraryExport.register(ZipCollection.class, new IterableLibraryExports());
  }

  private ZipCollectionGen() {}

  @GeneratedBy(ZipCollection.class)
  public static class IterableLibraryExports extends LibraryExport<IterableLibrary> {

    private IterableLibraryExports() {
      super(IterableLibrary.class, ZipCollection.class, false, false, 0);
    }

    @Override
    protected IterableLibrary createUncached(Object receiver_) {
      // The assertion only runs with -ea; without it, a receiver of the wrong type fails later at
      // the cast in the Uncached constructor with a ClassCastException.
      assert receiver_ instanceof ZipCollection;
      return new Uncached(receiver_);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IterableLibrary createCached(Object receiver_) {
      assert receiver_ instanceof ZipCollection;
      // A new Cached is built for each request because each one records the receiver's class and
      // creates child libraries for that receiver's own parents.
      return new Cached(receiver_);
    }

    @GeneratedBy(ZipCollection.class)
    public static class Cached extends IterableLibrary {

      /**
       * Exact runtime class of the receiver seen at construction; accepts compares against it, so
       * an instance of a subclass is rejected and needs its own library.
       */
      private final Class<? extends ZipCollection> receiverClass_;

      /**
       * Adopted as a child node so the library for the first parent can specialize on that
       * parent's type; it starts out built for the parent seen at construction.
       */
      @Node.Child private IterableLibrary receiverParentIterable1IterableLibrary_;

      @Node.Child private IterableLibrary receiverParentIterable2IterableLibrary_;

      protected Cached(Object receiver_) {
        ZipCollection castReceiver_ = (ZipCollection) receiver_;
        // The children are made from this receiver's parents, so the instance stays usable for
        // later receivers only while these same libraries accept their parents.
        this.receiverParentIterable1IterableLibrary_ =
            ITERABLE_LIBRARY_.create(castReceiver_.parentIterable1);
        this.receiverParentIterable2IterableLibrary_ =
            ITERABLE_LIBRARY_.create(castReceiver_.parentIterable2);
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      public boolean accepts(Object receiver_) {
        // The assertion only checks that a receiver of the exact class does not also go through
        // DynamicDispatchLibrary; it has no effect on the returned value.
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        if (!CompilerDirectives.isExact(receiver_, receiverClass_)) {
          return false;
        }
        ZipCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        // Each parent must also be accepted by its child library, e.g. if the first parent was a
        // CsvCollection when this was built and a later receiver's first parent is an
        // IntRangeCollection, this returns false and the caller must use another library.
        if (!receiverParentIterable1IterableLibrary_.accepts(castReceiver_.parentIterable1))
          return false;
        if (!receiverParentIterable2IterableLibrary_.accepts(castReceiver_.parentIterable2))
          return false;
        return true;
      }

      @Override
      public boolean isIterable(Object receiver_) {
        // Only the exact-class match is asserted here, not that the parents are accepted, since
        // isIterable does not use the child libraries.
        assert CompilerDirectives.isExact(receiver_, receiverClass_)
            : "Invalid library usage. Library does not accept given receiver.";
        ZipCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        return castReceiver_.isIterable();
      }

      @Override
      public Object getGenerator(Object receiver_) {
        assert CompilerDirectives.isExact(receiver_, receiverClass_)
            : "Invalid library usage. Library does not accept given receiver.";
        ZipCollection castReceiver_ = CompilerDirectives.castExact(receiver_, receiverClass_);
        // Both child libraries are handed over so ZipCollection can obtain generators from its two
        // parents through the specialized nodes held here.
        return castReceiver_.getGenerator(
            receiverParentIterable1IterableLibrary_, receiverParentIterable2IterableLibrary_);
      }

      @Override
      public NodeCost getCost() {
        // Each instance is bound to one receiver class and one pair of parent libraries, hence a
        // single shape.
        return NodeCost.MONOMORPHIC;
      }
    }

    @GeneratedBy(ZipCollection.class)
    public static class Uncached extends IterableLibrary {

      private final Class<? extends ZipCollection> receiverClass_;

      protected Uncached(Object receiver_) {
        ZipCollection castReceiver_ = (ZipCollection) receiver_;
        // Only the class is kept; libraries for the parents are fetched on every call instead.
        this.receiverClass_ = castReceiver_.getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_
                || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Returning false keeps this instance out of any AST, so one object can serve many callers
        // without a parent node.
        return false;
      }

      @Override
      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isIterable(Object receiver_) {
        // With assertions on, this calls accepts, which repeats the dispatch check on every call.
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        ZipCollection castReceiver_ = (ZipCollection) receiver_;
        return castReceiver_.isIterable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getGenerator(Object receiver_) {
        assert accepts(receiver_)
            : "Invalid library usage. Library does not accept given receiver.";
        ZipCollection castReceiver_ = (ZipCollection) receiver_;
        // Uncached libraries for each parent are looked up on each call, and the TruffleBoundary
        // keeps this path out of compiled code.
        return castReceiver_.getGenerator(
            ITERABLE_LIBRARY_.getUncached(castReceiver_.parentIterable1),
            ITERABLE_LIBRARY_.getUncached(castReceiver_.parentIterable2));
      }
    }
  }
}
