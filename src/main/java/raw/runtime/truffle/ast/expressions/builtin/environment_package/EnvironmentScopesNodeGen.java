/*
 * Runs EnvironmentScopesNode's single specialization directly, with no child nodes and no
 * specialization state to track.
 */
package raw.runtime.truffle.ast.expressions.builtin.environment_package;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(EnvironmentScopesNode.class)
public final class EnvironmentScopesNodeGen extends EnvironmentScopesNode {

  private EnvironmentScopesNodeGen() {}

  public Object executeGeneric(VirtualFrame frameValue) {
    return doScopes();
  }

  /**
   * Evaluates only for effect; the scope list is built and then dropped.
   */
  public void executeVoid(VirtualFrame frameValue) {
    executeGeneric(frameValue);
    return;
  }

  /**
   * With no specialization to choose, the node counts as monomorphic from its creation.
   */
  public NodeCost getCost() {
    return NodeCost.MONOMORPHIC;
  }

  @NeverDefault
  public static EnvironmentScopesNode create() {
    return new EnvironmentScopesNodeGen();
  }
}
