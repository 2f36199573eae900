/*
 * Lets KryoReader receivers answer KryoReaderLibrary.read by checking the Rql2 type against
 * TypeGuards predicates in a fixed order and calling the matching KryoReader.Read routine. There
 * are two implementations. Cached is a node that records in a bitmask which routines it has used:
 * its fast path tests only those, and it falls back to executeAndSpecialize to add a new one.
 * Uncached tests every predicate on each call and keeps no state. The record routine alone needs
 * an InteropLibrary: Cached builds a dispatched one once, and Uncached passes the shared uncached
 * instance.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Input;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ast.TypeGuards;

@GeneratedBy(KryoReader.class)
final class KryoReaderGen {

    /**
     * Used only inside the accepts assertions, to check that a KryoReader receiver reports no
     * dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Source of the InteropLibrary handed to doRecord: Cached calls createDispatched(2) on it, and
     * Uncached calls getUncached().
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // Runs when the class loads and registers the export for KryoReader, so that library
        // lookups for KryoReader receivers resolve to the Cached and Uncached implementations
        // below.
        LibraryExport.register(KryoReader.class, new LibraryExport[]{new KryoReaderLibraryExports()});
    }

    private KryoReaderGen() {
    }

    @GeneratedBy(KryoReader.class)
    private static final class KryoReaderLibraryExports extends LibraryExport<KryoReaderLibrary> {

        private KryoReaderLibraryExports() {
            // Binds this export to KryoReaderLibrary for receivers of class KryoReader.
            super(KryoReaderLibrary.class, KryoReader.class, false, false, 0);
        }

        @Override
        protected KryoReaderLibrary createUncached(Object receiver_) {
            // The receiver is only asserted, not stored: both node kinds accept any KryoReader, so
            // one instance can serve every reader.
            assert receiver_ instanceof KryoReader;
            return new Uncached();
        }

        @Override
        protected KryoReaderLibrary createCached(Object receiver_) {
            assert receiver_ instanceof KryoReader;
            return new Cached();
        }

        @GeneratedBy(KryoReader.class)
        private static final class Cached extends KryoReaderLibrary {

            // One bit per specialization that has been activated on this node.
            @CompilerDirectives.CompilationFinal
            private int state_0_;
            /**
             * Null until the first record read. executeAndSpecialize stores it before setting bit
             * 0b10000, and the fast path also checks it for null before use.
             */
            @Node.Child
            private InteropLibrary recordRecords_;

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver_) {
                // Accepts any KryoReader instance. The assertion checks that such a receiver has
                // no dynamic dispatch target, because the export is bound statically to the
                // KryoReader class.
                assert !(receiver_ instanceof KryoReader) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof KryoReader;
            }

            @Override
            public Object read(Object receiver_, Input input, Rql2TypeWithProperties type) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // A cached library must be adopted into a node tree before read is called, because
                // it owns a child node.
                assert KryoReaderLibraryExports.assertAdopted(this);
                KryoReader reader_ = (KryoReader) receiver_;
                // The state is read once into a local, so every check below sees the same mask
                // even if another call adds bits meanwhile.
                int state = state_0_;
                // A state of zero means no routine is active yet, so all checks are skipped and
                // control goes straight to specialization.
                if (state != 0) {
                    // Bits run from 0b1 for tryable up to 0b100000000000000000 for byte, in the
                    // same order as executeAndSpecialize. A routine is taken only if its bit is
                    // set and its guard still holds. For example, after a string read and an int
                    // read, state is 0b1000010000000000: an int type fails isStringKind, passes
                    // bit 15 with isIntKind, and reaches doInt.
                    if ((state & 0b1) != 0 && TypeGuards.isTryable(type)) {
                        return KryoReader.Read.doTryable(reader_, input, type, this);
                    }
                    if ((state & 0b10) != 0 && TypeGuards.isNullable(type)) {
                        return KryoReader.Read.doNullable(reader_, input, type, this);
                    }
                    if ((state & 0b100) != 0 && TypeGuards.isListKind(type)) {
                        return KryoReader.Read.doList(reader_, input, type, this);
                    }
                    if ((state & 0b1000) != 0 && TypeGuards.isIterableKind(type)) {
                        return KryoReader.Read.doIterable(reader_, input, type, this);
                    }
                    if ((state & 0b10000) != 0) {
                        // The child is copied to a local so that the null check and the call use
                        // the same reference.
                        InteropLibrary recordRecords__ = this.recordRecords_;
                        if (recordRecords__ != null) {
                            if (TypeGuards.isRecordKind(type)) {
                                return KryoReader.Read.doRecord(reader_, input, type, this, recordRecords__);
                            }
                        }
                    }
                    if ((state & 0b100000) != 0 && TypeGuards.isIntervalKind(type)) {
                        return KryoReader.Read.doInterval(reader_, input, type);
                    }
                    if ((state & 0b1000000) != 0 && TypeGuards.isTimeKind(type)) {
                        return KryoReader.Read.doTime(reader_, input, type);
                    }
                    if ((state & 0b10000000) != 0 && TypeGuards.isDateKind(type)) {
                        return KryoReader.Read.doDate(reader_, input, type);
                    }
                    if ((state & 0b100000000) != 0 && TypeGuards.isTimestampKind(type)) {
                        return KryoReader.Read.doTimestamp(reader_, input, type);
                    }
                    if ((state & 0b1000000000) != 0 && TypeGuards.isBooleanKind(type)) {
                        return KryoReader.Read.doBoolean(reader_, input, type);
                    }
                    if ((state & 0b10000000000) != 0 && TypeGuards.isStringKind(type)) {
                        return KryoReader.Read.doString(reader_, input, type);
                    }
                    if ((state & 0b100000000000) != 0 && TypeGuards.isDecimalKind(type)) {
                        return KryoReader.Read.doDecimal(reader_, input, type);
                    }
                    if ((state & 0b1000000000000) != 0 && TypeGuards.isDoubleKind(type)) {
                        return KryoReader.Read.doDouble(reader_, input, type);
                    }
                    if ((state & 0b10000000000000) != 0 && TypeGuards.isFloatKind(type)) {
                        return KryoReader.Read.doFloat(reader_, input, type);
                    }
                    if ((state & 0b100000000000000) != 0 && TypeGuards.isLongKind(type)) {
                        return KryoReader.Read.doLong(reader_, input, type);
                    }
                    if ((state & 0b1000000000000000) != 0 && TypeGuards.isIntKind(type)) {
                        return KryoReader.Read.doInt(reader_, input, type);
                    }
                    if ((state & 0b10000000000000000) != 0 && TypeGuards.isShortKind(type)) {
                        return KryoReader.Read.doShort(reader_, input, type);
                    }
                    if ((state & 0b100000000000000000) != 0 && TypeGuards.isByteKind(type)) {
                        return KryoReader.Read.doByte(reader_, input, type);
                    }
                }
                // No active routine matched this type. Compiled code that assumed the old state is
                // discarded before the state grows, and the call continues in the interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(reader_, input, type);
            }

            /**
             * Tests the guards in priority order, ORs the bit of the first match into state_0_ and
             * runs that routine. Because bits are never cleared, the node only moves from
             * uninitialized to monomorphic to polymorphic.
             */
            private Object executeAndSpecialize(KryoReader reader, Input input, Rql2TypeWithProperties type) {
                int state = state_0_;
                // Tryable is tested before the else-if chain, so a type that is tryable and also
                // passes a later guard always takes doTryable here.
                if (TypeGuards.isTryable(type)) {
                    this.state_0_ = state = state | 0b1;
                    return KryoReader.Read.doTryable(reader, input, type, this);
                }
                if (TypeGuards.isNullable(type)) {
                    this.state_0_ = state = state | 0b10;
                    return KryoReader.Read.doNullable(reader, input, type, this);
                } else if (TypeGuards.isListKind(type)) {
                    this.state_0_ = state = state | 0b100;
                    return KryoReader.Read.doList(reader, input, type, this);
                } else if (TypeGuards.isIterableKind(type)) {
                    this.state_0_ = state = state | 0b1000;
                    return KryoReader.Read.doIterable(reader, input, type, this);
                } else if (TypeGuards.isRecordKind(type)) {
                    // Builds a dispatched InteropLibrary with limit 2, and insert adopts it as a
                    // child of this node so it shares the node's tree.
                    InteropLibrary recordRecords__ = (InteropLibrary) insert((InteropLibrary) INTEROP_LIBRARY_.createDispatched((2)));
                    Objects.requireNonNull(recordRecords__, "Specialization 'doRecord(KryoReader, Input, Rql2TypeWithProperties, KryoReaderLibrary, InteropLibrary)' cache 'records' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence orders the store of the fully built child before the following
                    // stores, so a thread that sees bit 0b10000 also sees a constructed
                    // recordRecords_.
                    VarHandle.storeStoreFence();
                    this.recordRecords_ = recordRecords__;
                    this.state_0_ = state = state | 0b10000;
                    return KryoReader.Read.doRecord(reader, input, type, this, recordRecords__);
                } else if (TypeGuards.isIntervalKind(type)) {
                    this.state_0_ = state = state | 0b100000;
                    return KryoReader.Read.doInterval(reader, input, type);
                } else if (TypeGuards.isTimeKind(type)) {
                    this.state_0_ = state = state | 0b1000000;
                    return KryoReader.Read.doTime(reader, input, type);
                } else if (TypeGuards.isDateKind(type)) {
                    this.state_0_ = state = state | 0b10000000;
                    return KryoReader.Read.doDate(reader, input, type);
                } else if (TypeGuards.isTimestampKind(type)) {
                    this.state_0_ = state = state | 0b100000000;
                    return KryoReader.Read.doTimestamp(reader, input, type);
                } else if (TypeGuards.isBooleanKind(type)) {
                    this.state_0_ = state = state | 0b1000000000;
                    return KryoReader.Read.doBoolean(reader, input, type);
                } else if (TypeGuards.isStringKind(type)) {
                    this.state_0_ = state = state | 0b10000000000;
                    return KryoReader.Read.doString(reader, input, type);
                } else if (TypeGuards.isDecimalKind(type)) {
                    this.state_0_ = state = state | 0b100000000000;
                    return KryoReader.Read.doDecimal(reader, input, type);
                } else if (TypeGuards.isDoubleKind(type)) {
                    this.state_0_ = state = state | 0b1000000000000;
                    return KryoReader.Read.doDouble(reader, input, type);
                } else if (TypeGuards.isFloatKind(type)) {
                    this.state_0_ = state = state | 0b10000000000000;
                    return KryoReader.Read.doFloat(reader, input, type);
                } else if (TypeGuards.isLongKind(type)) {
                    this.state_0_ = state = state | 0b100000000000000;
                    return KryoReader.Read.doLong(reader, input, type);
                } else if (TypeGuards.isIntKind(type)) {
                    this.state_0_ = state = state | 0b1000000000000000;
                    return KryoReader.Read.doInt(reader, input, type);
                } else if (TypeGuards.isShortKind(type)) {
                    this.state_0_ = state = state | 0b10000000000000000;
                    return KryoReader.Read.doShort(reader, input, type);
                } else if (TypeGuards.isByteKind(type)) {
                    this.state_0_ = state = state | 0b100000000000000000;
                    return KryoReader.Read.doByte(reader, input, type);
                }
                // No guard matched, for example a type that is none of the listed kinds. The state
                // stays unchanged, and the exception carries this node and the three arguments;
                // the arguments have no child nodes, hence the nulls.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, reader, input, type);
            }

            @Override
            public NodeCost getCost() {
                // Cost is derived from the number of bits set in the state.
                int state = state_0_;
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    // state & (state - 1) clears the lowest set bit, so the result is zero only
                    // when exactly one bit is set. For 0b100, 0b100 & 0b011 = 0 gives MONOMORPHIC.
                    // For 0b110, 0b110 & 0b101 = 0b100 gives POLYMORPHIC.
                    if ((state & (state - 1)) == 0) {
                        return NodeCost.MONOMORPHIC;
                    }
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        @GeneratedBy(KryoReader.class)
        @DenyReplace
        private static final class Uncached extends KryoReaderLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // Same acceptance rule as Cached. The boundary keeps this check out of compiled
                // code, because uncached calls run behind a boundary.
                assert !(receiver_ instanceof KryoReader) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof KryoReader;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false keeps this instance out of any node tree, which is what allows
                // sharing it.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object read(Object receiver_, Input input, Rql2TypeWithProperties type) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                KryoReader reader_ = (KryoReader) receiver_;
                if (TypeGuards.isTryable(type)) {
                    return KryoReader.Read.doTryable(reader_, input, type, this);
                }
                if (TypeGuards.isNullable(type)) {
                    return KryoReader.Read.doNullable(reader_, input, type, this);
                } else if (TypeGuards.isListKind(type)) {
                    return KryoReader.Read.doList(reader_, input, type, this);
                } else if (TypeGuards.isIterableKind(type)) {
                    return KryoReader.Read.doIterable(reader_, input, type, this);
                } else if (TypeGuards.isRecordKind(type)) {
                    // Uses the uncached InteropLibrary because this variant has no child slot to
                    // hold a dispatched one.
                    return KryoReader.Read.doRecord(reader_, input, type, this, (InteropLibrary) INTEROP_LIBRARY_.getUncached());
                } else if (TypeGuards.isIntervalKind(type)) {
                    return KryoReader.Read.doInterval(reader_, input, type);
                } else if (TypeGuards.isTimeKind(type)) {
                    return KryoReader.Read.doTime(reader_, input, type);
                } else if (TypeGuards.isDateKind(type)) {
                    return KryoReader.Read.doDate(reader_, input, type);
                } else if (TypeGuards.isTimestampKind(type)) {
                    return KryoReader.Read.doTimestamp(reader_, input, type);
                } else if (TypeGuards.isBooleanKind(type)) {
                    return KryoReader.Read.doBoolean(reader_, input, type);
                } else if (TypeGuards.isStringKind(type)) {
                    return KryoReader.Read.doString(reader_, input, type);
                } else if (TypeGuards.isDecimalKind(type)) {
                    return KryoReader.Read.doDecimal(reader_, input, type);
                } else if (TypeGuards.isDoubleKind(type)) {
                    return KryoReader.Read.doDouble(reader_, input, type);
                } else if (TypeGuards.isFloatKind(type)) {
                    return KryoReader.Read.doFloat(reader_, input, type);
                } else if (TypeGuards.isLongKind(type)) {
                    return KryoReader.Read.doLong(reader_, input, type);
                } else if (TypeGuards.isIntKind(type)) {
                    return KryoReader.Read.doInt(reader_, input, type);
                } else if (TypeGuards.isShortKind(type)) {
                    return KryoReader.Read.doShort(reader_, input, type);
                } else if (TypeGuards.isByteKind(type)) {
                    return KryoReader.Read.doByte(reader_, input, type);
                }
                // Same failure as the cached path when the type matches no guard. There is no
                // state to roll back.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, reader_, input, type);
            }
        }
    }
}
