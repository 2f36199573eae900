/*
 * Declares sine for a node with one expression child: the single specialization maps a double to
 * Math.sin of it in radians, so 0.0 gives 0.0.
 */
package raw.runtime.truffle.ast.expressions.builtin.math_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

@NodeInfo(shortName = "Math.Sin")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class MathSinNode extends ExpressionNode {

    /**
     * TruffleBoundary keeps the Math.sin call out of compiled code as an ordinary call.
     */
    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected double doubleSin(double argument) {
        return Math.sin(argument);
    }
}
