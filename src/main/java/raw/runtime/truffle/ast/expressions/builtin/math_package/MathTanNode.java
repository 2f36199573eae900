/*
 * Declares tangent for a node with one expression child: the single specialization returns
 * Math.tan of a double in radians, so 0.0 gives 0.0 and an infinite input gives NaN.
 */
package raw.runtime.truffle.ast.expressions.builtin.math_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

@NodeInfo(shortName = "Math.Sin")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class MathTanNode extends ExpressionNode {

    /**
     * TruffleBoundary keeps the Math.tan call out of compiled code as an ordinary call.
     */
    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected double doubleTan(double argument) {
        return Math.tan(argument);
    }
}
