package raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.IntervalObject;

/**
 * Returns the minutes field of an IntervalObject as an int. Other input types have no
 * specialization and throw.
 */
@NodeInfo(shortName = "Interval.Minutes")
@NodeChild(value = "interval", type = ExpressionNode.class)
public abstract class IntervalMinutesNode extends ExpressionNode {

    @Specialization
    protected int getMinutes(IntervalObject interval) {
        return interval.getMinutes();
    }
}
