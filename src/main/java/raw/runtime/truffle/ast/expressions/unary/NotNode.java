/*
 * Boolean negation node whose single specialization returns the inverse of its child's boolean
 * value.
 */
package raw.runtime.truffle.ast.expressions.unary;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;

import raw.runtime.truffle.ExpressionNode;

@NodeChild("value")
public abstract class NotNode extends ExpressionNode {

    @Specialization
    protected boolean not(boolean value) {
        return !value;
    }

}
