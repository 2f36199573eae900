/*
 * Declares the rql.* language options that RawContext reads: scopes, secrets and parameters, plus
 * the memory, buffer and folder settings passed to SourceContext. The two map options take one
 * entry per key after their prefix.
 */
package raw.runtime.truffle;

import com.oracle.truffle.api.Option;
import org.graalvm.options.OptionCategory;
import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionMap;
import org.graalvm.options.OptionStability;

/** The language options that carry the program's environment (rql.*). */
@Option.Group(RawLanguage.ID)
public final class RawOptions {

    /**
     * The empty default makes RawContext.getScopes return an empty array rather than one empty
     * scope.
     */
    @Option(name = "scopes", help = "The user's scopes, separated by commas.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<String> SCOPES = new OptionKey<>("");

    /**
     * Each rql.secrets.<key> becomes one map entry. A key with no entry makes RawContext.getSecret
     * throw NoSuchElementException.
     */
    @Option(name = "secrets", help = "The user's secrets: rql.secrets.<key>=<value>.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<OptionMap<String>> SECRETS = OptionKey.mapOf(String.class);

    @Option(name = "params", help = "The program's parameters: rql.params.<key>=<value>.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<OptionMap<String>> PARAMS = OptionKey.mapOf(String.class);

    /**
     * 64L keeps the product in long arithmetic: 64 * 1024 * 1024 = 67108864 bytes.
     */
    @Option(name = "memoryBlockSize", help = "How many bytes (estimated) distinct, group by, order by and join keep in memory before they spill to disk.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<Long> MEMORY_BLOCK_SIZE = new OptionKey<>(64L * 1024 * 1024);

    /**
     * The default of 4096 is in bytes.
     */
    @Option(name = "kryoBufferSize", help = "The buffer size of the Kryo inputs and outputs of spilled files.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<Integer> KRYO_BUFFER_SIZE = new OptionKey<>(4096);

    /**
     * The default is read from the java.io.tmpdir system property once, when this class is
     * initialized.
     */
    @Option(name = "spillFolder", help = "The folder where spilled files are written.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<String> SPILL_FOLDER = new OptionKey<>(System.getProperty("java.io.tmpdir"));
}
