/*
 * Truffle expression node whose single specialization hands the parsing to a cached
 * ParseLongJsonParserNode, so one parse node is created per AST site and reused on every call.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;

@NodeInfo(shortName = "LongParseJson")
public abstract class LongParseJsonNode extends ExpressionNode {

    /** Reads a long from the JsonParser passed as the first frame argument. */
    @Specialization
    protected long doParse(VirtualFrame frame, @Cached JsonParserNodes.ParseLongJsonParserNode parse) {
        // The frame carries no other input: argument 0 must be a JsonParser, or the cast throws
        // ClassCastException.
        return parse.execute((JsonParser) frame.getArguments()[0]);
    }
}
