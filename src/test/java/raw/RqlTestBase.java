package raw;

import static org.junit.Assert.assertThrows;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;

/** Evaluates queries through the polyglot host, as the launcher does. */
public abstract class RqlTestBase {

    /** Options are pairs: name, value. */
    protected static Context context(String... options) {
        Context.Builder builder = Context.newBuilder("rql").option("engine.WarnInterpreterOnly", "false");
        for (int i = 0; i < options.length; i += 2) {
            builder.option(options[i], options[i + 1]);
        }
        return builder.build();
    }

    /** The JSON text that the query prints. */
    protected static String run(String query, String... options) {
        try (Context context = context(options)) {
            return context.eval("rql", query).asString();
        }
    }

    /** The message of the error that the query ends with. */
    protected static String failure(String query, String... options) {
        try (Context context = context(options)) {
            return assertThrows(PolyglotException.class, () -> context.eval("rql", query)).getMessage();
        }
    }
}
