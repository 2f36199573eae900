/*
 * Connects LongList to ListLibrary so that ListLibrary messages sent to a LongList reach
 * LongList's methods. Initializing the outer class registers the export. Library lookups then get
 * a cached instance for compiled call sites or an uncached one for other calls. Both kinds record
 * one concrete receiver class and accept only that exact class. Each message asserts acceptance,
 * casts the receiver and delegates.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(LongList.class)
public final class LongListGen {

  /**
   * Used only in the accepts assertions, to check that a receiver does not also declare dynamic
   * dispatch.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Executed on class initialization; until then no ListLibrary export exists for LongList.
    LibraryExport.register(LongList.class, new ListLibraryExports());
  }

  private LongListGen() {
  }

  @GeneratedBy(LongList.class)
  public static class ListLibraryExports extends LibraryExport<ListLibrary> {

    private ListLibraryExports() {
      // Names ListLibrary as the exported library and LongList as the receiver class.
      super(ListLibrary.class, LongList.class, false, false, 0);
    }

    @Override
    protected ListLibrary createUncached(Object receiver) {
      // If assertions are disabled, a receiver that is not a LongList fails instead at the
      // constructor's cast with ClassCastException.
      assert receiver instanceof LongList;
      return new Uncached(receiver);
    }

    @Override
    protected ListLibrary createCached(Object receiver) {
      // Each call returns a new instance bound to the receiver's concrete class.
      assert receiver instanceof LongList;
      return new Cached(receiver);
    }

    @GeneratedBy(LongList.class)
    public static class Cached extends ListLibrary {

      /**
       * Recorded from the creating receiver; because accepts compares classes exactly, a LongList
       * subclass instance needs a separate library instance.
       */
      private final Class<? extends LongList> receiverClass_;

      protected Cached(Object receiver) {
        this.receiverClass_ = ((LongList) receiver).getClass();
      }

      @Override
      public boolean accepts(Object receiver_) {
        // The dynamic-dispatch assertion runs only when the classes match; it requires
        // DynamicDispatchLibrary to return null, so the receiver does not also pick its library at
        // run time.
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Exact comparison, so subclasses of LongList are not accepted.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public boolean isList(Object receiver_) {
        // Callers must confirm accepts beforehand; with assertions disabled nothing here checks
        // the receiver before castExact.
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return CompilerDirectives.castExact(receiver_, receiverClass_).isList();
      }

      @Override
      public Object getInnerList(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return CompilerDirectives.castExact(receiver_, receiverClass_).getInnerList();
      }

      @Override
      public boolean isElementReadable(Object receiver_, int index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return CompilerDirectives.castExact(receiver_, receiverClass_).isElementReadable(index);
      }

      @Override
      public Object get(Object receiver_, long index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // The long from LongList.get is boxed to Long for the Object return type; a negative,
        // past-end or beyond-int index makes LongList.get throw IndexOutOfBoundsException.
        return CompilerDirectives.castExact(receiver_, receiverClass_).get(index);
      }

      @Override
      public long size(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // LongList.size returns an int, widened here to long.
        return CompilerDirectives.castExact(receiver_, receiverClass_).size();
      }

      @Override
      public Object toIterable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return CompilerDirectives.castExact(receiver_, receiverClass_).toIterable();
      }

      @Override
      public Object sort(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // Yields a new sorted LongList and leaves the receiver's array order unchanged.
        return CompilerDirectives.castExact(receiver_, receiverClass_).sort();
      }
    }

    @GeneratedBy(LongList.class)
    public static class Uncached extends ListLibrary {

      private final Class<? extends LongList> receiverClass_;

      protected Uncached(Object receiver) {
        this.receiverClass_ = ((LongList) receiver).getClass();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver_, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        return false;
      }

      public final NodeCost getCost() {
        // Reports MEGAMORPHIC, marking this instance as unspecialized in node-cost reporting.
        return NodeCost.MEGAMORPHIC;
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean isList(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // With assertions off, a LongList subclass passes this cast despite accepts rejecting it,
        // and a non-LongList throws ClassCastException.
        return ((LongList) receiver_).isList();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public Object getInnerList(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((LongList) receiver_).getInnerList();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public boolean isElementReadable(Object receiver_, int index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((LongList) receiver_).isElementReadable(index);
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public Object get(Object receiver_, long index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((LongList) receiver_).get(index);
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public long size(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((LongList) receiver_).size();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public Object toIterable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((LongList) receiver_).toIterable();
      }

      @CompilerDirectives.TruffleBoundary
      @Override
      public Object sort(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((LongList) receiver_).sort();
      }
    }
  }
}
