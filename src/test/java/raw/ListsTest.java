package raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;
import org.junit.Test;

/** Ranges, lambdas and closures, the List builtins and declared functions. */
public class ListsTest extends RqlTestBase {

    /** Keeps 1 and 3: a predicate indexes it with the element, out of range is a failure. */
    private static final String FLAGS = "let flags = List.UnsafeFrom(Collection.Build(false, true, false, true)), ";

    @Test
    public void ranges() {
        assertEquals("[0,3,6,9]", run("Int.Range(0, 10, 3)"));
        assertEquals("[0,1,2]", run("Long.Range(0L, 3L, 1L)"));
        assertEquals("[]", run("Int.Range(5, 1, 1)"));
        assertEquals("range step has to be strictly positive", failure("Int.Range(0, 10, 0)"));
        assertEquals("range step has to be strictly positive", failure("Long.Range(0L, 10L, -1L)"));
        // from the smallest int, and up to the largest values without wrapping around
        assertEquals("[-2147483648,-2147483647]", run("Int.Range(-2147483647 - 1, -2147483646, 1)"));
        assertEquals("[2147483646]", run("Int.Range(2147483646, 2147483647, 5)"));
        assertEquals("[9223372036854775806]", run("Long.Range(9223372036854775806L, 9223372036854775807L, 2L)"));
    }

    @Test
    public void lambdasReadLetVariablesAndOuterParametersThroughClosures() {
        assertEquals("[-1,0,1]", run("let d = 1 in List.Transform(List.UnsafeFrom(Int.Range(0, 3, 1)), (x: int) -> x - d)"));
        // y at depth 0, x at depth 1, d at depth 2: sum over y in [0,1] of y - x - 1 = -2x - 1
        assertEquals("[-1,-3,-5]", run("let d = 1, l = List.UnsafeFrom(Int.Range(0, 3, 1)) in List.Transform(l, "
                + "(x: int) -> List.Sum(List.Transform(List.Take(l, 2L), (y: int) -> y - x - d)))"));
    }

    @Test
    public void declaredFunctions() {
        try (Context context = context()) {
            assertEquals(2, context.eval("rql", "f(x: int) = x - 1").getMember("f").execute(3).asInt());
            // a tryable, a collection and an option reach the host as interop values
            Value fns = context.eval("rql", "h(s: string) = Int.From(s)\nk(n: int) = Int.Range(0, n, 1)\n"
                    + "m(n: int) = List.Max(List.UnsafeFrom(Int.Range(0, n, 1)))");
            assertFalse(fns.getMember("h").execute("12").isNull());
            assertFalse(fns.getMember("k").execute(3).isNull());
            assertFalse(fns.getMember("m").execute(3).isNull());
            // a host write to a field of a record replaces its value
            Value record = context.eval("rql", "r(x: int) = Json.Parse(\"{\\\"a\\\":1}\", type record(a: int))").getMember("r").execute(0);
            record.putMember("a", 5);
            assertEquals(5, record.getMember("a").asInt());
        }
        assertEquals("[-1,0,1]", run("f(x: int) = x - 1\nList.Transform(List.UnsafeFrom(Int.Range(0, 3, 1)), f)"));
        // a function's body names the declared g, not the caller's local g
        assertEquals("[[-1,0]]", run("g(x: int) = x - 1\nf(n: int) = List.Transform(List.UnsafeFrom(Int.Range(0, n, 1)), g)\n"
                + "let g = 5 in List.Transform(List.UnsafeFrom(Int.Range(2, 3, 1)), f)"));
    }

    @Test
    public void listFromCollection() {
        assertEquals("[1,2,3]", run("List.From(Collection.Build(1, 2, 3))"));
        assertEquals("[0,2,4]", run("List.UnsafeFrom(Int.Range(0, 5, 2))"));
        // an error while reading: From keeps it as a failure, UnsafeFrom raises it
        String bad = "Collection.Filter(Int.Range(0, 3, 1), (x: int) -> Tryable.UnsafeGet(List.Get(List.UnsafeFrom(Collection.Build(true)), x)))";
        assertEquals("1", run("let l = List.From(" + bad + ") in 1"));
        assertEquals("index out of bounds", failure("List.From(" + bad + ")"));
        assertEquals("index out of bounds", failure("let l = List.UnsafeFrom(" + bad + ") in 1"));
    }

    @Test
    public void builtinsOnEveryNumberKind() {
        for (String k : new String[] {"Byte", "Short", "Int", "Long", "Float", "Double"}) {
            String d = k.equals("Float") || k.equals("Double") ? ".0" : "";
            String l = FLAGS + "l = List.Transform(List.UnsafeFrom(Collection.Build(2, 3, 1)), (i: int) -> " + k + ".From(i)) in ";
            assertEquals(k, numbers("[2,3,1]", d), run(l + "l"));
            assertEquals(k, numbers("[2,3]", d), run(l + "List.Take(l, 2L)"));
            assertEquals(k, numbers("[3,1]", d), run(l + "List.Filter(l, (x: " + k.toLowerCase() + ") -> List.Get(flags, Int.From(x)))"));
            assertEquals(k, numbers("3", d), run(l + "List.Get(l, 1)"));
            assertEquals(k, numbers("2", d), run(l + "List.First(l)"));
            assertEquals(k, numbers("1", d), run(l + "List.Last(l)"));
            assertEquals(k, numbers("3", d), run(l + "List.Max(l)"));
            assertEquals(k, numbers("1", d), run(l + "List.Min(l)"));
            assertEquals(k, numbers("6", d), run(l + "List.Sum(l)"));
        }
    }

    @Test
    public void builtinsOnStringAndBoolLists() {
        String s = FLAGS + "l = List.UnsafeFrom(Collection.Build(\"2\", \"3\", \"1\")) in ";
        assertEquals("[\"2\",\"3\"]", run(s + "List.Take(l, 2L)"));
        assertEquals("[\"3\",\"1\"]", run(s + "List.Filter(l, (x: string) -> TryableNullable.FlatMap(Int.From(x), (i: int) -> List.Get(flags, i)))"));
        assertEquals("\"3\"", run(s + "List.Max(l)"));
        assertEquals("\"1\"", run(s + "List.Min(l)"));
        assertEquals("\"1\"", run(s + "List.Last(l)"));
        String b = "let l = List.UnsafeFrom(Collection.Build(true, false, true)) in ";
        assertEquals("[false,true,false]", run(b + "List.Transform(l, (x: bool) -> not x)"));
        assertEquals("[true,true]", run(b + "List.Filter(l, (x: bool) -> x)"));
        assertEquals("[true,false]", run(b + "List.Take(l, 2L)"));
        assertEquals("false", run(b + "List.Min(l)"));
        assertEquals("true", run(b + "List.First(l)"));
    }

    @Test
    public void builtinsOnObjectLists() {
        String ll = "let ll = List.Transform(List.UnsafeFrom(Collection.Build(2, 3, 1)), (i: int) -> List.UnsafeFrom(Int.Range(0, i, 1))) in ";
        assertEquals("[[0,1],[0,1,2],[0]]", run(ll + "ll"));
        assertEquals("[[0,1],[0,1,2]]", run(ll + "List.Take(ll, 2L)"));
        assertEquals("[[0,1,2]]", run(ll + "List.Filter(ll, (x: list(int)) -> List.Exists(x, (y: int) -> List.Get(List.UnsafeFrom(Collection.Build(false, false, true)), y)))"));
        assertEquals("[0,1,2]", run(ll + "List.Get(ll, 1)"));
        assertEquals("[0]", run(ll + "List.Last(ll)"));
        String r = "let r = List.UnsafeFrom(Collection.Zip(Collection.Build(1, 1, 0), Collection.Build(\"b\", \"c\", \"a\"))) in ";
        assertEquals("{\"_1\":1,\"_2\":\"c\"}", run(r + "List.Max(r)"));
        assertEquals("{\"_1\":0,\"_2\":\"a\"}", run(r + "List.Min(r)"));
        // a list of nullable ints: a null first element is returned as it is
        assertEquals("[null,0,1]", run("let n = List.Transform(List.UnsafeFrom(Int.Range(0, 3, 1)), (i: int) -> List.Last(List.UnsafeFrom(Int.Range(0, i, 1)))) in n"));
        assertEquals("null", run("let n = List.Transform(List.UnsafeFrom(Int.Range(0, 3, 1)), (i: int) -> List.Last(List.UnsafeFrom(Int.Range(0, i, 1)))) in List.First(n)"));
    }

    @Test
    public void emptyListsAndIndexesOutOfRange() {
        String e = "let e = List.UnsafeFrom(Collection.Empty(type int)) in ";
        assertEquals("null", run(e + "List.First(e)"));
        assertEquals("null", run(e + "List.Last(e)"));
        assertEquals("null", run(e + "List.Sum(e)"));
        assertEquals("null", run(e + "List.Max(e)"));
        assertEquals("null", run("List.Min(List.UnsafeFrom(Collection.Empty(type string)))"));
        assertEquals("false", run(e + "List.Exists(e, (x: int) -> true)"));
        String l = "let l = List.UnsafeFrom(Collection.Build(10, 20, 30)) in ";
        assertEquals("index out of bounds", failure(l + "List.Get(l, 3)"));
        assertEquals("index out of bounds", failure(l + "List.Get(l, -1)"));
        assertEquals("[10,20,30]", run(l + "List.Take(l, 9L)"));
        assertEquals("[]", run(l + "List.Take(l, -1L)"));
        // the same node on an object list, once with an element and then without
        String ll = "let ll = List.UnsafeFrom(Collection.Build(List.UnsafeFrom(Int.Range(0, 2, 1)), List.UnsafeFrom(Int.Range(5, 6, 1)))) in ";
        assertEquals("[[0,1],null]", run(ll + "List.Transform(List.UnsafeFrom(Collection.Build(2L, 0L)), (n: long) -> List.First(List.Take(ll, n)))"));
        assertEquals("[[5],null]", run(ll + "List.Transform(List.UnsafeFrom(Collection.Build(2L, 0L)), (n: long) -> List.Last(List.Take(ll, n)))"));
        // Get of a list of tryables: an element's failure and an index out of range both drop the row
        assertEquals("[1,1]", run(FLAGS + "t = List.Transform(List.UnsafeFrom(Int.Range(0, 5, 1)), (i: int) -> List.Get(flags, i)) in "
                + "List.Filter(List.UnsafeFrom(Collection.Build(1, 9, 0, 4, 1, -1)), (i: int) -> List.Get(t, i))"));
    }

    @Test
    public void predicates() {
        // a failed or null predicate drops the element
        assertEquals("[1,3]", run(FLAGS + "l = List.UnsafeFrom(Int.Range(0, 5, 1)) in List.Filter(l, (x: int) -> List.Get(flags, x))"));
        assertEquals("[2,4]", run(FLAGS + "l = List.UnsafeFrom(Int.Range(0, 5, 1)) in List.Filter(l, (x: int) -> List.Last(List.Take(flags, Long.From(x))))"));
        // Exists stops at the first true: the failing element after it is never reached
        String exists = " in List.Exists(l, (x: int) -> Tryable.UnsafeGet(List.Get(flags, x)))";
        assertEquals("true", run(FLAGS + "l = List.UnsafeFrom(Collection.Build(2, 1, 7))" + exists));
        assertEquals("index out of bounds", failure(FLAGS + "l = List.UnsafeFrom(Collection.Build(2, 7))" + exists));
    }

    /** The expected JSON with each number followed by the suffix (".0" for float and double). */
    private static String numbers(String json, String suffix) {
        return json.replaceAll("(\\d+)", "$1" + suffix);
    }
}
