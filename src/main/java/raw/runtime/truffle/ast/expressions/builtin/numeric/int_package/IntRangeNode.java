/*
 * Builds an integer range collection from three int operands, start, end and step, and rejects a
 * step that is not strictly positive.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.int_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeChildren;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.iterable.sources.IntRangeCollection;

@NodeInfo(shortName = "Int.Range")
@NodeChildren({@NodeChild("start"), @NodeChild("end"), @NodeChild("step")})
public abstract class IntRangeNode extends ExpressionNode {

    @Specialization
    protected Object doRange(int start, int end, int step) {
        // A step of 0 or less fails before any collection is built. For example, start 5, end 1
        // and step -1 raises this error instead of producing a descending range.
        if (step <= 0) {
            throw new RawTruffleRuntimeException("range step has to be strictly positive", this);
        }
        return new IntRangeCollection(start, end, step);
    }
}
