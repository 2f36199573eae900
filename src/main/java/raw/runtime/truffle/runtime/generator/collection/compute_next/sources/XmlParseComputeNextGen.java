/*
 * Connects XmlParseComputeNext to ComputeNextLibrary by registering an export when this class is
 * initialized. For each receiver the export builds one of two library variants. Cached remembers
 * the receiver's exact class and reaches its init, close, isComputeNext and computeNext through an
 * exact cast. Uncached serves any receiver of that class through a plain cast behind a Truffle
 * boundary. Neither variant keeps state besides the remembered class, and every message asserts
 * that accepts holds for the receiver, so callers check accepts first.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;

@GeneratedBy(XmlParseComputeNext.class)
public final class XmlParseComputeNextGen {

    /**
     * Holds the two factory methods the library system calls after registration to obtain a Cached
     * or Uncached instance for a receiver.
     */
    @GeneratedBy(XmlParseComputeNext.class)
    public static class ComputeNextLibraryExports extends LibraryExport<ComputeNextLibrary> {

        @Override
        protected ComputeNextLibrary createUncached(Object receiver) {
            // Only XmlParseComputeNext receivers may reach this export, so the cast in each
            // variant's constructor cannot fail while this assertion holds.
            assert receiver instanceof XmlParseComputeNext;
            return new Uncached(receiver);
        }

        @Override
        protected ComputeNextLibrary createCached(Object receiver) {
            assert receiver instanceof XmlParseComputeNext;
            return new Cached(receiver);
        }

        /**
         * Private so that only the static block below creates the export, binding
         * ComputeNextLibrary to XmlParseComputeNext as its receiver type.
         */
        private ComputeNextLibraryExports() {
            super(ComputeNextLibrary.class, XmlParseComputeNext.class, false, false, 0);
        }

        @GeneratedBy(XmlParseComputeNext.class)
        public static class Cached extends ComputeNextLibrary {

            /**
             * Exact runtime class of the receiver this instance was created for; accepts compares
             * against it.
             */
            private final Class<? extends XmlParseComputeNext> receiverClass_;

            protected Cached(Object receiver) {
                this.receiverClass_ = ((XmlParseComputeNext) receiver).getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                // When the class matches, the receiver must not also name a dynamic dispatch
                // target, because this export routes purely by class.
                assert !(receiver.getClass() == receiverClass_) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact class comparison rather than instanceof: an instance created for
                // XmlParseComputeNext rejects a subclass instance, which then needs its own
                // library instance.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            public void init(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // castExact depends on accepts having held, and lets the call bind to the known
                // class without a further type test.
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

        @GeneratedBy(XmlParseComputeNext.class)
        public static class Uncached extends ComputeNextLibrary {

            private final Class<? extends XmlParseComputeNext> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((XmlParseComputeNext) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver.getClass() == receiverClass_) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            /**
             * Returning false keeps this instance out of any node tree, so it is used without a
             * parent node.
             */
            @Override
            public final boolean isAdoptable() {
                return false;
            }

            /**
             * Megamorphic because this variant handles every accepted receiver without
             * specializing on it.
             */
            public final NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            /**
             * The boundary keeps the forwarded call out of compiled code, and a plain cast
             * suffices since nothing here is specialized to a class.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public void init(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((XmlParseComputeNext) receiver).init();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void close(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((XmlParseComputeNext) receiver).close();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isComputeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((XmlParseComputeNext) receiver).isComputeNext();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object computeNext(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((XmlParseComputeNext) receiver).computeNext();
            }
        }
    }

    /**
     * Used only by the accepts assertions, to check that receivers do not declare dynamic
     * dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.<DynamicDispatchLibrary> resolve(DynamicDispatchLibrary.class);

    static {
        // Runs once at class initialization; the library cannot find this export for
        // XmlParseComputeNext before this line has run.
        LibraryExport.register(XmlParseComputeNext.class, new ComputeNextLibraryExports());
    }

    /**
     * Private constructor: the class only holds the export and the registration block.
     */
    private XmlParseComputeNextGen() {}
}
