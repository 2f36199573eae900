/*
 * Registers a ComputeNextLibrary export for XmlReadComputeNext, so library calls on such a
 * receiver reach its init, close, isComputeNext and computeNext methods. The Cached variant
 * records the receiver's exact class and forwards each message through an exact cast. The Uncached
 * variant forwards through a plain cast, with each call behind a Truffle boundary. Each message
 * asserts accepts, so a caller checks it first.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(XmlReadComputeNext.class)
public final class XmlReadComputeNextGen {

  @GeneratedBy(XmlReadComputeNext.class)
  public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {

    @Override
    protected ComputeNextLibrary createUncached(Object receiver) {
      // Receivers of any other type must not reach this factory; the constructors cast without a
      // check.
      assert receiver instanceof XmlReadComputeNext;
      return new Uncached(receiver);
    }

    @Override
    protected ComputeNextLibrary createCached(Object receiver) {
      assert receiver instanceof XmlReadComputeNext;
      return new Cached(receiver);
    }

    private ComputeNextLibraryExports() {
      // Only the static block creates this export, naming ComputeNextLibrary and
      // XmlReadComputeNext as library and receiver type.
      super(ComputeNextLibrary.class, XmlReadComputeNext.class, false, false, 0);
    }

    @GeneratedBy(XmlReadComputeNext.class)
    public static class Cached extends ComputeNextLibrary {

      /**
       * Fixed at construction from the first receiver; every later message is checked against this
       * exact class.
       */
      private final Class<? extends XmlReadComputeNext> receiverClass_;

      protected Cached(Object receiver) {
        this.receiverClass_ = ((XmlReadComputeNext) receiver).getClass();
      }

      @Override
      public boolean accepts(Object receiver) {
        // A matching receiver must not also expose a dynamic dispatch target, since dispatch here
        // relies on the class alone.
        assert !(receiver.getClass() == receiverClass_)
            || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Subclass instances fail this test, so a Cached built for XmlReadComputeNext never
        // forwards to a subclass override under the wrong class.
        return CompilerDirectives.isExact(receiver, receiverClass_);
      }

      @Override
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // After accepts, castExact lets the compiler treat the receiver's class as known and skip
        // a type check on the call.
        CompilerDirectives.castExact(receiver, receiverClass_).init();
      }

      @Override
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        CompilerDirectives.castExact(receiver, receiverClass_).close();
      }

      @Override
      public boolean isComputeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return CompilerDirectives.castExact(receiver, receiverClass_).isComputeNext();
      }

      @Override
      public Object computeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return CompilerDirectives.castExact(receiver, receiverClass_).computeNext();
      }
    }

    @GeneratedBy(XmlReadComputeNext.class)
    public static class Uncached extends ComputeNextLibrary {

      private final Class<? extends XmlReadComputeNext> receiverClass_;

      protected Uncached(Object receiver) {
        this.receiverClass_ = ((XmlReadComputeNext) receiver).getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver) {
        // Same exact-class test as the cached variant, but run behind a boundary instead of being
        // compiled inline.
        assert !(receiver.getClass() == receiverClass_)
            || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null
            : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        return false;
      }

      /**
       * Reported as megamorphic because it serves any accepted receiver without specialization.
       */
      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      /**
       * The boundary stops compilation at this forwarding call; the plain cast is enough because
       * accepts already confirmed the class.
       */
      @Override
      @CompilerDirectives.TruffleBoundary
      public void init(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        ((XmlReadComputeNext) receiver).init();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public void close(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        ((XmlReadComputeNext) receiver).close();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isComputeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((XmlReadComputeNext) receiver).isComputeNext();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object computeNext(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((XmlReadComputeNext) receiver).computeNext();
      }
    }
  }

  /**
   * Resolved once when the class loads and read only inside the accepts assertions.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.<DynamicDispatchLibrary>resolve(DynamicDispatchLibrary.class);

  static {
    // Registration happens once, when this class is initialized, making the export visible for
    // XmlReadComputeNext.
    LibraryExport.register(XmlReadComputeNext.class, new ComputeNextLibraryExports());
  }

  /**
   * Never instantiated; the class exists for its nested export and static registration.
   */
  private XmlReadComputeNextGen() {}
}
