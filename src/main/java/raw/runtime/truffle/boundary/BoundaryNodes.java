package raw.runtime.truffle.boundary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;

import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;

/** Nodes that keep JDK calls which partial evaluation must not see behind a boundary. */
public class BoundaryNodes {

    /** Parses the text of an int. Bad text raises a RawTruffleRuntimeException. */
    public abstract static class ParseIntNode extends Node {

        public abstract int execute(String string);

        @Specialization
        @CompilerDirectives.TruffleBoundary
        int parse(String string) {
            try {
                return Integer.parseInt(string);
            } catch (NumberFormatException e) {
                throw new RawTruffleRuntimeException("cannot cast '" + string + "' to int", this);
            }
        }
    }
}
