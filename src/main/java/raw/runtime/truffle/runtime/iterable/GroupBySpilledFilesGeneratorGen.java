/*
 * Lets Truffle code drive OffHeapGroupByKey.GroupBySpilledFilesGenerator objects through
 * GeneratorLibrary. A static initializer registers a single export. For each receiver, that export
 * creates either a Cached library, specialized on the receiver's exact class for compiled code, or
 * an Uncached library whose every method sits behind a Truffle boundary. Each message first
 * asserts that the receiver is accepted, then calls the receiver's same-named method (isGenerator,
 * close, init, hasNext or next) and passes back its result. The recorded receiver class is the
 * only state a library holds.
 */
package raw.runtime.truffle.runtime.iterable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.GeneratorLibrary;

@GeneratedBy(OffHeapGroupByKey.GroupBySpilledFilesGenerator.class)
final class GroupBySpilledFilesGeneratorGen {

    /**
     * Looked up once and consulted only by the assertions in accepts, which require that a
     * receiver of the exported class does not ask for dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Class initialization triggers this registration; without it, GeneratorLibrary would find
        // no implementation for GroupBySpilledFilesGenerator receivers.
        LibraryExport.register(OffHeapGroupByKey.GroupBySpilledFilesGenerator.class,
                new LibraryExport[]{new GeneratorLibraryExports()});
    }

    /**
     * Private and never called; only the static block and nested classes are used.
     */
    private GroupBySpilledFilesGeneratorGen() {
    }

    @GeneratedBy(OffHeapGroupByKey.GroupBySpilledFilesGenerator.class)
    @SuppressWarnings("unused")
    static class GeneratorLibraryExports extends LibraryExport<GeneratorLibrary> {

        private GeneratorLibraryExports() {
            super(GeneratorLibrary.class, OffHeapGroupByKey.GroupBySpilledFilesGenerator.class, false,
                    false, 0);
        }

        @Override
        protected GeneratorLibrary createUncached(Object receiver_) {
            // Checks the precondition that the Uncached constructor's cast depends on; a different
            // receiver type would make that cast throw.
            assert receiver_ instanceof OffHeapGroupByKey.GroupBySpilledFilesGenerator;
            return new Uncached(receiver_);
        }

        @Override
        protected GeneratorLibrary createCached(Object receiver_) {
            assert receiver_ instanceof OffHeapGroupByKey.GroupBySpilledFilesGenerator;
            return new Cached(receiver_);
        }
    }

    @GeneratedBy(OffHeapGroupByKey.GroupBySpilledFilesGenerator.class)
    static class Cached extends GeneratorLibrary {

        /**
         * The receiver's exact class, captured once when the library is created, against which
         * every later receiver is tested.
         */
        private final Class<? extends OffHeapGroupByKey.GroupBySpilledFilesGenerator> receiverClass_;

        @SuppressWarnings("unused")
        protected Cached(Object receiver) {
            // The cast both checks the receiver type and obtains its class; a receiver of another
            // type fails here with ClassCastException.
            receiverClass_ = (Class<? extends OffHeapGroupByKey.GroupBySpilledFilesGenerator>) ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).getClass();
        }

        @Override
        public boolean accepts(Object receiver_) {
            assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_
                    .getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
            // Exact-class matching means an instance of a subclass is not accepted by this library
            // and must get a separate one.
            return CompilerDirectives.isExact(receiver_, receiverClass_);
        }

        @Override
        public boolean isGenerator(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // castExact narrows the receiver to the recorded class so the compiler can call
            // isGenerator without a virtual lookup; the other messages repeat this pattern.
            return ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).isGenerator();
        }

        @Override
        public void close(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).close();
        }

        @Override
        public void init(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).init();
        }

        @Override
        public boolean hasNext(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // The answer comes straight from the receiver; this library keeps no cursor or
            // buffered element of its own.
            return ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).hasNext();
        }

        @Override
        public Object next(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // Returns the receiver's next value unchanged; this method never checks hasNext
            // itself.
            return ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) CompilerDirectives.castExact(receiver, receiverClass_)).next();
        }
    }

    @GeneratedBy(OffHeapGroupByKey.GroupBySpilledFilesGenerator.class)
    static class Uncached extends GeneratorLibrary {

        private final Class<? extends OffHeapGroupByKey.GroupBySpilledFilesGenerator> receiverClass_;

        @SuppressWarnings("unused")
        protected Uncached(Object receiver) {
            receiverClass_ = (Class<? extends OffHeapGroupByKey.GroupBySpilledFilesGenerator>) ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).getClass();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean accepts(Object receiver_) {
            // Kept behind a boundary, as is every message of Uncached, so this general slow path
            // stays out of partially evaluated code.
            assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_
                    .getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
            return CompilerDirectives.isExact(receiver_, receiverClass_);
        }

        @Override
        public final boolean isAdoptable() {
            // Not adoptable, so the instance is never attached under an AST node and may be shared
            // by any caller.
            return false;
        }

        public final NodeCost getCost() {
            // Marks this library as megamorphic for node-cost reporting, since it handles the
            // receiver without specialization.
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean isGenerator(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            // An ordinary cast is used because accepts has already been asserted and this path is
            // not specialized on the exact class.
            return ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).isGenerator();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public void close(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).close();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public void init(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).init();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public boolean hasNext(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            return ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).hasNext();
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object next(Object receiver) {
            assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
            return ((OffHeapGroupByKey.GroupBySpilledFilesGenerator) receiver).next();
        }
    }
}
