/*
 * Registers JdbcQueryComputeNext as an implementation of ComputeNextLibrary, forwarding init,
 * close, isComputeNext and computeNext to the receiver's methods of the same names. Every library
 * object is tied to the runtime class of the receiver it was created for and accepts only
 * receivers of exactly that class. Cached dispatch casts with castExact so compiled call sites can
 * assume that class. Uncached dispatch wraps each message in a TruffleBoundary and uses ordinary
 * casts. Results and exceptions from the receiver pass to the caller unchanged.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(JdbcQueryComputeNext.class)
public final class JdbcQueryComputeNextGen {
    /**
     * Resolved once per class load and read only by the assertions in accepts.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // The static initializer makes these exports visible to library lookups as soon as
        // JdbcQueryComputeNextGen is loaded.
        LibraryExport.register(JdbcQueryComputeNext.class, new LibraryExport[]{new ComputeNextLibraryExports()});
    }

    private JdbcQueryComputeNextGen() {
    }

    @GeneratedBy(JdbcQueryComputeNext.class)
    public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {
        private ComputeNextLibraryExports() {
            super(ComputeNextLibrary.class, JdbcQueryComputeNext.class, false, false, 0);
        }

        protected ComputeNextLibrary createUncached(Object receiver) {
            assert receiver instanceof JdbcQueryComputeNext;

            // Allocates per call because the object stores the receiver's class; the assertion is
            // the only argument check when assertions are on.
            return new Uncached(receiver);
        }

        protected ComputeNextLibrary createCached(Object receiver) {
            assert receiver instanceof JdbcQueryComputeNext;

            return new Cached(receiver);
        }

        @GeneratedBy(JdbcQueryComputeNext.class)
        public static class Cached extends ComputeNextLibrary {
            private final Class<? extends JdbcQueryComputeNext> receiverClass_;

            protected Cached(Object receiver) {
                // Throws ClassCastException for a receiver that is not a JdbcQueryComputeNext; the
                // stored class is the runtime class, which may be a subclass.
                this.receiverClass_ = (Class<? extends JdbcQueryComputeNext>) ((JdbcQueryComputeNext) receiver).getClass();
            }

            public boolean accepts(Object receiver_) {
                // Only a receiver of the recorded class is checked for a conflicting dynamic
                // dispatch target.
                assert receiver_.getClass() != this.receiverClass_ || ((DynamicDispatchLibrary) JdbcQueryComputeNextGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact class identity, not instanceof, decides acceptance, so a subclass receiver
                // does not match an object created for the parent class.
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            public void init(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((JdbcQueryComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).init();
            }

            public void close(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((JdbcQueryComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).close();
            }

            public boolean isComputeNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((JdbcQueryComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isComputeNext();
            }

            public Object computeNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Whatever the receiver returns or throws reaches the caller as is.
                return ((JdbcQueryComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).computeNext();
            }
        }

        @GeneratedBy(JdbcQueryComputeNext.class)
        public static class Uncached extends ComputeNextLibrary {
            private final Class<? extends JdbcQueryComputeNext> receiverClass_;

            protected Uncached(Object receiver) {
                // Same class capture as the cached variant, so both variants accept the same
                // receivers.
                this.receiverClass_ = (Class<? extends JdbcQueryComputeNext>) ((JdbcQueryComputeNext) receiver).getClass();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != this.receiverClass_ || ((DynamicDispatchLibrary) JdbcQueryComputeNextGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Kept behind the boundary so the class test and the uncached dispatch lookup are
                // not compiled into the caller.
                return CompilerDirectives.isExact(receiver, this.receiverClass_);
            }

            @CompilerDirectives.TruffleBoundary
            public void init(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((JdbcQueryComputeNext) receiver).init();
            }

            @CompilerDirectives.TruffleBoundary
            public void close(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((JdbcQueryComputeNext) receiver).close();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isComputeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((JdbcQueryComputeNext) receiver).isComputeNext();
            }

            @CompilerDirectives.TruffleBoundary
            public Object computeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Forwards without an exact cast; the boundary means the compiler gains nothing
                // from one here.
                return ((JdbcQueryComputeNext) receiver).computeNext();
            }

            public final boolean isAdoptable() {
                // Not adoptable: this object is used outside any node tree.
                return false;
            }

            public final NodeCost getCost() {
                // Megamorphic cost marks this as the unspecialized fallback path.
                return NodeCost.MEGAMORPHIC;
            }
        }
    }
}
