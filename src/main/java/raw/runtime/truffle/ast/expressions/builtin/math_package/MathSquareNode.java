/*
 * Declares squaring for a node with one expression child: the only specialization returns
 * Math.pow(argument, 2), so -3.0 gives 9.0 and NaN gives NaN.
 */
package raw.runtime.truffle.ast.expressions.builtin.math_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

@NodeInfo(shortName = "Math.Floor")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class MathSquareNode extends ExpressionNode {

    /**
     * TruffleBoundary keeps the Math.pow call out of compiled code as a plain call.
     */
    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected double doubleSquare(double argument) {
        return Math.pow(argument, 2);
    }
}
