package raw.runtime.truffle.utils;

import java.io.Reader;

/** The characters of a source, as a Reader; a JSON parser can be opened over it. */
public class TruffleCharInputStream {

    private final Reader reader;

    public TruffleCharInputStream(Reader reader) {
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }
}
