/*
 * Plugs KryoWriter into KryoWriterLibrary, so that a write call sends a value to a Kryo Output by
 * its RQL2 type and the Java class of the value. Uncached tests every guard in a fixed order on
 * each call, using shared uncached libraries. Cached records activated cases as bits in state_0_
 * and keeps library child nodes, so its fast path tests only cases already seen. On a miss, Cached
 * drops to the interpreter, and executeAndSpecialize picks the first matching case, sets its bit
 * and may install a cache. Both use the same order: tryable, nullable, list, iterable, record,
 * then date, time, timestamp, interval, the numeric kinds, decimal, string and boolean. A value
 * that matches none throws UnsupportedSpecializationException.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * Holder that cannot be instantiated. It keeps the library factories that both implementations
 * share, and its static initializer registers the export for KryoWriter.
 */
@GeneratedBy(KryoWriter.class)
final class KryoWriterGen {

    /**
     * No instances are made; all members are static or nested.
     */
    private KryoWriterGen() {}

    /**
     * Factories are resolved once, when the class loads, and shared by Uncached and Cached.
     * getUncached(value) or getUncached() returns a shared uncached library, create(value) builds
     * a node specialized to that receiver, and createDispatched(2) builds a node that dispatches
     * over up to two receiver kinds. The DynamicDispatchLibrary factory is used only inside the
     * accepts assertions.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    private static final LibraryFactory<TryableLibrary> TRYABLE_LIBRARY_ = LibraryFactory.resolve(TryableLibrary.class);
    private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY_ = LibraryFactory.resolve(OptionLibrary.class);
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);
    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ = LibraryFactory.resolve(GeneratorLibrary.class);
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // The registration runs when KryoWriterGen is initialized. Without it, resolving
        // KryoWriterLibrary for a KryoWriter receiver would find no export, and neither Uncached
        // nor Cached would ever be created.
        LibraryExport.register(KryoWriter.class, new KryoWriterLibraryExports());
    }

    /**
     * Export object that binds KryoWriterLibrary to the receiver class KryoWriter. The Truffle
     * library system calls it for an uncached or a cached instance as needed.
     */
    @GeneratedBy(KryoWriter.class)
    private static final class KryoWriterLibraryExports extends LibraryExport<KryoWriterLibrary> {

        private KryoWriterLibraryExports() {
            // Names the library class and the receiver class this export serves; the other
            // constructor arguments are passed as they stand.
            super(KryoWriterLibrary.class, KryoWriter.class, false, false, 0);
        }

        @Override
        protected KryoWriterLibrary createUncached(Object receiver) {
            // Each call returns a new Uncached that does not store the receiver, so one instance
            // can serve any KryoWriter; the assertion only checks the class when assertions are
            // enabled.
            assert receiver instanceof KryoWriter;
            return new Uncached();
        }

        @Override
        protected KryoWriterLibrary createCached(Object receiver) {
            // Each call returns a new Cached node with its own state_0_ and empty caches, so
            // specialization learned at one call site does not affect another.
            assert receiver instanceof KryoWriter;
            return new Cached();
        }

        /**
         * Uncached implementation. It keeps no state between calls, cannot be adopted into a tree
         * and runs write behind a TruffleBoundary, so compiled code calls it rather than inlining
         * it.
         */
        @GeneratedBy(KryoWriter.class)
        @DenyReplace
        private static final class Uncached extends KryoWriterLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // With assertions on, checks that a KryoWriter receiver reports no dynamic
                // dispatch target. The result itself is a plain instanceof, so subclasses of
                // KryoWriter are accepted as well.
                assert !(receiver instanceof KryoWriter) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof KryoWriter;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false stops this instance from being inserted as a child node; it is
                // meant to be used as a shared instance.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reported as megamorphic because it handles every case without caching anything.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void write(Object receiver, Output output, Rql2TypeWithProperties type, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The cast holds because write is called only after accepts, which the assertion
                // above re-checks.
                KryoWriter receiverCasted = (KryoWriter) receiver;
                // The container kinds (tryable, nullable, list, iterable) are chosen from the type
                // alone. A type that is both tryable and nullable goes to doTryable, because that
                // test comes first.
                if (TypeGuards.isTryable(type)) {
                    KryoWriter.Write.doTryable(receiverCasted, output, type, value, TRYABLE_LIBRARY_.getUncached(value), this);
                    return;
                }
                if (TypeGuards.isNullable(type)) {
                    KryoWriter.Write.doNullable(receiverCasted, output, type, value, OPTION_LIBRARY_.getUncached(value), this);
                    return;
                }
                if (TypeGuards.isListKind(type)) {
                    // doList and doIterable take this library before the element library, while
                    // doTryable and doNullable take it last. The parameter types differ, so
                    // swapping them does not compile.
                    KryoWriter.Write.doList(receiverCasted, output, type, value, this, LIST_LIBRARY_.getUncached(value));
                    return;
                }
                if (TypeGuards.isIterableKind(type)) {
                    // The generator library is taken with no receiver, as a generic uncached
                    // instance, because no generator value exists at this point.
                    KryoWriter.Write.doIterable(receiverCasted, output, type, value, this, ITERABLE_LIBRARY_.getUncached(value), GENERATOR_LIBRARY_.getUncached());
                    return;
                }
                // A record is chosen only when the static type is Rql2RecordType, because doRecord
                // needs the narrowed type. It gets an interop library bound to the value plus a
                // generic uncached one.
                if (type instanceof Rql2RecordType) {
                    Rql2RecordType type1 = (Rql2RecordType) type;
                    if (TypeGuards.isRecordKind(type1)) {
                        KryoWriter.Write.doRecord(receiverCasted, output, type1, value, this, INTEROP_LIBRARY_.getUncached(value), INTEROP_LIBRARY_.getUncached());
                        return;
                    }
                }
                // For the temporal and integral kinds, the value's class and the type kind must
                // agree. A DateObject with a non-date type falls through to the later tests and,
                // failing them, to the exception.
                if (value instanceof DateObject) {
                    DateObject value1 = (DateObject) value;
                    if (TypeGuards.isDateKind(type)) {
                        KryoWriter.Write.doDate(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof TimeObject) {
                    TimeObject value1 = (TimeObject) value;
                    if (TypeGuards.isTimeKind(type)) {
                        KryoWriter.Write.doTime(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof TimestampObject) {
                    TimestampObject value1 = (TimestampObject) value;
                    if (TypeGuards.isTimestampKind(type)) {
                        KryoWriter.Write.doTimestamp(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof IntervalObject) {
                    IntervalObject value1 = (IntervalObject) value;
                    if (TypeGuards.isIntervalKind(type)) {
                        KryoWriter.Write.doInterval(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof Byte) {
                    byte value1 = (byte) value;
                    if (TypeGuards.isByteKind(type)) {
                        KryoWriter.Write.doByte(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof Short) {
                    short value1 = (short) value;
                    if (TypeGuards.isShortKind(type)) {
                        KryoWriter.Write.doShort(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof Integer) {
                    int value1 = (int) value;
                    if (TypeGuards.isIntKind(type)) {
                        KryoWriter.Write.doInt(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof Long) {
                    long value1 = (long) value;
                    if (TypeGuards.isLongKind(type)) {
                        KryoWriter.Write.doLong(receiverCasted, output, type, value1);
                        return;
                    }
                }
                if (value instanceof Float) {
                    float value1 = (float) value;
                    if (TypeGuards.isFloatKind(type)) {
                        KryoWriter.Write.doFloat(receiverCasted, output, type, value1);
                        return;
                    }
                }
                // Double, DecimalObject, String and Boolean are chosen by the value's class alone.
                // The type is passed on but never tested here, so a Double reaching this point is
                // written by doDouble whatever its RQL2 type.
                if (value instanceof Double) {
                    KryoWriter.Write.doDouble(receiverCasted, output, type, (double) value);
                    return;
                }
                if (value instanceof DecimalObject) {
                    KryoWriter.Write.doDecimal(receiverCasted, output, type, (DecimalObject) value);
                    return;
                }
                if (value instanceof String) {
                    KryoWriter.Write.doString(receiverCasted, output, type, (String) value);
                    return;
                }
                if (value instanceof Boolean) {
                    KryoWriter.Write.doBool(receiverCasted, output, type, (boolean) value);
                    return;
                }
                // The four null node entries pair with the four supplied values (receiver, output,
                // type, value) reported in the exception.
                throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, receiver, output, type, value);
            }
        }

        /**
         * Cached implementation. Bit layout of state_0_: bits 0 and 1 are tryable (cached,
         * generic), 2 and 3 nullable, 4 and 5 list, 6 and 7 iterable, 8 and 9 record. Bits 10 to
         * 13 are date, time, timestamp and interval, bits 14 to 18 byte, short, int, long and
         * float, and bits 19 to 22 double, decimal, string and boolean. For each pair, the generic
         * bit replaces the cached bit once set.
         */
        @GeneratedBy(KryoWriter.class)
        private static final class Cached extends KryoWriterLibrary {

            /**
             * Field handles that give volatile reads and compareAndSet on the five cache fields by
             * name. executeAndSpecialize uses them so racing threads install at most one data node
             * per cache. The strings must match the field names below.
             */
            @SuppressWarnings("unused") static final InlineSupport.ReferenceField<Tryable0Data> TRYABLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "tryable0_cache", Tryable0Data.class);
            @SuppressWarnings("unused") static final InlineSupport.ReferenceField<Nullable0Data> NULLABLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "nullable0_cache", Nullable0Data.class);
            @SuppressWarnings("unused") static final InlineSupport.ReferenceField<List0Data> LIST0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "list0_cache", List0Data.class);
            @SuppressWarnings("unused") static final InlineSupport.ReferenceField<Iterable0Data> ITERABLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "iterable0_cache", Iterable0Data.class);
            @SuppressWarnings("unused") static final InlineSupport.ReferenceField<Record0Data> RECORD0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "record0_cache", Record0Data.class);
            // One bit per specialization of write that has been activated.
            @CompilerDirectives.CompilationFinal private int state_0_;

            /**
             * Holds the tryable library node built for the first tryable value. It is non-null
             * while bit 0 is set and is set to null when the generic tryable case (bit 1) takes
             * over. The other four cache fields follow the same rule with their own bit pairs.
             */
            @Child @InlineSupport.UnsafeAccessedField private Tryable0Data tryable0_cache;
            @Child @InlineSupport.UnsafeAccessedField private Nullable0Data nullable0_cache;
            @Child @InlineSupport.UnsafeAccessedField private List0Data list0_cache;
            @Child @InlineSupport.UnsafeAccessedField private Iterable0Data iterable0_cache;
            /**
             * Dispatched generator library kept for the generic iterable case (bit 7). It is
             * written after a store-store fence, and the fast path also checks it for null before
             * use.
             */
            @Child private GeneratorLibrary iterable1_generators_;
            @Child @InlineSupport.UnsafeAccessedField private Record0Data record0_cache;
            /**
             * Dispatched interop library kept for the generic record case (bit 9), published the
             * same way as iterable1_generators_.
             */
            @Child private InteropLibrary record1_arrayLibrary_;

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                // Same receiver test as Uncached; this instance keeps no receiver of its own, only
                // per-case caches.
                assert !(receiver instanceof KryoWriter) || ((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof KryoWriter;
            }

            @Override
            public void write(Object receiver, Output output, Rql2TypeWithProperties type, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Cached keeps child nodes, so it must already be adopted into a tree before any
                // write; the assertion checks this.
                assert assertAdopted(this);
                KryoWriter receiverCasted = (KryoWriter) receiver;
                int state = state_0_;
                // Zero means no case has run yet, so every call before the first specialization
                // goes straight to executeAndSpecialize.
                if (state != 0) {
                    // Bits 0 to 9 cover the container and record cases, and bits 0 to 7 narrow
                    // that to the container cases, so scalar-only nodes skip these tests.
                    if ((state & 0b1111111111) != 0) {
                        if ((state & 0b11111111) != 0) {
                            if ((state & 0b00000001) != 0) {
                                Tryable0Data s0_ = tryable0_cache;
                                // The null check covers a cache field that the generic case has
                                // cleared. accepts is asked of the stored library, so a value of
                                // another receiver kind falls to the generic test or to
                                // specialization.
                                if ((s0_ != null) && (s0_.tryables_.accepts(value)) && TypeGuards.isTryable(type)) {
                                    KryoWriter.Write.doTryable(receiverCasted, output, type, value, s0_.tryables_, this);
                                    return;
                                }
                            }
                            // The generic tryable case has no per-value cache: it calls an
                            // uncached library behind a boundary, so it covers any value once bit
                            // 1 is set.
                            if ((state & 0b00000010) != 0 && (TypeGuards.isTryable(type))) {
                                this.write_Tryable1Boundary(state, receiverCasted, output, type, value);
                                return;
                            }
                            if ((state & 0b00000100) != 0) {
                                Nullable0Data s2_ = nullable0_cache;
                                if ((s2_ != null) && (s2_.options_.accepts(value)) && TypeGuards.isNullable(type)) {
                                    KryoWriter.Write.doNullable(receiverCasted, output, type, value, s2_.options_, this);
                                    return;
                                }
                            }
                            if ((state & 0b00001000) != 0 && (TypeGuards.isNullable(type))) {
                                this.write_Nullable1Boundary(state, receiverCasted, output, type, value);
                                return;
                            }
                            if ((state & 0b00010000) != 0) {
                                List0Data s4_ = list0_cache;
                                if ((s4_ != null) && (s4_.lists_.accepts(value) && (TypeGuards.isListKind(type)))) {
                                    KryoWriter.Write.doList(receiverCasted, output, type, value, this, s4_.lists_);
                                    return;
                                }
                            }
                            if ((state & 0b00100000) != 0 && (TypeGuards.isListKind(type))) {
                                this.write_List1Boundary(state, receiverCasted, output, type, value);
                                return;
                            }
                            if ((state & 0b01000000) != 0) {
                                Iterable0Data s6_ = iterable0_cache;
                                if ((s6_ != null) && (s6_.iterators_.accepts(value) && (TypeGuards.isIterableKind(type)))) {
                                    KryoWriter.Write.doIterable(receiverCasted, output, type, value, this, s6_.iterators_, s6_.generators_);
                                    return;
                                }
                            }
                            // Besides its bit, the generic iterable case needs the stored
                            // generator node; a null field falls through to specialization.
                            if ((state & 0b10000000) != 0) {
                                GeneratorLibrary iterable1_generators = iterable1_generators_;
                                if ((iterable1_generators != null) && (TypeGuards.isIterableKind(type))) {
                                    this.write_Iterable1Boundary(state, receiverCasted, output, type, value, iterable1_generators);
                                    return;
                                }
                            }
                        }
                        // Record bits are only considered when the type is Rql2RecordType,
                        // matching the cast that doRecord needs.
                        if ((state & 0b1100000000) != 0 && (type instanceof Rql2RecordType)) {
                            Rql2RecordType type1_ = (Rql2RecordType) type;
                            if ((state & 0b0100000000) != 0) {
                                Record0Data s8_ = record0_cache;
                                if ((s8_ != null) && (s8_.recordLibrary_.accepts(value) && (TypeGuards.isRecordKind(type1_)))) {
                                    KryoWriter.Write.doRecord(receiverCasted, output, type1_, value, this, s8_.recordLibrary_, s8_.arrayLibrary_);
                                    return;
                                }
                            }
                            if ((state & 0b1000000000) != 0) {
                                InteropLibrary record1_arrayLibrary = record1_arrayLibrary_;
                                if ((record1_arrayLibrary != null) && (TypeGuards.isRecordKind(type1_))) {
                                    this.write_Record1Boundary(state, receiverCasted, output, type1_, value, record1_arrayLibrary);
                                    return;
                                }
                            }
                        }
                    }
                    // Bits 10 to 22 are the scalar cases. Each test pairs its bit with an
                    // instanceof, so a node that has seen only dates moves on when handed an
                    // Integer.
                    if ((state & 0b011111111111110000000000) != 0) {
                        if ((state & 0b000000000000010000000000) != 0 && (value instanceof DateObject)) {
                            DateObject value_ = (DateObject) value;
                            if (TypeGuards.isDateKind(type)) {
                                KryoWriter.Write.doDate(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000000000100000000000) != 0 && (value instanceof TimeObject)) {
                            TimeObject value_ = (TimeObject) value;
                            if (TypeGuards.isTimeKind(type)) {
                                KryoWriter.Write.doTime(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000000001000000000000) != 0 && (value instanceof TimestampObject)) {
                            TimestampObject value_ = (TimestampObject) value;
                            if (TypeGuards.isTimestampKind(type)) {
                                KryoWriter.Write.doTimestamp(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000000010000000000000) != 0 && (value instanceof IntervalObject)) {
                            IntervalObject value_ = (IntervalObject) value;
                            if (TypeGuards.isIntervalKind(type)) {
                                KryoWriter.Write.doInterval(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000000100000000000000) != 0 && (value instanceof Byte)) {
                            byte value_ = (byte) value;
                            if (TypeGuards.isByteKind(type)) {
                                KryoWriter.Write.doByte(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000001000000000000000) != 0 && (value instanceof Short)) {
                            short value_ = (short) value;
                            if (TypeGuards.isShortKind(type)) {
                                KryoWriter.Write.doShort(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000010000000000000000) != 0 && (value instanceof Integer)) {
                            int value_ = (int) value;
                            if (TypeGuards.isIntKind(type)) {
                                KryoWriter.Write.doInt(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000000100000000000000000) != 0 && (value instanceof Long)) {
                            long value_ = (long) value;
                            if (TypeGuards.isLongKind(type)) {
                                KryoWriter.Write.doLong(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        if ((state & 0b000001000000000000000000) != 0 && (value instanceof Float)) {
                            float value_ = (float) value;
                            if (TypeGuards.isFloatKind(type)) {
                                KryoWriter.Write.doFloat(receiverCasted, output, type, value_);
                                return;
                            }
                        }
                        // As in Uncached, double, decimal, string and boolean are matched by bit
                        // and value class only, with no type guard.
                        if ((state & 0b000010000000000000000000) != 0 && (value instanceof Double)) {
                            double value_ = (double) value;
                            KryoWriter.Write.doDouble(receiverCasted, output, type, value_);
                            return;
                        }
                        if ((state & 0b000100000000000000000000) != 0 && (value instanceof DecimalObject)) {
                            DecimalObject value_ = (DecimalObject) value;
                            KryoWriter.Write.doDecimal(receiverCasted, output, type, value_);
                            return;
                        }
                        if ((state & 0b001000000000000000000000) != 0 && (value instanceof String)) {
                            String value_ = (String) value;
                            KryoWriter.Write.doString(receiverCasted, output, type, value_);
                            return;
                        }
                        if ((state & 0b010000000000000000000000) != 0 && (value instanceof Boolean)) {
                            boolean value_ = (boolean) value;
                            KryoWriter.Write.doBool(receiverCasted, output, type, value_);
                            return;
                        }
                    }
                }
                // state_0_ is compilation-final and about to change, so compiled code that assumed
                // the old value is invalidated before the slow path runs.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                executeAndSpecialize(receiverCasted, output, type, value);
            }

            @CompilerDirectives.TruffleBoundary
            private void write_Tryable1Boundary(int state, KryoWriter receiverCasted, Output output, Rql2TypeWithProperties type, Object value) {
                // Marks this node as the current encapsulating node while uncached libraries run,
                // so they have a node to report as their location. The finally block restores the
                // previous node even when the write throws.
                Node prev = EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    KryoWriter.Write.doTryable(receiverCasted, output, type, value, TRYABLE_LIBRARY_.getUncached(value), this);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev);
                }
            }

            @CompilerDirectives.TruffleBoundary
            private void write_Nullable1Boundary(int state, KryoWriter receiverCasted, Output output, Rql2TypeWithProperties type, Object value) {
                Node prev = EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    KryoWriter.Write.doNullable(receiverCasted, output, type, value, OPTION_LIBRARY_.getUncached(value), this);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev);
                }
            }

            @CompilerDirectives.TruffleBoundary
            private void write_List1Boundary(int state, KryoWriter receiverCasted, Output output, Rql2TypeWithProperties type, Object value) {
                Node prev = EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    KryoWriter.Write.doList(receiverCasted, output, type, value, this, LIST_LIBRARY_.getUncached(value));
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev);
                }
            }

            /**
             * Only the iterable library is uncached here; the generator library is the node stored
             * in iterable1_generators_ and handed in by the caller.
             */
            @CompilerDirectives.TruffleBoundary
            private void write_Iterable1Boundary(int state, KryoWriter receiverCasted, Output output, Rql2TypeWithProperties type, Object value, GeneratorLibrary iterable1_generatorsCached) {
                Node prev = EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    KryoWriter.Write.doIterable(receiverCasted, output, type, value, this, ITERABLE_LIBRARY_.getUncached(value), iterable1_generatorsCached);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev);
                }
            }

            /**
             * The interop library for the record value is uncached, while the one for the nested
             * array is the stored dispatched node record1_arrayLibrary_.
             */
            @CompilerDirectives.TruffleBoundary
            private void write_Record1Boundary(int state, KryoWriter receiverCasted, Output output, Rql2RecordType type1_, Object value, InteropLibrary record1_arrayLibraryCached) {
                Node prev = EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    KryoWriter.Write.doRecord(receiverCasted, output, type1_, value, this, INTEROP_LIBRARY_.getUncached(value), record1_arrayLibraryCached);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev);
                }
            }

            /**
             * Slow path. It walks the cases in the same order as write, installing a cache or
             * setting a bit for the first one that matches, then performs the write. Example: the
             * first tryable value A installs a library for A and sets bit 0. A later value B that
             * A's library does not accept fails the fast path, finds the cache full, clears it,
             * and moves state from 0b01 to 0b10. After that, every tryable value takes the generic
             * boundary path.
             */
            private void executeAndSpecialize(KryoWriter receiverCasted, Output output, Rql2TypeWithProperties type, Object value) {
                int state = state_0_;
                Cached thisNode_ = this;
                Tryable0Data s0_ = null;
                // Once the generic tryable bit is set, the cached form is never tried again,
                // because the generic form covers every value.
                if ((state & 0b10) == 0) {
                    while (true) {
                        int count0_ = 0;
                        // A volatile read, so a cache installed by another thread is seen before
                        // this thread tries to add its own.
                        s0_ = TRYABLE0_CACHE_UPDATER.getVolatile(this);
                        Tryable0Data s0_original = s0_;
                        if (s0_ != null) {
                            if (s0_.tryables_.accepts(value) && TypeGuards.isTryable(type)) {
                                thisNode_ = this;
                            } else {
                                // An existing cache that rejects the value counts as one used
                                // slot; with a limit of one, no second cache is created and
                                // control moves to the generic case.
                                count0_++;
                                s0_ = null;
                            }
                        }
                        if (s0_ == null) {
                            // The limit of one cached instance means at most one tryable receiver
                            // kind gets a dedicated library node.
                            if (count0_ < (1)) {
                                if (TypeGuards.isTryable(type)) {
                                    // The data node is adopted by this node first and the library
                                    // by the data node, so the library is already in the tree when
                                    // it is first called.
                                    s0_ = insert(new Tryable0Data());
                                    TryableLibrary tryables__ = (s0_.insert((TryableLibrary) TRYABLE_LIBRARY_.create(value)));
                                    s0_.tryables_ = (Objects.requireNonNull(tryables__, "Specialization 'doTryable(KryoWriter, Output, Rql2TypeWithProperties, Object, TryableLibrary, KryoWriterLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                                    thisNode_ = this;
                                    // If another thread changed the field since the volatile read,
                                    // the new node is dropped and the loop starts again from a
                                    // fresh read.
                                    if (!TRYABLE0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                        continue;
                                    }
                                    // The bit is set only after the compareAndSet succeeds, so the
                                    // fast path never sees bit 0 without a matching cache being
                                    // stored.
                                    state |= 0b01;
                                    this.state_0_ = state;
                                }
                            }
                        }
                        if (s0_ != null) {
                            KryoWriter.Write.doTryable(receiverCasted, output, type, value, s0_.tryables_, thisNode_);
                            return;
                        }
                        // Reached when the type is not tryable or the cache slot is used up;
                        // control moves on to the generic tryable case.
                        break;
                    }
                }
                Nullable0Data s2_ = null;
                TryableLibrary tryables2__ = null;
                // The encapsulating node is set for the whole generic block. Leaving the labeled
                // block with break still runs the finally block, so the previous node is restored
                // on every exit.
                Node prev = EncapsulatingNodeReference.getCurrent().set(this);
                tryable1: {
                    try {
                        if (!(TypeGuards.isTryable(type))) {
                            break tryable1;
                        }
                        tryables2__ = TRYABLE_LIBRARY_.getUncached(value);
                        thisNode_ = this;
                        // The cached node is dropped so it no longer takes part, since from here
                        // the generic form serves every tryable value.
                        tryable0_cache = null;
                        // 0xfffffffe clears bit 0 and 0b10 sets bit 1; for example, 0b01 becomes
                        // 0b10.
                        state = state & 0xfffffffe | 0b10;
                        state_0_ = state;
                        KryoWriter.Write.doTryable(receiverCasted, output, type, value, tryables2__, thisNode_);
                        return;
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(prev);
                    }
                }
                // Same install-or-fall-through scheme as for tryable, for the nullable pair (bits
                // 2 and 3) with an OptionLibrary cache.
                if ((state & 0b1000) == 0) {
                    while (true) {
                        int count2_ = 0;
                        s2_ = NULLABLE0_CACHE_UPDATER.getVolatile(this);
                        Nullable0Data s2_original = s2_;
                        if (s2_ != null) {
                            if (s2_.options_.accepts(value) && TypeGuards.isNullable(type)) {
                                thisNode_ = this;
                            } else {
                                count2_++;
                                s2_ = null;
                            }
                        }
                        if (s2_ == null) {
                            if (count2_ < (1)) {
                                if (TypeGuards.isNullable(type)) {
                                    s2_ = insert(new Nullable0Data());
                                    OptionLibrary options__ = (s2_.insert((OptionLibrary) OPTION_LIBRARY_.create(value)));
                                    s2_.options_ = (Objects.requireNonNull(options__, "Specialization 'doNullable(KryoWriter, Output, Rql2TypeWithProperties, Object, OptionLibrary, KryoWriterLibrary)' cache 'options' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                                    thisNode_ = this;
                                    if (!NULLABLE0_CACHE_UPDATER.compareAndSet(this, s2_original, s2_)) {
                                        continue;
                                    }
                                    state |= 0b0100;
                                    this.state_0_ = state;
                                }
                            }
                        }
                        if (s2_ != null) {
                            KryoWriter.Write.doNullable(receiverCasted, output, type, value, s2_.options_, thisNode_);
                            return;
                        }
                        break;
                    }
                }
                OptionLibrary options2__ = null;
                prev = EncapsulatingNodeReference.getCurrent().set(this);
                nullable1: {
                    try {
                        if (!(TypeGuards.isNullable(type))) {
                            break nullable1;
                        }
                        options2__ = OPTION_LIBRARY_.getUncached(value);
                        thisNode_ = this;
                        nullable0_cache = null;
                        // 0xfffffffb clears bit 2 and 0b1000 sets bit 3, so the cached nullable
                        // case gives way to the generic one.
                        state = state & 0xfffffffb | 0b1000;
                        state_0_ = state;
                        KryoWriter.Write.doNullable(receiverCasted, output, type, value, options2__, thisNode_);
                        return;
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(prev);
                    }
                }
                // Same scheme for lists, with bits 4 and 5 and a ListLibrary cache.
                if ((state & 0b100000) == 0) {
                    while (true) {
                        int count4_ = 0;
                        List0Data s4_ = LIST0_CACHE_UPDATER.getVolatile(this);
                        List0Data s4_original = s4_;
                        if (s4_ != null) {
                            if (s4_.lists_.accepts(value) && TypeGuards.isListKind(type)) {
                                thisNode_ = this;
                            } else {
                                count4_++;
                                s4_ = null;
                            }
                        }
                        if (s4_ == null) {
                            if (count4_ < (1)) {
                                if (TypeGuards.isListKind(type)) {
                                    thisNode_ = this;
                                    s4_ = insert(new List0Data());
                                    ListLibrary lists__ = (s4_.insert((ListLibrary) LIST_LIBRARY_.create(value)));
                                    s4_.lists_ = (Objects.requireNonNull(lists__, "Specialization 'doList(KryoWriter, Output, Rql2TypeWithProperties, Object, KryoWriterLibrary, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                                    if (!LIST0_CACHE_UPDATER.compareAndSet(this, s4_original, s4_)) {
                                        continue;
                                    }
                                    state |= 0b010000;
                                    this.state_0_ = state;
                                }
                            }
                        }
                        if (s4_ != null) {
                            KryoWriter.Write.doList(receiverCasted, output, type, value, thisNode_, s4_.lists_);
                            return;
                        }
                        break;
                    }
                }
                ListLibrary lists2__ = null;
                prev = EncapsulatingNodeReference.getCurrent().set(this);
                list1: {
                    try {
                        if (!(TypeGuards.isListKind(type))) {
                            break list1;
                        }
                        thisNode_ = this;
                        lists2__ = LIST_LIBRARY_.getUncached(value);
                        list0_cache = null;
                        // 0xffffffef clears bit 4 and 0b100000 sets bit 5.
                        state = state & 0xffffffef | 0b100000;
                        state_0_ = state;
                        KryoWriter.Write.doList(receiverCasted, output, type, value, thisNode_, lists2__);
                        return;
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(prev);
                    }
                }
                // Same scheme for iterables, with bits 6 and 7. The cached form also keeps a
                // generator library beside the iterable library.
                if ((state & 0b10000000) == 0) {
                    while (true) {
                        int count6_ = 0;
                        Iterable0Data s6_ = ITERABLE0_CACHE_UPDATER.getVolatile(this);
                        Iterable0Data s6_original = s6_;
                        if (s6_ != null) {
                            if (s6_.iterators_.accepts(value) && TypeGuards.isIterableKind(type)) {
                                thisNode_ = this;
                            } else {
                                count6_++;
                                s6_ = null;
                            }
                        }
                        if (s6_ == null) {
                            if (count6_ < (1)) {
                                if (TypeGuards.isIterableKind(type)) {
                                    thisNode_ = this;
                                    s6_ = insert(new Iterable0Data());
                                    IterableLibrary iterators__ = (s6_.insert((IterableLibrary) ITERABLE_LIBRARY_.create(value)));
                                    s6_.iterators_ = (Objects.requireNonNull(iterators__, "Specialization 'doIterable(KryoWriter, Output, Rql2TypeWithProperties, Object, KryoWriterLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                                    // The generator library does not depend on the value; it is a
                                    // dispatched node with limit 2, created together with the
                                    // iterable cache.
                                    GeneratorLibrary generators__ = (s6_.insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(2)));
                                    Objects.requireNonNull(generators__, "Specialization 'doIterable(KryoWriter, Output, Rql2TypeWithProperties, Object, KryoWriterLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                    s6_.generators_ = generators__;
                                    if (!ITERABLE0_CACHE_UPDATER.compareAndSet(this, s6_original, s6_)) {
                                        continue;
                                    }
                                    state |= 0b0100_0000;
                                    this.state_0_ = state;
                                }
                            }
                        }
                        if (s6_ != null) {
                            KryoWriter.Write.doIterable(receiverCasted, output, type, value, thisNode_, s6_.iterators_, s6_.generators_);
                            return;
                        }
                        break;
                    }
                }
                IterableLibrary iterators2__ = null;
                GeneratorLibrary iterable1_generators__ = null;
                prev = EncapsulatingNodeReference.getCurrent().set(this);
                iterable1: {
                    try {
                        if (!(TypeGuards.isIterableKind(type))) {
                            break iterable1;
                        }
                        thisNode_ = this;
                        iterators2__ = ITERABLE_LIBRARY_.getUncached(value);
                        // In the generic iterable case, a new dispatched generator library is
                        // adopted directly under this node and kept in iterable1_generators_ for
                        // later fast-path calls.
                        iterable1_generators__ = (insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(2)));
                        Objects.requireNonNull(iterable1_generators__, "Specialization 'doIterable(KryoWriter, Output, Rql2TypeWithProperties, Object, KryoWriterLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // The fence keeps the stores that built the library node from being
                        // reordered after the store that publishes it in the field.
                        VarHandle.storeStoreFence();
                        iterable1_generators_ = iterable1_generators__;
                        iterable0_cache = null;
                        // 0xffffffbf clears bit 6 and 0b1000_0000 sets bit 7.
                        state = state & 0xffffffbf | 0b1000_0000;
                        state_0_ = state;
                        KryoWriter.Write.doIterable(receiverCasted, output, type, value, thisNode_, iterators2__, iterable1_generators__);
                        return;
                    } finally {
                        EncapsulatingNodeReference.getCurrent().set(prev);
                    }
                }
                // Record cases are tried only for an Rql2RecordType, whose narrowed type doRecord
                // receives. Bits 8 and 9 follow the same cached-then-generic scheme.
                if (type instanceof Rql2RecordType) {
                    Rql2RecordType type1_ = (Rql2RecordType) type;
                    Record0Data s8_ = null;
                    if ((state & 0b10_0000_0000) == 0) {
                        while (true) {
                            int count8_ = 0;
                            s8_ = RECORD0_CACHE_UPDATER.getVolatile(this);
                            Record0Data s8_original = s8_;
                            if (s8_ != null) {
                                if (s8_.recordLibrary_.accepts(value) && TypeGuards.isRecordKind(type1_)) {
                                    thisNode_ = this;
                                } else {
                                    count8_++;
                                    s8_ = null;
                                }
                            }
                            if (s8_ == null) {
                                if (count8_ < (1)) {
                                    if (TypeGuards.isRecordKind(type1_)) {
                                        thisNode_ = this;
                                        s8_ = insert(new Record0Data());
                                        InteropLibrary recordLibrary__ = (s8_.insert((InteropLibrary) INTEROP_LIBRARY_.create(value)));
                                        s8_.recordLibrary_ = (Objects.requireNonNull(recordLibrary__, "Specialization 'doRecord(KryoWriter, Output, Rql2RecordType, Object, KryoWriterLibrary, InteropLibrary, InteropLibrary)' cache 'recordLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'."));
                                        // The second interop library is dispatched with limit 2
                                        // and does not depend on the value, unlike recordLibrary,
                                        // which is created for this value.
                                        InteropLibrary arrayLibrary__ = (s8_.insert((InteropLibrary) INTEROP_LIBRARY_.createDispatched(2)));
                                        Objects.requireNonNull(arrayLibrary__, "Specialization 'doRecord(KryoWriter, Output, Rql2RecordType, Object, KryoWriterLibrary, InteropLibrary, InteropLibrary)' cache 'arrayLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                        s8_.arrayLibrary_ = arrayLibrary__;
                                        if (!RECORD0_CACHE_UPDATER.compareAndSet(this, s8_original, s8_)) {
                                            continue;
                                        }
                                        state |= 0b1_0000_0000;
                                        this.state_0_ = state;
                                    }
                                }
                            }
                            if (s8_ != null) {
                                KryoWriter.Write.doRecord(receiverCasted, output, type1_, value, thisNode_, s8_.recordLibrary_, s8_.arrayLibrary_);
                                return;
                            }
                            break;
                        }
                    }
                    InteropLibrary recordLibrary2__ = null;
                    InteropLibrary arrayLibrary2__ = null;
                    prev = EncapsulatingNodeReference.getCurrent().set(this);
                    record1: {
                        try {
                            if (!(TypeGuards.isRecordKind(type1_))) {
                                break record1;
                            }
                            thisNode_ = this;
                            recordLibrary2__ = INTEROP_LIBRARY_.getUncached(value);
                            arrayLibrary2__ = (insert((InteropLibrary) INTEROP_LIBRARY_.createDispatched(2)));
                            Objects.requireNonNull(arrayLibrary2__, "Specialization 'doRecord(KryoWriter, Output, Rql2RecordType, Object, KryoWriterLibrary, InteropLibrary, InteropLibrary)' cache 'arrayLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // Same fence as in the iterable case, so the array library node is
                            // fully built before it becomes visible through record1_arrayLibrary_.
                            VarHandle.storeStoreFence();
                            record1_arrayLibrary_ = arrayLibrary2__;
                            record0_cache = null;
                            // 0xfffffeff clears bit 8 and 0b10_0000_0000 sets bit 9.
                            state = state & 0xfffffeff | 0b10_0000_0000;
                            state_0_ = state;
                            KryoWriter.Write.doRecord(receiverCasted, output, type1_, value, thisNode_, recordLibrary2__, arrayLibrary2__);
                            return;
                        } finally {
                            EncapsulatingNodeReference.getCurrent().set(prev);
                        }
                    }
                }
                // Scalar cases keep no cache. They only set their bit, and once set, that bit
                // stays set in this node.
                if ((value instanceof DateObject)) {
                    DateObject value_ = (DateObject) (value);
                    if (TypeGuards.isDateKind(type)) {
                        // Bit 10 marks dates. The state is OR-ed onto the value read at entry,
                        // since no earlier branch changed it on this path.
                        state_0_ = state | 0b000_0000_0000_0000_0100_0000_0000;
                        KryoWriter.Write.doDate(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof TimeObject)) {
                    TimeObject value_ = (TimeObject) (value);
                    if (TypeGuards.isTimeKind(type)) {
                        state_0_ = state | 0b000_0000_0000_0000_1000_0000_0000;
                        KryoWriter.Write.doTime(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof TimestampObject)) {
                    TimestampObject value_ = (TimestampObject) (value);
                    if (TypeGuards.isTimestampKind(type)) {
                        state_0_ = state | 0b000_0000_0000_0001_0000_0000_0000;
                        KryoWriter.Write.doTimestamp(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof IntervalObject)) {
                    IntervalObject value_ = (IntervalObject) (value);
                    if (TypeGuards.isIntervalKind(type)) {
                        state_0_ = state | 0b000_0000_0000_0010_0000_0000_0000;
                        KryoWriter.Write.doInterval(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof Byte)) {
                    byte value_ = (byte) (value);
                    if (TypeGuards.isByteKind(type)) {
                        state_0_ = state | 0b000_0000_0000_0100_0000_0000_0000;
                        KryoWriter.Write.doByte(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof Short)) {
                    short value_ = (short) (value);
                    if (TypeGuards.isShortKind(type)) {
                        state_0_ = state | 0b000_0000_0000_1000_0000_0000_0000;
                        KryoWriter.Write.doShort(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof Integer)) {
                    int value_ = (int) (value);
                    if (TypeGuards.isIntKind(type)) {
                        state_0_ = state | 0b000_0000_0001_0000_0000_0000_0000;
                        KryoWriter.Write.doInt(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof Long)) {
                    long value_ = (long) (value);
                    if (TypeGuards.isLongKind(type)) {
                        state_0_ = state | 0b000_0000_0010_0000_0000_0000_0000;
                        KryoWriter.Write.doLong(receiverCasted, output, type, value_);
                        return;
                    }
                }
                if ((value instanceof Float)) {
                    float value_ = (float) (value);
                    if (TypeGuards.isFloatKind(type)) {
                        state_0_ = state | 0b000_0000_0100_0000_0000_0000_0000;
                        KryoWriter.Write.doFloat(receiverCasted, output, type, value_);
                        return;
                    }
                }
                // Double, decimal, string and boolean set their bits (19 to 22) on the value class
                // alone, as in the fast path.
                if ((value instanceof Double)) {
                    double value_ = (double) (value);
                    state_0_ = state | 0b000_0000_1000_0000_0000_0000_0000;
                    KryoWriter.Write.doDouble(receiverCasted, output, type, value_);
                    return;
                }
                if ((value instanceof DecimalObject)) {
                    DecimalObject value_ = (DecimalObject) (value);
                    state_0_ = state | 0b000_0001_0000_0000_0000_0000_0000;
                    KryoWriter.Write.doDecimal(receiverCasted, output, type, value_);
                    return;
                }
                if ((value instanceof String)) {
                    String value_ = (String) (value);
                    state_0_ = state | 0b000_0010_0000_0000_0000_0000_0000;
                    KryoWriter.Write.doString(receiverCasted, output, type, value_);
                    return;
                }
                if ((value instanceof Boolean)) {
                    boolean value_ = (boolean) (value);
                    state_0_ = state | 0b000_0100_0000_0000_0000_0000_0000;
                    KryoWriter.Write.doBool(receiverCasted, output, type, value_);
                    return;
                }
                // No case matched, so state_0_ is left unchanged and a later call with the same
                // inputs comes back here and throws again.
                throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, receiverCasted, output, type, value);
            }

            @Override
            public NodeCost getCost() {
                // Cost comes from the bit count. Example: 0b10 has one bit, since 2 & 1 is 0, so
                // it is monomorphic; dates plus ints (bits 10 and 16) leave a bit after clearing
                // the lowest, so polymorphic.
                int state = state_0_;
                if (state == 0) {
                    return NodeCost.UNINITIALIZED;
                } else {
                    if ((state & (state - 1)) == 0 /* is-single-active  */) {
                        return NodeCost.MONOMORPHIC;
                    } else {
                        return NodeCost.POLYMORPHIC;
                    }
                }
            }

            /**
             * Holder node for the tryable cache. It carries the library as a child so it is
             * adopted with the tree, reports no cost of its own and cannot be replaced. The
             * nullable, list, iterable and record holders below work the same way.
             */
            @GeneratedBy(KryoWriter.class)
            @DenyReplace
            private static final class Tryable0Data extends Node implements DSLSupport.SpecializationDataNode {

                @Child TryableLibrary tryables_;

                Tryable0Data() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(KryoWriter.class)
            @DenyReplace
            private static final class Nullable0Data extends Node implements DSLSupport.SpecializationDataNode {

                @Child OptionLibrary options_;

                Nullable0Data() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(KryoWriter.class)
            @DenyReplace
            private static final class List0Data extends Node implements DSLSupport.SpecializationDataNode {

                @Child ListLibrary lists_;

                List0Data() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(KryoWriter.class)
            @DenyReplace
            private static final class Iterable0Data extends Node implements DSLSupport.SpecializationDataNode {

                /**
                 * Both libraries belong to one cached iterable case and are replaced together when
                 * the generic iterable case clears iterable0_cache.
                 */
                @Child IterableLibrary iterators_;
                @Child GeneratorLibrary generators_;

                Iterable0Data() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(KryoWriter.class)
            @DenyReplace
            private static final class Record0Data extends Node implements DSLSupport.SpecializationDataNode {

                /**
                 * recordLibrary_ is created for the first record value; arrayLibrary_ is a
                 * dispatched node with limit 2, created at the same time.
                 */
                @Child InteropLibrary recordLibrary_;
                @Child InteropLibrary arrayLibrary_;

                Record0Data() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }
        }
    }
}
