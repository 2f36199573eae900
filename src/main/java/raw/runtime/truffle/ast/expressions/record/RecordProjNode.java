/*
 * Reads one named field from the record produced by the child expression, through a ReadByKeyNode
 * child, and returns that field's value.
 */
package raw.runtime.truffle.ast.expressions.record;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.record.RecordNodes;
import raw.runtime.truffle.runtime.record.RecordNodesFactory;
import raw.runtime.truffle.runtime.record.RecordObject;

/** `e.name`: a field of a record. */
@NodeInfo(shortName = "Record.Proj")
public final class RecordProjNode extends ExpressionNode {

    @Child private ExpressionNode record;
    @Child private RecordNodes.ReadByKeyNode readByKey = RecordNodesFactory.ReadByKeyNodeGen.create();
    /**
     * The field name is fixed when the node is built; only the record differs between executions.
     */
    private final String field;

    public RecordProjNode(ExpressionNode record, String field) {
        this.record = record;
        this.field = field;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
        // The cast requires the child to yield a RecordObject; any other value raises
        // ClassCastException before the lookup runs.
        return readByKey.execute((RecordObject) record.executeGeneric(frame), field);
    }
}
