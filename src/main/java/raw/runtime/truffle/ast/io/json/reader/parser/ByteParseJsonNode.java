/*
 * Adapts the cached byte parse node into an expression that returns a primitive byte read from the
 * frame's parser.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;

/**
 * There are no child nodes; all input comes from the frame.
 */
@NodeInfo(shortName = "ByteParseJson")
public abstract class ByteParseJsonNode extends ExpressionNode {

    /** Reads a byte from the JsonParser passed as the first frame argument. */
    @Specialization
    protected byte doParse(VirtualFrame frame, @Cached JsonParserNodes.ParseByteJsonParserNode parse) {
        // Argument 0 must be a JsonParser, or the cast throws ClassCastException.
        return parse.execute((JsonParser) frame.getArguments()[0]);
    }
}
