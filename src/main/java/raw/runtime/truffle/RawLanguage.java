/*
 * Registers the language under the id "rql" and gives each Env its own RawContext. It exposes the
 * option descriptors the Truffle processor generates from RawOptions. For each parse request it
 * builds a fresh Rql2Compiler and returns the call target it compiles.
 */
package raw.runtime.truffle;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.TruffleLanguage;
import org.graalvm.options.OptionDescriptors;

import raw.compiler.rql2.Rql2Compiler;

/** The language: its parse runs the front end over a query and returns the call target of its root. */
@TruffleLanguage.Registration(
        id = RawLanguage.ID,
        name = "RQL",
        version = "0.1",
        defaultMimeType = RawLanguage.MIME_TYPE,
        characterMimeTypes = RawLanguage.MIME_TYPE)
public final class RawLanguage extends TruffleLanguage<RawContext> {

    /**
     * RawOptions uses this id as its option group, so the options are named rql.*.
     */
    public static final String ID = "rql";
    public static final String MIME_TYPE = "application/x-rql";

    @Override
    protected RawContext createContext(Env env) {
        return new RawContext(env);
    }

    @Override
    protected OptionDescriptors getOptionDescriptors() {
        return new RawOptionsOptionDescriptors();
    }

    @Override
    protected CallTarget parse(ParsingRequest request) {
        // A new compiler is built for every parsed source, so no compiler state carries over
        // between parses.
        return new Rql2Compiler(this).compile(request.getSource());
    }
}
