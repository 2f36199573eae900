/*
 * Adapts the cached binary parse node into an expression that evaluates to a BinaryObject, read
 * from the parser in the current frame.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.runtime.primitives.BinaryObject;

/**
 * There are no child nodes; the frame arguments are the only input.
 */
@NodeInfo(shortName = "BinaryParseJson")
public abstract class BinaryParseJsonNode extends ExpressionNode {

    /** Reads a base64 string from the JsonParser passed as the first frame argument. */
    @Specialization
    protected BinaryObject doParse(VirtualFrame frame, @Cached JsonParserNodes.ParseBinaryJsonParserNode parse) {
        // Argument 0 must be a JsonParser, or the cast throws ClassCastException.
        return parse.execute((JsonParser) frame.getArguments()[0]);
    }
}
