/*
 * Returns the square root of a double argument through Math.sqrt, called behind a Truffle boundary
 * so the compiler does not inline it.
 */
package raw.runtime.truffle.ast.expressions.builtin.math_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;

@NodeInfo(shortName = "Math.Sqrt")
@NodeChild(value = "argument", type = ExpressionNode.class)
public abstract class MathSqrtNode extends ExpressionNode {

    /**
     * Negative or NaN input gives NaN.
     */
    @Specialization
    @CompilerDirectives.TruffleBoundary
    protected double doubleSqrt(double argument) {
        // Positive infinity gives infinity, and -0.0 gives -0.0.
        return Math.sqrt(argument);
    }
}
