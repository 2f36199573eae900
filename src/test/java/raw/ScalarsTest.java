/*
 * Checks conversions, tryables and nullables, intervals, environment lookups and subtraction by
 * evaluating queries with the inherited run and failure. Parameters, secrets and scopes reach a
 * query as context options named rql.params.<name>, rql.secrets.<name> and rql.scopes, given as
 * name, value pairs after the query. Messages about an argument of the wrong kind carry a
 * line:column prefix that points at that argument, while the other messages here carry none. The
 * last test runs a query file through CoreTest.launch and looks for the same messages in its
 * output.
 */
package raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Tryables and nullables, numeric conversions, intervals, the environment, minus. */
public class ScalarsTest extends RqlTestBase {

    /**
     * A decimal parameter named a; each case supplies it through the rql.params.a option.
     */
    private static final String DECIMAL_A = "Environment.Parameter(type decimal, \"a\")";

    @Test
    public void successOfEveryKindAndUnsafeGet() {
        assertEquals("-3", run("Tryable.Success(Byte.From(-3))"));
        assertEquals("-4", run("Tryable.Success(Short.From(-4))"));
        assertEquals("1", run("Tryable.Success(1)"));
        assertEquals("5", run("Tryable.Success(5L)"));
        assertEquals("0.5", run("Tryable.Success(0.5f)"));
        assertEquals("1.5", run("Tryable.Success(1.5)"));
        assertEquals("false", run("Tryable.Success(false)"));
        assertEquals("\"s\"", run("Tryable.Success(\"s\")"));
        assertEquals("[0,1]", run("Tryable.Success(List.UnsafeFrom(Int.Range(0, 2, 1)))"));
        // a nullable goes in as it is
        assertEquals("[1,null,3]", run("List.Transform(Json.Parse(\"[1,null,3]\", type list(nullable int)), (x: nullable int) -> Tryable.Success(x))"));
        assertEquals("7", run("Tryable.UnsafeGet(Tryable.Success(7))"));
        // A secret comes back as a tryable string, so UnsafeGet yields the string itself.
        assertEquals("\"pw\"", run("Tryable.UnsafeGet(Environment.Secret(\"db\"))", "rql.secrets.db", "pw"));
        // UnsafeGet of a failed conversion raises that failure's own message.
        assertEquals("cannot cast '4x' to int", failure("Tryable.UnsafeGet(Int.From(\"4x\"))"));
        // Tryable.UnsafeGet( is 18 characters long, so the argument 3 sits at column 19.
        assertEquals("1:19: expected a tryable but got int", failure("Tryable.UnsafeGet(3)"));
    }

    @Test
    public void flatMapCallsTheLambdaOnlyOnAValue() {
        // each would fail with another message if it were called
        String boom = "(x: int) -> Int.From(\"boom\")";
        // Both of these would fail with the JSON error rather than a cast message, so a null
        // result shows that the lambda was not called.
        String nullableBoom = "(x: int) -> Json.Parse(\"boom\", type nullable int)";
        String tryableNullableBoom = "(x: int) -> Json.Parse(\"boom\", type tryable nullable int)";
        // 3 goes into the lambda and 3 - 1 = 2 comes out.
        assertEquals("2", run("TryableNullable.FlatMap(Tryable.Success(3), (x: int) -> Tryable.Success(x - 1))"));
        // The lambda has to return a tryable itself; column 40 is where it begins, after the 39
        // characters of TryableNullable.FlatMap(Int.From("5"), .
        assertEquals("1:40: expected a function that returns a tryable value but got (int) -> int",
                failure("TryableNullable.FlatMap(Int.From(\"5\"), (x: int) -> x - 1)"));
        // A failure from the lambda becomes the result.
        assertEquals("cannot cast 'z' to int", failure("TryableNullable.FlatMap(Int.From(\"5\"), (x: int) -> Int.From(\"z\"))"));
        // a failure or a null passes through, the lambda is not called
        assertEquals("cannot cast '4x' to int", failure("TryableNullable.FlatMap(Int.From(\"4x\"), " + boom + ")"));
        assertEquals("null", run("TryableNullable.FlatMap(Json.Parse(\"null\", type nullable int), " + nullableBoom + ")"));
        assertEquals("null", run("TryableNullable.FlatMap(Json.Parse(\"null\", type tryable nullable int), " + tryableNullableBoom + ")"));
        // Traced: 1 gives the First of [-9], null passes through untouched, and 3 gives -7.
        assertEquals("[-9,null,-7]", run("List.Transform(Json.Parse(\"[1,null,3]\", type list(nullable int)), "
                + "(x: nullable int) -> TryableNullable.FlatMap(x, (y: int) -> List.First(List.UnsafeFrom(Collection.Build(y - 10)))))"));
        // Column 25 is the 3 just after TryableNullable.FlatMap(.
        assertEquals("1:25: expected a tryable or nullable but got int", failure("TryableNullable.FlatMap(3, (x: int) -> x)"));
    }

    @Test
    public void resultsPrintTheirValueOrNullAndAFailureEndsTheProgram() {
        // A tryable that succeeds prints its value.
        assertEquals("12", run("Byte.From(\"12\")"));
        assertEquals("null", run("Json.Parse(\"null\", type tryable nullable int)"));
        assertEquals("null", run("List.First(List.UnsafeFrom(Collection.Empty(type int)))"));
        // A failed result ends the program with its message even without UnsafeGet.
        assertEquals("could not find secret nope", failure("Environment.Secret(\"nope\")"));
    }

    @Test
    public void numbersFromEveryNumericKindAndDecimal() {
        // Narrowing wraps: 300 - 256 = 44.
        assertEquals("44", run("Byte.From(300)"));
        assertEquals("44", run("Byte.From(Short.From(300))"));
        // The float -129.5 loses its fraction to give -129, and -129 + 256 is the expected 127.
        assertEquals("127", run("Byte.From(" + param("float") + ")", "rql.params.p", "-129.5"));
        // 70000 - 65536 = 4464.
        assertEquals("4464", run("Short.From(70000)"));
        assertEquals("1", run("Short.From(1.5f)"));
        assertEquals("-1", run("Int.From(Byte.From(-1))"));
        // 4294967297 is 2^32 + 1, so its low 32 bits are 1.
        assertEquals("1", run("Int.From(4294967297L)"));
        // The fraction is dropped toward zero, so -3.9 gives -3.
        assertEquals("-3", run("Int.From(-3.9)"));
        // 1e30 is far above the int range and gives the largest int rather than a wrapped value.
        assertEquals("2147483647", run("Int.From(" + param("double") + ")", "rql.params.p", "1e30"));
        assertEquals("-7", run("Long.From(Short.From(-7))"));
        assertEquals("1.0", run("Float.From(1)"));
        assertEquals("9.0", run("Float.From(Short.From(9))"));
        assertEquals("-7.0", run("Double.From(Byte.From(-7))"));
        assertEquals("1.5", run("Double.From(1.5f)"));
        assertEquals("5", run("Long.From(5L)"));
        // decimal
        assertEquals("44", run("Byte.From(" + DECIMAL_A + ")", "rql.params.a", "300"));
        assertEquals("4464", run("Short.From(" + DECIMAL_A + ")", "rql.params.a", "70000"));
        assertEquals("-7", run("Int.From(" + DECIMAL_A + ")", "rql.params.a", "-7.9"));
        // The .5 is dropped, leaving the 14 integer digits.
        assertEquals("12345678901234", run("Long.From(" + DECIMAL_A + ")", "rql.params.a", "12345678901234.5"));
        assertEquals("0.5", run("Float.From(" + DECIMAL_A + ")", "rql.params.a", "0.5"));
        assertEquals("1.25", run("Double.From(" + DECIMAL_A + ")", "rql.params.a", "1.25"));
        // Column 10 is the true just after Int.From(.
        assertEquals("1:10: expected a number but got bool", failure("Int.From(true)"));
    }

    @Test
    public void numbersFromStringsAreTryables() {
        // A conversion from a string gives a tryable, and a success prints its value with or
        // without UnsafeGet.
        assertEquals("-12", run("Tryable.UnsafeGet(Byte.From(\"-12\"))"));
        assertEquals("300", run("Short.From(\"300\")"));
        assertEquals("42", run("Int.From(\"42\")"));
        assertEquals("9223372036854775807", run("Long.From(\"9223372036854775807\")"));
        assertEquals("1.5", run("Float.From(\"1.5\")"));
        assertEquals("2.5", run("Double.From(\"2.5\")"));
        assertEquals("cannot cast '4x' to int", failure("Int.From(\"4x\")"));
        // Unlike Byte.From(300), which wraps to 44, the string 300 is out of range and fails.
        assertEquals("cannot cast '300' to byte", failure("Byte.From(\"300\")"));
        assertEquals("cannot cast 'x' to short", failure("Short.From(\"x\")"));
        // One above the largest long fails.
        assertEquals("cannot cast '9223372036854775808' to long", failure("Long.From(\"9223372036854775808\")"));
        assertEquals("cannot cast 'y' to float", failure("Float.From(\"y\")"));
        assertEquals("cannot cast 'abc' to double", failure("Double.From(\"abc\")"));
    }

    @Test
    public void intervals() {
        String all = "Tryable.UnsafeGet(Interval.Parse(\"P1Y2M3W4DT5H6M7.008S\"))";
        // Printing keeps the fields in the order and units in which they were given.
        assertEquals("\"P1Y2M3W4DT5H6M7.008S\"", run("Interval.Parse(\"P1Y2M3W4DT5H6M7.008S\")"));
        assertEquals("1", run("Interval.Years(" + all + ")"));
        assertEquals("2", run("Interval.Months(" + all + ")"));
        // Weeks are a field of their own and are not folded into days.
        assertEquals("3", run("Interval.Weeks(" + all + ")"));
        assertEquals("6", run("Interval.Minutes(" + all + ")"));
        assertEquals("7", run("Interval.Seconds(" + all + ")"));
        // a year is 12 months of 30 days: ((14 * 30 + 21 + 4) days * 24 + 5) hours * 60 + 6 minutes, 7.008 s
        assertEquals("38466367008", run("Interval.ToMillis(" + all + ")"));
        // 1 minute and 30 seconds make 90 s.
        assertEquals("90000", run("Interval.ToMillis(Tryable.UnsafeGet(Interval.Parse(\"PT1M30S\")))"));
        // the fields are kept as given, not normalised
        assertEquals("0", run("Interval.Years(Tryable.UnsafeGet(Interval.Parse(\"P14M\")))"));
        // the fraction of the seconds has the sign of the seconds
        assertEquals("-1500", run("Interval.ToMillis(Tryable.UnsafeGet(Interval.Parse(\"PT-1.5S\")))"));
        assertEquals("\"PT-1.500S\"", run("Interval.Parse(\"PT-1.5S\")"));
        // Whole seconds of 0 still print the minus sign, since the fraction carries it.
        assertEquals("\"PT-0.250S\"", run("Interval.Parse(\"PT-0.25S\")"));
        assertEquals("cannot cast 'xyz' to interval", failure("Interval.Parse(\"xyz\")"));
        assertEquals("cannot cast 'P' to interval", failure("Interval.Parse(\"P\")"));
        // A T with no time fields after it fails.
        assertEquals("cannot cast 'P1DT' to interval", failure("Interval.Parse(\"P1DT\")"));
        // An eleven-digit year count is rejected.
        assertEquals("cannot cast 'P99999999999Y' to interval", failure("Interval.Parse(\"P99999999999Y\")"));
    }

    @Test
    public void scopesAndSecrets() {
        // Without the rql.scopes option the list is empty; with it, the value is split at commas.
        assertEquals("[]", run("Environment.Scopes()"));
        assertEquals("[\"a\",\"b\"]", run("Environment.Scopes()", "rql.scopes", "a,b"));
        assertEquals("\"pw\"", run("Environment.Secret(\"db\")", "rql.secrets.db", "pw"));
        // A secret set under another name does not satisfy the lookup.
        assertEquals("could not find secret nope", failure("Environment.Secret(\"nope\")", "rql.secrets.db", "pw"));
    }

    @Test
    public void parameterOfEveryKind() {
        // Each parameter is parsed from the option's text into the requested type.
        assertEquals("-5", run(param("byte"), "rql.params.p", "-5"));
        assertEquals("300", run(param("short"), "rql.params.p", "300"));
        assertEquals("10", run(param("int"), "rql.params.p", "10"));
        assertEquals("9223372036854775807", run(param("long"), "rql.params.p", "9223372036854775807"));
        assertEquals("1.5", run(param("float"), "rql.params.p", "1.5"));
        assertEquals("2.25", run(param("double"), "rql.params.p", "2.25"));
        // The decimal keeps all 29 digits.
        assertEquals("12345678901234567890.123456789", run(param("decimal"), "rql.params.p", "12345678901234567890.123456789"));
        assertEquals("true", run(param("bool"), "rql.params.p", "true"));
        assertEquals("\"hello\"", run(param("string"), "rql.params.p", "hello"));
        assertEquals("\"2020-12-31\"", run(param("date"), "rql.params.p", "2020-12-31"));
        assertEquals("\"23:59:58\"", run(param("time"), "rql.params.p", "23:59:58"));
        assertEquals("\"2020-12-31T23:59:58\"", run(param("timestamp"), "rql.params.p", "2020-12-31T23:59:58"));
        assertEquals("\"P1DT2H\"", run(param("interval"), "rql.params.p", "P1DT2H"));
        // Only q is set, so p is not found.
        assertEquals("could not find parameter p", failure(param("int"), "rql.params.q", "1"));
        // The message names the parameter, the type and the rejected text in quotes.
        assertEquals("parameter p is not a valid int: '1x'", failure(param("int"), "rql.params.p", "1x"));
        assertEquals("parameter p is not a valid bool: 'yes'", failure(param("bool"), "rql.params.p", "yes"));
        assertEquals("parameter p is not a valid date: '2020-13-01'", failure(param("date"), "rql.params.p", "2020-13-01"));
        assertEquals("parameter p is not a valid interval: '1D'", failure(param("interval"), "rql.params.p", "1D"));
        // A nullable type is refused, and column 23 is where type begins within
        // Environment.Parameter(.
        assertEquals("1:23: a parameter can't be of type nullable int", failure(param("nullable int")));
    }

    @Test
    public void subtractionAndNegationOfEveryKind() {
        assertEquals("-1", run("Byte.From(1) - Byte.From(2)"));
        // Byte subtraction wraps: -128 - 1 gives 127, and negating -128 gives -128 again.
        assertEquals("127", run("Byte.From(-128) - Byte.From(1)"));
        assertEquals("-128", run("-Byte.From(-128)"));
        assertEquals("-2", run("Short.From(1) - Short.From(3)"));
        // Short wraps the same way at -32768.
        assertEquals("32767", run("Short.From(-32768) - Short.From(1)"));
        assertEquals("-7", run("-Short.From(7)"));
        // Negating the smallest long gives that same value back.
        assertEquals("-9223372036854775808", run("-(-9223372036854775807L - 1L)"));
        assertEquals("1.25", run("1.5f - 0.25f"));
        assertEquals("-2.5", run("-2.5"));
        // Decimal subtraction is exact: 0.1 - 0.3 gives -0.2.
        assertEquals("-0.2", run(DECIMAL_A + " - Environment.Parameter(type decimal, \"b\")", "rql.params.a", "0.1", "rql.params.b", "0.3"));
        // The scale of 1.50 is kept through the negation.
        assertEquals("-1.50", run("-" + DECIMAL_A, "rql.params.a", "1.50"));
    }

    @Test
    public void wrapAndUnwrapNodesUnderListAndCollectionBuiltins() {
        // List.Get boxes an element as a tryable; an element that is a failure stays one
        assertEquals("1", run("List.Get(List.UnsafeFrom(Int.Range(0, 3, 1)), 1)"));
        // Element 0 is the failed "a", and element 1 reads as 2.
        assertEquals("2", run("List.Get(Json.Parse(\"[\\\"a\\\", 2]\", type list(tryable int)), 1)"));
        // a null or failed predicate drops the element
        assertEquals("[true,true]", run("List.Filter(Json.Parse(\"[true,null,false,1,true]\", type list(tryable nullable bool)), (b: tryable nullable bool) -> b)"));
        // a failed inner collection unnests as an empty one
        assertEquals("[0,1,0,1,2]", run("Collection.Unnest(Collection.Build(\"2\", \"x\", \"3\"), "
                + "(s: string) -> TryableNullable.FlatMap(Int.From(s), (n: int) -> Tryable.Success(Int.Range(0, n, 1))))"));
        // an empty sum is a null, a sum is boxed as a defined option
        assertEquals("null", run("List.Sum(List.UnsafeFrom(Collection.Empty(type int)))"));
        // 0 + 1 + 2 + 3 = 6.
        assertEquals("6", run("List.Sum(List.UnsafeFrom(Int.Range(0, 4, 1)))"));
    }

    @Test
    public void launcherPrintsARuntimeErrorWithExitCode1() throws Exception {
        File query = File.createTempFile("query", ".rql");
        query.deleteOnExit();
        Files.writeString(query.toPath(), "Tryable.UnsafeGet(Int.From(\"4x\"))");
        // The query file is rewritten between the two launches; only whether the error text
        // appears in the output is checked.
        assertTrue(CoreTest.launch(1, query.getPath()).contains("cannot cast '4x' to int"));
        Files.writeString(query.toPath(), "Environment.Secret(\"db\")");
        // The secret option goes on the command line before the query path, and the printed JSON
        // ends with a newline.
        assertEquals("\"pw\"\n", CoreTest.launch(0, "--rql.secrets.db=pw", query.getPath()));
    }

    private static String param(String type) {
        // Builds the Environment.Parameter call for the parameter p, with the type pasted in as
        // written.
        return "Environment.Parameter(type " + type + ", \"p\")";
    }
}
