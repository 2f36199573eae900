/*
 * Wires ArrayObject into InteropLibrary so that the four array messages reach ArrayObject's own
 * methods. The static initializer registers InteropLibraryExports when this class loads. No
 * receiver state is kept, so one Cached and one Uncached instance are built once and returned for
 * every receiver. Each accepts any ArrayObject by an instanceof test, casts, and forwards
 * hasArrayElements, isArrayElementReadable, getArraySize and readArrayElement unchanged. Bounds
 * checking and its InvalidArrayIndexException come from ArrayObject itself.
 */
package raw.runtime.truffle.runtime.array;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ArrayObject.class)
final class ArrayObjectGen {
    /**
     * Consulted only inside assertions, to check that accepted receivers do not also use dynamic
     * dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private ArrayObjectGen() {
    }

    static {
        // Registration runs in the static initializer, tying the export to the loading of this
        // class.
        LibraryExport.register(ArrayObject.class, new InteropLibraryExports());

    }

    @GeneratedBy(ArrayObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {
        /**
         * Both instances hold no fields, so a single shared one of each serves all receivers and
         * call sites.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, ArrayObject.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof ArrayObject;
            // The receiver is only asserted, not recorded, since the shared instance works for any
            // ArrayObject.
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof ArrayObject;
            return CACHE;
        }

        @GeneratedBy(ArrayObject.class)
        private static final class Cached extends InteropLibrary {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ArrayObject) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // A plain instanceof test is enough because ArrayObject is final, so no subclass
                // can reach here.
                return receiver instanceof ArrayObject;
            }

            @Override
            public boolean isAdoptable() {
                // Must be non-adoptable: the one shared instance cannot be given a parent by each
                // call site that uses it.
                return false;
            }

            public boolean hasArrayElements(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.hasArrayElements();
            }

            public boolean isArrayElementReadable(Object receiver, long arg0) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.isArrayElementReadable(arg0);
            }

            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.getArraySize();
            }

            @Override
            public Object readArrayElement(Object receiver, long arg0) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.readArrayElement(arg0);
            }

        }

        /**
         * DenyReplace keeps this shared instance from being replaced as a node, since it is handed
         * out to every caller.
         */
        @GeneratedBy(ArrayObject.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ArrayObject) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof ArrayObject;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Reports MEGAMORPHIC because this instance is used for every receiver with no
             * specialization.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @TruffleBoundary
            public boolean hasArrayElements(Object receiver) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.hasArrayElements();
            }

            @TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long arg0) {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.isArrayElementReadable(arg0);
            }

            @TruffleBoundary
            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.getArraySize();
            }

            @TruffleBoundary
            @Override
            public Object readArrayElement(Object receiver, long arg0) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert this.accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ArrayObject castReceiver = (ArrayObject) receiver;
                return castReceiver.readArrayElement(arg0);
            }

        }
    }
}
