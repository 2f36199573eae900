/*
 * Runs StringParseJsonNode's doParse case with a ParseStringJsonParserNode child created on first
 * use. executeGeneric checks the state bit and the child; if either is missing, it invalidates
 * compiled code, and executeAndSpecialize inserts the child, sets bit 0b1 and parses. The result
 * is a String, and executeVoid runs the same path and drops it.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodesFactory;

@GeneratedBy(StringParseJsonNode.class)
public final class StringParseJsonNodeGen extends StringParseJsonNode {

  @CompilerDirectives.CompilationFinal private int state_;
  @Node.Child private JsonParserNodes.ParseStringJsonParserNode parse;

  private StringParseJsonNodeGen() {}

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    int state = state_;
    JsonParserNodes.ParseStringJsonParserNode parse__ = this.parse;
    if (state != 0 /* is-active doParse(VirtualFrame, ParseStringJsonParserNode) */
        && parse__ != null) {
      return doParse(frameValue, parse__);
    }
    // Compiled code assumed the uninitialized state, so it is discarded before the tree changes;
    // the next compilation sees state_ as 1.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue);
  }

  @Override
  public void executeVoid(VirtualFrame frameValue) {
    executeGeneric(frameValue);
    return;
  }

  private String executeAndSpecialize(VirtualFrame frameValue) {
    int state = state_;
    JsonParserNodes.ParseStringJsonParserNode parse__ =
        (JsonParserNodes.ParseStringJsonParserNode)
            insert(JsonParserNodesFactory.ParseStringJsonParserNodeGen.create());
    Objects.requireNonNull(
        parse__,
        "Specialization 'doParse(VirtualFrame, ParseStringJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
    // Makes the child's construction visible to other threads before its reference is stored in
    // parse.
    VarHandle.storeStoreFence();
    this.parse = parse__;
    // The child is stored before the bit is set; for example, state 0 becomes 0 | 0b1 = 1, and
    // getCost then answers MONOMORPHIC instead of UNINITIALIZED.
    this.state_ = state = state | 0b1 /* add-active doParse(VirtualFrame, ParseStringJsonParserNode) */;
    return doParse(frameValue, parse__);
  }

  @Override
  public NodeCost getCost() {
    int state = state_;
    if (state == 0 /* is-uninitialized doParse(VirtualFrame, ParseStringJsonParserNode) */) {
      return NodeCost.UNINITIALIZED;
    }
    return NodeCost.MONOMORPHIC;
  }

  @NeverDefault
  public static StringParseJsonNode create() {
    return new StringParseJsonNodeGen();
  }
}
