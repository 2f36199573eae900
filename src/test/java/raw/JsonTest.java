/*
 * Checks Json.Parse against scalar, list, record, nullable and tryable types, then Json.Print and
 * streaming Json.Read. Each case builds query text and compares either the printed JSON that the
 * inherited run returns or the error message that failure returns. Every query is put together
 * from lit, which quotes a Java string as a query literal, and parse, which wraps that literal in
 * a Json.Parse call with a type written as text. Read gets its data from a temp file that is
 * rewritten between cases and from a local HTTP server on a free port, which is stopped in
 * finally.
 */
package raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

/** Json.Parse, Json.Print and Json.Read. */
public class JsonTest extends RqlTestBase {

    /**
     * The message expected for malformed JSON, for a value that does not fit its type and for a
     * failed element; the cases compare it whole, so the same text stands for all of those causes.
     */
    private static final String JSON_ERROR = "failed to read JSON";

    /** The query literal of a text. */
    private static String lit(String s) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash put
        // before each quote would be doubled as well. Example: the text a"b becomes "a\"b" once
        // the outer quotes are added.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The type is pasted in as written, so nested types such as list(tryable int) need no quoting.
     */
    private static String parse(String json, String type) {
        return "Json.Parse(" + lit(json) + ", type " + type + ")";
    }

    @Test
    public void parseNumbers() {
        assertEquals("-128", run(parse("-128", "byte")));
        assertEquals("-32768", run(parse("-32768", "short")));
        assertEquals("2147483647", run(parse("2147483647", "int")));
        assertEquals("9223372036854775807", run(parse("9223372036854775807", "long")));
        assertEquals("1.5", run(parse("1.5", "float")));
        // The exponent form 2.5e3 reads as 2500, and a double prints with a trailing .0.
        assertEquals("2500.0", run(parse("2.5e3", "double")));
        // A decimal keeps all 23 digits of this number, fraction included.
        assertEquals("12345678901234567890.125", run(parse("12345678901234567890.125", "decimal")));
        // out of range of the type
        assertEquals(JSON_ERROR, failure(parse("128", "byte")));
        assertEquals(JSON_ERROR, failure(parse("40000", "short")));
        assertEquals(JSON_ERROR, failure(parse("2147483648", "int")));
        // a string where a number is expected
        assertEquals(JSON_ERROR, failure(parse("\"1\"", "long")));
    }

    @Test
    public void parseBoolAndString() {
        assertEquals("false", run(parse("false", "bool")));
        // The escaped quote and newline are decoded on parse and escaped again on print, so the
        // text comes back as it was given.
        assertEquals("\"a\\\"b\\n\"", run(parse("\"a\\\"b\\n\"", "string")));
        // Kinds are not coerced: a quoted true is not a bool, and a number is not a string.
        assertEquals(JSON_ERROR, failure(parse("\"true\"", "bool")));
        assertEquals(JSON_ERROR, failure(parse("1", "string")));
    }

    @Test
    public void parseTemporalIntervalAndBinary() {
        assertEquals("\"2024-02-29\"", run(parse("\"2024-02-29\"", "date")));
        // A time without seconds gains :00.
        assertEquals("\"12:30:00\"", run(parse("\"12:30\"", "time")));
        // The fraction .250 prints as .25.
        assertEquals("\"12:30:15.25\"", run(parse("\"12:30:15.250\"", "time")));
        assertEquals("\"2024-01-02T03:04:05\"", run(parse("\"2024-01-02T03:04:05\"", "timestamp")));
        // Interval seconds print with three fraction digits: 6.5 becomes 6.500, and the next case
        // keeps only 1.234 of 1.2345.
        assertEquals("\"P1Y2M3DT4H5M6.500S\"", run(parse("\"P1Y2M3DT4H5M6.5S\"", "interval")));
        assertEquals("\"PT1.234S\"", run(parse("\"PT1.2345S\"", "interval")));
        // Binary text comes back unchanged; the text !! is rejected below.
        assertEquals("\"aGVsbG8=\"", run(parse("\"aGVsbG8=\"", "binary")));
        assertEquals(JSON_ERROR, failure(parse("\"2024-13-01\"", "date")));
        // a day that the month lacks is not moved to a valid one
        assertEquals(JSON_ERROR, failure(parse("\"2023-02-29\"", "date")));
        assertEquals(JSON_ERROR, failure(parse("\"2023-04-31T10:00\"", "timestamp")));
        assertEquals(JSON_ERROR, failure(parse("\"24:00\"", "time")));
        // A date has to be a JSON string, so the bare number fails.
        assertEquals(JSON_ERROR, failure(parse("20240101", "date")));
        assertEquals(JSON_ERROR, failure(parse("\"12h30\"", "time")));
        // A space in place of T between the date and the time fails.
        assertEquals(JSON_ERROR, failure(parse("\"2024-01-02 03:04\"", "timestamp")));
        assertEquals(JSON_ERROR, failure(parse("\"1 day\"", "interval")));
        // P with no fields after it is not an interval.
        assertEquals(JSON_ERROR, failure(parse("\"P\"", "interval")));
        assertEquals(JSON_ERROR, failure(parse("\"!!\"", "binary")));
    }

    @Test
    public void parseListsOfEveryElementKind() {
        assertEquals("[1,-1]", run(parse("[1, -1]", "list(byte)")));
        assertEquals("[2]", run(parse("[2]", "list(short)")));
        assertEquals("[]", run(parse("[]", "list(int)")));
        // 3000000000 is above the int range but fits a long.
        assertEquals("[3000000000]", run(parse("[3000000000]", "list(long)")));
        assertEquals("[0.5]", run(parse("[0.5]", "list(float)")));
        // The JSON integer 1 is accepted as a double and prints as 1.0.
        assertEquals("[0.25,1.0]", run(parse("[0.25, 1]", "list(double)")));
        assertEquals("[true,false]", run(parse("[true, false]", "list(bool)")));
        assertEquals("[\"a\",\"b\"]", run(parse("[\"a\", \"b\"]", "list(string)")));
        assertEquals("[\"2024-01-02\"]", run(parse("[\"2024-01-02\"]", "list(date)")));
        assertEquals("[[1,2],[],[3]]", run(parse("[[1, 2], [], [3]]", "list(list(int))")));
        // malformed JSON, a wrong element, no array
        assertEquals(JSON_ERROR, failure(parse("[1, 2", "list(int)")));
        assertEquals(JSON_ERROR, failure(parse("[1, \"a\"]", "list(int)")));
        assertEquals(JSON_ERROR, failure(parse("{}", "list(int)")));
        // An empty element between two commas is malformed.
        assertEquals(JSON_ERROR, failure(parse("[1,,2]", "list(int)")));
    }

    @Test
    public void parseRecords() {
        // unknown fields are skipped with their content; fields come in the type's order
        assertEquals("{\"a\":1,\"b\":\"x\"}",
                run(parse("{\"b\": \"x\", \"skip\": [1, {\"c\": [2]}], \"a\": 1}", "record(a: int, b: string)")));
        // The field access .a.b is appended after the call, so the parsed record is used directly
        // within the query.
        assertEquals("2", run(parse("{\"a\": {\"b\": 2}}", "record(a: record(b: int))") + ".a.b"));
        // a missing nullable field is null, a missing other field an error
        assertEquals("{\"a\":1,\"b\":null}", run(parse("{\"a\": 1}", "record(a: int, b: nullable string)")));
        assertEquals(JSON_ERROR, failure(parse("{\"b\": \"x\"}", "record(a: int, b: string)")));
        // An array is not a record, and an object that is left open is malformed.
        assertEquals(JSON_ERROR, failure(parse("[1]", "record(a: int)")));
        assertEquals(JSON_ERROR, failure(parse("{\"a\": 1", "record(a: int)")));
    }

    @Test
    public void parseNullableAndTryable() {
        assertEquals("[1,null,3]", run(parse("[1, null, 3]", "list(nullable int)")));
        // Without nullable, a JSON null is an error.
        assertEquals(JSON_ERROR, failure(parse("null", "int")));
        // a failed element becomes a failure; the rest of its value is skipped and the next is read
        String lists = parse("[[1, \"x\", 2], {\"a\": [3]}, [4]]", "list(tryable list(int))");
        // Traced: element 0 fails at "x" and its trailing 2 is skipped, element 1 is an object
        // where a list is expected, and element 2 reads as [4]; a failure raises only when its
        // element is fetched.
        assertEquals("[4]", run("List.Get(" + lists + ", 2)"));
        assertEquals(JSON_ERROR, failure("List.Get(" + lists + ", 0)"));
        assertEquals(JSON_ERROR, failure("List.Get(" + lists + ", 1)"));
        // The first record fails on "a": "x", yet its "b" array still has to be skipped so that
        // the second record is read from the right place and comes out whole.
        String records = parse("[{\"a\": \"x\", \"b\": [1]}, {\"a\": 2, \"b\": [3]}]", "list(tryable record(a: int, b: list(int)))");
        assertEquals("{\"a\":2,\"b\":[3]}", run("List.Get(" + records + ", 1)"));
    }

    @Test
    public void printGivesTheJsonTextOfAValue() {
        String record = parse("{\"c\": \"q\\\"\", \"a\": [1, 2], \"b\": null}", "record(a: list(int), b: nullable string, c: string)");
        // Print returns a string, which run shows as a JSON string literal, hence lit around the
        // expected text. Fields follow the type's order a, b, c rather than the input's c, a, b,
        // and the quote in c is escaped again.
        assertEquals(lit("{\"a\":[1,2],\"b\":null,\"c\":\"q\\\"\"}"), run("Json.Print(" + record + ")"));
        assertEquals(lit("[1,2]"), run("Json.Print(Collection.Build(1, 2))"));
        // A non-ASCII character such as é is printed as it is, not as a unicode escape.
        assertEquals(lit("\"x\u00e9\""), run("Json.Print(\"x\u00e9\")"));
        assertEquals(lit("-3"), run("Json.Print(-3L)"));
        assertEquals(lit("1.5"), run("Json.Print(1.5)"));
        // A null of a nullable type prints as the text null.
        assertEquals(lit("null"), run("Json.Print(" + parse("null", "nullable int") + ")"));
        assertEquals(lit("\"2024-01-02\""), run("Json.Print(" + parse("\"2024-01-02\"", "date") + ")"));
        // a failure has no JSON text
        assertEquals(JSON_ERROR, failure("Json.Print(List.Get(" + parse("[\"x\"]", "list(tryable int)") + ", 0))"));
    }

    @Test
    public void readStreamsTheElementsOfAFile() throws Exception {
        // The temp file gives Json.Read a file URI; deleteOnExit covers a run that stops before
        // the explicit delete below.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        // Files.writeString writes UTF-8; the second element lists b before a.
        Files.writeString(file.toPath(), "[{\"a\": 1, \"b\": \"\u00e9\"}, {\"b\": null, \"a\": 2}]");
        String read = "Json.Read(" + lit(file.toURI().toString()) + ", type collection(record(a: int, b: nullable string)))";
        // Both elements print their fields in the order a, b, and the nullable b reads as null.
        assertEquals("[{\"a\":1,\"b\":\"\u00e9\"},{\"a\":2,\"b\":null}]", run(read));
        // run builds a new context, so the same query is read again from the start and counts two
        // elements.
        assertEquals("2", run("Collection.Count(" + read + ")"));
        // a failed element is a failure, and the stream goes on past it
        Files.writeString(file.toPath(), "[1, \"x\", [2], 3]");
        // All four elements count: "x" and [2] become failures but stay in the stream.
        assertEquals("4", run("Collection.Count(Json.Read(" + lit(file.toURI().toString()) + ", type collection(tryable int)))"));
        // Without tryable, the first bad element ends the read with the JSON error.
        assertEquals(JSON_ERROR, failure("Json.Read(" + lit(file.toURI().toString()) + ", type collection(int))"));
        // not an array; no file
        Files.writeString(file.toPath(), "{\"a\": 1}");
        assertEquals(JSON_ERROR, failure("Json.Read(" + lit(file.toURI().toString()) + ", type collection(int))"));
        // Once the file is deleted, the next read fails on opening rather than on parsing; only
        // the start of its message is checked.
        assertTrue(file.delete());
        assertTrue(failure("Json.Read(" + lit(file.toURI().toString()) + ", type collection(int))").startsWith("could not read " + file.toURI()));
    }

    @Test
    public void readStreamsTheElementsOfAnHttpResponse() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only a GET of /data.json is answered with data; any other request gets a 404 with a
            // plain text body.
            boolean found = exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/data.json");
            byte[] body = (found ? "[[1, 2], [3]]" : "no such data").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the fixed content length before the body is
            // written.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("[[1,2],[3]]", run("Json.Read(" + lit(url + "/data.json") + ", type collection(list(int)))"));
            // The error names the URL, the HTTP status and the body text of the response.
            assertEquals("could not read " + url + "/other.json: HTTP 404 no such data",
                    failure("Json.Read(" + lit(url + "/other.json") + ", type collection(list(int)))"));
        } finally {
            // stop(0) in finally shuts the server down without a delay, even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
