/*
 * Declares an expression node over one interval child whose single specialization accepts an
 * IntervalObject and returns its getMonths value as an int; other child values have no matching
 * case.
 */
package raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.IntervalObject;

@NodeInfo(shortName = "Interval.Months")
@NodeChild(value = "interval", type = ExpressionNode.class)
public abstract class IntervalMonthsNode extends ExpressionNode {

    @Specialization
    protected int getMonths(IntervalObject interval) {
        return interval.getMonths();
    }
}
