package raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.IntervalObject;

/**
 * Returns the whole length of an IntervalObject in milliseconds, as a long (see
 * IntervalObject.toMillis for the length of a year and a month).
 */
@NodeInfo(shortName = "Interval.ToMillis")
@NodeChild(value = "interval", type = ExpressionNode.class)
public abstract class IntervalToMillisNode extends ExpressionNode {

    @Specialization
    protected long getMillis(IntervalObject interval) {
        return interval.toMillis();
    }
}
