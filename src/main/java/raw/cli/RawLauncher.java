/*
 * Builds a polyglot context for the "rql" language from the command-line options and reads one
 * source, from the named file or from standard input. It then evaluates the source and prints the
 * result, printing a string result as plain text and any other value through its toString.
 */
package raw.cli;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

/**
 * Evaluates a query file, or standard input, and prints its value. Options `--rql.KEY=VALUE`
 * (e.g. `--rql.scopes=a,b`, `--rql.secrets.db=pw`, `--rql.params.n=10`) go to the context. An
 * error prints its message and exits with 1.
 */
public final class RawLauncher {

    public static void main(String[] args) throws IOException {
        Context.Builder builder = Context.newBuilder("rql").option("engine.WarnInterpreterOnly", "false");
        String file = null;
        for (String arg : args) {
            // An argument counts as an option only if it starts with "--" and contains an "="; any
            // other argument is taken as the file name, so the last one given wins.
            if (arg.startsWith("--") && arg.contains("=")) {
                int eq = arg.indexOf('=');
                // Splitting at the first "=" turns "--rql.params.n=10" into key "rql.params.n" and
                // value "10", and a value may itself contain "=".
                builder.option(arg.substring(2, eq), arg.substring(eq + 1));
            } else {
                file = arg;
            }
        }
        Source source = file == null
                ? Source.newBuilder("rql", new InputStreamReader(System.in, StandardCharsets.UTF_8), "<stdin>").build()
                : Source.newBuilder("rql", new File(file)).build();
        try (Context context = builder.build()) {
            // Only a PolyglotException is caught; an IOException from reading the source file is
            // raised before this try and leaves main.
            Value result = context.eval(source);
            System.out.println(result.isString() ? result.asString() : result.toString());
        } catch (PolyglotException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
