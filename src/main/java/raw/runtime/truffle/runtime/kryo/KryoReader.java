/*
 * Rebuilds runtime values from a Kryo Input by following an Rql2 type. The Read message picks a
 * specialization from the type's kind and reads the fields in the order they sit in the stream.
 * Wrapper kinds (tryable, nullable, list, iterable and record) read their own flag or count, then
 * call back into the same KryoReaderLibrary for each inner value, so nested types recurse until a
 * primitive, temporal or decimal leaf is reached. The caller must pass the exact type the value
 * was written with: no type tags or field names are read, so a mismatch misreads every later byte.
 */
package raw.runtime.truffle.runtime.kryo;

import com.esotericsoftware.kryo.io.Input;
import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.iterable.sources.ExpressionCollection;
import raw.runtime.truffle.runtime.list.ListPacker;
import raw.runtime.truffle.runtime.option.BooleanOption;
import raw.runtime.truffle.runtime.option.ByteOption;
import raw.runtime.truffle.runtime.option.DoubleOption;
import raw.runtime.truffle.runtime.option.FloatOption;
import raw.runtime.truffle.runtime.option.IntOption;
import raw.runtime.truffle.runtime.option.LongOption;
import raw.runtime.truffle.runtime.option.ObjectOption;
import raw.runtime.truffle.runtime.option.ShortOption;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.runtime.truffle.runtime.tryable.BooleanTryable;
import raw.runtime.truffle.runtime.tryable.ByteTryable;
import raw.runtime.truffle.runtime.tryable.DoubleTryable;
import raw.runtime.truffle.runtime.tryable.FloatTryable;
import raw.runtime.truffle.runtime.tryable.IntTryable;
import raw.runtime.truffle.runtime.tryable.LongTryable;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;
import raw.runtime.truffle.runtime.tryable.ShortTryable;
import raw.runtime.truffle.runtime.tryable.StringTryable;

/**
 * Reads back a value of a given type written by KryoWriter. Tryables, options and lists are
 * rebuilt as the classes of their inner kind (IntTryable, IntOption, IntList...).
 */
@ExportLibrary(KryoReaderLibrary.class)
public final class KryoReader {

    /**
     * Truffle tries specializations in declaration order. A type that is both tryable and nullable
     * therefore goes to doTryable first, which clears only the tryable flag, and its inner read
     * then dispatches on nullability.
     */
    @ExportMessage
    @ImportStatic(TypeGuards.class)
    static class Read {

        @Specialization(guards = {"isTryable(t)"})
        static Object doTryable(
                KryoReader receiver,
                Input input,
                Rql2TypeWithProperties t,
                @CachedLibrary("receiver") KryoReaderLibrary readers) {
            // The layout is a success flag, followed by either the inner value or the failure
            // message string.
            boolean isSuccess = input.readBoolean();
            // Keeps nullability but clears the tryable flag, so the recursive read dispatches on
            // the remaining properties instead of coming back here.
            Rql2TypeWithProperties innerType = t.withProperties(t.isNullable(), false);
            if (isSuccess) {
                // The recursive call goes back through the cached library, so nested types resolve
                // to their own specializations.
                Object value = readers.read(receiver, input, innerType);
                // The ladder picks the tryable class that matches the inner kind; the casts unbox
                // the value, so the recursive read must return the matching boxed primitive or a
                // ClassCastException follows.
                if (TypeGuards.isByteKind(innerType)) {
                    return ByteTryable.BuildSuccess((byte) value);
                } else if (TypeGuards.isShortKind(innerType)) {
                    return ShortTryable.BuildSuccess((short) value);
                } else if (TypeGuards.isIntKind(innerType)) {
                    return IntTryable.BuildSuccess((int) value);
                } else if (TypeGuards.isLongKind(innerType)) {
                    return LongTryable.BuildSuccess((long) value);
                } else if (TypeGuards.isFloatKind(innerType)) {
                    return FloatTryable.BuildSuccess((float) value);
                } else if (TypeGuards.isDoubleKind(innerType)) {
                    return DoubleTryable.BuildSuccess((double) value);
                } else if (TypeGuards.isBooleanKind(innerType)) {
                    return BooleanTryable.BuildSuccess((boolean) value);
                } else if (TypeGuards.isStringKind(innerType)) {
                    // A string result keeps its own tryable class rather than falling to
                    // ObjectTryable.
                    return StringTryable.BuildSuccess((String) value);
                } else {
                    // Any kind not matched above is held as a plain Object.
                    return ObjectTryable.BuildSuccess(value);
                }
            } else {
                // On failure, no value follows the flag: only the message string is read, and the
                // same kind ladder picks the failure class.
                String failure = input.readString();
                if (TypeGuards.isByteKind(innerType)) {
                    return ByteTryable.BuildFailure(failure);
                } else if (TypeGuards.isShortKind(innerType)) {
                    return ShortTryable.BuildFailure(failure);
                } else if (TypeGuards.isIntKind(innerType)) {
                    return IntTryable.BuildFailure(failure);
                } else if (TypeGuards.isLongKind(innerType)) {
                    return LongTryable.BuildFailure(failure);
                } else if (TypeGuards.isFloatKind(innerType)) {
                    return FloatTryable.BuildFailure(failure);
                } else if (TypeGuards.isDoubleKind(innerType)) {
                    return DoubleTryable.BuildFailure(failure);
                } else if (TypeGuards.isBooleanKind(innerType)) {
                    return BooleanTryable.BuildFailure(failure);
                } else if (TypeGuards.isStringKind(innerType)) {
                    return StringTryable.BuildFailure(failure);
                } else {
                    return ObjectTryable.BuildFailure(failure);
                }
            }
        }

        @Specialization(guards = {"isNullable(t)"})
        static Object doNullable(
                KryoReader receiver,
                Input input,
                Rql2TypeWithProperties t,
                @CachedLibrary("receiver") KryoReaderLibrary readers) {
            // A defined flag comes first; when it is false, nothing else is read for this value.
            boolean isDefined = input.readBoolean();
            // Both flags are cleared, so the inner read reaches the specialization for the bare
            // kind.
            Rql2TypeWithProperties innerType = t.withProperties(false, false);
            if (isDefined) {
                // The inner value is read only when the flag says it was written.
                Object value = readers.read(receiver, input, innerType);
                // Same unboxing rule as in doTryable; there is no string branch here, so a
                // nullable string becomes an ObjectOption.
                if (TypeGuards.isByteKind(innerType)) {
                    return new ByteOption((byte) value);
                } else if (TypeGuards.isShortKind(innerType)) {
                    return new ShortOption((short) value);
                } else if (TypeGuards.isIntKind(innerType)) {
                    return new IntOption((int) value);
                } else if (TypeGuards.isLongKind(innerType)) {
                    return new LongOption((long) value);
                } else if (TypeGuards.isFloatKind(innerType)) {
                    return new FloatOption((float) value);
                } else if (TypeGuards.isDoubleKind(innerType)) {
                    return new DoubleOption((double) value);
                } else if (TypeGuards.isBooleanKind(innerType)) {
                    return new BooleanOption((boolean) value);
                } else {
                    return new ObjectOption(value);
                }
            } else {
                // An absent value becomes an empty option of the same class the defined case would
                // use, so each kind maps to one option class either way.
                if (TypeGuards.isByteKind(innerType)) {
                    return new ByteOption();
                } else if (TypeGuards.isShortKind(innerType)) {
                    return new ShortOption();
                } else if (TypeGuards.isIntKind(innerType)) {
                    return new IntOption();
                } else if (TypeGuards.isLongKind(innerType)) {
                    return new LongOption();
                } else if (TypeGuards.isFloatKind(innerType)) {
                    return new FloatOption();
                } else if (TypeGuards.isDoubleKind(innerType)) {
                    return new DoubleOption();
                } else if (TypeGuards.isBooleanKind(innerType)) {
                    return new BooleanOption();
                } else {
                    return new ObjectOption();
                }
            }
        }

        @Specialization(guards = {"isListKind(t)"})
        static Object doList(
                KryoReader receiver,
                Input input,
                Rql2TypeWithProperties t,
                @CachedLibrary("receiver") KryoReaderLibrary readers) {
            // The cast relies on isListKind meaning the type is an Rql2ListType.
            Rql2TypeWithProperties innerType = ((Rql2ListType) t).getInnerType();
            // The whole list is read before ListPacker.pack builds it from innerType and the
            // values.
            return ListPacker.pack(innerType, readElements(receiver, input, innerType, readers));
        }

        /** The elements are read into memory and served by an ExpressionCollection. */
        @Specialization(guards = {"isIterableKind(t)"})
        static Object doIterable(
                KryoReader receiver,
                Input input,
                Rql2TypeWithProperties t,
                @CachedLibrary("receiver") KryoReaderLibrary readers) {
            Rql2TypeWithProperties innerType = ((Rql2IterableType) t).getInnerType();
            // Every element is read here, at read time; iterating the result later touches no
            // Input.
            return new ExpressionCollection(readElements(receiver, input, innerType, readers));
        }

        /** The count, then that many elements of innerType. */
        private static Object[] readElements(
                KryoReader receiver,
                Input input,
                Rql2TypeWithProperties innerType,
                KryoReaderLibrary readers) {
            // The count is an int written ahead of the elements. A count of 3 means three
            // recursive reads of innerType, and 0 gives an empty array with nothing more read; a
            // negative count makes the allocation throw NegativeArraySizeException.
            Object[] values = new Object[input.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = readers.read(receiver, input, innerType);
            }
            return values;
        }

        @Specialization(guards = {"isRecordKind(t)"})
        static Object doRecord(
                KryoReader receiver,
                Input input,
                Rql2TypeWithProperties t,
                @CachedLibrary("receiver") KryoReaderLibrary readers,
                @CachedLibrary(limit = "2") InteropLibrary records) {
            Rql2RecordType recordType = (Rql2RecordType) t;
            // Fields carry no names in the stream. Values are read in the record type's field
            // order and matched by index, so reading with a reordered type puts values under the
            // wrong names.
            String[] fieldNames = recordType.getFieldNames();
            Rql2TypeWithProperties[] fieldTypes = recordType.getFieldTypes();
            // Starts as an empty RecordObject and is filled through interop writeMember, one field
            // at a time.
            RecordObject record = new RecordObject();
            try {
                for (int i = 0; i < fieldNames.length; i++) {
                    records.writeMember(record, fieldNames[i], readers.read(receiver, input, fieldTypes[i]));
                }
            } catch (UnsupportedMessageException | UnknownIdentifierException | UnsupportedTypeException e) {
                // Interop failures become a RawTruffleRuntimeException that carries only the
                // original message.
                throw new RawTruffleRuntimeException(e.getMessage());
            }
            return record;
        }

        @Specialization(guards = {"isIntervalKind(t)"})
        static IntervalObject doInterval(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            // Eight ints in this fixed order, years first and millis last; the order must match
            // the writer's.
            int years = input.readInt();
            int months = input.readInt();
            int weeks = input.readInt();
            int days = input.readInt();
            int hours = input.readInt();
            int minutes = input.readInt();
            int seconds = input.readInt();
            int millis = input.readInt();
            return new IntervalObject(years, months, weeks, days, hours, minutes, seconds, millis);
        }

        @Specialization(guards = {"isTimeKind(t)"})
        static TimeObject doTime(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            // A single long of nanoseconds since midnight; for example, 3,600,000,000,000 is
            // 01:00. LocalTime.ofNanoOfDay throws DateTimeException outside 0 to
            // 86,399,999,999,999.
            return new TimeObject(LocalTime.ofNanoOfDay(input.readLong()));
        }

        @Specialization(guards = {"isDateKind(t)"})
        static DateObject doDate(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            // A single long count of days from the epoch day, so 1 is the day after it and
            // negative values are days before it.
            return new DateObject(LocalDate.ofEpochDay(input.readLong()));
        }

        @Specialization(guards = {"isTimestampKind(t)"})
        static TimestampObject doTimestamp(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            // Seconds since the epoch, then the nanosecond part as an int, read as UTC wall-clock
            // time with no zone kept. Nanos outside 0 to 999,999,999 make ofEpochSecond throw
            // DateTimeException.
            long seconds = input.readLong();
            int nanos = input.readInt();
            return new TimestampObject(LocalDateTime.ofEpochSecond(seconds, nanos, ZoneOffset.UTC));
        }

        /**
         * Each primitive leaf from here on reads one value with the matching Input method and
         * returns it unboxed, which is what the casts in doTryable and doNullable expect.
         */
        @Specialization(guards = {"isBooleanKind(t)"})
        static boolean doBoolean(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readBoolean();
        }

        @Specialization(guards = {"isStringKind(t)"})
        static String doString(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readString();
        }

        @Specialization(guards = {"isDecimalKind(t)"})
        static DecimalObject doDecimal(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            // A decimal travels as its string form, which keeps precision and scale; for example,
            // "12.50" comes back with scale 2.
            return new DecimalObject(new BigDecimal(input.readString()));
        }

        @Specialization(guards = {"isDoubleKind(t)"})
        static double doDouble(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readDouble();
        }

        @Specialization(guards = {"isFloatKind(t)"})
        static float doFloat(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readFloat();
        }

        @Specialization(guards = {"isLongKind(t)"})
        static long doLong(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readLong();
        }

        @Specialization(guards = {"isIntKind(t)"})
        static int doInt(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readInt();
        }

        @Specialization(guards = {"isShortKind(t)"})
        static short doShort(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readShort();
        }

        @Specialization(guards = {"isByteKind(t)"})
        static byte doByte(KryoReader receiver, Input input, Rql2TypeWithProperties t) {
            return input.readByte();
        }
    }
}
