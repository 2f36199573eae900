/*
 * Registers a GeneratorLibrary export for EmptyCollectionGenerator, whose messages are called
 * without any library argument. Uncached serves any receiver of the exact class behind
 * TruffleBoundary. Cached captures nothing but the receiver class, so it differs only in running
 * without a boundary and in reporting itself as monomorphic. Every message in both forms casts the
 * receiver and delegates to the EmptyCollectionGenerator method of the same name.
 */
package raw.runtime.truffle.runtime.generator.collection;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;

@GeneratedBy(EmptyCollectionGenerator.class)
public final class EmptyCollectionGeneratorGen {

    /**
     * Private constructor: the class only carries the nested export and its static registration.
     */
    private EmptyCollectionGeneratorGen() {
    }

    @GeneratedBy(EmptyCollectionGenerator.class)
    public static class GeneratorLibraryExports extends LibraryExport<GeneratorLibrary> {

        private GeneratorLibraryExports() {
            // Binds this export to GeneratorLibrary with EmptyCollectionGenerator as the receiver
            // class.
            super(GeneratorLibrary.class, EmptyCollectionGenerator.class, false, false, 0);
        }

        @Override
        protected GeneratorLibrary createUncached(Object receiver) {
            // The assert relies on the registration below tying this export to
            // EmptyCollectionGenerator.
            assert receiver instanceof EmptyCollectionGenerator;
            return new Uncached(receiver);
        }

        @Override
        protected GeneratorLibrary createCached(Object receiver) {
            assert receiver instanceof EmptyCollectionGenerator;
            return new Cached(receiver);
        }

        @GeneratedBy(EmptyCollectionGenerator.class)
        public static class Uncached extends GeneratorLibrary {

            /**
             * Captured from the first receiver so that accepts can compare exact runtime classes.
             */
            private final Class<? extends EmptyCollectionGenerator> receiverClass_;

            protected Uncached(Object receiver) {
                super();
                this.receiverClass_ = ((EmptyCollectionGenerator) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != receiverClass_ || ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact class match only; the assert checks that a receiver of the exported class
                // does not also use dynamic dispatch.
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
                // With assertions disabled the cast below is the only type check, and a receiver
                // of another type fails with ClassCastException.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyCollectionGenerator) receiver_).isGenerator();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void init(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                EmptyCollectionGenerator receiverCasted = (EmptyCollectionGenerator) receiver_;
                // No library argument is passed, so nothing per receiver needs to be looked up or
                // cached.
                receiverCasted.init();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void close(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                EmptyCollectionGenerator receiverCasted = (EmptyCollectionGenerator) receiver_;
                receiverCasted.close();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object next(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                EmptyCollectionGenerator receiverCasted = (EmptyCollectionGenerator) receiver_;
                return receiverCasted.next();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                EmptyCollectionGenerator receiverCasted = (EmptyCollectionGenerator) receiver_;
                return receiverCasted.hasNext();
            }
        }

        @GeneratedBy(EmptyCollectionGenerator.class)
        public static class Cached extends GeneratorLibrary {

            /**
             * The only state of the cached form; no child library is held, unlike the collection
             * generator export.
             */
            private final Class<? extends EmptyCollectionGenerator> receiverClass_;

            protected Cached(Object receiver) {
                EmptyCollectionGenerator receiverCasted = (EmptyCollectionGenerator) receiver;
                this.receiverClass_ = receiverCasted.getClass();
            }

            @Override
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != receiverClass_ || ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact class is the whole acceptance test because there is no nested object to
                // check.
                if (!CompilerDirectives.isExact(receiver_, this.receiverClass_)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isGenerator(Object receiver_) {
                // Here the assert goes through accepts, which is the same exact-class test.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return (CompilerDirectives.castExact(receiver_, this.receiverClass_)).isGenerator();
            }

            @Override
            public void init(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                (CompilerDirectives.castExact(receiver_, this.receiverClass_)).init();
            }

            @Override
            public void close(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                (CompilerDirectives.castExact(receiver_, this.receiverClass_)).close();
            }

            @Override
            public Object next(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact lets the compiler treat the receiver as exactly receiverClass_ before
                // delegating.
                return (CompilerDirectives.castExact(receiver_, this.receiverClass_)).next();
            }

            @Override
            public boolean hasNext(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return (CompilerDirectives.castExact(receiver_, this.receiverClass_)).hasNext();
            }
        }
    }

    /**
     * Used only by the dispatch asserts in accepts.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);


    static {
        // Runs when this class loads, so GeneratorLibrary lookups for EmptyCollectionGenerator
        // find this export.
        LibraryExport.register(EmptyCollectionGenerator.class, new GeneratorLibraryExports());
    }
}
