/*
 * Connects IntMap to MapLibrary so that put and get messages sent to an IntMap run
 * IntMap.Put.doPut and IntMap.Get.doGet. Loading the class registers an export whose two factory
 * methods return one of two libraries. A Cached library keeps per-node bits recording which
 * message has been seen with matching argument types. An Uncached library checks types on every
 * call and keeps no state. Both accept only IntMap receivers, take only Integer keys and, for put,
 * only RecordObject values; any other argument types end in UnsupportedSpecializationException.
 */
package raw.runtime.truffle.runtime.map;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.record.RecordObject;

@GeneratedBy(IntMap.class)
final class IntMapGen {

    /**
     * Resolved once for the class and read only inside the accepts assertions, which check that an
     * IntMap receiver does not also name a dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registration happens when this class is initialized; before that, the library system has
        // no export to hand out for IntMap receivers.
        LibraryExport.register(IntMap.class, new MapLibraryExports());
    }

    private IntMapGen() {
    }

    @GeneratedBy(IntMap.class)
    private static final class MapLibraryExports extends LibraryExport<MapLibrary> {

        private MapLibraryExports() {
            super(MapLibrary.class, IntMap.class, false, false, 0);
        }

        @Override
        protected MapLibrary createUncached(Object receiver) {
            // Beyond this assertion the receiver is not consulted, so one instance serves every
            // IntMap seen at its call site.
            assert receiver instanceof IntMap;
            return new MapLibraryExports.Uncached();
        }

        @Override
        protected MapLibrary createCached(Object receiver) {
            assert receiver instanceof IntMap;
            return new MapLibraryExports.Cached();
        }

        @GeneratedBy(IntMap.class)
        private static final class Cached extends MapLibrary {

            /**
             * Compiled code treats state_ as a constant, so each write happens only after
             * transferToInterpreterAndInvalidate in put or get, which forces recompilation with
             * the new bits.
             */
            @CompilerDirectives.CompilationFinal private int state_;

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof IntMap) || ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof IntMap;
            }

            @Override
            public void put(Object receiver, Object arg0Value, Object arg1Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The cached library must sit in a node tree before use, unlike Uncached, which
                // declares itself not adoptable.
                assert MapLibraryExports.assertAdopted(this);
                int state = state_;
                IntMap receiver_ = (IntMap) receiver;
                Integer arg0Value_;
                RecordObject arg1Value_;
                // The fast path needs both the bit and the runtime types; on the first call state
                // is 0, so execution always falls through to putAndSpecialize.
                if ((state & 0b1) != 0 /* is-active doPut(IntMap, Integer, RecordObject) */ && arg0Value instanceof Integer) {
                    arg0Value_ = (Integer) arg0Value;
                    if (arg1Value instanceof RecordObject) {
                        arg1Value_ = (RecordObject) arg1Value;
                        IntMap.Put.doPut(receiver_, arg0Value_, arg1Value_);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                putAndSpecialize(receiver_, arg0Value, arg1Value);
            }

            private void putAndSpecialize(IntMap receiver_, Object arg0Value, Object arg1Value) {
                int state = state_;
                Integer arg0Value_;
                RecordObject arg1Value_;
                if (arg0Value instanceof Integer) {
                    arg0Value_ = (Integer) arg0Value;
                    if (arg1Value instanceof RecordObject) {
                        arg1Value_ = (RecordObject) arg1Value;
                        // Example: after a get, state is 0b10; this call makes it 0b11. The bit is
                        // stored before doPut runs, so it stays set even if doPut throws.
                        state = state | 0b1 /* add-active doPut(IntMap, Integer, RecordObject) */;
                        state_ = state;
                        IntMap.Put.doPut(receiver_, arg0Value_, arg1Value_);
                        return;
                    }
                }
                // Reached for a non-Integer key or a non-RecordObject value; state_ is left as it
                // was, and the null entries stand for the three absent argument nodes.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, receiver_, arg0Value, arg1Value);
            }

            /**
             * Reports both the put and the get bits. A library that has specialized neither
             * reports UNINITIALIZED.
             */
            public NodeCost getCost() {
                // Example: state 0b10 (only get seen) gives MONOMORPHIC, since any set bit in the
                // low two counts.
                if ((state_ & 0b11) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                return NodeCost.MONOMORPHIC;
            }

            @Override
            public Object get(Object receiver, Object arg0Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert MapLibraryExports.assertAdopted(this);
                int state = state_;
                IntMap receiver_ = (IntMap) receiver;
                Integer arg0Value_;
                // Same scheme as put with bit 0b10; a key of another boxed type, such as Long,
                // misses here and then fails in getAndSpecialize.
                if ((state & 0b10) != 0 && arg0Value instanceof Integer) {
                    arg0Value_ = (Integer) arg0Value;
                    return IntMap.Get.doGet(receiver_, arg0Value_);
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return getAndSpecialize(receiver_, arg0Value);
            }

            private Object getAndSpecialize(IntMap receiver_, Object arg0Value) {
                int state = state_;
                Integer arg0Value_;
                if (arg0Value instanceof Integer) {
                    arg0Value_ = (Integer) arg0Value;
                    state = state | 0b10;
                    state_ = state;
                    return IntMap.Get.doGet(receiver_, arg0Value_);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, receiver_, arg0Value);
            }
        }

        @GeneratedBy(IntMap.class)
        @DenyReplace
        private static final class Uncached extends MapLibrary {

            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof IntMap) || ((DynamicDispatchLibrary) (Object) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof IntMap;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false keeps this instance out of any node tree, which lets a single
                // instance be reused across call sites.
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public void put(Object receiver, Object arg0Value, Object arg1Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                IntMap receiver_ = (IntMap) receiver;
                Integer arg0Value_;
                RecordObject arg1Value_;
                // Unlike Cached.put, no bits are recorded; a matching call goes straight to doPut
                // each time.
                if (arg0Value instanceof Integer) {
                    arg0Value_ = (Integer) arg0Value;
                    if (arg1Value instanceof RecordObject) {
                        arg1Value_ = (RecordObject) arg1Value;
                        IntMap.Put.doPut(receiver_, arg0Value_, arg1Value_);
                        return;
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, receiver_, arg0Value, arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object get(Object receiver, Object arg0Value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                IntMap receiver_ = (IntMap) receiver;
                Integer arg0Value_;
                if (arg0Value instanceof Integer) {
                    arg0Value_ = (Integer) arg0Value;
                    return IntMap.Get.doGet(receiver_, arg0Value_);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, receiver_, arg0Value);
            }
        }
    }
}
