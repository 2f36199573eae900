/*
 * Looks up a secret by its String key in the current RawContext and wraps the outcome as a
 * tryable: success holds the secret's value, and failure holds a message naming the key.
 */
package raw.runtime.truffle.ast.expressions.builtin.environment_package;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.util.NoSuchElementException;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawContext;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

@NodeInfo(shortName = "Environment.Secret")
@NodeChild(value = "key")
public abstract class EnvironmentSecretNode extends ExpressionNode {

  @Specialization
  protected Object doSecret(String key) {
    // A NoSuchElementException from the lookup or from value() means the secret is absent; it
    // becomes a failure value rather than escaping the node.
    try {
      String secret = RawContext.get(this).getSecret(key).value();
      return ObjectTryable.BuildSuccess(secret);
    } catch (NoSuchElementException ex) {
      return ObjectTryable.BuildFailure("could not find secret " + key);
    }
  }
}
