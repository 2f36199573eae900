package raw.compiler.rql2;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.source.Source;

import raw.runtime.truffle.RawLanguage;

public final class Rql2Compiler {
    private final RawLanguage language;
    public Rql2Compiler(RawLanguage language) { this.language = language; }
    public CallTarget compile(Source source) { throw new UnsupportedOperationException(); }
}
