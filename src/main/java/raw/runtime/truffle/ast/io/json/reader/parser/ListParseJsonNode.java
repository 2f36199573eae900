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

    protected abstract RootNode getChildRootNode();

    @Specialization(guards = "isByteKind(getResultType())")
    protected ByteList doByte(VirtualFrame frame,
                              @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                              @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                              @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        byte[] list = new byte[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (byte) elements.get(i);
        }
        return new ByteList(list);
    }

    @Specialization(guards = "isShortKind(getResultType())")
    protected ShortList doShort(VirtualFrame frame,
                                @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        short[] list = new short[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (short) elements.get(i);
        }
        return new ShortList(list);
    }

    @Specialization(guards = "isIntKind(getResultType())")
    protected IntList doInt(VirtualFrame frame,
                            @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                            @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                            @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        int[] list = new int[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (int) elements.get(i);
        }
        return new IntList(list);
    }

    @Specialization(guards = "isLongKind(getResultType())")
    protected LongList doLong(VirtualFrame frame,
                              @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                              @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                              @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        long[] list = new long[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (long) elements.get(i);
        }
        return new LongList(list);
    }

    @Specialization(guards = "isFloatKind(getResultType())")
    protected FloatList doFloat(VirtualFrame frame,
                                @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        float[] list = new float[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (float) elements.get(i);
        }
        return new FloatList(list);
    }

    @Specialization(guards = "isDoubleKind(getResultType())")
    protected DoubleList doDouble(VirtualFrame frame,
                                  @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                  @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                  @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        double[] list = new double[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (double) elements.get(i);
        }
        return new DoubleList(list);
    }

    @Specialization(guards = "isBooleanKind(getResultType())")
    protected BooleanList doBoolean(VirtualFrame frame,
                                    @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                    @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                    @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        boolean[] list = new boolean[elements.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (boolean) elements.get(i);
        }
        return new BooleanList(list);
    }

    @Specialization(guards = "isStringKind(getResultType())")
    protected StringList doString(VirtualFrame frame,
                                  @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                  @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                  @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        return new StringList(elements.toArray(new String[0]));
    }

    @Specialization
    protected ObjectList doObject(VirtualFrame frame,
                                  @Cached("create(getChildRootNode().getCallTarget())") DirectCallNode childCallNode,
                                  @Cached @Shared("currentToken") JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                  @Cached @Shared("nextToken") JsonParserNodes.NextTokenJsonParserNode nextToken) {
        ArrayList<Object> elements = parseElements(frame, childCallNode, currentToken, nextToken);
        return new ObjectList(elements.toArray());
    }

    /** Reads `[`, the elements and `]`; the parser is left on the token after the array. */
    private ArrayList<Object> parseElements(VirtualFrame frame,
                                            DirectCallNode childCallNode,
                                            JsonParserNodes.CurrentTokenJsonParserNode currentToken,
                                            JsonParserNodes.NextTokenJsonParserNode nextToken) {
        JsonParser parser = (JsonParser) frame.getArguments()[0];
        if (currentToken.execute(parser) != JsonToken.START_ARRAY) {
            throw new JsonReaderRawTruffleException();
        }
        nextToken.execute(parser);
        ArrayList<Object> elements = new ArrayList<>();
        while (currentToken.execute(parser) != JsonToken.END_ARRAY) {
            elements.add(childCallNode.call(parser));
        }
        nextToken.execute(parser);
        return elements;
    }
}
