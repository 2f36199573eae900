/*
 * Runs queries that reach outside the process: Jdbc.Query against a PostgreSQL server on a fixed
 * local port, Location.Describe over temporary files the test writes, and Aws.V4SignedRequest
 * against a local HTTP server process started from stubs/aws. The JDBC test sets up its table over
 * a direct JDBC connection and drops it in a finally block. The AWS test picks a free port, waits
 * for the server's first output line and destroys the process in finally. Expected outputs are
 * exact JSON strings or fixed error prefixes.
 */
package raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * Jdbc.Query against the PostgreSQL server that .ci/postgres.sh starts, Location.Describe, and
 * Aws.V4SignedRequest read from the AWS stand-in (stubs/aws).
 */
public class JdbcDescribeAwsTest extends RqlTestBase {

    /**
     * The same URL and credentials serve both the direct JDBC setup and the queries, so both see
     * the same database.
     */
    private static final String URL = "jdbc:postgresql://127.0.0.1:55432/rql";

    /**
     * Field order and types follow the table's columns: big needs long because it holds
     * 9000000000, beyond the int range, and note is nullable because one row stores NULL.
     */
    private static final String ROW_TYPE =
            "type collection(record(id: int, name: string, price: decimal, born: date, ok: bool, score: double, big: long, note: nullable string))";

    @Test
    public void jdbcQueryReadsRowsIntoRecordsWithBoundParameters() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "rql", "rql"); Statement s = c.createStatement()) {
            // Dropping first keeps CREATE from failing if a table from an interrupted run is still
            // there.
            s.execute("DROP TABLE IF EXISTS jdbc_test_items");
            s.execute("CREATE TABLE jdbc_test_items (id int, name text, price numeric(6,2), born date, ok boolean,"
                    + " score double precision, big bigint, note text)");
            try {
                // The doubled quote stores a single quote in row 2's name. The parameterised query
                // below matches row 2 by name and row 3 by id > 2, leaving out row 1; row 2's NULL
                // note prints as null and prices keep two decimals, as in 10.00.
                s.execute("INSERT INTO jdbc_test_items VALUES (1, 'a', 1.50, '2024-01-02', true, 0.5, 9000000000, 'n'),"
                        + " (2, 'x''; DROP TABLE jdbc_test_items; --', 2.25, '2023-12-31', false, -1.25, -1, NULL),"
                        + " (3, 'c', 10.00, '2000-02-29', true, 3.0, 7, 'm')");
                // a quote in a parameter would break the SQL if it were spliced into it
                assertEquals("[{\"id\":2,\"name\":\"x'; DROP TABLE jdbc_test_items; --\",\"price\":2.25,\"born\":\"2023-12-31\","
                                + "\"ok\":false,\"score\":-1.25,\"big\":-1,\"note\":null},"
                                + "{\"id\":3,\"name\":\"c\",\"price\":10.00,\"born\":\"2000-02-29\",\"ok\":true,\"score\":3.0,\"big\":7,\"note\":\"m\"}]",
                        run("Jdbc.Query(\"" + URL + "\", \"rql\", \"rql\", \"SELECT * FROM jdbc_test_items WHERE name = ? OR id > ? ORDER BY id\", "
                                + ROW_TYPE + ", \"x'; DROP TABLE jdbc_test_items; --\", 2)"));
                // With no bound parameters the query text runs as written and selects only row 1.
                assertEquals("[{\"id\":1,\"name\":\"a\",\"price\":1.50,\"born\":\"2024-01-02\",\"ok\":true,\"score\":0.5,\"big\":9000000000,\"note\":\"n\"}]",
                        run("Jdbc.Query(\"" + URL + "\", \"rql\", \"rql\", \"SELECT * FROM jdbc_test_items WHERE id = 1\", " + ROW_TYPE + ")"));
            } finally {
                // Dropped in finally, so a failed assertion does not leave the table behind for
                // the next run.
                s.execute("DROP TABLE jdbc_test_items");
            }
        }
    }

    @Test
    public void jdbcQueryWithAWrongPasswordFails() {
        // The server's authentication error is passed through unchanged after the prefix "failed
        // to run query: ".
        assertEquals("failed to run query: FATAL: password authentication failed for user \"rql\"",
                failure("Jdbc.Query(\"" + URL + "\", \"rql\", \"wrong\", \"SELECT 1 AS id\", type collection(record(id: int)))"));
    }

    @Test
    public void locationDescribeInfersFormatAndType() throws Exception {
        Path dir = Files.createTempDirectory("describe");
        // Column c is empty in the first row and 1.5 in the second, so it is inferred as nullable
        // double, while a and b stay plain int and string.
        Path csv = Files.writeString(dir.resolve("t.csv"), "a,b,c\n1,x,\n2,y,1.5\n");
        // b is null in the second element and c is missing from the first, so both become
        // nullable; c holds [true], which gives list(bool).
        Path json = Files.writeString(dir.resolve("t.json"), "[{\"a\": 1, \"b\": \"x\"}, {\"a\": 2, \"b\": null, \"c\": [true]}]");
        Path lines = Files.writeString(dir.resolve("t.txt"), "hello world\nsecond line\n");
        assertEquals("{\"format\":\"csv\",\"comment\":\"csv with 3 columns and a header line\","
                        + "\"type\":\"collection(record(a: int, b: string, c: nullable double))\","
                        + "\"properties\":[{\"name\":\"delimiter\",\"value\":\",\"},{\"name\":\"has_header\",\"value\":\"true\"},{\"name\":\"skip\",\"value\":\"1\"}],"
                        + "\"is_collection\":true,\"columns\":[{\"col_name\":\"a\",\"col_type\":\"int\",\"nullable\":false},"
                        + "{\"col_name\":\"b\",\"col_type\":\"string\",\"nullable\":false},{\"col_name\":\"c\",\"col_type\":\"double\",\"nullable\":true}],"
                        + "\"sampled\":false}",
                run("Location.Describe(\"" + csv + "\", 10)"));
        assertEquals("{\"format\":\"json\",\"comment\":\"a JSON array\","
                        + "\"type\":\"collection(record(a: int, b: nullable string, c: nullable list(bool)))\",\"properties\":[],"
                        + "\"is_collection\":true,\"columns\":[{\"col_name\":\"a\",\"col_type\":\"int\",\"nullable\":false},"
                        + "{\"col_name\":\"b\",\"col_type\":\"string\",\"nullable\":true},{\"col_name\":\"c\",\"col_type\":\"list(bool)\",\"nullable\":true}],"
                        + "\"sampled\":false}",
                run("Location.Describe(\"" + json + "\", 10)"));
        // only the first element is sampled
        String sampled = run("Location.Describe(\"" + json + "\", 1)");
        // With one element sampled, b is only seen as "x" and c is never seen, so the type is
        // record(a: int, b: string) and sampled is true.
        assertTrue(sampled, sampled.contains("\"type\":\"collection(record(a: int, b: string))\"") && sampled.endsWith("\"sampled\":true}"));
        // JSON values one after another stay a collection when only the first is sampled
        Path values = Files.writeString(dir.resolve("v.json"), "{\"a\": 1}\n{\"a\": 2}\n");
        assertTrue(run("Location.Describe(\"" + values + "\", 1)").contains("\"type\":\"collection(record(a: int))\""));
        // a leading byte-order mark is not part of the first column's name
        Path bom = Files.writeString(dir.resolve("bom.csv"), "\uFEFFa,b\n1,x\n");
        assertTrue(run("Location.Describe(\"" + bom + "\", 10)").contains("\"type\":\"collection(record(a: int, b: string))\""));
        // Text that parses as neither CSV nor JSON is described as lines, with an empty column
        // list.
        assertEquals("{\"format\":\"lines\",\"comment\":\"text, one string per line\",\"type\":\"collection(string)\",\"properties\":[],"
                        + "\"is_collection\":true,\"columns\":[],\"sampled\":false}",
                run("Location.Describe(\"" + lines + "\", 10)"));
    }

    @Test
    public void locationDescribeFailsOnUnknownFormatsAndUnreadableLocations() throws Exception {
        Path dir = Files.createTempDirectory("describe");
        // The doubled comma makes this invalid JSON, which fails with its own prefix, while the
        // raw-bytes file and the missing file both fail as locations that could not be read.
        Path badJson = Files.writeString(dir.resolve("bad.json"), "{\"a\": 1,, }");
        Path binary = Files.write(dir.resolve("data.bin"), new byte[] {(byte) 0xFF, 0, 1, 2});
        assertTrue(failure("Location.Describe(\"" + badJson + "\", 10)").startsWith("invalid JSON: "));
        assertTrue(failure("Location.Describe(\"" + binary + "\", 10)").startsWith("could not read " + binary + ": "));
        assertTrue(failure("Location.Describe(\"" + dir.resolve("missing.csv") + "\", 10)").startsWith("could not read " + dir.resolve("missing.csv") + ": "));
    }

    @Test
    public void awsSignedRequestIsReadFromTheStandInThatRefusesAWrongSecret() throws Exception {
        Path dir = Files.createTempDirectory("aws");
        Files.writeString(dir.resolve("data.txt"), "hello world\nsecond line\n");
        int port;
        // Binding port 0 picks a free port, and the socket is closed before the server process
        // binds the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // java runs the single source file directly, given the port, the folder to serve and the
        // access key and secret that request signatures must match.
        Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/aws/AwsStandIn.java",
                String.valueOf(port), dir.toString(), "AKID", "SECRET").redirectErrorStream(true).start();
        try {
            // Blocking on the first output line waits until the server listens, so no request is
            // sent too early.
            String started = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertTrue(started, started != null && started.startsWith("AWS stand-in listening"));
            // The host is wrapped in quotes so it can be spliced into the query as a string
            // literal.
            String host = "\"http://127.0.0.1:" + port + "\"";
            // the stand-in checks the signature over the sorted query, the signed headers (token and
            // trimmed custom header included) and the body
            assertEquals("[\"hello world\",\"second line\"]",
                    run("String.ReadLines(Aws.V4SignedRequest(\"AKID\", \"SECRET\", \"s3\", \"eu-west-1\", \"token 1\", \"/data.txt\", \"POST\", "
                            + host + ", \"some body\", List.UnsafeFrom(Collection.Zip(Collection.Build(\"b\", \"a\", \"a\"), Collection.Build(\"x y\", \"2\", \"1\"))), "
                            + "List.UnsafeFrom(Collection.Zip(Collection.Build(\"X-Custom\"), Collection.Build(\"  v  w \")))))"));
            // The same kind of request signed with a wrong secret gets HTTP 403, surfaced by
            // String.ReadLines as a could-not-read error that names the URL.
            assertEquals("could not read http://127.0.0.1:" + port + "/data.txt: HTTP 403 signature does not match",
                    failure("String.ReadLines(Aws.V4SignedRequest(\"AKID\", \"WRONG\", \"s3\", \"us-east-1\", \"\", \"/data.txt\", \"GET\", " + host
                            + ", \"\", List.UnsafeFrom(Collection.Empty(type record(_1: string, _2: string))), "
                            + "List.UnsafeFrom(Collection.Empty(type record(_1: string, _2: string)))))"));
        } finally {
            // destroy followed by waitFor makes sure the server process has exited before the test
            // ends, even after a failed assertion.
            standIn.destroy();
            standIn.waitFor();
        }
    }
}
