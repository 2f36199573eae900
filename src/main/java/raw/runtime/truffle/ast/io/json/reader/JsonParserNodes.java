/*
 * Reads JSON into runtime values through one Jackson parser that callers pass from node to node.
 * Init builds a parser from a String or a TruffleCharInputStream, NextToken advances it, each
 * typed Parse node reads the current token and steps past it, and Close releases it. ParseAny
 * dispatches on the current token and number type, and reads arrays and objects by calling itself
 * for each element. The parser holds the read position, so calls must follow document order. Each
 * leaf node's specialization is a TruffleBoundary.
 */
package raw.runtime.truffle.ast.io.json.reader;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;

import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalParseNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.exceptions.json.JsonReaderRawTruffleException;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.primitives.BinaryObject;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.runtime.truffle.utils.TruffleCharInputStream;

/**
 * Nodes over a Jackson parser. A value reader starts ON the first token of its value and leaves the
 * parser on the token after it. Any I/O error, wrong token or bad text is raised as a
 * JsonReaderRawTruffleException.
 */
public final class JsonParserNodes {

    /**
     * One static factory creates every parser here; Jackson factories are thread-safe once
     * configured, and each parser keeps its own state.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    @NodeInfo(shortName = "JsonParser.Init")
    @GenerateUncached
    public abstract static class InitJsonParserNode extends Node {

        public abstract JsonParser execute(Object value);

        /**
         * A new Jackson parser has no current token, so NextToken must run before any value reader
         * or ParseAny is used on it.
         */
        @Specialization
        @TruffleBoundary
        protected JsonParser initParserFromString(String value, @Cached CloseJsonParserNode closeParser) {
            JsonParser parser = null;
            try {
                parser = JSON_FACTORY.createParser(value);
                return parser;
            } catch (IOException e) {
                // CloseJsonParserNode returns at once on null, so this call is harmless when
                // createParser failed before parser was assigned.
                closeParser.execute(parser);
                throw new JsonReaderRawTruffleException();
            }
        }

        @Specialization
        @TruffleBoundary
        protected JsonParser initParserFromStream(TruffleCharInputStream stream, @Cached CloseJsonParserNode closeParser) {
            JsonParser parser = null;
            try {
                // The parser reads characters from the stream's reader. Closing the parser through
                // Close ends its use of that reader.
                parser = JSON_FACTORY.createParser(stream.getReader());
                return parser;
            } catch (IOException e) {
                closeParser.execute(parser);
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.Close")
    @GenerateUncached
    public abstract static class CloseJsonParserNode extends Node {

        public abstract void execute(JsonParser parser);

        /** Closes the parser (if any), ignoring an I/O error. */
        @Specialization
        @TruffleBoundary
        protected static void closeParserSilently(JsonParser parser) {
            // Null is accepted so that cleanup paths can call this before a parser exists.
            if (parser == null) {
                return;
            }
            try {
                // An IOException from close is swallowed, so cleanup never replaces an earlier
                // error with a new one.
                parser.close();
            } catch (IOException e) {
                // closing is best effort
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.NextToken")
    @GenerateUncached
    public abstract static class NextTokenJsonParserNode extends Node {

        public abstract void execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static void nextToken(JsonParser parser) {
            try {
                // Moves to the next token without reading the current one. At the end of input the
                // current token becomes null.
                parser.nextToken();
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.CurrentField")
    @GenerateUncached
    public abstract static class CurrentFieldJsonParserNode extends Node {

        public abstract String execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static String getCurrentFieldName(JsonParser parser) {
            try {
                // At a FIELD_NAME token this is the name of that field, which is how ParseAny
                // reads record keys.
                return parser.getCurrentName();
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.CurrentToken")
    @GenerateUncached
    public abstract static class CurrentTokenJsonParserNode extends Node {

        public abstract JsonToken execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static JsonToken getCurrentToken(JsonParser parser) {
            // No I/O is done here, so there is no try; the token is null before the first
            // NextToken and after the input ends.
            return parser.getCurrentToken();
        }
    }

    @NodeInfo(shortName = "JsonParser.SkipNext")
    @GenerateUncached
    public abstract static class SkipNextJsonParserNode extends Node {

        public abstract void execute(JsonParser parser);

        /** Steps over the current value, nested content included. */
        @Specialization
        @TruffleBoundary
        protected static void skip(JsonParser parser) {
            try {
                // skipChildren moves from START_OBJECT or START_ARRAY to the matching end token
                // and does nothing on a scalar. For [1,[2]], it jumps from the first [ to the last
                // ], and nextToken then moves past it.
                parser.skipChildren();
                parser.nextToken();
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseBinary")
    @GenerateUncached
    public abstract static class ParseBinaryJsonParserNode extends Node {

        public abstract BinaryObject execute(JsonParser parser);

        /** A base64 string. */
        @Specialization
        @TruffleBoundary
        protected static BinaryObject doParse(JsonParser parser) {
            try {
                // On a string token Jackson decodes the text as base64. Bad base64 or a non-string
                // token raises an IOException, mapped below.
                byte[] bytes = parser.getBinaryValue();
                parser.nextToken();
                return new BinaryObject(bytes);
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseBoolean")
    @GenerateUncached
    public abstract static class ParseBooleanJsonParserNode extends Node {

        public abstract boolean execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static boolean doParse(JsonParser parser) {
            try {
                // Jackson raises an IOException unless the token is true or false, so a string
                // such as "true" is rejected.
                boolean v = parser.getBooleanValue();
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseByte")
    @GenerateUncached
    public abstract static class ParseByteJsonParserNode extends Node {

        public abstract byte execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static byte doParse(JsonParser parser) {
            try {
                // Jackson's own byte reader accepts 128 to 255 as negative bytes.
                int v = parser.getIntValue();
                // Example: 200 passes getIntValue but fails this check, while -128 and 127 pass.
                // On failure the parser is not advanced and stays on the number.
                if (v < Byte.MIN_VALUE || v > Byte.MAX_VALUE) {
                    throw new JsonReaderRawTruffleException();
                }
                parser.nextToken();
                return (byte) v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseDate")
    @GenerateUncached
    public abstract static class ParseDateJsonParserNode extends Node {

        public abstract DateObject execute(JsonParser parser, String format);

        /** A string in the given DateTimeFormatter pattern. */
        @Specialization
        @TruffleBoundary
        protected static DateObject doParse(JsonParser parser, String format) {
            try {
                // The STRICT resolver rejects impossible dates such as 2021-02-30 instead of
                // adjusting them. Under STRICT, a pattern that uses y for the year without an era
                // field also fails to resolve.
                LocalDate date = LocalDate.parse(stringValue(parser), DateTimeFormatter.ofPattern(format).withResolverStyle(ResolverStyle.STRICT));
                // The parser is advanced only after the text parsed, so a failed date leaves it on
                // the string token.
                parser.nextToken();
                return new DateObject(date);
            } catch (IOException | DateTimeException | IllegalArgumentException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseDecimal")
    @GenerateUncached
    public abstract static class ParseDecimalJsonParserNode extends Node {

        public abstract DecimalObject execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static DecimalObject doParse(JsonParser parser) {
            try {
                // getDecimalValue keeps every digit of the number, with no binary rounding; it
                // fails with an IOException on a non-numeric token.
                DecimalObject v = new DecimalObject(parser.getDecimalValue());
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseDouble")
    @GenerateUncached
    public abstract static class ParseDoubleJsonParserNode extends Node {

        public abstract double execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static double doParse(JsonParser parser) {
            try {
                // Integers are accepted too; Jackson converts them to double.
                double v = parser.getDoubleValue();
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseFloat")
    @GenerateUncached
    public abstract static class ParseFloatJsonParserNode extends Node {

        public abstract float execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static float doParse(JsonParser parser) {
            try {
                // Jackson narrows the number to float, so digits beyond float precision are lost.
                float v = parser.getFloatValue();
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseInterval")
    @GenerateUncached
    public abstract static class ParseIntervalJsonParserNode extends Node {

        public abstract IntervalObject execute(JsonParser parser);

        /** An ISO-8601 string, e.g. "P1Y2M3W4DT5H6M7.008S", read as Interval.Parse reads it. */
        @Specialization
        @TruffleBoundary
        protected static IntervalObject doParse(JsonParser parser) {
            try {
                // The string must be a JSON string token; number tokens are rejected by
                // stringValue before any interval parsing.
                String[] fields = IntervalParseNode.fields(stringValue(parser));
                // A null result means the text did not have the shape IntervalParseNode accepts;
                // it is raised as a reader error, like other bad input.
                if (fields == null) {
                    throw new JsonReaderRawTruffleException();
                }
                int[] values = new int[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    // Absent components, given as null entries, count as 0; a present one that is
                    // not an int raises NumberFormatException, caught below.
                    values[i] = fields[i] == null ? 0 : Integer.parseInt(fields[i]);
                }
                // The first eight entries are passed in order, so fields must have at least eight
                // entries.
                IntervalObject v = new IntervalObject(
                        values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
                parser.nextToken();
                return v;
            } catch (IOException | NumberFormatException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseInt")
    @GenerateUncached
    public abstract static class ParseIntJsonParserNode extends Node {

        public abstract int execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static int doParse(JsonParser parser) {
            try {
                // Jackson raises an IOException when the number does not fit in an int, so
                // 3000000000 is rejected here.
                int v = parser.getIntValue();
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseLong")
    @GenerateUncached
    public abstract static class ParseLongJsonParserNode extends Node {

        public abstract long execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static long doParse(JsonParser parser) {
            try {
                // Values beyond the long range fail in Jackson with an IOException and are raised
                // as reader errors.
                long v = parser.getLongValue();
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseShort")
    @GenerateUncached
    public abstract static class ParseShortJsonParserNode extends Node {

        public abstract short execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static short doParse(JsonParser parser) {
            try {
                // Unlike the byte reader, getShortValue itself rejects values outside the short
                // range, so 40000 fails with an IOException here.
                short v = parser.getShortValue();
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseString")
    @GenerateUncached
    public abstract static class ParseStringJsonParserNode extends Node {

        public abstract String execute(JsonParser parser);

        @Specialization
        @TruffleBoundary
        protected static String doParse(JsonParser parser) {
            try {
                // Only a string token is accepted, so a number such as 12 is an error here, not
                // the text "12".
                String v = stringValue(parser);
                parser.nextToken();
                return v;
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseTime")
    @GenerateUncached
    public abstract static class ParseTimeJsonParserNode extends Node {

        public abstract TimeObject execute(JsonParser parser, String format);

        /** A string in the given DateTimeFormatter pattern. */
        @Specialization
        @TruffleBoundary
        protected static TimeObject doParse(JsonParser parser, String format) {
            try {
                // Like the date reader: the pattern is resolved strictly, and the parser moves on
                // only after a successful parse.
                LocalTime time = LocalTime.parse(stringValue(parser), DateTimeFormatter.ofPattern(format).withResolverStyle(ResolverStyle.STRICT));
                parser.nextToken();
                return new TimeObject(time);
            } catch (IOException | DateTimeException | IllegalArgumentException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    @NodeInfo(shortName = "JsonParser.ParseTimestamp")
    @GenerateUncached
    public abstract static class ParseTimestampJsonParserNode extends Node {

        public abstract TimestampObject execute(JsonParser parser, String format);

        /** A string in the given DateTimeFormatter pattern. */
        @Specialization
        @TruffleBoundary
        protected static TimestampObject doParse(JsonParser parser, String format) {
            try {
                // Needs both date and time fields from the pattern; a date-only text cannot form a
                // LocalDateTime and fails.
                LocalDateTime timestamp = LocalDateTime.parse(stringValue(parser), DateTimeFormatter.ofPattern(format).withResolverStyle(ResolverStyle.STRICT));
                parser.nextToken();
                return new TimestampObject(timestamp);
            } catch (IOException | DateTimeException | IllegalArgumentException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    /**
     * Reads any JSON value: an array gives an ObjectList, an object a RecordObject, null gives Java
     * null, and a scalar the value of the matching reader.
     */
    @NodeInfo(shortName = "JsonParser.ParseAny")
    public abstract static class ParseAnyJsonParserNode extends Node {

        /**
         * Each call consumes exactly one JSON value, nested content included, and leaves the
         * parser on the token after it.
         */
        public abstract Object execute(JsonParser parser);

        /**
         * The nested parse is a child node of the same kind, so arrays and objects at any depth
         * are read by recursion.
         */
        @Specialization(guards = "isArray(parser)")
        protected Object doParseList(JsonParser parser,
                                     @Cached ParseAnyJsonParserNode parse,
                                     @Cached CurrentTokenJsonParserNode currentToken,
                                     @Cached NextTokenJsonParserNode nextToken) {
            // Steps off START_ARRAY onto the first element, or onto END_ARRAY for [].
            nextToken.execute(parser);
            ArrayList<Object> elements = new ArrayList<>();
            // Each nested parse leaves the parser on the next element or on END_ARRAY, so the loop
            // needs no explicit advance. For [1,"a",null], it collects 1, "a" and Java null.
            while (currentToken.execute(parser) != JsonToken.END_ARRAY) {
                elements.add(parse.execute(parser));
            }
            // Consumes END_ARRAY so the parser ends on the token after the array.
            nextToken.execute(parser);
            return new ObjectList(elements.toArray());
        }

        @Specialization(guards = "isObject(parser)")
        protected Object doParse(JsonParser parser,
                                 @Cached ParseAnyJsonParserNode parse,
                                 @Cached NextTokenJsonParserNode nextToken,
                                 @Cached CurrentTokenJsonParserNode currentToken,
                                 @Cached CurrentFieldJsonParserNode currentField,
                                 @CachedLibrary(limit = "3") InteropLibrary records) {
            RecordObject record = new RecordObject();
            // Steps off START_OBJECT onto the first FIELD_NAME, or onto END_OBJECT for {}.
            nextToken.execute(parser);
            try {
                while (currentToken.execute(parser) != JsonToken.END_OBJECT) {
                    // The name must be read while the parser is still on the FIELD_NAME token,
                    // before the advance that follows.
                    String fieldName = currentField.execute(parser);
                    nextToken.execute(parser);
                    // The field is added through interop writeMember on the new record, in
                    // document order.
                    records.writeMember(record, fieldName, parse.execute(parser));
                }
            } catch (UnsupportedMessageException | UnknownIdentifierException | UnsupportedTypeException e) {
                // Interop failures from writeMember are raised as a general runtime error at this
                // node, not as a JSON reader error.
                throw new RawTruffleRuntimeException(e.getMessage(), this);
            }
            // Consumes END_OBJECT, keeping the contract that the parser ends on the token after
            // the value.
            nextToken.execute(parser);
            return record;
        }

        /**
         * Every string token is read as text, including base64 content; the binary branch below
         * only sees embedded-object tokens.
         */
        @Specialization(guards = "isString(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseStringJsonParserNode parse) {
            return parse.execute(parser);
        }

        @Specialization(guards = "isBinary(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseBinaryJsonParserNode parse) {
            return parse.execute(parser);
        }

        @Specialization(guards = "isBoolean(parser)")
        protected Object doParseBoolean(JsonParser parser, @Cached ParseBooleanJsonParserNode parse) {
            return parse.execute(parser);
        }

        /**
         * The numeric guards use Jackson's number type for the token. For example, 42 is INT,
         * 3000000000 is LONG, and 9223372036854775808 is BIG_INTEGER, which the decimal branch
         * takes.
         */
        @Specialization(guards = "isInt(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseIntJsonParserNode parse) {
            return parse.execute(parser);
        }

        @Specialization(guards = "isLong(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseLongJsonParserNode parse) {
            return parse.execute(parser);
        }

        @Specialization(guards = "isFloat(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseFloatJsonParserNode parse) {
            return parse.execute(parser);
        }

        @Specialization(guards = "isDouble(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseDoubleJsonParserNode parse) {
            return parse.execute(parser);
        }

        @Specialization(guards = "isDecimal(parser)")
        protected Object doParse(JsonParser parser, @Cached ParseDecimalJsonParserNode parse) {
            return parse.execute(parser);
        }

        /** A JSON null is skipped and read as Java null. */
        @Specialization(guards = "isNull(parser)")
        protected Object writeNull(JsonParser parser, @Cached SkipNextJsonParserNode skip) {
            // Skipping a scalar just advances, so the null token is consumed like any other value.
            skip.execute(parser);
            return null;
        }

        protected static boolean isArray(JsonParser parser) {
            return parser.getCurrentToken() == JsonToken.START_ARRAY;
        }

        protected static boolean isObject(JsonParser parser) {
            return parser.getCurrentToken() == JsonToken.START_OBJECT;
        }

        protected static boolean isString(JsonParser parser) {
            return parser.getCurrentToken() == JsonToken.VALUE_STRING;
        }

        protected static boolean isBinary(JsonParser parser) {
            // Textual JSON gives base64 data as VALUE_STRING, so this matches only parsers that
            // produce embedded objects.
            return parser.getCurrentToken() == JsonToken.VALUE_EMBEDDED_OBJECT;
        }

        protected static boolean isBoolean(JsonParser parser) {
            return parser.getCurrentToken() == JsonToken.VALUE_TRUE || parser.getCurrentToken() == JsonToken.VALUE_FALSE;
        }

        protected static boolean isInt(JsonParser parser) {
            return numberType(parser) == JsonParser.NumberType.INT;
        }

        protected static boolean isLong(JsonParser parser) {
            return numberType(parser) == JsonParser.NumberType.LONG;
        }

        protected static boolean isFloat(JsonParser parser) {
            return numberType(parser) == JsonParser.NumberType.FLOAT;
        }

        protected static boolean isDouble(JsonParser parser) {
            return numberType(parser) == JsonParser.NumberType.DOUBLE;
        }

        /**
         * Integers beyond long and numbers Jackson keeps as BigDecimal both become decimals.
         */
        protected static boolean isDecimal(JsonParser parser) {
            JsonParser.NumberType type = numberType(parser);
            return type == JsonParser.NumberType.BIG_INTEGER || type == JsonParser.NumberType.BIG_DECIMAL;
        }

        protected static boolean isNull(JsonParser parser) {
            return parser.getCurrentToken() == JsonToken.VALUE_NULL;
        }

        /** The number type of the current token, or null if it is not a number. */
        @TruffleBoundary
        private static JsonParser.NumberType numberType(JsonParser parser) {
            // Non-number tokens return null before getNumberType is called, so they fail every
            // numeric guard.
            if (!parser.hasToken(JsonToken.VALUE_NUMBER_INT) && !parser.hasToken(JsonToken.VALUE_NUMBER_FLOAT)) {
                return null;
            }
            try {
                // getNumberType may need to parse the number text, so it can throw; the boundary
                // keeps that out of compiled code.
                return parser.getNumberType();
            } catch (IOException e) {
                throw new JsonReaderRawTruffleException();
            }
        }
    }

    /** The text of the current token, which must be a JSON string. */
    private static String stringValue(JsonParser parser) throws IOException {
        // Any other token, numbers included, is an error rather than being turned into text.
        if (!parser.hasToken(JsonToken.VALUE_STRING)) {
            throw new JsonReaderRawTruffleException();
        }
        // getText returns the decoded string content, with JSON escapes resolved and without the
        // quotes.
        return parser.getText();
    }
}
