package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodesFactory;
import raw.runtime.truffle.runtime.exceptions.json.JsonReaderRawTruffleException;
import raw.runtime.truffle.runtime.option.EmptyOption;
import raw.runtime.truffle.runtime.record.RecordNodes;
import raw.runtime.truffle.runtime.record.RecordNodesFactory;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * Reads a JSON object from the JsonParser passed as the first frame argument into a record of the
 * given type. Each field value is read by the child root node of that field, called with the
 * parser. Unknown fields are skipped; a missing field is null if its type is nullable, otherwise an
 * error. The record's fields follow the type's order.
 */
@NodeInfo(shortName = "RecordParseJson")
public final class RecordParseJsonNode extends ExpressionNode {

    private final Rql2RecordType recordType;
    @Children private final DirectCallNode[] childCallNodes;
    @Child private JsonParserNodes.CurrentTokenJsonParserNode currentToken = JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create();
    @Child private JsonParserNodes.NextTokenJsonParserNode nextToken = JsonParserNodesFactory.NextTokenJsonParserNodeGen.create();
    @Child private JsonParserNodes.CurrentFieldJsonParserNode currentField = JsonParserNodesFactory.CurrentFieldJsonParserNodeGen.create();
    @Child private JsonParserNodes.SkipNextJsonParserNode skipNext = JsonParserNodesFactory.SkipNextJsonParserNodeGen.create();
    @Child private RecordNodes.AddByKeyNode addByKey = RecordNodesFactory.AddByKeyNodeGen.create();

    /** childRootNodes[i] reads field i of recordType. */
    public RecordParseJsonNode(Rql2RecordType recordType, RootNode[] childRootNodes) {
        this.recordType = recordType;
        this.childCallNodes = new DirectCallNode[childRootNodes.length];
        for (int i = 0; i < childRootNodes.length; i++) {
            childCallNodes[i] = DirectCallNode.create(childRootNodes[i].getCallTarget());
        }
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
        JsonParser parser = (JsonParser) frame.getArguments()[0];
        if (currentToken.execute(parser) != JsonToken.START_OBJECT) {
            throw new JsonReaderRawTruffleException();
        }
        nextToken.execute(parser);
        String[] names = recordType.getFieldNames();
        Object[] values = new Object[names.length];
        while (currentToken.execute(parser) != JsonToken.END_OBJECT) {
            int index = recordType.indexOf(currentField.execute(parser));
            nextToken.execute(parser);
            if (index < 0) {
                skipNext.execute(parser);
            } else {
                values[index] = childCallNodes[index].call(parser);
            }
        }
        RecordObject record = new RecordObject();
        for (int i = 0; i < names.length; i++) {
            addByKey.execute(record, names[i], values[i] != null ? values[i] : missing(recordType.getFieldTypes()[i]));
        }
        // The END_OBJECT is consumed only once the record is complete: a reader fails inside its value.
        nextToken.execute(parser);
        return record;
    }

    private static Object missing(Rql2TypeWithProperties type) {
        if (!type.isNullable()) {
            throw new JsonReaderRawTruffleException();
        }
        return type.isTryable() ? ObjectTryable.BuildSuccess(new EmptyOption()) : new EmptyOption();
    }
}
