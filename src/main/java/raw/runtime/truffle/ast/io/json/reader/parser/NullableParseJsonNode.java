package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.runtime.option.EmptyOption;

/**
 * Reads a nullable value from the JsonParser passed as the first frame argument: a JSON null gives
 * an empty option, any other value is read by the child root node and put in an option.
 */
@NodeInfo(shortName = "NullableParseJson")
@NodeField(name = "childRootNode", type = RootNode.class)
public abstract class NullableParseJsonNode extends ExpressionNode {

    protected abstract RootNode getChildRootNode();

    @Specialization
    protected Object doParse(VirtualFrame frame,
                             @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                             @Cached JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                             @Cached JsonParserNodes.NextTokenJsonParserNode nextToken,
                             @Cached TryableNullableNodes.BoxOptionNode boxOption) {
        JsonParser parser = (JsonParser) frame.getArguments()[0];
        if (currentToken.execute(parser) == JsonToken.VALUE_NULL) {
            nextToken.execute(parser);
            return new EmptyOption();
        }
        return boxOption.execute(childCallNode.call(parser));
    }
}
