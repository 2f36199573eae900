/*
 * Lets Truffle code drive OffHeapGroupByKey.GroupByMemoryGenerator objects through
 * GeneratorLibrary: a static initializer registers one export, and that export builds either a
 * Cached library bound to the receiver's exact class or an Uncached one for slow-path calls. Both
 * implementations handle isGenerator, init, close, next and hasNext the same way: assert that the
 * receiver is accepted, then forward to the receiver's method of the same name and return its
 * result. The only state each library instance keeps is the receiver class recorded when it is
 * created.
 */
package raw.runtime.truffle.runtime.iterable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;

@GeneratedBy(OffHeapGroupByKey.GroupByMemoryGenerator.class)
final class GroupByMemoryGeneratorGen {

    /**
     * Resolved once for the class and used only inside the accepts assertions, which ask the
     * uncached dispatch library whether a receiver of the exported class requests dynamic
     * dispatch; the assertion fails if it does.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs when the class is initialized; registering this export is what lets
        // GeneratorLibrary lookups on a GroupByMemoryGenerator reach the Cached and Uncached
        // implementations below.
        LibraryExport.register(OffHeapGroupByKey.GroupByMemoryGenerator.class,
                new LibraryExport[]{new GeneratorLibraryExports()});
    }

    /**
     * Never instantiated; the class is used only for its static registration and its nested types.
     */
    private GroupByMemoryGeneratorGen() {
    }

    @GeneratedBy(OffHeapGroupByKey.GroupByMemoryGenerator.class)
    @SuppressWarnings("unused")
    static class GeneratorLibraryExports extends LibraryExport<GeneratorLibrary> {

        private GeneratorLibraryExports() {
            super(GeneratorLibrary.class, OffHeapGroupByKey.GroupByMemoryGenerator.class, false,
                    false, 0);
        }

        @Override
        protected GeneratorLibrary createUncached(Object receiver_) {
            // The assertion guards the cast in the Uncached constructor, which would otherwise
            // throw ClassCastException for a wrong receiver.
            assert receiver_ instanceof OffHeapGroupByKey.GroupByMemoryGenerator;
            return new Uncached(receiver_);
        }

        @Override
        protected GeneratorLibrary createCached(Object receiver_) {
            assert receiver_ instanceof OffHeapGroupByKey.GroupByMemoryGenerator;
            return new Cached(receiver_);
        }
    }

    @GeneratedBy(OffHeapGroupByKey.GroupByMemoryGenerator.class)
    static class Cached extends GeneratorLibrary {

        /**
         * Exact runtime class of the receiver this library was created for; it is fixed at
         * construction so accepts and castExact can compare against it cheaply.
         */
        private final Class<? extends OffHeapGroupByKey.GroupByMemoryGenerator> receiverClass_;

        @SuppressWarnings("unused")
        protected Cached(Object receiver) {
            receiverClass_ = (Class<? extends OffHeapGroupByKey.GroupByMemoryGenerator>) ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).getClass();
        }

        @Override
        public boolean accepts(Object receiver_) {
            assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_
                    .getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
            // isExact matches only this exact class, so a subclass instance is rejected here even
            // though it would pass instanceof, and it gets its own library instance instead.
            return CompilerDirectives.isExact(receiver_, receiverClass_);
        }

        @Override
        public boolean isGenerator(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // castExact tells the compiler the receiver's exact type, so the forwarded call can be
            // bound directly; every message below follows the same assert-then-forward steps.
            return ((OffHeapGroupByKey.GroupByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).isGenerator();
        }

        @Override
        public void init(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).init();
        }

        @Override
        public void close(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).close();
        }

        @Override
        public Object next(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // This layer does not call hasNext first; whatever next does when no element is left
            // is decided by the receiver alone.
            return ((OffHeapGroupByKey.GroupByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).next();
        }

        @Override
        public boolean hasNext(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            return ((OffHeapGroupByKey.GroupByMemoryGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).hasNext();
        }
    }

    @GeneratedBy(OffHeapGroupByKey.GroupByMemoryGenerator.class)
    static class Uncached extends GeneratorLibrary {

        private final Class<? extends OffHeapGroupByKey.GroupByMemoryGenerator> receiverClass_;

        @SuppressWarnings("unused")
        protected Uncached(Object receiver) {
            receiverClass_ = (Class<? extends OffHeapGroupByKey.GroupByMemoryGenerator>) ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).getClass();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean accepts(Object receiver_) {
            // This is a boundary, like every message in Uncached, so partial evaluation does not
            // inline this slow path into compiled code.
            assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_
                    .getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
            return CompilerDirectives.isExact(receiver_, receiverClass_);
        }

        @Override
        public final boolean isAdoptable() {
            // Returning false keeps this instance from being adopted as a child of an AST node, so
            // a single instance can serve callers from anywhere.
            return false;
        }

        public final NodeCost getCost() {
            // Reports this library as megamorphic, the most general dispatch case, to node-cost
            // reporting.
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean isGenerator(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // A plain cast suffices here because the assertion above has already checked the exact
            // class, and this path is not specialized for compilation.
            return ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).isGenerator();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public void init(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).init();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public void close(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).close();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object next(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            return ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).next();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean hasNext(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            return ((OffHeapGroupByKey.GroupByMemoryGenerator) receiver).hasNext();
        }
    }
}
