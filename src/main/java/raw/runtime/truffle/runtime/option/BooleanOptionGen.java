/*
 * Connects BooleanOption objects to OptionLibrary, so that library calls on such a receiver reach
 * the object's own isOption, get, set and isDefined methods. The static initializer registers one
 * export object. Its two factory methods hand out a shared uncached or cached library instance,
 * and each instance checks the receiver with accepts, then casts it and delegates. The
 * dispatch-library factory is declared before the static block because static fields and blocks
 * run in text order, and the assertion in accepts reads it.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(BooleanOption.class)
final class BooleanOptionGen {

    /**
     * Resolved once when the class initializes; only the assertions in accepts use it, to fetch
     * the uncached dynamic-dispatch library.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs once at class initialization and ties OptionLibrary lookups for BooleanOption
        // receivers to this export.
        LibraryExport.register(BooleanOption.class, new OptionLibraryExports());
    }

    /**
     * Private and empty: the class holds only static state and nothing here creates an instance.
     */
    private BooleanOptionGen() {
    }

    @GeneratedBy(BooleanOption.class)
    private static final class OptionLibraryExports extends LibraryExport<OptionLibrary> {

        private OptionLibraryExports() {
            // Names the library and the exact receiver class this export serves.
            super(OptionLibrary.class, BooleanOption.class, false, false, 0);
        }

        @Override
        protected OptionLibrary createUncached(Object receiverValue) {
            // Checked only when assertions are enabled; every receiver gets the same shared
            // instance.
            assert receiverValue instanceof BooleanOption;
            return UNCACHED;
        }

        @Override
        protected OptionLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof BooleanOption;
            return CACHE;
        }

        /**
         * Both instances have no fields and are built when this nested class initializes, so all
         * receivers and call sites share them.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(BooleanOption.class)
        @DenyReplace
        private static final class Uncached extends OptionLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(java.lang.Object receiver_) {
                // The assertion fails if a BooleanOption reports a dynamic-dispatch target,
                // because this export dispatches on the Java class alone; a null receiver skips
                // that check and is rejected since instanceof is false.
                assert !(receiver_ instanceof BooleanOption) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof BooleanOption;
            }

            @Override
            public boolean isAdoptable() {
                // One shared instance cannot sit under a single parent node, so it stays
                // unadopted.
                return false;
            }

            public NodeCost getCost() {
                // Reported as megamorphic because this one instance handles every BooleanOption
                // receiver without specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isOption(java.lang.Object receiver_) {
                // With assertions off, a wrong receiver fails at the cast with ClassCastException
                // and a null one at the call with NullPointerException; TruffleBoundary keeps the
                // call from being inlined into compiled code.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanOption) receiver_).isOption();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public java.lang.Object get(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanOption) receiver_).get();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void set(java.lang.Object receiver_,
                            java.lang.Object value) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((BooleanOption) receiver_).set(value);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isDefined(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanOption) receiver_).isDefined();
            }

        }

        /**
         * Same delegation as the uncached form but without TruffleBoundary, so compiled callers
         * can inline through the cast into the option's method.
         */
        @GeneratedBy(BooleanOption.class)
        private static final class Cached extends OptionLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(java.lang.Object receiver_) {
                assert !(receiver_ instanceof BooleanOption) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof BooleanOption;
            }

            @Override
            public boolean isAdoptable() {
                // Also shared by every call site, hence not adoptable either.
                return false;
            }

            @Override
            public boolean isOption(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanOption) receiver_).isOption();
            }

            @Override
            public java.lang.Object get(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Hands back whatever the option object returns, with no conversion here.
                return ((BooleanOption) receiver_).get();
            }

            @Override
            public void set(java.lang.Object receiver_,
                            java.lang.Object value) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((BooleanOption) receiver_).set(value);
            }

            @Override
            public boolean isDefined(java.lang.Object receiver_) {
                // Like the other messages, this relies on the caller having checked accepts first;
                // the assertion repeats that check only in runs with assertions enabled.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((BooleanOption) receiver_).isDefined();
            }

        }

    }

}
