/*
 * Connects RecordObject to the Truffle interop protocol by registering an InteropLibrary export
 * with two implementations. Cached is a node made for one receiver. It holds a
 * DynamicObjectLibrary specialized to that receiver's values storage, and it creates an
 * AddByKeyNode only on the first writeMember. Uncached is not adoptable and looks up uncached
 * libraries and nodes on every call. In both, each message casts the receiver and forwards to the
 * matching RecordObject method, passing the storage library, the add node or the library itself
 * where that method needs one. In Cached, the state field switches the write path: 0 means no add
 * node yet, and bit 1 is set once writeMemberAndSpecialize has stored one.
 */
package raw.runtime.truffle.runtime.record;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.object.DynamicObjectLibrary;

import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(RecordObject.class)
final class RecordObjectGen {

    /**
     * Only read inside the assertions in accepts, to check that a RecordObject receiver does not
     * use dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory
          .resolve(DynamicDispatchLibrary.class);
    /**
     * Supplies the storage libraries: Cached creates one bound to the first receiver's values, and
     * Uncached fetches an uncached one for each read or remove.
     */
    private static final LibraryFactory<DynamicObjectLibrary> DYNAMIC_OBJECT_LIBRARY = LibraryFactory
          .resolve(DynamicObjectLibrary.class);

    private RecordObjectGen() {
    }

    static {
        // Runs once when this class is loaded, so InteropLibrary lookups on a RecordObject
        // receiver are answered by Cached or Uncached below.
        LibraryExport.register(RecordObject.class, new InteropLibraryExports());
    }

    @GeneratedBy(RecordObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, RecordObject.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiverObject) {
            assert receiverObject instanceof RecordObject;
            // Uncached keeps no per-receiver state, so the receiver is only checked by assertion
            // here.
            return new Uncached();
        }

        @Override
        protected InteropLibrary createCached(Object receiverObject) {
            assert receiverObject instanceof RecordObject;
            // The receiver is needed so the constructor can specialize its storage library to this
            // receiver's values object.
            return new Cached(receiverObject);
        }

        @GeneratedBy(RecordObject.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Specialized to the values object seen at construction; accepts rejects receivers
             * whose values this library does not accept, so those receivers get another Cached
             * instance.
             */
            @Node.Child private DynamicObjectLibrary valuesDynamicObjectLibrary;
            /**
             * Stays null until the first writeMember on this node, when writeMemberAndSpecialize
             * inserts it.
             */
            @Node.Child private RecordNodes.AddByKeyNode addByKeyNode;

            /**
             * Compiled code treats this as a constant, so it changes only after
             * transferToInterpreterAndInvalidate discards that code.
             */
            @CompilerDirectives.CompilationFinal private int state;

            protected Cached(Object receiverObject) {
                RecordObject receiver = (RecordObject) receiverObject;
                this.valuesDynamicObjectLibrary = DYNAMIC_OBJECT_LIBRARY
                      .create(receiver.values);
            }

            @Override
            public boolean accepts(Object receiverObject) {
                assert !(receiverObject instanceof RecordObject)
                      || DYNAMIC_DISPATCH_LIBRARY.getUncached()
                            .dispatch(receiverObject) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // A receiver must be a RecordObject whose values the cached storage library also
                // accepts; a RecordObject with differently laid out storage may fail the second
                // test.
                return receiverObject instanceof RecordObject
                      && (this.valuesDynamicObjectLibrary
                            .accepts(((RecordObject) receiverObject).values));
            }

            @Override
            public boolean hasLanguage(Object receiverObject) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiverObject)
                  throws UnsupportedMessageException {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).getLanguage();
            }

            @Override
            public Object toDisplayString(Object receiverObject, boolean allowSideEffects) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).toDisplayString(allowSideEffects);
            }

            @Override
            public boolean hasMembers(Object receiverObject) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).hasMembers();
            }

            @Override
            public Object getMembers(Object receiverObject, boolean includeInternal)
                  throws UnsupportedMessageException {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).getMembers(includeInternal);
            }

            @Override
            public boolean isMemberReadable(Object receiverObject, String member) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Readable and modifiable both reduce to existsMember, so any member that exists
                // may also be overwritten through writeMember.
                return ((RecordObject) receiverObject).existsMember(member);
            }

            @Override
            public boolean isMemberModifiable(Object receiverObject, String member) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).existsMember(member);
            }

            @Override
            public boolean isMemberInsertable(Object receiverObject, String member) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Passes this library itself, so RecordObject can answer through further interop
                // messages on the same node.
                return ((RecordObject) receiverObject).isMemberInsertable(member, this);
            }

            @Override
            public Object readMember(Object receiverObject, String member)
                  throws UnsupportedMessageException, UnknownIdentifierException {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Reads go through the storage library bound to the values object when this node
                // was built.
                return ((RecordObject) receiverObject).readMember(member,
                      this.valuesDynamicObjectLibrary);
            }

            @Override
            public boolean isMemberRemovable(Object receiverObject, String member) {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return ((RecordObject) receiverObject).isMemberRemovable(member, this);
            }

            @Override
            public void writeMember(Object receiverObject, String member, Object value)
                  throws UnsupportedMessageException, UnknownIdentifierException,
                  UnsupportedTypeException {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                RecordObject receiver = (RecordObject) receiverObject;

                // The state is read once into a local so that the test below works on one
                // consistent value.
                int stateLocal_ = this.state;

                RecordNodes.AddByKeyNode addByKey_;
                // The fast path needs both the state bit and a non-null node; if either is
                // missing, control falls to the slow path below.
                if ((stateLocal_ != 0
                      && (addByKey_ = this.addByKeyNode) != null)) {
                    {
                        receiver.writeMember(member, value, addByKey_);
                        return;
                    }
                }
                {
                    // The state is about to change, so compiled code that assumed the old state is
                    // invalidated before specializing.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeMemberAndSpecialize(receiver, member, value);
                    return;
                }
            }

            @Override
            public void removeMember(Object receiverObject, String member)
                  throws UnsupportedMessageException, UnknownIdentifierException {
                assert receiverObject instanceof RecordObject : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                ((RecordObject) receiverObject).removeMember(member,
                      this.valuesDynamicObjectLibrary);
            }

            /**
             * Slow path, reached at most once per node in normal use, because after it the state
             * bit routes later writes to the fast path.
             */
            private void writeMemberAndSpecialize(RecordObject receiver, String member,
                  Object value) {

                int stateLocal_ = this.state;
                // insert adopts the new node as a child of this library, which it needs in order
                // to run inside the library's node tree.
                RecordNodes.AddByKeyNode addByKey = this.insert(RecordNodesFactory.AddByKeyNodeGen.create());
                // A null here would leave the fast path's null check failing forever, so it is
                // rejected at once.
                Objects.requireNonNull(addByKey,
                      "Specialization 'writeMember(RecordObject, String, Object, AddByKeyNode)' cache 'addByKey' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");

                // publish the cached node before the state bit that enables the fast path
                VarHandle.storeStoreFence();

                this.addByKeyNode = (addByKey);
                // OR keeps any other bits; with bit 1 set, later writes take the fast path in
                // writeMember.
                this.state = stateLocal_ | 1;

                {
                    // The write that triggered specialization is still performed, with the node
                    // just created, so no value is lost.
                    receiver.writeMember(member, value, addByKey);
                    return;
                }
            }

            @Override
            public NodeCost getCost() {
                // Each Cached instance serves receivers whose values one storage library accepts,
                // so it reports itself as monomorphic.
                return NodeCost.MONOMORPHIC;
            }

        }
        @GeneratedBy(RecordObject.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary {

            /**
             * Holds no fields, so one instance can serve any RecordObject.
             */
            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiverObject) {
                assert !(receiverObject instanceof RecordObject)
                      || DYNAMIC_DISPATCH_LIBRARY.getUncached()
                            .dispatch(receiverObject) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Only the receiver's type is checked; unlike Cached, no storage library is bound,
                // so every RecordObject is accepted.
                return receiverObject instanceof RecordObject;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so this instance is never inserted into a node tree and can be
                // shared among callers.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean hasLanguage(Object receiverObject) {
                // Every message here sits behind a TruffleBoundary, so calls run in the
                // interpreter and are not inlined into compiled code.
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).hasLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiverObject)
                  throws UnsupportedMessageException {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).getLanguage();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object toDisplayString(Object receiverObject, boolean allowSideEffects) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).toDisplayString(allowSideEffects);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean hasMembers(Object receiverObject) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).hasMembers();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object getMembers(Object receiverObject, boolean includeInternal)
                  throws UnsupportedMessageException {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).getMembers(includeInternal);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isMemberReadable(Object receiverObject, String member) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).existsMember(member);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isMemberModifiable(Object receiverObject, String member) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).existsMember(member);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isMemberInsertable(Object receiverObject, String member) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).isMemberInsertable(member, this);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public Object readMember(Object receiverObject, String member)
                  throws UnknownIdentifierException {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                RecordObject receiver = (RecordObject) receiverObject;
                // An uncached storage library is looked up for this receiver's values on each
                // call, instead of one bound once as in Cached.
                return receiver.readMember(member, DYNAMIC_OBJECT_LIBRARY.getUncached(receiver.values));
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean isMemberRemovable(Object receiverObject, String member) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                return ((RecordObject) receiverObject).isMemberRemovable(member, this);
            }

            /**
             * Uses the shared uncached AddByKeyNode, so unlike Cached no node is inserted and no
             * state changes.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public void writeMember(Object receiverObject, String member, Object value) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                ((RecordObject) receiverObject).writeMember(member, value, RecordNodesFactory.AddByKeyNodeGen.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public void removeMember(Object receiverObject, String member) {
                assert this.accepts(receiverObject) : "Invalid library usage. Library does not accept given receiver.";
                RecordObject receiver = (RecordObject) receiverObject;
                // As in readMember, the storage library is fetched uncached for this receiver's
                // values on each call.
                receiver.removeMember(member, DYNAMIC_OBJECT_LIBRARY.getUncached(receiver.values));
            }

        }
    }
}
