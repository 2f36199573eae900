/*
 * Registers the OptionLibrary export for ShortOption receivers. Each of the four messages is
 * answered by the ShortOption's own isOption, get, set or isDefined method after a cast. The
 * export hands out one shared Cached and one shared Uncached instance for every receiver. Both
 * accept exactly the ShortOption instances and report themselves as not adoptable. Only the
 * uncached variant runs its messages behind TruffleBoundary.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ShortOption.class)
@SuppressWarnings("unused")
final class ShortOptionGen {

    /**
     * Used only in assertions, to check that ShortOption receivers have no dynamic dispatch
     * target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registration runs when this class is initialized, with ShortOption as the receiver class
        // this export answers for.
        LibraryExport.register(ShortOption.class, new OptionLibraryExports());
    }

    private ShortOptionGen() {
    }

    @GeneratedBy(ShortOption.class)
    private static final class OptionLibraryExports extends LibraryExport<OptionLibrary> {

        /**
         * One instance of each variant serves all receivers; neither keeps per-receiver fields and
         * neither is adoptable.
         */
        private static final Cached CACHE = new Cached();
        private static final Uncached UNCACHED = new Uncached();

        private OptionLibraryExports() {
            super(OptionLibrary.class, ShortOption.class, false, false, 0);
        }

        @Override
        protected OptionLibrary createUncached(Object receiver) {
            // The assertion states the expectation that only ShortOption receivers reach this
            // export.
            assert receiver instanceof ShortOption;
            return UNCACHED;
        }

        @Override
        protected OptionLibrary createCached(Object receiver) {
            assert receiver instanceof ShortOption;
            return CACHE;
        }

        @DenyReplace
        @GeneratedBy(ShortOption.class)
        private static final class Uncached extends OptionLibrary {

            protected Uncached() {
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                // With assertions on, a ShortOption that also reports a dynamic dispatch target
                // fails here, since this export binds by class alone.
                assert !(receiver instanceof ShortOption) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof ShortOption;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isOption(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ShortOption) receiver).isOption();
            }

            @Override
            @TruffleBoundary
            public Object get(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ShortOption) receiver).get();
            }

            @Override
            @TruffleBoundary
            public void set(Object receiver, Object value) {
                // set returns nothing. The value is handed to ShortOption.set unchanged.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((ShortOption) receiver).set(value);
            }

            @Override
            @TruffleBoundary
            public boolean isDefined(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ShortOption) receiver).isDefined();
            }

        }

        /**
         * Same forwarding as Uncached but without TruffleBoundary, so the calls stay eligible for
         * inlining in compiled code.
         */
        @GeneratedBy(ShortOption.class)
        private static final class Cached extends OptionLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ShortOption) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof ShortOption;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public boolean isOption(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ShortOption) receiver).isOption();
            }

            @Override
            public Object get(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ShortOption) receiver).get();
            }

            @Override
            public void set(Object receiver, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((ShortOption) receiver).set(value);
            }

            @Override
            public boolean isDefined(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ShortOption) receiver).isDefined();
            }

        }

    }

}
