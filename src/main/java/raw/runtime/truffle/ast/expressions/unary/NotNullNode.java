/*
 * Node that yields true when its child's value is non-null and false when it is null.
 */
package raw.runtime.truffle.ast.expressions.unary;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;

import raw.runtime.truffle.ExpressionNode;

@NodeChild("value")
public abstract class NotNullNode extends ExpressionNode {

    @Specialization
    protected boolean isNotNull(Object value) {
        return value != null;
    }
    
}
