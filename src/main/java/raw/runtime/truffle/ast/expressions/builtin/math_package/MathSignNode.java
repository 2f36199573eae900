/*
 * Returns the sign of a double argument as an int by casting the result of Math.signum.
 */
package raw.runtime.truffle.ast.expressions.builtin.math_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

@NodeInfo(shortName = "Math.Sign")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class MathSignNode extends ExpressionNode {

    /**
     * -1, 0 or 1 after the sign of the argument. NaN gives 0.
     */
    @Specialization
    protected int doubleSign(double argument) {
        // signum keeps -0.0 as -0.0, and the int cast turns it into 0.
        return (int) Math.signum(argument);
    }
}
