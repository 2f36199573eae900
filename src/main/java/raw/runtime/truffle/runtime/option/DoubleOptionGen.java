/*
 * Makes DoubleOption answer OptionLibrary messages by forwarding each one to the object's own
 * isOption, get, set or isDefined method. A static initializer registers one export. The export
 * serves a single uncached and a single cached library instance to all receivers. Every message
 * asserts accepts, casts the receiver and delegates. The dispatch-library factory sits above the
 * static block so text-order initialization sets it before it is needed.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(DoubleOption.class)
final class DoubleOptionGen {

    /**
     * Initialized once with the class; the accepts assertions use it to obtain the uncached
     * dynamic-dispatch library.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Happens exactly once at class initialization and registers this export for DoubleOption
        // receivers under OptionLibrary.
        LibraryExport.register(DoubleOption.class, new OptionLibraryExports());
    }

    /**
     * Blocks instantiation; only static members and nested classes are used.
     */
    private DoubleOptionGen() {
    }

    @GeneratedBy(DoubleOption.class)
    private static final class OptionLibraryExports extends LibraryExport<OptionLibrary> {

        private OptionLibraryExports() {
            // Declares which library is exported and that DoubleOption is the receiver class.
            super(OptionLibrary.class, DoubleOption.class, false, false, 0);
        }

        @Override
        protected OptionLibrary createUncached(Object receiverValue) {
            // Asserted only with assertions enabled; every receiver yields the same shared
            // instance.
            assert receiverValue instanceof DoubleOption;
            return UNCACHED;
        }

        @Override
        protected OptionLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof DoubleOption;
            return CACHE;
        }

        /**
         * Stateless instances made once when this nested class loads, then shared across every
         * receiver.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(DoubleOption.class)
        @DenyReplace
        private static final class Uncached extends OptionLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(java.lang.Object receiver_) {
                // Asserts that a DoubleOption has no dynamic-dispatch target, because this export
                // matches by Java class only; a null receiver fails instanceof and is not
                // accepted.
                assert !(receiver_ instanceof DoubleOption) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof DoubleOption;
            }

            @Override
            public boolean isAdoptable() {
                // Because one instance is shared, it is kept out of any node's children.
                return false;
            }

            public NodeCost getCost() {
                // Marked megamorphic, as a single instance covers all DoubleOption receivers
                // without specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isOption(java.lang.Object receiver_) {
                // If assertions are disabled, a foreign receiver raises ClassCastException at the
                // cast and null raises NullPointerException; TruffleBoundary keeps compiled code
                // from inlining this.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleOption) receiver_).isOption();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public java.lang.Object get(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleOption) receiver_).get();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void set(java.lang.Object receiver_,
                            java.lang.Object value) {
                // The value goes through as is; DoubleOption.set decides what it accepts.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((DoubleOption) receiver_).set(value);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isDefined(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleOption) receiver_).isDefined();
            }

        }

        /**
         * Identical forwarding without TruffleBoundary, so compilation can inline straight into
         * the DoubleOption method.
         */
        @GeneratedBy(DoubleOption.class)
        private static final class Cached extends OptionLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(java.lang.Object receiver_) {
                assert !(receiver_ instanceof DoubleOption) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof DoubleOption;
            }

            @Override
            public boolean isAdoptable() {
                // Shared among all call sites and so not adoptable.
                return false;
            }

            @Override
            public boolean isOption(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((DoubleOption) receiver_).isOption();
            }

            @Override
            public java.lang.Object get(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Gives back DoubleOption.get's result with no conversion.
                return ((DoubleOption) receiver_).get();
            }

            @Override
            public void set(java.lang.Object receiver_,
                            java.lang.Object value) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((DoubleOption) receiver_).set(value);
            }

            @Override
            public boolean isDefined(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Relies on the caller having confirmed accepts; this assertion repeats the check
                // only when assertions run.
                return ((DoubleOption) receiver_).isDefined();
            }

        }

    }

}
