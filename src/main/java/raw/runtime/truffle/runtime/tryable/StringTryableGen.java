/*
 * Registers how StringTryable values answer TryableLibrary messages. Each createCached or
 * createUncached call builds a fresh library that remembers the exact runtime class of the
 * receiver it was made for, and accepts only objects of exactly that class. Every message asserts
 * acceptance, casts the receiver and forwards to the same-named method on the StringTryable. The
 * cached variant uses castExact so compiled code can rely on the recorded class, while the
 * uncached variant uses a plain cast behind a TruffleBoundary.
 */
package raw.runtime.truffle.runtime.tryable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(StringTryable.class)
public final class StringTryableGen {

  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Runs once when this class is initialised, so the export is known before any StringTryable
    // library is requested.
    LibraryExport.register(StringTryable.class, new TryableLibraryExports());
  }

  private StringTryableGen() {
  }

  @GeneratedBy(StringTryable.class)
  public static class TryableLibraryExports extends LibraryExport<TryableLibrary> {
    private TryableLibraryExports() {
      super(TryableLibrary.class, StringTryable.class, false, false, 0);
    }

    @Override
    protected TryableLibrary createUncached(Object receiverValue) {
      assert receiverValue instanceof StringTryable;
      // A new instance is needed per receiver because each one records that receiver's class. If
      // assertions are off and a non-StringTryable arrives, the cast in the constructor throws
      // ClassCastException.
      return new Uncached(receiverValue);
    }

    @Override
    protected TryableLibrary createCached(Object receiverValue) {
      assert receiverValue instanceof StringTryable;
      return new Cached(receiverValue);
    }

    @GeneratedBy(StringTryable.class)
    public static class Cached extends TryableLibrary {

      /**
       * Exact class of the receiver this library was created for; it is fixed for the library's
       * lifetime and is the only basis for accepts.
       */
      private final Class<? extends StringTryable> receiverClass_;

      protected Cached(Object receiverValue) {
        // getClass yields the concrete class, so a library built for an instance of a subclass
        // records that subclass, not StringTryable.
        this.receiverClass_ = (Class<? extends StringTryable>) ((StringTryable) receiverValue).getClass();
      }

      @Override
      public boolean accepts(Object receiver_) {
        // The dynamic-dispatch assertion only runs for receivers of the recorded class, since any
        // other receiver is rejected on the next line anyway.
        assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // isExact matches only the recorded class itself. A library made for a receiver of class C
        // returns false for an instance of a subclass of C, so such a receiver needs a library of
        // its own.
        return CompilerDirectives.isExact(receiver_, this.receiverClass_);
      }

      @Override
      public boolean isTryable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // castExact lets the compiler treat the receiver as exactly receiverClass_, so the
        // receiver must have passed accepts before any of these messages is called.
        return ((StringTryable) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isTryable();
      }

      @Override
      public Object success(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) CompilerDirectives.castExact(receiver_, this.receiverClass_)).success();
      }

      @Override
      public String failure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) CompilerDirectives.castExact(receiver_, this.receiverClass_)).failure();
      }

      @Override
      public boolean isSuccess(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isSuccess();
      }

      @Override
      public boolean isFailure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isFailure();
      }

    }

    @GeneratedBy(StringTryable.class)
    public static class Uncached extends TryableLibrary {
      /**
       * Recorded the same way as in Cached, but here it only drives accepts, because the messages
       * below use a plain cast.
       */
      private final Class<? extends StringTryable> receiverClass_;

      protected Uncached(Object receiverValue) {
        this.receiverClass_ = (Class<? extends StringTryable>) ((StringTryable) receiverValue).getClass();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver_, this.receiverClass_);
      }

      @Override
      public final boolean isAdoptable() {
        // Never adopted as a child node, so an uncached instance can be called from anywhere
        // without a parent.
        return false;
      }

      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isTryable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // A plain cast rather than castExact is used because this path runs behind a
        // TruffleBoundary and does not specialise on the receiver's class.
        return ((StringTryable) receiver_).isTryable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object success(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) receiver_).success();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public String failure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) receiver_).failure();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isSuccess(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) receiver_).isSuccess();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isFailure(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return ((StringTryable) receiver_).isFailure();
      }

    }

  }
}
