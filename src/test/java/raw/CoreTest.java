/*
 * Checks Math functions, let bindings, operators and positioned error messages by running small
 * queries through the run and failure helpers from RqlTestBase. The command-line launcher is
 * checked by starting it in a separate JVM through launch, which returns its combined output and
 * asserts its exit code. Locale-dependent parsing is tested by switching the default locale and
 * restoring it in a finally block.
 */
package raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/** The start, let-bound variables, operators and Math. */
public class CoreTest extends RqlTestBase {

    @Test
    public void math() {
        // Expected values come from java.lang.Math, so the result must print exactly like
        // String.valueOf of the same double.
        assertEquals(String.valueOf(Math.sin(0.5)), run("Math.Sin(0.5)"));
        assertEquals(String.valueOf(Math.tan(0.5)), run("Math.Tan(0.5)"));
        assertEquals("9.0", run("Math.Square(-3.0)"));
        assertEquals("4.0", run("Math.Sqrt(16.0)"));
        assertEquals("-1", run("Math.Sign(-2.5)"));
    }

    @Test
    public void letBindsVariablesOfEveryKind() {
        // x is 1, y is 1 - 3 = -2, and negating y gives 2.
        assertEquals("2", run("let x = 1, y = x - 3 in -y"));
        assertEquals("-2", run("let a = 5L, b = a - 7L in b"));
        assertEquals("0.5", run("let d = 2.0, e = d - 1.5 in e"));
        assertEquals("\"a\\\"b\"", run("let s = \"a\\\"b\" in s"));
        assertEquals("false", run("let t = true in not t"));
        // an inner let shadows an outer variable only in its body
        assertEquals("-2", run("let x = 3 in (let x = 1 in x) - x"));
    }

    @Test
    public void operators() {
        assertEquals("false", run("not true"));
        assertEquals("-2", run("5L - 7L"));
        assertEquals("-1.5", run("-(1.5f)"));
        // -2147483647 - 1 is the smallest int, so the subtraction must stay within int without
        // raising an error.
        assertEquals("-2147483648", run("-2147483647 - 1"));
        // a nullable test: NotNullNode over the unboxed option
        assertEquals("true", run("Nullable.IsNull(List.First(List.UnsafeFrom(Collection.Empty(type int))))"));
        assertEquals("false", run("Nullable.IsNull(List.First(List.UnsafeFrom(Collection.Build(1))))"));
    }

    @Test
    public void typeAndSyntaxErrorsGiveTheirPosition() {
        assertEquals("1:10: expected double but got string", failure("Math.Sin(\"a\")"));
        assertEquals("2:8: expected int but got long", failure("let x = 1\nin x - 2L"));
        // The input has 12 characters, so column 13 is the end of input, where ')' was expected.
        assertEquals("1:13: expected ')' but got end of input", failure("Math.Sin(1.0"));
        assertEquals("1:1: unknown variable y", failure("y"));
        assertEquals("1:1: unknown function Math.Cos", failure("Math.Cos(1.0)"));
        // The literal has an f suffix and is larger than the float range allows, so it is rejected
        // at column 1.
        assertEquals("1:1: number out of range: 340282356779733661637539395458142568448999", failure("340282356779733661637539395458142568448999f"));
        // type names do not depend on the machine's language
        Locale locale = Locale.getDefault();
        // Turkish has its own case rules for i and I; restoring the locale in finally keeps the
        // change from leaking into other tests.
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            assertEquals("1", run("Json.Parse(\"1\", type int)"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void launcherPrintsTheResultOrTheErrorWithExitCode() throws Exception {
        File query = File.createTempFile("query", ".rql");
        query.deleteOnExit();
        Files.writeString(query.toPath(), "let x = 1 in x - 3");
        // The launcher prints the result followed by a newline and exits with 0.
        assertEquals("-2\n", launch(0, query.getPath()));
        Files.writeString(query.toPath(), "let x = 1 in x -");
        // Column 17 is just past the 16-character query, where the missing operand should be.
        assertTrue(launch(1, query.getPath()).contains("1:17: unexpected end of input"));
    }

    /** Runs the launcher in a new JVM; returns what it printed, checking its exit code. */
    static String launch(int exitCode, String... args) throws Exception {
        // Four fixed slots hold the java binary, -cp, the class path and the main class, and the
        // launcher arguments follow.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "raw.cli.RawLauncher";
        System.arraycopy(args, 0, command, 4, args.length);
        // Merging stderr into stdout lets error messages be returned as well; reading all output
        // before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is used as the assertion message, so a wrong exit code also shows what was
        // printed.
        assertEquals(out, exitCode, p.waitFor());
        return out;
    }
}
