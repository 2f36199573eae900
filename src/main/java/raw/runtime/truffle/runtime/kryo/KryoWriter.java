/*
 * Serializes a runtime value into a Kryo Output by dispatching on its language type. The exported
 * Write message picks a specialization from the type guards, and for the last few cases from the
 * value's Java class. Each compound case recurses through the cached KryoWriterLibrary with an
 * inner or stripped type until it reaches a primitive write. The byte layout is fixed by the order
 * of writes in each case, so the reader must consume them in that same order. Tryable is checked
 * before nullable, so a type that is both gets a success flag and then a defined flag.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.time.ZoneOffset;
import java.util.ArrayList;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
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
 * Writes a value of a given type to a Kryo output, in the format KryoReader reads back. Used to
 * spill rows to disk.
 */
@ExportLibrary(KryoWriterLibrary.class)
public final class KryoWriter {

    /**
     * Specializations are tried in declaration order, so the tryable and nullable wrappers are
     * peeled before any kind check. Each wrapper clears its own property from t before recursing,
     * which keeps the same specialization from matching the inner value again.
     */
    @ExportMessage
    @ImportStatic(TypeGuards.class)
    static class Write {

        /** A success flag, then the value, or the error message. */
        @Specialization(guards = {"isTryable(t)"}, limit = "1")
        static void doTryable(
                KryoWriter receiver,
                Output output,
                Rql2TypeWithProperties t,
                Object value,
                @CachedLibrary("value") TryableLibrary tryables,
                @CachedLibrary("receiver") KryoWriterLibrary writers) {
            boolean isSuccess = tryables.isSuccess(value);
            output.writeBoolean(isSuccess);
            if (isSuccess) {
                // Nullability is kept but the tryable flag is dropped, so the recursive call lands
                // in doNullable or a kind case. Example: a successful, defined int 7 writes true,
                // true, then 7.
                writers.write(receiver, output, t.withProperties(t.isNullable(), false), tryables.success(value));
            } else {
                // A failure writes only its message, with no defined flag and no value after it.
                output.writeString(tryables.failure(value));
            }
        }

        /** A defined flag, then the value if any. */
        @Specialization(guards = {"isNullable(t)"}, limit = "1")
        static void doNullable(
                KryoWriter receiver,
                Output output,
                Rql2TypeWithProperties t,
                Object value,
                @CachedLibrary("value") OptionLibrary options,
                @CachedLibrary("receiver") KryoWriterLibrary writers) {
            boolean isDefined = options.isDefined(value);
            output.writeBoolean(isDefined);
            if (isDefined) {
                // Both flags are cleared here; the tryable flag is already false when the value
                // came through doTryable. An empty option writes just false.
                writers.write(receiver, output, t.withProperties(false, false), options.get(value));
            }
        }

        /** The number of elements, then the elements. */
        @Specialization(guards = {"isListKind(t)"}, limit = "1")
        static void doList(
                KryoWriter receiver,
                Output output,
                Rql2TypeWithProperties t,
                Object value,
                @CachedLibrary("receiver") KryoWriterLibrary writers,
                @CachedLibrary("value") ListLibrary lists) {
            // Every element is written with this inner type, whatever its runtime class.
            Rql2TypeWithProperties innerType = ((Rql2ListType) t).getInnerType();
            // ListLibrary reports the size as a long, and the count is written as an int.
            int size = (int) lists.size(value);
            // The count comes before the elements so the reader knows how many to read; an empty
            // list writes only 0.
            output.writeInt(size);
            for (int i = 0; i < size; i++) {
                writers.write(receiver, output, innerType, lists.get(value, i));
            }
        }

        /** Like a list: the collection is iterated once, then its elements are written. */
        @Specialization(guards = {"isIterableKind(t)"}, limit = "1")
        static void doIterable(
                KryoWriter receiver,
                Output output,
                Rql2TypeWithProperties t,
                Object value,
                @CachedLibrary("receiver") KryoWriterLibrary writers,
                @CachedLibrary("value") IterableLibrary iterators,
                @CachedLibrary(limit = "2") GeneratorLibrary generators) {
            Rql2TypeWithProperties innerType = ((Rql2IterableType) t).getInnerType();
            // Elements are buffered first because the count must be written before them, and the
            // generator only gives the count after a full pass.
            ArrayList<Object> elements = new ArrayList<>();
            Object generator = iterators.getGenerator(value);
            // The generator is closed even when init, hasNext or next throws, and it is closed
            // before anything is written to the output.
            try {
                generators.init(generator);
                while (generators.hasNext(generator)) {
                    elements.add(generators.next(generator));
                }
            } finally {
                generators.close(generator);
            }
            // Example: an iterable yielding 4 and 5 writes 2, 4, 5, the same bytes as a list of
            // those two ints.
            output.writeInt(elements.size());
            for (Object element : elements) {
                writers.write(receiver, output, innerType, element);
            }
        }

        /** The fields in the order of the record type, read by the record's own member names. */
        @Specialization(guards = {"isRecordKind(t)"}, limit = "1")
        static void doRecord(
                KryoWriter receiver,
                Output output,
                Rql2RecordType t,
                Object value,
                @CachedLibrary("receiver") KryoWriterLibrary writers,
                @CachedLibrary("value") InteropLibrary recordLibrary,
                @CachedLibrary(limit = "2") InteropLibrary arrayLibrary) {
            // The i-th member name of the value is paired with the i-th field type, so the value's
            // member order must match the type's field order.
            Rql2TypeWithProperties[] fieldTypes = t.getFieldTypes();
            try {
                Object keys = recordLibrary.getMembers(value);
                for (int i = 0; i < fieldTypes.length; i++) {
                    String key = (String) arrayLibrary.readArrayElement(keys, i);
                    writers.write(receiver, output, fieldTypes[i], recordLibrary.readMember(value, key));
                }
            } catch (UnsupportedMessageException | InvalidArrayIndexException | UnknownIdentifierException e) {
                // Any interop failure, such as a missing member or too few keys, becomes a runtime
                // error carrying only the message; fields already written stay in the output.
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }

        /** The epoch day. */
        @Specialization(guards = {"isDateKind(t)"})
        static void doDate(KryoWriter receiver, Output output, Rql2TypeWithProperties t, DateObject value) {
            // Example: the day after the epoch writes 1, and the day before it writes -1.
            output.writeLong(value.getDate().toEpochDay());
        }

        /** The nanosecond of the day. */
        @Specialization(guards = {"isTimeKind(t)"})
        static void doTime(KryoWriter receiver, Output output, Rql2TypeWithProperties t, TimeObject value) {
            // Example: one second past midnight writes 1000000000.
            output.writeLong(value.getTime().toNanoOfDay());
        }

        /** The epoch second (read as UTC), then the nanosecond. */
        @Specialization(guards = {"isTimestampKind(t)"})
        static void doTimestamp(KryoWriter receiver, Output output, Rql2TypeWithProperties t, TimestampObject value) {
            // The local timestamp is read as if at UTC, so no zone offset shifts it. Example: one
            // and a half seconds after the epoch writes 1, then 500000000.
            output.writeLong(value.getTimestamp().toEpochSecond(ZoneOffset.UTC));
            output.writeInt(value.getTimestamp().getNano());
        }

        /** Its eight fields, years first. */
        @Specialization(guards = {"isIntervalKind(t)"})
        static void doInterval(KryoWriter receiver, Output output, Rql2TypeWithProperties t, IntervalObject value) {
            // Eight ints in a fixed order, years through millis; the reader has to take them in
            // this same order.
            output.writeInt(value.getYears());
            output.writeInt(value.getMonths());
            output.writeInt(value.getWeeks());
            output.writeInt(value.getDays());
            output.writeInt(value.getHours());
            output.writeInt(value.getMinutes());
            output.writeInt(value.getSeconds());
            output.writeInt(value.getMillis());
        }

        @Specialization(guards = {"isByteKind(t)"})
        static void doByte(KryoWriter receiver, Output output, Rql2TypeWithProperties t, byte value) {
            output.writeByte(value);
        }

        @Specialization(guards = {"isShortKind(t)"})
        static void doShort(KryoWriter receiver, Output output, Rql2TypeWithProperties t, short value) {
            output.writeShort(value);
        }

        @Specialization(guards = {"isIntKind(t)"})
        static void doInt(KryoWriter receiver, Output output, Rql2TypeWithProperties t, int value) {
            output.writeInt(value);
        }

        @Specialization(guards = {"isLongKind(t)"})
        static void doLong(KryoWriter receiver, Output output, Rql2TypeWithProperties t, long value) {
            output.writeLong(value);
        }

        @Specialization(guards = {"isFloatKind(t)"})
        static void doFloat(KryoWriter receiver, Output output, Rql2TypeWithProperties t, float value) {
            output.writeFloat(value);
        }

        /**
         * No kind guard: any double value reaches this case, whatever t says.
         */
        @Specialization
        static void doDouble(KryoWriter receiver, Output output, Rql2TypeWithProperties t, double value) {
            output.writeDouble(value);
        }

        /** The decimal's text. */
        @Specialization
        static void doDecimal(KryoWriter receiver, Output output, Rql2TypeWithProperties t, DecimalObject value) {
            // toString may use exponent notation, such as 1E+3, which BigDecimal's string
            // constructor parses back to the same value and scale.
            output.writeString(value.getBigDecimal().toString());
        }

        /**
         * Like the double and boolean cases, chosen only by the value's Java class.
         */
        @Specialization
        static void doString(KryoWriter receiver, Output output, Rql2TypeWithProperties t, String value) {
            output.writeString(value);
        }

        @Specialization
        static void doBool(KryoWriter receiver, Output output, Rql2TypeWithProperties t, boolean value) {
            output.writeBoolean(value);
        }
    }
}
