/*
 * Adapts the cached decimal parse node into an expression that evaluates to a DecimalObject read
 * from the frame's parser.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.runtime.primitives.DecimalObject;

/**
 * There are no child nodes; all input comes from the frame.
 */
@NodeInfo(shortName = "DecimalParseJson")
public abstract class DecimalParseJsonNode extends ExpressionNode {

    /** Reads a decimal number from the JsonParser passed as the first frame argument. */
    @Specialization
    protected DecimalObject doParse(VirtualFrame frame, @Cached JsonParserNodes.ParseDecimalJsonParserNode parse) {
        // Argument 0 must be a JsonParser, or the cast throws ClassCastException.
        return parse.execute((JsonParser) frame.getArguments()[0]);
    }
}
