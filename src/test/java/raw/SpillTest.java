/*
 * Checks that distinct, group by and order by give the same JSON whether rows stay in memory or
 * are spilled to disk one file per row, and that the spill folder ends up empty. runBoth is the
 * shared path: it runs a query once with the caller's options, then again with spill options
 * appended, and compares the two strings. Other tests call run and failure directly where a query
 * must fail or where only the spill folder setting differs.
 */
package raw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Distinct, group by and order by, in memory and spilled to disk. */
public class SpillTest extends RqlTestBase {

    /**
     * The keys 2,1,2,1 pair with a,b,c,d, so each key occurs twice: key 2 with a then c, and key 1
     * with b then d. The tests use this to check that equal keys keep their input order.
     */
    private static final String ZIP = "Collection.Zip(Collection.Build(2, 1, 2, 1), Collection.Build(\"a\", \"b\", \"c\", \"d\"))";
    /**
     * A lambda header over the zipped rows. Callers append the body, as in P + "p._1".
     */
    private static final String P = "(p: record(_1: int, _2: string)) -> ";
    /**
     * Int.From("x") makes one element a failure among two successes, which lets the tests check
     * that failed tryables survive sorting and spilling.
     */
    private static final String FAILURES =
            "Collection.OrderBy(Collection.Build(Int.From(\"2\"), Int.From(\"x\"), Int.From(\"1\")), (t: tryable int) -> t, \"DESC\")";

    /** The query's JSON, checked the same in memory and spilled (one file per row), leaving no file. */
    private static String runBoth(String query, String... options) throws Exception {
        // The in-memory result comes first, with only the caller's options, and serves as the
        // reference.
        String inMemory = run(query, options);
        File spill = Files.createTempDirectory("spill").toFile();
        spill.deleteOnExit();
        // Six extra entries are appended after the caller's options. For example, options
        // {"rql.params.m","1.25"} give an array of 8 whose last six are the spill settings.
        String[] spilled = new String[options.length + 6];
        System.arraycopy(options, 0, spilled, 0, options.length);
        // A kryoBufferSize of 16 is shorter than the 27-character string in row1 of the round-trip
        // test, so that row does not fit in one buffer.
        System.arraycopy(new String[] {"rql.memoryBlockSize", "1", "rql.spillFolder", spill.getPath(), "rql.kryoBufferSize", "16"},
                0, spilled, options.length, 6);
        assertEquals(inMemory, run(query, spilled));
        // deleteOnExit removes only an empty directory, so this check also ensures that no spill
        // file outlives the query.
        assertArrayEquals(new String[0], spill.list());
        return inMemory;
    }

    @Test
    public void distinctInTheComparatorsOrder() throws Exception {
        // The input 3,1,3,2,1 comes out as 1,2,3, in sorted order rather than first-seen order.
        assertEquals("[1,2,3]", runBoth("Collection.Distinct(Collection.Build(3, 1, 3, 2, 1))"));
        assertEquals("[\"a\",\"b\"]", runBoth("Collection.Distinct(Collection.Build(\"b\", \"a\", \"b\"))"));
        // records field by field, null first
        assertEquals("[{\"n\":null,\"s\":\"b\"},{\"n\":1,\"s\":\"a\"},{\"n\":1,\"s\":\"b\"}]",
                runBoth("Collection.Distinct(Csv.Parse(\"n,s\\n1,b\\n,b\\n1,a\\n1,b\", type collection(record(n: nullable int, s: string))))"));
        assertEquals("[]", runBoth("Collection.Distinct(Collection.Empty(type int))"));
    }

    @Test
    public void groupByGivesEachKeyWithItsRowsInInputOrder() throws Exception {
        // Key 1 comes before key 2 although 2 appears first in the input, while each group keeps
        // its rows in input order (b,d and a,c). In the filter below, Int.Range(0, p._1 - 1, 1) is
        // empty for key 1, so only the key-2 group passes.
        assertEquals("[{\"key\":1,\"group\":[{\"_1\":1,\"_2\":\"b\"},{\"_1\":1,\"_2\":\"d\"}]},"
                + "{\"key\":2,\"group\":[{\"_1\":2,\"_2\":\"a\"},{\"_1\":2,\"_2\":\"c\"}]}]",
                runBoth("Collection.GroupBy(" + ZIP + ", " + P + "p._1)"));
        // the rows of the groups are records whose fields a function reads
        assertEquals("[{\"key\":2,\"group\":[{\"_1\":2,\"_2\":\"a\"},{\"_1\":2,\"_2\":\"c\"}]}]",
                runBoth("Collection.Filter(Collection.GroupBy(" + ZIP + ", " + P + "p._1), "
                        + "(g: record(key: int, group: collection(record(_1: int, _2: string)))) -> List.Exists(List.UnsafeFrom(g.group), "
                        + P + "List.Exists(List.UnsafeFrom(Int.Range(0, p._1 - 1, 1)), (i: int) -> true)))"));
        // An empty input gives an empty result on both the in-memory and the spilled path.
        assertEquals("[]", runBoth("Collection.GroupBy(Collection.Empty(type string), (s: string) -> s)"));
    }

    @Test
    public void orderByKeepsTheInputOrderOfEqualKeys() throws Exception {
        // DESC puts key 2 first, and a stays ahead of c, as in the input.
        assertEquals("[{\"_1\":2,\"_2\":\"a\"},{\"_1\":2,\"_2\":\"c\"},{\"_1\":1,\"_2\":\"b\"},{\"_1\":1,\"_2\":\"d\"}]",
                runBoth("Collection.OrderBy(" + ZIP + ", " + P + "p._1, \"DESC\")"));
        // The second key breaks ties: within _1 = 1, _2 DESC gives d before b, and within _1 = 2
        // it gives c before a.
        assertEquals("[{\"_1\":1,\"_2\":\"d\"},{\"_1\":1,\"_2\":\"b\"},{\"_1\":2,\"_2\":\"c\"},{\"_1\":2,\"_2\":\"a\"}]",
                runBoth("Collection.OrderBy(" + ZIP + ", " + P + "p._1, \"ASC\", " + P + "p._2, \"DESC\")"));
        // Column 56 is where the "UP" literal starts: 19 + 19 + 2 + 13 + 2 = 55 characters precede
        // it.
        assertEquals("1:56: expected \"ASC\" or \"DESC\"", failure("Collection.OrderBy(Collection.Build(1), (x: int) -> x, \"UP\")"));
        assertTrue(failure("Collection.OrderBy(Collection.Build(1), (x: int) -> x)").startsWith("1:1: Collection.OrderBy takes a collection, then pairs"));
    }

    @Test
    public void rowsOfEveryKindRoundTripThroughSpilledFiles() throws Exception {
        String type = "record(s: string, d: date, t: timestamp, i: interval, m: decimal, x: time, l: list(int), n: nullable int, e: tryable int, "
                + "b: bool, f: double, g: long)";
        // The decimal 12.50 must come back with its trailing zero, because the expected JSON
        // reuses this text.
        String row1 = "{\"s\":\"longer than the kryo buffer\",\"d\":\"2024-02-29\",\"t\":\"2024-01-01T10:20:30.123\",\"i\":\"P1Y2M3DT4H5M6.007S\","
                + "\"m\":12.50,\"x\":\"12:30:15\",\"l\":[3,1],\"n\":null,\"e\":7,\"b\":true,\"f\":1.5,\"g\":9000000000}";
        String row2 = "{\"s\":\"b\",\"d\":\"2023-01-01\",\"t\":\"2024-01-01T00:00:00\",\"i\":\"PT1H\",\"m\":0.1,\"x\":\"00:00:00\",\"l\":[],"
                + "\"n\":4,\"e\":-1,\"b\":false,\"f\":-2.0,\"g\":5}";
        // row1 appears twice, so order by must emit both copies and group by must put both in one
        // group.
        String rows = "Collection.Build(" + parse(row1, type) + ", " + parse(row2, type) + ", " + parse(row1, type) + ")";
        String r = "(r: " + type + ") -> ";
        // Ordering by date puts row2 (2023) before both copies of row1 (2024).
        assertEquals("[" + row2 + "," + row1 + "," + row1 + "]", runBoth("Collection.OrderBy(" + rows + ", " + r + "r.d, \"ASC\")"));
        // the groups, collections in records, spilled again by the order by
        assertEquals("[{\"key\":\"PT1H\",\"group\":[" + row2 + "]},{\"key\":\"P1Y2M3DT4H5M6.007S\",\"group\":[" + row1 + "," + row1 + "]}]",
                runBoth("Collection.OrderBy(Collection.GroupBy(" + rows + ", " + r + "r.i), "
                        + "(g: record(key: interval, group: collection(" + type + "))) -> g.key, \"ASC\")"));
        // values from the environment and the builtins
        assertEquals("[{\"_1\":\"2024-02-29\",\"_2\":[0,1]},{\"_1\":\"2024-03-01\",\"_2\":[0]}]",
                runBoth("Collection.Distinct(Collection.Zip(Collection.Build(Environment.Parameter(type date, \"d2\"), "
                        + "Environment.Parameter(type date, \"d1\"), Environment.Parameter(type date, \"d2\")), "
                        + "Collection.Build(Int.Range(0, 1, 1), Int.Range(0, 2, 1), Int.Range(0, 1, 1))))",
                        "rql.params.d1", "2024-02-29", "rql.params.d2", "2024-03-01"));
        // Decimals from a parameter and from a parsed tryable go through the same distinct, giving
        // 0.5 then 1.25.
        assertEquals("[0.5,1.25]", runBoth("Collection.Distinct(Collection.Build(Environment.Parameter(type decimal, \"m\"), "
                + "Tryable.UnsafeGet(Json.Parse(\"0.5\", type tryable decimal))))", "rql.params.m", "1.25"));
        // The failed element still counts, giving 3 rather than 2.
        assertEquals("3", runBoth("Collection.Count(" + FAILURES + ")"));
    }

    private static String parse(String json, String type) {
        // Only double quotes are escaped, which is enough because the rows here contain no
        // backslash.
        return "Json.Parse(\"" + json.replace("\"", "\\\"") + "\", type " + type + ")";
    }

    @Test
    public void spillingNeedsTheSpillFolderAndLeavesItEmptyOnAFailure() throws Exception {
        // A separate folder is used because these queries fail, and runBoth expects success.
        File spill = Files.createTempDirectory("spill").toFile();
        spill.deleteOnExit();
        // The key function fails on "x". A block size of 1 makes the rows spill before the failure
        // is reached.
        String query = "Collection.GroupBy(Collection.Build(\"1\", \"2\", \"x\"), (s: string) -> Tryable.UnsafeGet(Int.From(s)))";
        assertEquals("cannot cast 'x' to int", failure(query, "rql.memoryBlockSize", "1", "rql.spillFolder", spill.getPath()));
        assertArrayEquals(new String[0], spill.list());
        String orderBy = "Collection.OrderBy(Collection.Build(\"1\", \"2\", \"x\"), (s: string) -> Tryable.UnsafeGet(Int.From(s)), \"ASC\")";
        assertEquals("cannot cast 'x' to int", failure(orderBy, "rql.memoryBlockSize", "1", "rql.spillFolder", spill.getPath()));
        assertArrayEquals(new String[0], spill.list());
        // a failed row keeps its message, printed after the successes
        assertEquals("cannot cast 'x' to int", failure(FAILURES, "rql.memoryBlockSize", "1", "rql.spillFolder", spill.getPath()));
        assertArrayEquals(new String[0], spill.list());
        // Here the failing key is on the right input of the join.
        String equiJoin = "Collection.EquiJoin(Collection.Build(1, 2), Collection.Build(\"1\", \"x\"), (l: int) -> l, (s: string) -> Tryable.UnsafeGet(Int.From(s)))";
        assertEquals("cannot cast 'x' to int", failure(equiJoin, "rql.memoryBlockSize", "1", "rql.spillFolder", spill.getPath()));
        assertArrayEquals(new String[0], spill.list());
        // the folder is used only when the rows spill
        String distinct = "Collection.Distinct(Collection.Build(2, 1))";
        // This subfolder is never created, so any attempt to spill into it fails.
        String missing = new File(spill, "missing").getPath();
        // With the default block size, two rows stay in memory, so the missing folder is never
        // touched.
        assertEquals("[1,2]", run(distinct, "rql.spillFolder", missing));
        // The I/O error text is passed through from opening the missing folder.
        assertTrue(failure(distinct, "rql.memoryBlockSize", "1", "rql.spillFolder", missing).contains("No such file or directory"));
    }
}
