/*
 * Makes FunctionObject values usable through Truffle interop. A static initializer registers an
 * InteropLibrary export for the FunctionObject class. That export hands out one shared cached and
 * one shared uncached library instance. Both instances accept only FunctionObject receivers and
 * pass hasMembers, readMember, isMemberReadable and getMembers straight to the matching methods on
 * the receiver, so all member behaviour is decided by FunctionObject itself. The uncached variant
 * differs in running each call behind a compilation boundary and reporting megamorphic cost.
 */
package raw.runtime.truffle.runtime.function;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(FunctionObject.class)
final class FunctionObjectGen {

  /**
   * Used only inside the accepts assertions, to confirm that a FunctionObject receiver does not
   * ask for dynamic dispatch, which this fixed export would bypass.
   */
  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ =
      LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Registration runs once, during class initialization, and ties the export below to
    // FunctionObject receivers.
    LibraryExport.register(FunctionObject.class, new InteropLibraryExports());
  }

  private FunctionObjectGen() {
  }

  @GeneratedBy(FunctionObject.class)
  private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

    /**
     * These are single stateless instances that are returned for every receiver; sharing works
     * because neither variant keeps any per-call-site state.
     */
    private static final InteropLibraryExports.Uncached UNCACHED = new InteropLibraryExports.Uncached();

    private static final InteropLibraryExports.Cached CACHE = new InteropLibraryExports.Cached();

    private InteropLibraryExports() {
      super(InteropLibrary.class, FunctionObject.class, false, false, 0);
    }

    @Override
    protected InteropLibrary createUncached(Object receiver) {
      // The receiver is used only for this check, so every FunctionObject gets the same UNCACHED
      // instance.
      assert receiver instanceof FunctionObject;
      return UNCACHED;
    }

    @Override
    protected InteropLibrary createCached(Object receiver) {
      assert receiver instanceof FunctionObject;
      return CACHE;
    }

    @GeneratedBy(FunctionObject.class)
    private static final class Cached extends InteropLibrary {

      @Override
      public boolean accepts(Object receiver) {
        // Acceptance is by type alone, so any FunctionObject is accepted whatever it holds; the
        // assertion only runs when assertions are enabled.
        assert !(receiver instanceof FunctionObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver instanceof FunctionObject;
      }

      @Override
      public boolean isAdoptable() {
        // Returning false stops the shared CACHE instance from being adopted into a single AST,
        // since every call site reuses it.
        return false;
      }

      @Override
      public boolean hasMembers(Object receiver) {
        // Callers must check accepts first; with assertions off, another receiver type fails at
        // the cast below with ClassCastException.
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).hasMembers();
      }

      @Override
      public Object readMember(Object receiver, String arg1Value)
          throws UnsupportedMessageException, UnknownIdentifierException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // Any UnsupportedMessageException or UnknownIdentifierException thrown by
        // FunctionObject.readMember reaches the interop caller unchanged.
        return ((FunctionObject) receiver).readMember(arg1Value);
      }

      @Override
      public boolean isMemberReadable(Object receiver, String arg1Value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).isMemberReadable(arg1Value);
      }

      @Override
      public Object getMembers(Object receiver, boolean arg1Value)
          throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).getMembers(arg1Value);
      }

      protected Cached() {
      }
    }

    @GeneratedBy(FunctionObject.class)
    @DenyReplace
    private static final class Uncached extends InteropLibrary {

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver) {
        assert !(receiver instanceof FunctionObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver instanceof FunctionObject;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }

      @Override
      public NodeCost getCost() {
        // Reported as megamorphic because this one instance serves every FunctionObject at every
        // site without specializing.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean hasMembers(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).hasMembers();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object readMember(Object receiver, String arg1Value)
          throws UnsupportedMessageException, UnknownIdentifierException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).readMember(arg1Value);
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isMemberReadable(Object receiver, String arg1Value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).isMemberReadable(arg1Value);
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object getMembers(Object receiver, boolean arg1Value)
          throws UnsupportedMessageException {
        // The boolean is passed through untouched; FunctionObject.getMembers decides what it means
        // for the returned member list.
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((FunctionObject) receiver).getMembers(arg1Value);
      }

      protected Uncached() {
      }
    }
  }
}
