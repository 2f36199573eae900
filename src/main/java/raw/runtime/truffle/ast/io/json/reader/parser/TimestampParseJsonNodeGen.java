/*
 * Drives TimestampParseJsonNode. executeGeneric evaluates the format child, then takes the fast
 * path to doParse only when bit 0b1 is set, the value is a String and the parse child is present.
 * Any other case invalidates compiled code and goes to executeAndSpecialize, which inserts the
 * ParseTimestampJsonParserNode, sets the bit and parses. A format that is not a String raises
 * UnsupportedSpecializationException. executeVoid runs the same path and ignores the result.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodesFactory;
import raw.runtime.truffle.runtime.primitives.TimestampObject;

@GeneratedBy(TimestampParseJsonNode.class)
public final class TimestampParseJsonNodeGen extends TimestampParseJsonNode {

  /**
   * Child expression producing the format string; it is evaluated on every execution.
   */
  @Node.Child private ExpressionNode format;
  /**
   * Holds bit 0b1 once doParse is active; it is read as a constant by compiled code, so changes
   * follow invalidation.
   */
  @CompilerDirectives.CompilationFinal private int state_;
  @Node.Child private JsonParserNodes.ParseTimestampJsonParserNode parse;

  private TimestampParseJsonNodeGen(ExpressionNode format) {
    this.format = format;
  }

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    int state = state_;
    Object argValue_;
    Object format_executeValue;
    // The format is evaluated before the state check, and its value is passed on to the slow path
    // so the child runs only once per call.
    format_executeValue = this.format.executeGeneric(frameValue);
    if ((state & 0b1)
            != 0 /* is-active doParse(VirtualFrame, String, ParseTimestampJsonParserNode) */
        && format_executeValue instanceof String) {
      String format__ = (String) format_executeValue;
      JsonParserNodes.ParseTimestampJsonParserNode parse__ = this.parse;
      if (parse__ != null) {
        argValue_ = this.doParse(frameValue, format__, parse__);
        return argValue_;
      }
    }
    // Compiled code assumed the current state, so it is thrown away before the slow path can
    // change state_ or insert a child.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue, format_executeValue);
  }

  @Override
  public void executeVoid(VirtualFrame frameValue) {
    executeGeneric(frameValue);
    return;
  }

  private TimestampObject executeAndSpecialize(VirtualFrame frameValue, Object format_executeValue) {
    int state = state_;
    if (format_executeValue instanceof String) {
      String format__ = (String) format_executeValue;
      JsonParserNodes.ParseTimestampJsonParserNode parse__ =
          (JsonParserNodes.ParseTimestampJsonParserNode)
              insert(JsonParserNodesFactory.ParseTimestampJsonParserNodeGen.create());
      Objects.requireNonNull(
          parse__,
          "Specialization 'doParse(VirtualFrame, String, ParseTimestampJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
      // Orders the writes done while creating and inserting the child before storing it in parse,
      // so a concurrent reader never sees a partly built node.
      VarHandle.storeStoreFence();
      this.parse = parse__;
      // Setting the bit after storing the child means any reader that sees the bit and a non-null
      // child can run doParse; for example, 0 | 0b1 gives 1.
      this.state_ = state = state | 0b1 /* add-active doParse(VirtualFrame, String, ParseTimestampJsonParserNode) */;
      return doParse(frameValue, format__, parse__);
    }
    // Any non-String format, null included, ends here; the exception reports the format child and
    // the value it produced.
    throw new UnsupportedSpecializationException(
        this, new Node[] {this.format}, format_executeValue);
  }

  @Override
  public NodeCost getCost() {
    int state = state_;
    if (state == 0 /* is-uninitialized doParse(VirtualFrame, String, ParseTimestampJsonParserNode) */) {
      return NodeCost.UNINITIALIZED;
    }
    return NodeCost.MONOMORPHIC;
  }

  @NeverDefault
  public static TimestampParseJsonNode create(ExpressionNode format) {
    return new TimestampParseJsonNodeGen(format);
  }
}
