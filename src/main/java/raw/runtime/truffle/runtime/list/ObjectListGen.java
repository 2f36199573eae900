/*
 * Binds the ListLibrary messages to ObjectList so that library calls on an ObjectList receiver
 * reach that object's own methods. The static initializer registers a ListLibraryExports instance
 * for ObjectList. That export hands out one of two libraries: an Uncached one, which runs each
 * message behind a TruffleBoundary and is never adopted, or a Cached one, which lives in a node
 * tree and can be compiled inline. Both check the receiver's exact class before casting and then
 * forward each message to the ObjectList method of the same name. Sorting is the one message that
 * needs state: the uncached path passes the uncached CompareNode, while the cached path creates
 * its own CompareNode child on the first sort call and reuses it afterwards.
 */
package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.runtime.truffle.runtime.operators.OperatorNodesFactory;

@GeneratedBy(value = ObjectList.class)
public final class ObjectListGen {
    /**
     * The constructor is private so the holder is never instantiated; it exists for its static
     * registration and nested types.
     */
    private ObjectListGen() {
    }

    /**
     * Resolved once and read only inside the accepts assertions, to confirm that an ObjectList
     * receiver does not also report a dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs when this class is loaded, which makes the ObjectList export available to
        // ListLibrary lookups.
        LibraryExport.register(ObjectList.class, new ListLibraryExports());
    }

    @GeneratedBy(value = ObjectList.class)
    public static class ListLibraryExports extends LibraryExport<ListLibrary> {
        private ListLibraryExports() {
            // Ties this export to the ListLibrary messages and to ObjectList as the receiver
            // class.
            super(ListLibrary.class, ObjectList.class, false, false, 0);
        }

        @Override
        protected ListLibrary createUncached(Object receiver) {
            // The check only runs with assertions enabled; without it, a receiver of another type
            // would fail at the ObjectList cast in the Uncached constructor.
            assert receiver instanceof ObjectList;
            return new Uncached(receiver);
        }

        @Override
        protected ListLibrary createCached(Object receiver) {
            assert receiver instanceof ObjectList;
            // The Cached instance is bound to this receiver's class, so it can only serve later
            // receivers of exactly that class.
            return new Cached(receiver);
        }

        @GeneratedBy(value = ObjectList.class)
        public static class Uncached extends ListLibrary {
            protected Uncached(Object receiver) {
                // Records the receiver's runtime class, which may be a subclass of ObjectList,
                // because accepts compares against this exact class.
                this.receiverClass = (Class<? extends ObjectList>) ((ObjectList) receiver).getClass();
            }

            private final Class<? extends ObjectList> receiverClass;

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != this.receiverClass || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact rejects subclass instances even though they are ObjectLists. The
                // assertion above can only fail for a receiver of this exact class that also
                // reports a dynamic dispatch target.
                return CompilerDirectives.isExact(receiver_, this.receiverClass);
            }

            @Override
            public final boolean isAdoptable() {
                // Not adoptable, so one instance can be shared across call sites without being
                // inserted as a child of any node.
                return false;
            }

            @Override
            public final NodeCost getCost() {
                // Reported as megamorphic because this instance caches nothing per call site and
                // handles each call generically.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Uses a plain cast rather than castExact, relying on accepts having already
                // matched the class.
                Object this_ = ((Object) (receiver_));
                return ((ObjectList) this_).isList();
            }

            @Override
            @TruffleBoundary
            public Object getInnerList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ObjectList) this_).getInnerList();
            }

            @Override
            @TruffleBoundary
            public boolean isElementReadable(Object receiver_, int index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ObjectList) this_).isElementReadable(index);
            }

            @Override
            @TruffleBoundary
            public Object get(Object receiver_, long index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ObjectList) this_).get(index);
            }

            @Override
            @TruffleBoundary
            public long size(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ObjectList) this_).size();
            }

            @Override
            @TruffleBoundary
            public Object toIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                return ((ObjectList) this_).toIterable();
            }

            @Override
            @TruffleBoundary
            public Object sort(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                Object this_ = ((Object) (receiver_));
                // With no node to own a cached comparator, every call here passes the shared
                // uncached CompareNode.
                return ((ObjectList) this_).sort(OperatorNodesFactory.CompareNodeGen.getUncached());
            }
        }

        @GeneratedBy(value = ObjectList.class)
        public static class Cached extends ListLibrary {
            protected Cached(Object receiver) {
                this.receiverClass = (Class<? extends ObjectList>) ((ObjectList) receiver).getClass();
            }

            private final Class<? extends ObjectList> receiverClass;

            /**
             * Bit 0 is set once sort has stored compare. Because the field is CompilationFinal,
             * compiled code treats its value as a constant, so any change must come after
             * invalidation.
             */
            @CompilationFinal
            private int state;

            @Override
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != this.receiverClass || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver_, this.receiverClass);
            }

            @Override
            public boolean isList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // Cached instances must already be adopted into a node tree, because sort inserts
                // compare as a child of this node.
                assert ListLibraryExports.assertAdopted(this);
                // castExact gives the compiler the exact class that accepts verified, so the call
                // below binds directly to that class's method.
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ObjectList) this_).isList();
            }

            @Override
            public Object getInnerList(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert ListLibraryExports.assertAdopted(this);
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ObjectList) this_).getInnerList();
            }

            @Override
            public boolean isElementReadable(Object receiver_, int index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert ListLibraryExports.assertAdopted(this);
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ObjectList) this_).isElementReadable(index);
            }

            @Override
            public Object get(Object receiver_, long index) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert ListLibraryExports.assertAdopted(this);
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ObjectList) this_).get(index);
            }

            @Override
            public long size(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert ListLibraryExports.assertAdopted(this);
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ObjectList) this_).size();
            }

            @Override
            public Object toIterable(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert ListLibraryExports.assertAdopted(this);
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                return ((ObjectList) this_).toIterable();
            }

            @Override
            public Object sort(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                assert ListLibraryExports.assertAdopted(this);
                Object this_ = CompilerDirectives.castExact(receiver_, this.receiverClass);
                {
                    int state__sort_0_ = this.state;
                    // The fast path needs both the state bit and a non-null compare. If either is
                    // missing, control falls through to specialization.
                    if (state__sort_0_ != 0) {
                        OperatorNodes.CompareNode compare__sort_0_cache = this.compare;
                        if (compare__sort_0_cache != null) {
                            return ((ObjectList) this_).sort(compare__sort_0_cache);
                        }
                    }
                }
                // Specializing changes CompilationFinal state, so compiled code that assumed the
                // old state is invalidated and execution continues in the interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(this_);
            }

            private Object executeAndSpecialize(Object receiver_) {
                int state__sort_0_ = state;
                Object receiver = receiver_;
                // insert adopts the new CompareNode as a child of this library node, so it joins
                // the same tree.
                OperatorNodes.CompareNode compare__sort_0_cache = this.insert(OperatorNodesFactory.CompareNodeGen.create());
                Objects.requireNonNull(compare__sort_0_cache, "Specialization 'sort(ObjectList, CompareNode)' cache 'compare' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The fence orders the CompareNode's initialization writes before the field write
                // below, so another thread that reads compare does not see a partly built node.
                VarHandle.storeStoreFence();
                this.compare = compare__sort_0_cache;
                // The state bit is set only after compare is stored. For example, the first sort
                // call moves state from 0 to 0b1, and a second call then takes the fast path with
                // the same comparator.
                state = state__sort_0_ = state__sort_0_ | 0b1;
                return ((ObjectList) receiver).sort(compare__sort_0_cache);
            }

            @Override
            public NodeCost getCost() {
                // A state of 0 means sort has never run on this instance; a Cached library used
                // only for size or get stays UNINITIALIZED and becomes MONOMORPHIC after its first
                // sort.
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                return NodeCost.MONOMORPHIC;
            }

            /**
             * Node.Child marks compare as part of the node tree. It stays null until the first
             * sort call creates it.
             */
            @Node.Child
            private OperatorNodes.CompareNode compare;
        }
    }
}
