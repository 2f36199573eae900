/*
 * Parses a JSON string by opening a parser over it, moving it to its first token and passing it to
 * the child root node's call target, whose result becomes this node's value. Any runtime failure
 * in those steps becomes a JSON reader error, and a parser that was created is closed on every
 * path.
 */
package raw.runtime.truffle.ast.io.json.reader;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.exceptions.json.JsonReaderRawTruffleException;

@NodeInfo(shortName = "ParseJson")
@NodeChild("str")
@NodeField(name = "childNode", type = RootNode.class)
public abstract class JsonParseNode extends ExpressionNode {

    protected abstract RootNode getChildNode();

    @Specialization
    protected Object doParse(String str,
                             @Cached JsonParserNodes.InitJsonParserNode initParserNode,
                             @Cached JsonParserNodes.CloseJsonParserNode closeParserNode,
                             @Cached JsonParserNodes.NextTokenJsonParserNode nextTokenNode,
                             @Cached("create(getChildNode().getCallTarget())") DirectCallNode childDirectCall) {
        // Starts as null so the finally block can tell whether init failed before a parser
        // existed, and skips closing in that case.
        JsonParser parser = null;
        try {
            parser = initParserNode.execute(str);
            // The child root node receives the parser already positioned on its first token.
            nextTokenNode.execute(parser);
            return childDirectCall.call(parser);
        } catch (RawTruffleRuntimeException e) {
            // Any runtime failure while parsing is reported as a JSON reader error.
            throw new JsonReaderRawTruffleException();
        } finally {
            if (parser != null) {
                closeParserNode.execute(parser);
            }
        }
    }
}
