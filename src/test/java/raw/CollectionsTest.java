/*
 * Runs small RQL queries with the run and failure helpers from RqlTestBase and compares their
 * results with exact JSON text or exact error messages. Extra key and value arguments pass
 * settings such as the spill folder, the memory block size or query parameters. The cases cover
 * building and union, filter, zip, join, equi-join, unnest, count, sum and timestamp ranges,
 * including empty inputs, null or failed values and type errors reported as line:column.
 */
package raw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Collections built from values, their operations and aggregations. */
public class CollectionsTest extends RqlTestBase {

    /** A predicate a > b on ints: the range 0..a-b is not empty. */
    private static final String GT = "List.Exists(List.UnsafeFrom(Int.Range(0, %s - %s, 1)), (i: int) -> true)";

    @Test
    public void buildUnionAndEmpty() {
        assertEquals("[1,2,3]", run("Collection.Build(1, 2, 3)"));
        // Union concatenates in argument order and the empty middle input adds nothing: [1,2] then
        // [2] gives [1,2,2].
        assertEquals("[1,2,2]", run("Collection.Union(Collection.Build(1, 2), Collection.Empty(type int), Collection.Build(2))"));
        assertEquals("[]", run("Collection.Empty(type string)"));
        // a collection is iterated anew by each reader
        assertEquals("[\"a\",\"b\",\"a\",\"b\"]", run("let c = Collection.Build(\"a\", \"b\") in Collection.Union(c, c)"));
        // Positions are line:column; 1:21 is the opening quote of "a", the first argument whose
        // type differs from the first one.
        assertEquals("1:1: Collection.Build takes at least one argument", failure("Collection.Build()"));
        assertEquals("1:21: expected int but got string", failure("Collection.Build(1, \"a\")"));
        // Column 39 is the start of the second Collection.Build, the input whose element type
        // disagrees with the first.
        assertEquals("1:39: expected collection(int) but got collection(string)",
                failure("Collection.Union(Collection.Build(1), Collection.Build(\"a\"))"));
    }

    @Test
    public void collectionsAndRecordsPrintAsJson() {
        assertEquals("[[1],[]]", run("Collection.Build(Collection.Build(1), Collection.Empty(type int))"));
        // fields in the order of the record type
        assertEquals("{\"b\":1,\"a\":\"x\"}", run("Json.Parse(\"{\\\"a\\\":\\\"x\\\",\\\"b\\\":1}\", type record(b: int, a: string))"));
    }

    @Test
    public void filterDropsRowsWhosePredicateIsFalseNullOrFailed() {
        // After the header the k cells are true, false, empty (null), x (a failed parse) and true,
        // so k is typed tryable nullable bool.
        String rows = "Csv.Parse(\"n,k\\n1,true\\n2,false\\n3,\\n4,x\\n5,true\", type collection(record(n: int, k: tryable nullable bool)))";
        // Only rows whose predicate is a success holding true survive, which leaves n=1 and n=5.
        assertEquals("[{\"n\":1,\"k\":true},{\"n\":5,\"k\":true}]",
                run("Collection.Filter(" + rows + ", (r: record(n: int, k: tryable nullable bool)) -> r.k)"));
        // Column 40 is the start of the lambda, the argument whose return type is wrong.
        assertEquals("1:40: expected a function that returns a bool but got (int) -> int",
                failure("Collection.Filter(Collection.Build(1), (x: int) -> x)"));
    }

    @Test
    public void zipStopsAtTheShorterInput() {
        // Three ints zipped with two strings give two records, the fields named _1 and _2 after
        // argument order.
        assertEquals("[{\"_1\":1,\"_2\":\"a\"},{\"_1\":2,\"_2\":\"b\"}]",
                run("Collection.Zip(Collection.Build(1, 2, 3), Collection.Build(\"a\", \"b\"))"));
        assertEquals("[{\"_1\":\"a\",\"_2\":1}]", run("Collection.Zip(Collection.Build(\"a\"), Collection.Build(1, 2))"));
        assertEquals("[]", run("Collection.Zip(Collection.Build(1), Collection.Empty(type string))"));
        // its rows are records whose fields a function reads
        assertEquals("[{\"_1\":1,\"_2\":true},{\"_1\":3,\"_2\":true}]",
                run("Collection.Filter(Collection.Zip(Collection.Build(1, 2, 3), Collection.Build(true, false, true)), (p: record(_1: int, _2: bool)) -> p._2)"));
    }

    @Test
    public void joinPairsTheRowsThatThePredicateKeeps() throws Exception {
        // A fresh folder, so the emptiness check after the join sees only files this query wrote.
        File spill = Files.createTempDirectory("spill").toFile();
        spill.deleteOnExit();
        // The right rows are the records (1,x) and (2,y).
        String right = "Collection.Zip(Collection.Build(1, 2), Collection.Build(\"x\", \"y\"))";
        // GT builds a > b._1 from a range check: 0 until a - b._1 has an element only when the
        // difference is positive. Left 1 matches nothing, 2 matches (1,x), and 3 matches (1,x) and
        // (2,y), giving three pairs, ordered by left row then right row.
        String query = "Collection.Join(Collection.Build(1, 2, 3), " + right + ", (a: int, b: record(_1: int, _2: string)) -> "
                + String.format(GT, "a", "b._1") + ")";
        assertEquals("[{\"_1\":2,\"_2\":{\"_1\":1,\"_2\":\"x\"}},{\"_1\":3,\"_2\":{\"_1\":1,\"_2\":\"x\"}},{\"_1\":3,\"_2\":{\"_1\":2,\"_2\":\"y\"}}]",
                run(query, "rql.spillFolder", spill.getPath()));
        // the right side was spilled to a file, deleted at the end
        assertArrayEquals(new String[0], spill.list());
        // An empty right side yields no pairs, whatever the predicate.
        assertEquals("[]", run("Collection.Join(Collection.Build(1), Collection.Empty(type int), (a: int, b: int) -> true)"));
        // a null or failed predicate drops the pair
        assertEquals("[{\"_1\":1,\"_2\":\"true\"}]", run("Collection.Join(Collection.Build(1), Collection.Build(\"true\", \"\\\"x\\\"\", \"false\", \"null\"), "
                + "(a: int, b: string) -> Json.Parse(b, type tryable nullable bool))"));
        // A spill folder that does not exist makes the spill fail, and the file system's error
        // text appears in the message.
        assertTrue(failure(query, "rql.spillFolder", new File(spill, "missing").getPath()).contains("No such file or directory"));
        // Column 59 is the lambda that takes one parameter where two are needed.
        assertEquals("1:59: expected a function of 2 parameter(s) but got (int) -> bool",
                failure("Collection.Join(Collection.Build(1), Collection.Build(1), (a: int) -> true)"));
    }

    @Test
    public void equiJoinPairsTheRowsOfEqualKeys() throws Exception {
        File spill = Files.createTempDirectory("spill").toFile();
        spill.deleteOnExit();
        // Left keys are 2, 1, 2 with a, b, c; right keys are 3, 2, 2 with true, false, true.
        String query = "Collection.EquiJoin(Collection.Zip(Collection.Build(2, 1, 2), Collection.Build(\"a\", \"b\", \"c\")), "
                + "Collection.Zip(Collection.Build(3, 2, 2), Collection.Build(true, false, true)), "
                + "(l: record(_1: int, _2: string)) -> l._1, (r: record(_1: int, _2: bool)) -> r._1)";
        // Only key 2 is shared: left rows a and c each pair with right rows false and true, giving
        // 2 × 2 = 4 pairs, grouped by left row and in right input order.
        String expected = "[{\"_1\":{\"_1\":2,\"_2\":\"a\"},\"_2\":{\"_1\":2,\"_2\":false}},{\"_1\":{\"_1\":2,\"_2\":\"a\"},\"_2\":{\"_1\":2,\"_2\":true}},"
                + "{\"_1\":{\"_1\":2,\"_2\":\"c\"},\"_2\":{\"_1\":2,\"_2\":false}},{\"_1\":{\"_1\":2,\"_2\":\"c\"},\"_2\":{\"_1\":2,\"_2\":true}}]";
        assertEquals(expected, run(query));
        // both sides spilled, one file per row
        assertEquals(expected, run(query, "rql.memoryBlockSize", "1", "rql.spillFolder", spill.getPath()));
        assertArrayEquals(new String[0], spill.list());
        // No key is shared, so the result is empty.
        assertEquals("[]", run("Collection.EquiJoin(Collection.Build(1), Collection.Build(2), (l: int) -> l, (r: int) -> r)"));
        // Column 79 is the right key function; its long key cannot be compared with the int key on
        // the left.
        assertEquals("1:79: expected int but got long",
                failure("Collection.EquiJoin(Collection.Build(1), Collection.Build(1L), (l: int) -> l, (r: long) -> r)"));
    }

    @Test
    public void unnestCountsANullOrFailedInnerCollectionAsEmpty() {
        // Each row is a one-element list holding a collection, and List.First takes it back out:
        // [0,1], nothing and [5], flattened in row order.
        assertEquals("[0,1,5]", run("Collection.Unnest(Collection.Build(List.UnsafeFrom(Collection.Build(Int.Range(0, 2, 1))), "
                + "List.UnsafeFrom(Collection.Empty(type collection(int))), List.UnsafeFrom(Collection.Build(Int.Range(5, 6, 1)))), "
                + "(l: list(collection(int))) -> List.First(l))"));
        // Int.From parses each string: 2 gives 0 until 2 = [0,1], x fails and contributes nothing,
        // 1 gives [0].
        assertEquals("[0,1,0]", run("Collection.Unnest(Collection.Build(\"2\", \"x\", \"1\"), "
                + "(s: string) -> TryableNullable.FlatMap(Int.From(s), (n: int) -> Tryable.Success(Int.Range(0, n, 1))))"));
        // Column 40 is the lambda whose result is an int rather than a collection.
        assertEquals("1:40: expected a function that returns a collection but got (int) -> int",
                failure("Collection.Unnest(Collection.Build(1), (x: int) -> x)"));
    }

    @Test
    public void countAndSum() {
        assertEquals("2", run("Collection.Count(Collection.Build(7, 8))"));
        assertEquals("0", run("Collection.Count(Collection.Empty(type string))"));
        assertEquals("6", run("Collection.Sum(Collection.Build(1, 2, 3))"));
        // Doubles sum to a double, so 1.5 + 2.5 prints as 4.0.
        assertEquals("4.0", run("Collection.Sum(Collection.Build(1.5, 2.5))"));
        // Summing an empty collection gives null rather than zero, unlike Count, which gives 0.
        assertEquals("null", run("Collection.Sum(Collection.Empty(type long))"));
        assertEquals("1:16: expected a number but got string", failure("Collection.Sum(Collection.Build(\"a\"))"));
    }

    @Test
    public void timestampRange() {
        // Parameters k and e are read as timestamps two and a half hours apart.
        String[] params = {"rql.params.k", "2024-01-01T00:00:00", "rql.params.e", "2024-01-01T02:30:00"};
        // The three placeholders are the start parameter name, the end parameter name and the
        // interval text.
        String range = "Timestamp.Range(Environment.Parameter(type timestamp, \"%s\"), Environment.Parameter(type timestamp, \"%s\"), "
                + "Tryable.UnsafeGet(Interval.Parse(\"%s\")))";
        // With a one-hour step the range holds start, +1h and +2h; +3h would pass the end.
        assertEquals("[\"2024-01-01T00:00:00\",\"2024-01-01T01:00:00\",\"2024-01-01T02:00:00\"]",
                run(String.format(range, "k", "e", "PT1H"), params));
        // With 1h30m the next step would be +3h, past the end, so only two timestamps remain.
        assertEquals("[\"2024-01-01T00:00:00\",\"2024-01-01T01:30:00\"]", run(String.format(range, "k", "e", "PT1H30M"), params));
        // Swapping the names makes start later than end, which yields an empty range instead of an
        // error.
        assertEquals("[]", run(String.format(range, "e", "k", "PT1H"), params));
        // A zero interval would never advance, so it is refused with an error.
        assertEquals("range step has to be strictly positive", failure(String.format(range, "k", "e", "PT0S"), params));
    }
}
