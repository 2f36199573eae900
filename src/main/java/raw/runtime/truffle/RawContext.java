package raw.runtime.truffle;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.TruffleLanguage.ContextReference;
import com.oracle.truffle.api.nodes.Node;

import java.util.NoSuchElementException;

import raw.sources.api.SourceContext;

/**
 * The context of a running program: the user's scopes, secrets and parameters, which the host
 * hands in as language options, and the source context that collections receive.
 */
public final class RawContext {

    private static final ContextReference<RawContext> REFERENCE = ContextReference.create(RawLanguage.class);

    /** A secret of the user's. */
    public record Secret(String name, String value) {}

    private final TruffleLanguage.Env env;
    private final SourceContext sourceContext;

    public RawContext(TruffleLanguage.Env env) {
        this.env = env;
        this.sourceContext = new SourceContext(env.getOptions().get(RawOptions.MEMORY_BLOCK_SIZE),
                env.getOptions().get(RawOptions.KRYO_BUFFER_SIZE), env.getOptions().get(RawOptions.SPILL_FOLDER));
    }

    public static RawContext get(Node node) {
        return REFERENCE.get(node);
    }

    public TruffleLanguage.Env getEnv() {
        return env;
    }

    public SourceContext getSourceContext() {
        return sourceContext;
    }

    public String[] getScopes() {
        String scopes = env.getOptions().get(RawOptions.SCOPES);
        return scopes.isEmpty() ? new String[0] : scopes.split(",");
    }

    public Secret getSecret(String key) {
        String value = env.getOptions().get(RawOptions.SECRETS).get(key);
        if (value == null) {
            throw new NoSuchElementException(key);
        }
        return new Secret(key, value);
    }

    /** The text of a parameter, or null if the program has none of that name. */
    public String getParam(String key) {
        return env.getOptions().get(RawOptions.PARAMS).get(key);
    }
}
