/*
 * Describes the data at a location by reading a sample of it and inferring a type. doDescribe
 * calls describe, which looks at the first character that is not whitespace or a byte-order mark.
 * If that character is [ or {, describeJson walks the JSON tokens: jsonType types each value
 * recursively, and merge folds each value's type into one row type. Any other input is read as
 * non-blank lines. describeCsv tries each delimiter through splitCsv and types each column with
 * cellType and merge. If no delimiter fits, the lines are described as plain text. All helpers
 * share the NULL sentinel, which merge recognises by identity, and doDescribe turns the resulting
 * Description into interop records.
 */
package raw.runtime.truffle.ast.expressions.builtin.location_package;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.dataformat.csv.CsvFactory;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2PrimitiveType.Kind;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.primitives.LocationObject;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * Describes the data at a location from a sample of up to sampleSize rows (all if not positive),
 * read as UTF-8: JSON (an array, or values one after another), CSV (a delimiter among , ; tab |
 * that splits every sampled line into the same number of cells, at least two), or else lines of
 * text. The result is a tryable record: format ("json", "csv", "lines"), comment, type (the
 * inferred type as text), properties (list of (name, value) records), is_collection, columns (list
 * of (col_name, col_type, nullable) records, for rows that are records) and sampled (whether rows
 * were left unread). A location that cannot be read, or bad JSON, gives a failure.
 */
@NodeInfo(shortName = "Location.Describe")
@NodeChild("location")
@NodeChild("sampleSize")
public abstract class LocationDescribeNode extends ExpressionNode {

    /**
     * Candidates are tried in this order, and a later one replaces an earlier one only if it gives
     * strictly more cells per row, so the earlier delimiter wins a tie.
     */
    private static final char[] DELIMITERS = {',', ';', '\t', '|'};

    /** The type of a JSON null (told apart by identity): merged with a type, it makes it nullable. */
    private static final Rql2TypeWithProperties NULL = new Rql2PrimitiveType(Kind.STRING, true, false);

    /** What the inferrer found. */
    private static final class Description {
        String format;
        String comment;
        /**
         * When isCollection is set this is always an Rql2IterableType whose inner type is the row
         * type; doDescribe casts it on that basis.
         */
        Rql2TypeWithProperties type;
        boolean isCollection;
        /**
         * Set when the row limit stopped reading before the end of the input.
         */
        boolean sampled;
        /**
         * Insertion order is kept, so the properties list comes out as delimiter, has_header,
         * skip; it stays empty for JSON and plain lines.
         */
        final Map<String, String> properties = new LinkedHashMap<>();
    }

    /**
     * A read or parse failure inside describe becomes a tryable failure rather than an exception.
     * The records library writes every member of the result, property and column records.
     */
    @Specialization
    protected Object doDescribe(LocationObject location, int sampleSize, @CachedLibrary(limit = "5") InteropLibrary records) {
        Description d;
        try {
            d = describe(location, sampleSize);
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
        try {
            List<Object> properties = new ArrayList<>();
            for (Map.Entry<String, String> p : d.properties.entrySet()) {
                RecordObject property = new RecordObject();
                records.writeMember(property, "name", p.getKey());
                records.writeMember(property, "value", p.getValue());
                properties.add(property);
            }
            List<Object> columns = new ArrayList<>();
            // Each path that sets isCollection builds an Rql2IterableType, so this cast holds; a
            // single JSON value is its own row type.
            Rql2TypeWithProperties row = d.isCollection ? ((Rql2IterableType) d.type).getInnerType() : d.type;
            // Columns are listed only when rows are records, so a JSON array of numbers or plain
            // text lines gives an empty columns list.
            if (row instanceof Rql2RecordType) {
                Rql2RecordType rowType = (Rql2RecordType) row;
                for (int i = 0; i < rowType.getFieldNames().length; i++) {
                    Rql2TypeWithProperties t = rowType.getFieldTypes()[i];
                    RecordObject column = new RecordObject();
                    records.writeMember(column, "col_name", rowType.getFieldNames()[i]);
                    // Nullability is stripped from col_type because it is reported separately in
                    // the nullable member.
                    records.writeMember(column, "col_type", t.withoutProperties().toString());
                    records.writeMember(column, "nullable", t.isNullable());
                    columns.add(column);
                }
            }
            RecordObject result = new RecordObject();
            records.writeMember(result, "format", d.format);
            records.writeMember(result, "comment", d.comment);
            records.writeMember(result, "type", d.type.toString());
            records.writeMember(result, "properties", new ObjectList(properties.toArray()));
            records.writeMember(result, "is_collection", d.isCollection);
            records.writeMember(result, "columns", new ObjectList(columns.toArray()));
            records.writeMember(result, "sampled", d.sampled);
            return ObjectTryable.BuildSuccess(result);
        } catch (InteropException e) {
            // An interop error while building the result is not a property of the data, so it is
            // thrown against this node instead of becoming a tryable failure.
            throw new RawTruffleRuntimeException(e.getMessage(), this);
        }
    }

    /**
     * The reading and parsing below run behind a Truffle boundary, so partial evaluation does not
     * try to compile them.
     */
    @CompilerDirectives.TruffleBoundary
    private static Description describe(LocationObject location, int sampleSize) {
        // A sample size of zero or less lifts the limit, so the whole input is read.
        int limit = sampleSize > 0 ? sampleSize : Integer.MAX_VALUE;
        try (BufferedReader reader = new BufferedReader(location.openReader("utf-8"))) {
            // The peek below rewinds with reset, which needs the characters read so far to fit
            // within this 64 KiB read-ahead limit; otherwise reset throws an IOException, which is
            // reported as a read failure.
            reader.mark(1 << 16);
            int c = reader.read();
            // read returns -1 at end of input, which fails c >= 0 and stops the loop, so empty or
            // all-blank input falls through to the text path.
            while (c == '\uFEFF' || c >= 0 && Character.isWhitespace(c)) {
                c = reader.read();
            }
            // The rewind lets the JSON parser or the line reader start from the first character,
            // not from the one that was peeked.
            reader.reset();
            if (c == '[' || c == '{') {
                return describeJson(reader, limit);
            }
            List<String> lines = new ArrayList<>();
            String line;
            // One line past the limit is collected so that sampled can tell whether more data
            // follows; blank lines do not count. With a limit of 2 and lines a, b, c, the loop
            // stops at size 3, sampled is true, and c is removed.
            while (lines.size() <= limit && (line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    lines.add(line);
                }
            }
            boolean sampled = lines.size() > limit;
            if (sampled) {
                lines.remove(limit);
            }
            // With no lines at all, splitCsv rejects every delimiter and the result is the
            // plain-lines description.
            Description d = describeCsv(lines);
            d.sampled = sampled;
            return d;
        } catch (IOException e) {
            throw new RawTruffleRuntimeException("could not read " + location.getUrl() + ": " + e);
        }
    }

    /**
     * A top-level array counts its elements as rows. Otherwise root values are read one after
     * another, and a single value with nothing after it is not a collection. The limit counts only
     * these top-level values.
     */
    private static Description describeJson(BufferedReader reader, int limit) throws IOException {
        Description d = new Description();
        d.format = "json";
        try (JsonParser parser = new JsonFactory().createParser(reader)) {
            JsonToken token = parser.nextToken();
            Rql2TypeWithProperties inner = null;
            int n = 0;
            if (token == JsonToken.START_ARRAY) {
                d.isCollection = true;
                d.comment = "a JSON array";
                token = parser.nextToken();
                // jsonType leaves the parser on the last token of each value, so the nextToken
                // call moves to the next element or to END_ARRAY.
                while (token != JsonToken.END_ARRAY && n < limit) {
                    inner = merge(inner, jsonType(parser));
                    n++;
                    token = parser.nextToken();
                }
                // When the limit equals the element count, the token after the last element is
                // END_ARRAY, so sampled stays false. For example, with a limit of 3 and three
                // elements, the array is reported as fully read.
                d.sampled = token != JsonToken.END_ARRAY;
            } else {
                while (token != null && n < limit) {
                    inner = merge(inner, jsonType(parser));
                    n++;
                    token = parser.nextToken();
                }
                d.sampled = token != null;
                // Two root values give n = 2 and a collection. With a limit of 1 and two values, n
                // is 1 but sampled is true, so it is still a collection.
                d.isCollection = n > 1 || d.sampled;
                d.comment = d.isCollection ? "JSON values one after another" : "a JSON value";
            }
            // An empty array leaves inner null, so the rows get the NULL type.
            inner = inner == null ? NULL : inner;
            d.type = d.isCollection ? new Rql2IterableType(inner, false, false) : inner;
            return d;
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            // JsonProcessingException is an IOException, so catching it here gives the "invalid
            // JSON" message instead of the read-failure message in describe.
            throw new RawTruffleRuntimeException("invalid JSON: " + e.getOriginalMessage());
        }
    }

    /** The type of the value the parser is on; the parser is left on the value's last token. */
    private static Rql2TypeWithProperties jsonType(JsonParser parser) throws IOException {
        switch (parser.currentToken()) {
            case START_OBJECT: {
                Map<String, Rql2TypeWithProperties> fields = new LinkedHashMap<>();
                // The loop ends at END_OBJECT. For a repeated field name, put keeps the first
                // position but takes the later value's type.
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.getCurrentName();
                    parser.nextToken();
                    fields.put(name, jsonType(parser));
                }
                return record(fields);
            }
            case START_ARRAY: {
                Rql2TypeWithProperties inner = null;
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    inner = merge(inner, jsonType(parser));
                }
                // An empty array is typed as a list of the NULL type.
                return new Rql2ListType(inner == null ? NULL : inner, false, false);
            }
            case VALUE_NUMBER_INT:
                // Integers too large for a long, reported by Jackson as BIG_INTEGER, fall to
                // decimal.
                switch (parser.getNumberType()) {
                    case INT:
                        return new Rql2PrimitiveType(Kind.INT);
                    case LONG:
                        return new Rql2PrimitiveType(Kind.LONG);
                    default:
                        return new Rql2PrimitiveType(Kind.DECIMAL);
                }
            case VALUE_NUMBER_FLOAT:
                return new Rql2PrimitiveType(Kind.DOUBLE);
            case VALUE_TRUE:
            case VALUE_FALSE:
                return new Rql2PrimitiveType(Kind.BOOL);
            case VALUE_NULL:
                return NULL;
            default:
                // Text values, and any other token Jackson reports here, are typed as string.
                return new Rql2PrimitiveType(Kind.STRING);
        }
    }

    private static Description describeCsv(List<String> lines) {
        Description d = new Description();
        List<List<String>> rows = null;
        char delimiter = 0;
        for (char candidate : DELIMITERS) {
            List<List<String>> split = splitCsv(lines, candidate);
            // The delimiter that splits the lines into the most cells wins. For the line a;b,c,
            // both comma and semicolon give 2 cells, so comma is kept because it comes first.
            if (split != null && (rows == null || split.get(0).size() > rows.get(0).size())) {
                rows = split;
                delimiter = candidate;
            }
        }
        // No delimiter split every line into the same number of cells (at least two), so the input
        // is described as plain lines; the caller still sets sampled.
        if (rows == null) {
            d.format = "lines";
            d.comment = "text, one string per line";
            d.isCollection = true;
            d.type = new Rql2IterableType(new Rql2PrimitiveType(Kind.STRING), false, false);
            return d;
        }
        List<String> first = rows.get(0);
        // The first row is taken as a header only if there are at least two rows and its cells are
        // distinct, non-blank, and all typed as string. For example, name,age followed by bob,3
        // has a header, while a,1 as the first row does not, because 1 types as int.
        boolean header = rows.size() > 1 && new HashSet<>(first).size() == first.size();
        for (String cell : first) {
            header &= !cell.isBlank() && cellType(cell).getKind() == Kind.STRING;
        }
        Map<String, Rql2TypeWithProperties> fields = new LinkedHashMap<>();
        for (int col = 0; col < first.size(); col++) {
            Rql2TypeWithProperties t = null;
            boolean nullable = false;
            // The header row, when present, is skipped so its names do not affect the column
            // types.
            for (int r = header ? 1 : 0; r < rows.size(); r++) {
                String cell = rows.get(r).get(col);
                // Only an empty cell marks the column nullable without adding a type. A cell of
                // spaces trims to empty text, which no parser accepts, so it types as string.
                if (cell.isEmpty()) {
                    nullable = true;
                } else {
                    t = merge(t, cellType(cell));
                }
            }
            // A column whose cells are all empty becomes a nullable string.
            t = t == null ? new Rql2PrimitiveType(Kind.STRING) : t;
            // Without a header, columns are named by position: _1, _2, and so on.
            fields.put(header ? first.get(col) : "_" + (col + 1), nullable ? t.withProperties(true, false) : t);
        }
        d.format = "csv";
        d.comment = "csv with " + first.size() + " columns" + (header ? " and a header line" : "");
        d.isCollection = true;
        d.type = new Rql2IterableType(record(fields), false, false);
        d.properties.put("delimiter", String.valueOf(delimiter));
        d.properties.put("has_header", String.valueOf(header));
        d.properties.put("skip", header ? "1" : "0");
        return d;
    }

    /** The cells of the lines, or null unless every line has the same number of them, at least two. */
    private static List<List<String>> splitCsv(List<String> lines, char delimiter) {
        if (lines.isEmpty()) {
            return null;
        }
        List<List<String>> rows = new ArrayList<>();
        // The lines are rejoined and parsed as CSV, so a quoted cell containing the delimiter
        // counts as one cell.
        try (CsvParser parser = new CsvFactory().createParser(new StringReader(String.join("\n", lines)))) {
            parser.setSchema(CsvSchema.emptySchema().withColumnSeparator(delimiter));
            // With an empty schema, each row arrives as an array of string tokens closed by
            // END_ARRAY.
            while (parser.nextToken() == JsonToken.START_ARRAY) {
                List<String> cells = new ArrayList<>();
                while (parser.nextToken() == JsonToken.VALUE_STRING) {
                    cells.add(parser.getText());
                }
                // The first row fixes the expected cell count, and any row that differs rejects
                // this delimiter.
                if (cells.size() < 2 || !rows.isEmpty() && cells.size() != rows.get(0).size()) {
                    return null;
                }
                rows.add(cells);
            }
        } catch (IOException e) {
            // Input that fails to parse with this delimiter rejects it instead of failing the
            // whole description.
            return null;
        }
        return rows;
    }

    /**
     * Narrower types are tried first. For example, 42 gives int, 3000000000 gives long, and 1.5
     * gives double. Anything Double.parseDouble accepts, including NaN and Infinity, counts as
     * double.
     */
    private static Rql2PrimitiveType cellType(String cell) {
        String s = cell.trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return new Rql2PrimitiveType(Kind.BOOL);
        }
        try {
            Integer.parseInt(s);
            return new Rql2PrimitiveType(Kind.INT);
        } catch (NumberFormatException e) {
            // not an int
        }
        try {
            Long.parseLong(s);
            return new Rql2PrimitiveType(Kind.LONG);
        } catch (NumberFormatException e) {
            // not a long
        }
        try {
            Double.parseDouble(s);
            return new Rql2PrimitiveType(Kind.DOUBLE);
        } catch (NumberFormatException e) {
            return new Rql2PrimitiveType(Kind.STRING);
        }
    }

    /**
     * The field order follows the map's insertion order.
     */
    private static Rql2RecordType record(Map<String, Rql2TypeWithProperties> fields) {
        return new Rql2RecordType(
                fields.keySet().toArray(new String[0]), fields.values().toArray(new Rql2TypeWithProperties[0]), false, false);
    }

    /** A type for the values of both types; a is null before the first value. */
    private static Rql2TypeWithProperties merge(Rql2TypeWithProperties a, Rql2TypeWithProperties b) {
        // Two NULLs return NULL through the identity check, so the sentinel survives until a real
        // type is merged in.
        if (a == null || a == b) {
            return b;
        }
        // Merging NULL with another type makes that type nullable.
        if (a == NULL || b == NULL) {
            return (a == NULL ? b : a).withProperties(true, false);
        }
        // Nullability from either side is kept and applied at the end, after the types are
        // compared without their properties.
        boolean nullable = a.isNullable() || b.isNullable();
        Rql2TypeWithProperties x = a.withoutProperties();
        Rql2TypeWithProperties y = b.withoutProperties();
        Rql2TypeWithProperties t;
        if (x.equals(y)) {
            t = x;
        } else if (x instanceof Rql2PrimitiveType && y instanceof Rql2PrimitiveType
                && ((Rql2PrimitiveType) x).isNumber() && ((Rql2PrimitiveType) y).isNumber()) {
            // Of two numeric kinds, the one declared later in Kind wins.
            Kind k = ((Rql2PrimitiveType) x).getKind().compareTo(((Rql2PrimitiveType) y).getKind()) > 0
                    ? ((Rql2PrimitiveType) x).getKind()
                    : ((Rql2PrimitiveType) y).getKind();
            t = new Rql2PrimitiveType(k);
        } else if (x instanceof Rql2RecordType && y instanceof Rql2RecordType) {
            Rql2RecordType r = (Rql2RecordType) x;
            Rql2RecordType s = (Rql2RecordType) y;
            Map<String, Rql2TypeWithProperties> fields = new LinkedHashMap<>();
            // Fields of the first record come first; a field missing from the second record
            // becomes nullable. For example, {a: int} merged with {b: string} gives {a: nullable
            // int, b: nullable string}.
            for (int i = 0; i < r.getFieldNames().length; i++) {
                int j = s.indexOf(r.getFieldNames()[i]);
                fields.put(r.getFieldNames()[i], j < 0
                        ? r.getFieldTypes()[i].withProperties(true, false)
                        : merge(r.getFieldTypes()[i], s.getFieldTypes()[j]));
            }
            // Fields found only in the second record are appended as nullable.
            for (int j = 0; j < s.getFieldNames().length; j++) {
                fields.putIfAbsent(s.getFieldNames()[j], s.getFieldTypes()[j].withProperties(true, false));
            }
            t = record(fields);
        } else if (x instanceof Rql2ListType && y instanceof Rql2ListType) {
            t = new Rql2ListType(merge(((Rql2ListType) x).getInnerType(), ((Rql2ListType) y).getInnerType()), false, false);
        } else {
            // Any other mismatch, such as bool with int or a record with a list, falls back to
            // string.
            t = new Rql2PrimitiveType(Kind.STRING);
        }
        return nullable ? t.withProperties(true, false) : t;
    }
}
