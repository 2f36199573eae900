package raw.runtime.truffle;

import com.oracle.truffle.api.Option;
import org.graalvm.options.OptionCategory;
import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionMap;
import org.graalvm.options.OptionStability;

/** The language options that carry the program's environment (rql.*). */
@Option.Group(RawLanguage.ID)
public final class RawOptions {

    @Option(name = "scopes", help = "The user's scopes, separated by commas.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<String> SCOPES = new OptionKey<>("");

    @Option(name = "secrets", help = "The user's secrets: rql.secrets.<key>=<value>.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<OptionMap<String>> SECRETS = OptionKey.mapOf(String.class);

    @Option(name = "params", help = "The program's parameters: rql.params.<key>=<value>.", category = OptionCategory.USER, stability = OptionStability.STABLE)
    public static final OptionKey<OptionMap<String>> PARAMS = OptionKey.mapOf(String.class);
}
