package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import java.io.IOException;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.exceptions.json.JsonReaderRawTruffleException;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * Reads a tryable value from the JsonParser passed as the first frame argument: the child root
 * node reads the value, which becomes a success. If it fails, the rest of the value is skipped and
 * the result is a failure with the error's message.
 */
@NodeInfo(shortName = "TryableParseJson")
@NodeField(name = "childRootNode", type = RootNode.class)
public abstract class TryableParseJsonNode extends ExpressionNode {

    protected abstract RootNode getChildRootNode();

    @Specialization
    protected Object doParse(VirtualFrame frame,
                             @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                             @Cached TryableNullableNodes.BoxTryableNode boxTryable) {
        JsonParser parser = (JsonParser) frame.getArguments()[0];
        int depth = depth(parser);
        try {
            return boxTryable.execute(childCallNode.call(parser));
        } catch (RawTruffleRuntimeException e) {
            skipRest(parser, depth);
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    /** The nesting depth of the context that holds the value starting at the current token. */
    @TruffleBoundary
    private static int depth(JsonParser parser) {
        int depth = parser.getParsingContext().getNestingDepth();
        return parser.hasToken(JsonToken.START_ARRAY) || parser.hasToken(JsonToken.START_OBJECT) ? depth - 1 : depth;
    }

    /**
     * A reader fails before it leaves its value, so the parser stands inside the value or on its
     * last token: step out of the nested content, then past the value.
     */
    @TruffleBoundary
    private static void skipRest(JsonParser parser, int depth) {
        try {
            while (parser.getParsingContext().getNestingDepth() > depth) {
                parser.skipChildren();
                if (parser.getParsingContext().getNestingDepth() > depth) {
                    parser.nextToken();
                }
            }
            parser.nextToken();
        } catch (IOException e) {
            throw new JsonReaderRawTruffleException();
        }
    }
}
