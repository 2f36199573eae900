/*
 * Provides one small Truffle node per JSON output step: opening and closing arrays and objects,
 * writing a field name, and writing each scalar kind. Each node makes one Jackson call behind a
 * TruffleBoundary and turns any IOException into a RawTruffleRuntimeException with the same
 * message. That includes the JsonGenerationException Jackson raises for an out-of-order call, such
 * as a field name inside an array. Callers must pair start and end calls and put a field name
 * before each object value. WriteAnyJsonParserNode picks a writer from a value's run-time class;
 * @GenerateUncached lets the others also be used through getUncached().
 */
package raw.runtime.truffle.ast.io.json.writer;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.time.format.DateTimeFormatter;

import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.primitives.BinaryObject;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordObject;

/**
 * Nodes that write values as JSON to a Jackson generator. An I/O error of the generator is raised
 * as a RawTruffleRuntimeException.
 */
public final class JsonWriteNodes {

    /**
     * A single factory is shared by every generator created here; a Jackson factory can be shared
     * once configured, and this one keeps Jackson's default features.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    /**
     * Creates the generator that all the other nodes in this class write to.
     */
    @NodeInfo(shortName = "JsonWriter.InitGenerator")
    @GenerateUncached
    public abstract static class InitGeneratorJsonWriterNode extends Node {

        /**
         * The stream stays the caller's: this node neither flushes nor closes the generator, so
         * the caller must do both before the buffered bytes reach the stream.
         */
        public abstract JsonGenerator execute(OutputStream stream);

        /** A UTF-8 generator over the stream. */
        @Specialization
        @TruffleBoundary
        JsonGenerator createGenerator(OutputStream stream) {
            try {
                // Text is encoded as UTF-8 bytes on the stream, so a character such as 'é' takes
                // two bytes.
                return JSON_FACTORY.createGenerator(stream, JsonEncoding.UTF8);
            } catch (IOException e) {
                // Unlike the static writers below, this instance method can pass itself, so the
                // error carries this node as its location.
                throw new RawTruffleRuntimeException(e.getMessage(), this);
            }
        }
    }

    /**
     * Every start call needs a matching WriteEndArrayJsonWriterNode call after the elements.
     */
    @NodeInfo(shortName = "JsonWriter.WriteStartArray")
    @GenerateUncached
    public abstract static class WriteStartArrayJsonWriterNode extends Node {

        public abstract void execute(JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void writeStartArray(JsonGenerator generator) {
            try {
                generator.writeStartArray();
            } catch (IOException e) {
                // A static specialization has no node instance at hand, so this exception, like
                // those of the writers below, is raised without a location.
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Closes the innermost open context, which must be an array; otherwise Jackson's error is
     * reported as a RawTruffleRuntimeException.
     */
    @NodeInfo(shortName = "JsonWriter.WriteEndArray")
    @GenerateUncached
    public abstract static class WriteEndArrayJsonWriterNode extends Node {

        public abstract void execute(JsonGenerator generator);

        /** Writes the END of an array; the generated code calls it by this name. */
        @Specialization
        @TruffleBoundary
        static void writeStartArray(JsonGenerator generator) {
            try {
                generator.writeEndArray();
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    /**
     * After the start, the content must alternate a WriteFieldName call and one value until
     * WriteEndObject.
     */
    @NodeInfo(shortName = "JsonWriter.WriteStartObject")
    @GenerateUncached
    public abstract static class WriteStartObjectJsonWriterNode extends Node {

        public abstract void execute(JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void writeStartObject(JsonGenerator generator) {
            try {
                generator.writeStartObject();
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    /**
     * The innermost open context must be an object whose last field name already has its value;
     * otherwise Jackson's error is reported as a RawTruffleRuntimeException.
     */
    @NodeInfo(shortName = "JsonWriter.WriteEndObject")
    @GenerateUncached
    public abstract static class WriteEndObjectJsonWriterNode extends Node {

        public abstract void execute(JsonGenerator generator);

        /** Writes the END of an object; the generated code calls it by this name. */
        @Specialization
        @TruffleBoundary
        static void writeStartObject(JsonGenerator generator) {
            try {
                generator.writeEndObject();
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteFieldName")
    @GenerateUncached
    public abstract static class WriteFieldNameJsonWriterNode extends Node {

        public abstract void execute(String fieldName, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void writeField(String fieldName, JsonGenerator generator) {
            try {
                // Valid only directly inside an object where a name is expected; Jackson escapes
                // the name as it escapes a string value.
                generator.writeFieldName(fieldName);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteBinary")
    @GenerateUncached
    public abstract static class WriteBinaryJsonWriterNode extends Node {

        public abstract void execute(BinaryObject value, JsonGenerator generator);

        /** The bytes as a base64 string. */
        @Specialization
        @TruffleBoundary
        static void doWrite(BinaryObject value, JsonGenerator generator) {
            try {
                // Jackson uses its default base64 variant with no line feeds, e.g. the bytes 1, 2,
                // 3 become "AQID".
                generator.writeBinary(value.getBytes());
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteBoolean")
    @GenerateUncached
    public abstract static class WriteBooleanJsonWriterNode extends Node {

        public abstract void execute(boolean value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(boolean value, JsonGenerator generator) {
            try {
                // Written as the bare literal true or false, not as a string.
                generator.writeBoolean(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteByte")
    @GenerateUncached
    public abstract static class WriteByteJsonWriterNode extends Node {

        public abstract void execute(byte value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(byte value, JsonGenerator generator) {
            try {
                // The byte widens to Jackson's short overload and is written as a JSON integer,
                // e.g. -5 as -5, not as a character.
                generator.writeNumber(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteDate")
    @GenerateUncached
    public abstract static class WriteDateJsonWriterNode extends Node {

        public abstract void execute(DateObject value, JsonGenerator generator);

        /** The ISO text form, e.g. "2020-01-31". */
        @Specialization
        @TruffleBoundary
        static void doWrite(DateObject value, JsonGenerator generator) {
            try {
                // ISO_LOCAL_DATE pads the year to four digits and puts a '+' sign before a year
                // beyond 9999, e.g. +10000-01-01.
                generator.writeString(value.getDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteDecimal")
    @GenerateUncached
    public abstract static class WriteDecimalJsonWriterNode extends Node {

        public abstract void execute(DecimalObject value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(DecimalObject value, JsonGenerator generator) {
            try {
                // With the factory's default features, Jackson writes the BigDecimal's toString
                // form, so a value such as 1E+3 keeps its exponent instead of being expanded to
                // 1000.
                generator.writeNumber(value.getBigDecimal());
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteDouble")
    @GenerateUncached
    public abstract static class WriteDoubleJsonWriterNode extends Node {

        public abstract void execute(double value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(double value, JsonGenerator generator) {
            try {
                // Under Jackson's default features, NaN and the infinities are written as quoted
                // strings, e.g. "NaN", because they are not valid JSON numbers.
                generator.writeNumber(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteFloat")
    @GenerateUncached
    public abstract static class WriteFloatJsonWriterNode extends Node {

        public abstract void execute(float value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(float value, JsonGenerator generator) {
            try {
                // The float overload prints the float's own shortest text, e.g. 0.1f as 0.1, not
                // as the widened double 0.10000000149011612.
                generator.writeNumber(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteInterval")
    @GenerateUncached
    public abstract static class WriteIntervalJsonWriterNode extends Node {

        public abstract void execute(IntervalObject value, JsonGenerator generator);

        /** The ISO-8601 text form, e.g. "P1Y2M". */
        @Specialization
        @TruffleBoundary
        static void doWrite(IntervalObject value, JsonGenerator generator) {
            try {
                // The JSON holds whatever IntervalObject.toString returns, as a quoted string.
                generator.writeString(value.toString());
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteInt")
    @GenerateUncached
    public abstract static class WriteIntJsonWriterNode extends Node {

        public abstract void execute(int value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(int value, JsonGenerator generator) {
            try {
                // Written as a plain JSON integer with all its digits.
                generator.writeNumber(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteLong")
    @GenerateUncached
    public abstract static class WriteLongJsonWriterNode extends Node {

        public abstract void execute(long value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(long value, JsonGenerator generator) {
            try {
                // All digits are written, e.g. 9007199254740993 in full, even where a reader that
                // parses into doubles would round it.
                generator.writeNumber(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteNull")
    @GenerateUncached
    public abstract static class WriteNullJsonWriterNode extends Node {

        public abstract void execute(JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void writeNull(JsonGenerator generator) {
            try {
                // A null is legal as a top-level value, an array element or the value after a
                // field name.
                generator.writeNull();
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteShort")
    @GenerateUncached
    public abstract static class WriteShortJsonWriterNode extends Node {

        public abstract void execute(short value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(short value, JsonGenerator generator) {
            try {
                // The short is written as a plain JSON integer.
                generator.writeNumber(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteString")
    @GenerateUncached
    public abstract static class WriteStringJsonWriterNode extends Node {

        public abstract void execute(String value, JsonGenerator generator);

        @Specialization
        @TruffleBoundary
        static void doWrite(String value, JsonGenerator generator) {
            try {
                // Jackson escapes quotes, backslashes and control characters, e.g. a tab inside
                // the text becomes \t.
                generator.writeString(value);
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteTimestamp")
    @GenerateUncached
    public abstract static class WriteTimestampJsonWriterNode extends Node {

        public abstract void execute(TimestampObject value, JsonGenerator generator);

        /** The ISO text form, e.g. "2020-01-31T12:30:00". */
        @Specialization
        @TruffleBoundary
        static void doWrite(TimestampObject value, JsonGenerator generator) {
            try {
                // The date and time are joined by 'T'; a fraction of a second appears only when it
                // is not zero, e.g. 2020-01-31T12:30:00.25.
                generator.writeString(value.getTimestamp().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    @NodeInfo(shortName = "JsonWriter.WriteTime")
    @GenerateUncached
    public abstract static class WriteTimeJsonWriterNode extends Node {

        public abstract void execute(TimeObject value, JsonGenerator generator);

        /** The ISO text form, e.g. "12:30:00". */
        @Specialization
        @TruffleBoundary
        static void doWrite(TimeObject value, JsonGenerator generator) {
            try {
                // Seconds are always written, and the fraction only when it is not zero, e.g.
                // 12:30:00.5 for half a second past.
                generator.writeString(value.getTime().format(DateTimeFormatter.ISO_LOCAL_TIME));
            } catch (IOException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Writes a value whose type is known only at run time: an ObjectList, a record, a string, a
     * binary, a boolean, a short/int/long/float/double, a decimal or a null.
     */
    @NodeInfo(shortName = "JsonWriter.WriteAny")
    public abstract static class WriteAnyJsonParserNode extends Node {

        /**
         * The DSL tries the specializations in declaration order; a value of any unlisted class,
         * e.g. a DateObject, matches none of them, and the Truffle DSL then throws
         * UnsupportedSpecializationException.
         */
        public abstract void execute(Object value, JsonGenerator generator);

        /**
         * One cached WriteAny child serves every element and, through its own cached child, each
         * deeper level, so nested lists are handled to whatever depth the data has.
         */
        @Specialization
        protected void doWriteList(
                ObjectList list,
                JsonGenerator generator,
                @Cached WriteStartArrayJsonWriterNode startArray,
                @Cached WriteEndArrayJsonWriterNode endArray,
                @Cached WriteAnyJsonParserNode writeAny) {
            // Elements are written in index order between the brackets, so an empty list gives [].
            Object[] elements = list.getInnerList();
            startArray.execute(generator);
            for (Object element : elements) {
                writeAny.execute(element, generator);
            }
            endArray.execute(generator);
        }

        /** The fields in the record's member order. */
        @Specialization
        protected void doWriteRecord(
                RecordObject record,
                JsonGenerator generator,
                @Cached WriteAnyJsonParserNode writeAny,
                @Cached WriteFieldNameJsonWriterNode writeField,
                @Cached WriteStartObjectJsonWriterNode startObject,
                @Cached WriteEndObjectJsonWriterNode endObject,
                @CachedLibrary(limit = "3") InteropLibrary interops) {
            try {
                // Names and their order come from the record's interop members, not from a static
                // type, so the JSON holds exactly the fields the record reports.
                Object keys = interops.getMembers(record);
                long size = interops.getArraySize(keys);
                startObject.execute(generator);
                for (long i = 0; i < size; i++) {
                    String name = (String) interops.readArrayElement(keys, i);
                    // Each member is written as its name followed by its value; a record with no
                    // members gives {}.
                    writeField.execute(name, generator);
                    writeAny.execute(interops.readMember(record, name), generator);
                }
                endObject.execute(generator);
            } catch (UnsupportedMessageException | InvalidArrayIndexException | UnknownIdentifierException e) {
                // An interop error, e.g. a name that readMember does not know, is raised at this
                // node; whatever was already written for the record stays in the generator.
                throw new RawTruffleRuntimeException(e.getMessage(), this);
            }
        }

        @Specialization
        protected void doWrite(String value, JsonGenerator generator, @Cached WriteStringJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(BinaryObject value, JsonGenerator generator, @Cached WriteBinaryJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(boolean value, JsonGenerator generator, @Cached WriteBooleanJsonWriterNode write) {
            write.execute(value, generator);
        }

        /**
         * Each primitive specialization matches only its own boxed class, so an Integer goes to
         * the int writer and never to the long writer.
         */
        @Specialization
        protected void doWrite(short value, JsonGenerator generator, @Cached WriteShortJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(int value, JsonGenerator generator, @Cached WriteIntJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(long value, JsonGenerator generator, @Cached WriteLongJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(float value, JsonGenerator generator, @Cached WriteFloatJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(double value, JsonGenerator generator, @Cached WriteDoubleJsonWriterNode write) {
            write.execute(value, generator);
        }

        @Specialization
        protected void doWrite(DecimalObject value, JsonGenerator generator, @Cached WriteDecimalJsonWriterNode write) {
            write.execute(value, generator);
        }

        /**
         * A null fails the class check of every typed specialization above, so only this guarded
         * one accepts it.
         */
        @Specialization(guards = "value == null")
        protected void doWrite(Object value, JsonGenerator generator, @Cached WriteNullJsonWriterNode write) {
            write.execute(generator);
        }
    }
}
