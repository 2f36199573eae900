/*
 * Evaluates the key child and hands a String key to doSecret, recording in a one-bit state that
 * this has happened so later calls go straight to doSecret. A non-String key, on the first call or
 * any later one, is routed to executeAndSpecialize, which throws
 * UnsupportedSpecializationException.
 */
package raw.runtime.truffle.ast.expressions.builtin.environment_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(EnvironmentSecretNode.class)
public final class EnvironmentSecretNodeGen extends EnvironmentSecretNode {

  /**
   * Zero until the first String key arrives, then 0b1, which getCost reports as MONOMORPHIC.
   */
  private @CompilerDirectives.CompilationFinal int state;
  @Child private ExpressionNode key;

  private EnvironmentSecretNodeGen(ExpressionNode key) {
    this.key = key;
  }

  public Object executeGeneric(VirtualFrame frameValue) {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if (state != 0 /* is-state_0 doSecret(String) != null */
        && key_ instanceof String) {
      String key__ = (String) key_;
      return doSecret(key__);
    }
    // Deoptimizes so that compiled code built while state was 0 is recompiled after the bit is
    // set.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(key_);
  }

  public void executeVoid(VirtualFrame frameValue) {
    executeGeneric(frameValue);
    return;
  }

  private Object executeAndSpecialize(Object key) {
    int state = this.state;
    if (key instanceof String) {
      String key_ = (String) key;
      {
        // The bit is set before doSecret runs; a missing secret still returns normally, as a
        // failure tryable.
        this.state = state = state | 0b1 /* add-state_0 doSecret(String) != null */;
        return doSecret(key_);
      }
    }
    // Only a non-String key reaches this point, and the exception carries the key child and the
    // offending value.
    throw new UnsupportedSpecializationException(this, new Node[] {this.key}, key);
  }

  public NodeCost getCost() {
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      return NodeCost.MONOMORPHIC;
    }
  }

  @NeverDefault
  public static EnvironmentSecretNode create(ExpressionNode key) {
    return new EnvironmentSecretNodeGen(key);
  }
}
