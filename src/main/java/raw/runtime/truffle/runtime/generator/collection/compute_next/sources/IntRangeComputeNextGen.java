/*
 * Registers IntRangeComputeNext as an implementation of ComputeNextLibrary and routes the
 * library's four messages to the receiver's init, close, isComputeNext and computeNext. Each
 * library object is created for one receiver and records that receiver's concrete class, then
 * accepts only receivers of exactly that class. The cached variant uses exact casts so compiled
 * code can rely on the receiver's type; the uncached variant crosses a TruffleBoundary on each
 * message. Through either path, computeNext yields the next int of the range or throws
 * BreakException once the range is exhausted.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(IntRangeComputeNext.class)
public final class IntRangeComputeNextGen {
    /**
     * Read only inside the accepts assertions, to make sure an accepted receiver does not also
     * declare a dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registration happens in the static initializer, so these exports exist only after the
        // class loads.
        LibraryExport.register(IntRangeComputeNext.class, new LibraryExport[]{new ComputeNextLibraryExports()});
    }

    private IntRangeComputeNextGen() {
    }

    @GeneratedBy(IntRangeComputeNext.class)
    public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {
        private ComputeNextLibraryExports() {
            super(ComputeNextLibrary.class, IntRangeComputeNext.class, false, false, 0);
        }

        protected ComputeNextLibrary createUncached(Object receiver) {
            assert receiver instanceof IntRangeComputeNext;

            // A fresh instance per call, since each one holds the class of the receiver it was
            // created for.
            return new Uncached(receiver);
        }

        protected ComputeNextLibrary createCached(Object receiver) {
            assert receiver instanceof IntRangeComputeNext;

            return new Cached(receiver);
        }

        @GeneratedBy(IntRangeComputeNext.class)
        public static class Cached extends ComputeNextLibrary {
            private final Class<? extends IntRangeComputeNext> receiverClass_;

            protected Cached(Object receiver) {
                // The cast fails with ClassCastException if the receiver is not an
                // IntRangeComputeNext; getClass records the runtime class, so a subclass instance
                // produces an object that accepts only that subclass.
                this.receiverClass_ = (Class<? extends IntRangeComputeNext>) ((IntRangeComputeNext) receiver).getClass();
            }

            public boolean accepts(Object receiver_) {
                // The dynamic dispatch check runs only for receivers whose class matches the
                // recorded one.
                assert receiver_.getClass() != this.receiverClass_ || ((DynamicDispatchLibrary) IntRangeComputeNextGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // An exact class match rather than instanceof: a receiver of any other class, a
                // subclass included, is rejected.
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            public void init(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((IntRangeComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).init();
            }

            public void close(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((IntRangeComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).close();
            }

            public boolean isComputeNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Always true for this receiver, so every accepted IntRangeComputeNext reports
                // itself as a compute-next source.
                return ((IntRangeComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).isComputeNext();
            }

            public Object computeNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact lets the compiler treat the receiver as exactly the recorded class.
                // The call returns the next value or throws BreakException once the next value
                // would reach end or overflow int; for start 0, end 3, step 1 it returns 0, 1, 2
                // and then throws.
                return ((IntRangeComputeNext) CompilerDirectives.castExact(receiver_, this.receiverClass_)).computeNext();
            }
        }

        @GeneratedBy(IntRangeComputeNext.class)
        public static class Uncached extends ComputeNextLibrary {
            private final Class<? extends IntRangeComputeNext> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = (Class<? extends IntRangeComputeNext>) ((IntRangeComputeNext) receiver).getClass();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != this.receiverClass_ || ((DynamicDispatchLibrary) IntRangeComputeNextGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, this.receiverClass_);
            }

            @CompilerDirectives.TruffleBoundary
            public void init(Object receiver) {
                // A plain cast suffices here, since this code runs behind the boundary and is not
                // compiled together with the caller.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((IntRangeComputeNext) receiver).init();
            }

            @CompilerDirectives.TruffleBoundary
            public void close(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((IntRangeComputeNext) receiver).close();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isComputeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((IntRangeComputeNext) receiver).isComputeNext();
            }

            @CompilerDirectives.TruffleBoundary
            public Object computeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Returns the same values as the cached path; each call advances the receiver's
                // position, so two paths sharing one receiver share its progress.
                return ((IntRangeComputeNext) receiver).computeNext();
            }

            public final boolean isAdoptable() {
                // Reported as not adoptable, so this object is not placed in a node tree.
                return false;
            }

            public final NodeCost getCost() {
                // Reported as megamorphic because the uncached path does no per-call-site
                // specialization.
                return NodeCost.MEGAMORPHIC;
            }
        }
    }
}
