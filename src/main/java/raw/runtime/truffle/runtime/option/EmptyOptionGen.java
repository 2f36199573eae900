/*
 * Makes EmptyOption usable through OptionLibrary. A static initializer registers an export that
 * hands out one shared uncached object and one shared cached object. Each object accepts only
 * EmptyOption receivers, then passes each of the four option messages to the EmptyOption method of
 * the same name, so the behaviour itself lives in EmptyOption.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(EmptyOption.class)
@SuppressWarnings("javadoc")
final class EmptyOptionGen {

    private EmptyOptionGen() {
    }

    /**
     * Resolved once per class load and used only inside the assertions in accepts, to check that a
     * receiver does not also ask for dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Ties EmptyOption to this export, so library lookups for that class are answered by the
        // two objects built below.
        LibraryExport.register(EmptyOption.class, new OptionLibraryExports());
    }

    @GeneratedBy(EmptyOption.class)
    @SuppressWarnings("unused")
    private static final class OptionLibraryExports extends LibraryExport<OptionLibrary> {

        private OptionLibraryExports() {
            super(OptionLibrary.class, EmptyOption.class, false, false, 0);
        }

        /**
         * Only asserts the receiver type, then returns the one UNCACHED instance, because the
         * export keeps no per-receiver state.
         */
        @Override
        protected OptionLibrary createUncached(Object receiver_) {
            assert receiver_ instanceof EmptyOption;
            return UNCACHED;
        }

        /**
         * Every cached lookup gets the same CACHE object. This works only because Cached has no
         * fields and refuses adoption, so no single call site owns it.
         */
        @Override
        protected OptionLibrary createCached(Object receiver_) {
            assert receiver_ instanceof EmptyOption;
            return CACHE;
        }

        private static final OptionLibraryExports.Uncached UNCACHED = new OptionLibraryExports.Uncached();

        private static final OptionLibraryExports.Cached CACHE = new OptionLibraryExports.Cached();

        /**
         * <p>
         * Library export for raw.runtime.truffle.runtime.option.OptionLibrary.
         */
        @GeneratedBy(EmptyOption.class)
        @DenyReplace
        @SuppressWarnings("unused")
        private static final class Uncached extends OptionLibrary {

            protected Uncached() {
            }

            /**
             * True exactly when the receiver is an EmptyOption; null and any other type give
             * false. The assertion runs only with assertions enabled and checks that the receiver
             * reports no dynamic dispatch target. TruffleBoundary keeps this slow path out of
             * compiled code.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // assert for guest receiver
                assert !(receiver_ instanceof EmptyOption) || DYNAMIC_DISPATCH_LIBRARY_.
                        getUncached().dispatch(receiver_) == null : "Invalid library export. Exported " + "receiver with dynamic dispatch found but not expected.";
                Object value = receiver_;
                if (value instanceof EmptyOption) {
                    return true;
                }
                return false;
            }

            /**
             * False keeps the node out of any tree, which lets the one UNCACHED instance serve
             * every caller.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Megamorphic fits a path that only does a plain instanceof test.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            /**
             * Each message asserts acceptance, casts and forwards. With assertions off, a wrong
             * type fails at the cast with ClassCastException, and null fails at the call with
             * NullPointerException.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isOption(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyOption) receiver_).isOption();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object get(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyOption) receiver_).get();
            }

            /**
             * arg0_ goes through unchanged; any checking of the value is up to EmptyOption.set.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public void set(Object receiver_, Object arg0_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((EmptyOption) receiver_).set(arg0_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isDefined(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyOption) receiver_).isDefined();
            }

        }

        /**
         * <p>
         * Cached library export for raw.runtime.truffle.runtime.option.OptionLibrary.
         */
        @GeneratedBy(EmptyOption.class)
        @SuppressWarnings("unused")
        private static final class Cached extends OptionLibrary {

            protected Cached() {
            }

            /**
             * Same instanceof test as the uncached version, but with no boundary, so compiled code
             * can inline it.
             */
            @Override
            public boolean accepts(Object receiver_) {
                // assert for guest receiver
                assert !(receiver_ instanceof EmptyOption) || DYNAMIC_DISPATCH_LIBRARY_.
                        getUncached().dispatch(receiver_) == null : "Invalid library export. Exported " + "receiver with dynamic dispatch found but not expected.";
                Object value = receiver_;
                if (value instanceof EmptyOption) {
                    return true;
                }
                return false;
            }

            /**
             * Refusing adoption is what lets createCached give the same object to every call site.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            /**
             * With no TruffleBoundary here, partial evaluation can inline the forward into
             * EmptyOption.isOption.
             */
            @Override
            public boolean isOption(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyOption) receiver_).isOption();
            }

            @Override
            public Object get(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyOption) receiver_).get();
            }

            /**
             * Forwards the value unchanged to EmptyOption.set.
             */
            @Override
            public void set(Object receiver_, Object arg0_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((EmptyOption) receiver_).set(arg0_);
            }

            @Override
            public boolean isDefined(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((EmptyOption) receiver_).isDefined();
            }

        }
    }
}
