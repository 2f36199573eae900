package raw.runtime.truffle.runtime.exceptions.json;

import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;

/** JSON that could not be read as the expected type. */
public class JsonReaderRawTruffleException extends RawTruffleRuntimeException {

    public JsonReaderRawTruffleException() {
        super("failed to read JSON");
    }
}
