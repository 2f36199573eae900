/*
 * Routes OptionLibrary messages on ByteOption receivers to the matching isOption, get, set and
 * isDefined methods of the object itself. Class initialization registers a single export. That
 * export returns one of two shared library instances, uncached or cached, no matter which receiver
 * asks. Each message first asserts that accepts holds, then casts and delegates. Because static
 * initializers run top to bottom, the dispatch-library factory exists before registration and
 * before any accepts assertion needs it.
 */
package raw.runtime.truffle.runtime.option;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ByteOption.class)
final class ByteOptionGen {

    /**
     * Looked up once; read only inside the accepts assertions to reach the uncached
     * dynamic-dispatch library.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Executed a single time when this class initializes, making this export the OptionLibrary
        // implementation for ByteOption.
        LibraryExport.register(ByteOption.class, new OptionLibraryExports());
    }

    /**
     * No instances are made here; the class exists for its static initializer and nested types.
     */
    private ByteOptionGen() {
    }

    @GeneratedBy(ByteOption.class)
    private static final class OptionLibraryExports extends LibraryExport<OptionLibrary> {

        private OptionLibraryExports() {
            // Binds the export to OptionLibrary and to ByteOption as its receiver class.
            super(OptionLibrary.class, ByteOption.class, false, false, 0);
        }

        @Override
        protected OptionLibrary createUncached(Object receiverValue) {
            // The instanceof check runs only under assertions; the result is the same singleton
            // for any receiver.
            assert receiverValue instanceof ByteOption;
            return UNCACHED;
        }

        @Override
        protected OptionLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof ByteOption;
            return CACHE;
        }

        /**
         * Field-less singletons created during this nested class's initialization and reused for
         * every receiver.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(ByteOption.class)
        @DenyReplace
        private static final class Uncached extends OptionLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(java.lang.Object receiver_) {
                // Trips when a ByteOption declares a dynamic-dispatch target, which this
                // class-based export does not expect; for null, instanceof is false, so the
                // receiver is refused.
                assert !(receiver_ instanceof ByteOption) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof ByteOption;
            }

            @Override
            public boolean isAdoptable() {
                // The instance is shared, so it cannot be adopted under any one parent.
                return false;
            }

            public NodeCost getCost() {
                // Megamorphic, since a single instance serves all ByteOption receivers
                // generically.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isOption(java.lang.Object receiver_) {
                // Without assertions, a non-ByteOption receiver throws ClassCastException at the
                // cast and null throws NullPointerException on the call; TruffleBoundary stops
                // partial evaluation from inlining it.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteOption) receiver_).isOption();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public java.lang.Object get(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteOption) receiver_).get();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void set(java.lang.Object receiver_,
                            java.lang.Object value) {
                // Passes the value on untouched; any checking of its type is left to
                // ByteOption.set.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((ByteOption) receiver_).set(value);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isDefined(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteOption) receiver_).isDefined();
            }

        }

        /**
         * Mirrors the uncached delegation minus TruffleBoundary, letting compiled code inline down
         * to the ByteOption method.
         */
        @GeneratedBy(ByteOption.class)
        private static final class Cached extends OptionLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(java.lang.Object receiver_) {
                assert !(receiver_ instanceof ByteOption) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof ByteOption;
            }

            @Override
            public boolean isAdoptable() {
                // Reused by all call sites, so it is never adopted into a tree.
                return false;
            }

            @Override
            public boolean isOption(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteOption) receiver_).isOption();
            }

            @Override
            public java.lang.Object get(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Returns the option's value exactly as ByteOption.get gives it.
                return ((ByteOption) receiver_).get();
            }

            @Override
            public void set(java.lang.Object receiver_,
                            java.lang.Object value) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                ((ByteOption) receiver_).set(value);
            }

            @Override
            public boolean isDefined(java.lang.Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // The caller must have tested accepts beforehand; this assertion only re-checks it
                // when assertions are on.
                return ((ByteOption) receiver_).isDefined();
            }

        }

    }

}
