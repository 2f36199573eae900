/*
 * Builds a typed list from a JSON array. The parser comes from frame argument 0, and each element
 * comes from calling the child root node with that same parser. ListPacker then turns the
 * collected objects into the list class for the element type. The guarded specializations differ
 * only in the cast applied to the packed result, and the fixed getResultType() decides which one
 * matches. All specializations share a single current-token node and a single next-token node. The
 * loop stops only on END_ARRAY, so every child call has to move the parser past the element it
 * read.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Cached.Shared;
import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import java.util.ArrayList;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.runtime.exceptions.json.JsonReaderRawTruffleException;
import raw.runtime.truffle.runtime.list.BooleanList;
import raw.runtime.truffle.runtime.list.ByteList;
import raw.runtime.truffle.runtime.list.DoubleList;
import raw.runtime.truffle.runtime.list.FloatList;
import raw.runtime.truffle.runtime.list.IntList;
import raw.runtime.truffle.runtime.list.ListPacker;
import raw.runtime.truffle.runtime.list.LongList;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.list.ShortList;
import raw.runtime.truffle.runtime.list.StringList;

/**
 * Reads a JSON array from the JsonParser passed as the first frame argument. Each element is read
 * by the child root node, called with the parser; the list class follows the element type.
 */
@NodeInfo(shortName = "ListParseJson")
@NodeField(name = "resultType", type = Rql2Type.class)
@NodeField(name = "childRootNode", type = RootNode.class)
@ImportStatic(TypeGuards.class)
public abstract class ListParseJsonNode extends ExpressionNode {

    /** The element type. */
    protected abstract Rql2Type getResultType();

    /**
     * The root node that reads one element; it is called with the parser as its only argument.
     */
    protected abstract RootNode getChildRootNode();

    /**
     * Specializations are tried in declaration order, and each guard tests the kind of the element
     * type. Because the type is a fixed field, the same guard matches on every run of a given
     * node. Each specialization keeps its own DirectCallNode, bound to the child's call target the
     * first time it runs.
     */
    @Specialization(guards = "isByteKind(getResultType())")
    protected ByteList doByte(VirtualFrame frame,
                              @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                              @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                              @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        // ListPacker.pack receives the same element type; if it returned any class other than
        // ByteList for it, this cast would throw ClassCastException.
        return (ByteList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    @Specialization(guards = "isShortKind(getResultType())")
    protected ShortList doShort(VirtualFrame frame,
                                @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (ShortList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    /**
     * Same shape as doByte, with an IntList cast; the same applies to the other typed
     * specializations.
     */
    @Specialization(guards = "isIntKind(getResultType())")
    protected IntList doInt(VirtualFrame frame,
                            @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                            @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                            @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (IntList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    @Specialization(guards = "isLongKind(getResultType())")
    protected LongList doLong(VirtualFrame frame,
                              @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                              @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                              @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (LongList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    @Specialization(guards = "isFloatKind(getResultType())")
    protected FloatList doFloat(VirtualFrame frame,
                                @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (FloatList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    @Specialization(guards = "isDoubleKind(getResultType())")
    protected DoubleList doDouble(VirtualFrame frame,
                                  @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                  @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                  @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (DoubleList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    @Specialization(guards = "isBooleanKind(getResultType())")
    protected BooleanList doBoolean(VirtualFrame frame,
                                    @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                    @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                    @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (BooleanList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    @Specialization(guards = "isStringKind(getResultType())")
    protected StringList doString(VirtualFrame frame,
                                  @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                  @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                  @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (StringList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    /**
     * With no guard, this specialization handles element types that none of the guards above
     * match, and it casts the packed result to ObjectList.
     */
    @Specialization
    protected ObjectList doObject(VirtualFrame frame,
                                  @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                  @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                  @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        return (ObjectList) parseList(frame, childCallNode, currentToken, nextToken);
    }

    /**
     * Reads `[`, the elements and `]` into a list of the element type's class; the parser is left
     * on the token after the array.
     */
    private Object parseList(VirtualFrame frame,
                             DirectCallNode childCallNode,
                             JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                             JsonParserNodes.NextTokenJsonParserNode nextToken) {
        // This one parser object is used for the token checks and is passed unchanged to every
        // child call.
        JsonParser parser = (JsonParser) frame.getArguments()[0];
        // The parser must already be on the opening bracket; this node never advances to it first.
        if (currentToken.execute(parser) != JsonToken.START_ARRAY) {
            // Any other current token ends the read with a reader exception built with no
            // arguments.
            throw new JsonReaderRawTruffleException();
        }
        // Steps past the bracket, so the loop starts on the first element, or on the closing
        // bracket for an empty array. For example, `[]` runs the loop zero times and packs an
        // empty array, while `[1,2]` runs it twice.
        nextToken.execute(parser);
        // Elements are collected as boxed Objects; the typed list is only built once the closing
        // bracket is reached.
        ArrayList<Object> elements = new ArrayList<>();
        while (currentToken.execute(parser) != JsonToken.END_ARRAY) {
            // Each child call must leave the parser on the next element's first token or on the
            // closing bracket; a child that does not advance would keep this loop running.
            elements.add(childCallNode.call(parser));
        }
        // Consumes the closing bracket so the caller resumes on the token after the array.
        nextToken.execute(parser);
        // The element type is passed so that the packer can pick the list class that the calling
        // specialization casts to.
        return ListPacker.pack(getResultType(), elements.toArray());
    }
}
