/*
 * Returns the scope names held by the current RawContext as an ObjectList; it takes no arguments,
 * so one specialization covers every execution.
 */
package raw.runtime.truffle.ast.expressions.builtin.environment_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawContext;
import raw.runtime.truffle.runtime.list.ObjectList;

@NodeInfo(shortName = "Environment.Scopes")
public abstract class EnvironmentScopesNode extends ExpressionNode {

  /**
   * The TruffleBoundary stops the context lookup and list construction from being inlined into
   * compiled callers.
   */
  @Specialization
  @CompilerDirectives.TruffleBoundary
  protected Object doScopes() {
    String[] scopes = RawContext.get(this).getScopes();
    return new ObjectList(scopes);
  }
}
