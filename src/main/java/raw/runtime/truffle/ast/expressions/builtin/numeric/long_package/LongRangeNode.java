/*
 * Builds a LongRangeCollection from three long operands (start, end and step) produced by its
 * child expressions, rejecting any step that is not strictly positive.
 */
package raw.runtime.truffle.ast.expressions.builtin.numeric.long_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeChildren;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.iterable.sources.LongRangeCollection;

@NodeInfo(shortName = "Int.Range")
@NodeChildren({@NodeChild("start"), @NodeChild("end"), @NodeChild("step")})
public abstract class LongRangeNode extends ExpressionNode {

    @Specialization
    protected Object doRange(long start, long end, long step) {
        // A step of 0 or below throws at this node. Start greater than end is not checked here and
        // is passed straight to LongRangeCollection.
        if (step <= 0) {
            throw new RawTruffleRuntimeException("range step has to be strictly positive", this);
        }
        return new LongRangeCollection(start, end, step);
    }
}
