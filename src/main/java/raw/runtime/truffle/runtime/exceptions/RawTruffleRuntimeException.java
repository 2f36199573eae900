package raw.runtime.truffle.runtime.exceptions;

import com.oracle.truffle.api.exception.AbstractTruffleException;
import com.oracle.truffle.api.nodes.Node;

/** A runtime error of a query; its message reaches the host. */
public class RawTruffleRuntimeException extends AbstractTruffleException {

    public RawTruffleRuntimeException(String message) {
        super(message);
    }

    public RawTruffleRuntimeException(String message, Node location) {
        super(message, location);
    }
}
