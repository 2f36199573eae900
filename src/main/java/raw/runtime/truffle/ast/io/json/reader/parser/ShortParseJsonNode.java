/*
 * Reads a short from the JSON parser given as call argument 0 through a cached
 * ParseShortJsonParserNode child.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;

@NodeInfo(shortName = "ShortParseJson")
public abstract class ShortParseJsonNode extends ExpressionNode {

    @Specialization
    protected short doParse(VirtualFrame frame, @Cached JsonParserNodes.ParseShortJsonParserNode parse) {
        // Callers must put a JsonParser at argument index 0; any other object there fails the
        // cast, and an empty argument array fails the index.
        return parse.execute((JsonParser) frame.getArguments()[0]);
    }
}
