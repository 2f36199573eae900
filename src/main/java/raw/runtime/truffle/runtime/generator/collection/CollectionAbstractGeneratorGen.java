/*
 * Registers a GeneratorLibrary export for CollectionAbstractGenerator with Truffle's library
 * system and supplies two dispatch forms. Uncached looks up a ComputeNextLibrary for the
 * receiver's computeNext on each call and runs behind TruffleBoundary. Cached holds a child
 * ComputeNextLibrary specialized to the computeNext seen at creation, and accepts only receivers
 * whose class and computeNext still match it. Both forms cast the receiver and pass the library
 * into the matching CollectionAbstractGenerator method, where the look-ahead and termination logic
 * lives.
 */
package raw.runtime.truffle.runtime.generator.collection;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(CollectionAbstractGenerator.class)
public final class CollectionAbstractGeneratorGen {

    /**
     * Private constructor: the class only carries the nested export and its static registration.
     */
    private CollectionAbstractGeneratorGen() {
    }

    @GeneratedBy(CollectionAbstractGenerator.class)
    public static class GeneratorLibraryExports extends LibraryExport<GeneratorLibrary> {

        private GeneratorLibraryExports() {
            // Binds this export to GeneratorLibrary with CollectionAbstractGenerator as the
            // receiver class.
            super(GeneratorLibrary.class, CollectionAbstractGenerator.class, false, false, 0);
        }

        /**
         * Used for slow-path dispatch; the assert relies on the registration below tying this
         * export to CollectionAbstractGenerator.
         */
        @Override
        protected GeneratorLibrary createUncached(Object receiver) {
            assert receiver instanceof CollectionAbstractGenerator;
            return new Uncached(receiver);
        }

        /**
         * Used when a call site specializes; the returned library is bound to this receiver's
         * class and computeNext.
         */
        @Override
        protected GeneratorLibrary createCached(Object receiver) {
            assert receiver instanceof CollectionAbstractGenerator;
            return new Cached(receiver);
        }

        @GeneratedBy(CollectionAbstractGenerator.class)
        public static class Uncached extends GeneratorLibrary {

            /**
             * Captured from the first receiver so that accepts can compare exact runtime classes,
             * which makes a subclass a different receiver.
             */
            private final Class<? extends CollectionAbstractGenerator> receiverClass_;

            protected Uncached(Object receiver) {
                super();
                this.receiverClass_ = ((CollectionAbstractGenerator) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != receiverClass_ || ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact class match only, so this instance rejects subclass instances; the assert
                // checks that a receiver of the exported class does not also use dynamic dispatch.
                return CompilerDirectives.isExact(receiver_, this.receiverClass_) ;
            }

            @Override
            public final boolean isAdoptable() {
                // Not adoptable, so one instance can be shared without being inserted into a node
                // tree.
                return false;
            }

            public final NodeCost getCost() {
                // Reports that this form serves any receiver of the class without specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isGenerator(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((CollectionAbstractGenerator) receiver_).isGenerator();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void init(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                CollectionAbstractGenerator receiverCasted = (CollectionAbstractGenerator) receiver_;
                // A fresh uncached lookup on each call follows whatever object computeNext
                // currently holds.
                receiverCasted.init(COMPUTE_NEXT_LIBRARY_.getUncached(receiverCasted.computeNext));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void close(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                CollectionAbstractGenerator receiverCasted = (CollectionAbstractGenerator) receiver_;
                receiverCasted.close(COMPUTE_NEXT_LIBRARY_.getUncached(receiverCasted.computeNext));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object next(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                CollectionAbstractGenerator receiverCasted = (CollectionAbstractGenerator) receiver_;
                return receiverCasted.next(COMPUTE_NEXT_LIBRARY_.getUncached(receiverCasted.computeNext));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                CollectionAbstractGenerator receiverCasted = (CollectionAbstractGenerator) receiver_;
                return receiverCasted.hasNext(COMPUTE_NEXT_LIBRARY_.getUncached(receiverCasted.computeNext));
            }
        }

        @GeneratedBy(CollectionAbstractGenerator.class)
        public static class Cached extends GeneratorLibrary {

            /**
             * Kept as a child node so it is adopted along with this library and can specialize to
             * the computeNext type.
             */
            @Node.Child private ComputeNextLibrary receiverComputeNextComputeNextLibrary_;

            private final Class<? extends CollectionAbstractGenerator> receiverClass_;

            protected Cached(Object receiver) {
                CollectionAbstractGenerator receiverCasted = (CollectionAbstractGenerator) receiver;
                // Created from the first receiver's computeNext; accepts rechecks it for every
                // later receiver.
                this.receiverComputeNextComputeNextLibrary_ = COMPUTE_NEXT_LIBRARY_.create(receiverCasted.computeNext);
                this.receiverClass_ = receiverCasted.getClass();
            }

            @Override
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != receiverClass_ || ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                if (!CompilerDirectives.isExact(receiver_, this.receiverClass_)) {
                    return false;
                }
                CollectionAbstractGenerator receiverCasted = (CollectionAbstractGenerator) receiver_;
                // If the child library rejects this receiver's computeNext, this cached entry
                // refuses the receiver, so dispatch picks another specialization instead of
                // calling with a mismatched library.
                if (!receiverComputeNextComputeNextLibrary_.accepts(receiverCasted.computeNext)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isGenerator(Object receiver_) {
                // Only class exactness is asserted; the computeNext check is done by accepts
                // before dispatch. castExact lets the compiler treat the receiver as exactly
                // receiverClass_.
                assert CompilerDirectives.isExact(receiver_, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
                return (CompilerDirectives.castExact(receiver_, this.receiverClass_)).isGenerator();
            }

            @Override
            public void init(Object receiver_) {
                assert CompilerDirectives.isExact(receiver_, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
                (CompilerDirectives.castExact(receiver_, this.receiverClass_)).init(this.receiverComputeNextComputeNextLibrary_);
            }

            public NodeCost getCost() {
                // Specialized to one receiver class and one computeNext library.
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public void close(Object receiver_) {
                assert CompilerDirectives.isExact(receiver_, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
                (CompilerDirectives.castExact(receiver_, this.receiverClass_)).close(this.receiverComputeNextComputeNextLibrary_);
            }

            @Override
            public Object next(Object receiver_) {
                assert CompilerDirectives.isExact(receiver_, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
                return (CompilerDirectives.castExact(receiver_, this.receiverClass_)).next(this.receiverComputeNextComputeNextLibrary_);
            }

            @Override
            public boolean hasNext(Object receiver_) {
                assert CompilerDirectives.isExact(receiver_, this.receiverClass_) : "Invalid library usage. Library does not accept given receiver.";
                return (CompilerDirectives.castExact(receiver_, this.receiverClass_)).hasNext(this.receiverComputeNextComputeNextLibrary_);
            }
        }
    }

    /**
     * Used only by the dispatch asserts in accepts.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    /**
     * Source of both the uncached lookups and the cached child libraries for computeNext.
     */
    private static final LibraryFactory<ComputeNextLibrary> COMPUTE_NEXT_LIBRARY_ = LibraryFactory.resolve(ComputeNextLibrary.class);


    static {
        // Runs when this class loads, so GeneratorLibrary lookups for CollectionAbstractGenerator
        // find this export.
        LibraryExport.register(CollectionAbstractGenerator.class, new GeneratorLibraryExports());
    }
}
