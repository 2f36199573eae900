/*
 * Builds a record by evaluating each field expression in order and adding its value under the name
 * at the same index, through one AddByKeyNode child. names and values are parallel arrays fixed at
 * construction. The loop runs over names.length, so values must have at least that many entries.
 */
package raw.runtime.truffle.ast.expressions.record;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.record.RecordNodes;
import raw.runtime.truffle.runtime.record.RecordNodesFactory;
import raw.runtime.truffle.runtime.record.RecordObject;

/** A record of the values of its fields, in order. */
@NodeInfo(shortName = "Record.Build")
public final class RecordBuildNode extends ExpressionNode {

    /**
     * Field names in record order; entry i names the value produced by values[i].
     */
    private final String[] names;
    @Children private final ExpressionNode[] values;
    /**
     * One AddByKeyNode is shared by every field of this node, so its specializations adapt to all
     * the field values this node produces.
     */
    @Child private RecordNodes.AddByKeyNode addByKey = RecordNodesFactory.AddByKeyNodeGen.create();

    public RecordBuildNode(String[] names, ExpressionNode[] values) {
        this.names = names;
        this.values = values;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frame) {
        RecordObject record = new RecordObject();
        for (int i = 0; i < names.length; i++) {
            // Field expressions run left to right, so any side effects happen in field order, and
            // each value is added before the next expression runs.
            addByKey.execute(record, names[i], values[i].executeGeneric(frame));
        }
        return record;
    }
}
