/*
 * Runs ShortParseJsonNode's only doParse case with a parse child created on first use. The first
 * executeShort call finds state_ at zero, so executeAndSpecialize inserts a
 * ParseShortJsonParserNode, sets bit 0b1 and parses. Later calls see the bit and the child and go
 * straight to doParse. executeGeneric boxes the short, and executeVoid discards it.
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

@GeneratedBy(ShortParseJsonNode.class)
public final class ShortParseJsonNodeGen extends ShortParseJsonNode {

  /**
   * Bit 0b1 marks doParse as active; compiled code treats this value as constant, so it may only
   * change after invalidation.
   */
  @CompilerDirectives.CompilationFinal private int state_;
  @Node.Child private JsonParserNodes.ParseShortJsonParserNode parse;

  private ShortParseJsonNodeGen() {}

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    short argValue_;
    argValue_ = executeShort(frameValue);
    return argValue_;
  }

  @Override
  public void executeVoid(VirtualFrame frameValue) {
    executeShort(frameValue);
    return;
  }

  @Override
  public short executeShort(VirtualFrame frameValue) {
    int state = state_;
    JsonParserNodes.ParseShortJsonParserNode parse__ = this.parse;
    // Both the bit and a non-null child are checked, so a thread that sees the bit but not yet the
    // child takes the slow path instead of passing null.
    if (state != 0 /* is-active doParse(VirtualFrame, ParseShortJsonParserNode) */
        && parse__ != null) {
      return doParse(frameValue, parse__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue);
  }

  private short executeAndSpecialize(VirtualFrame frameValue) {
    int state = state_;
    JsonParserNodes.ParseShortJsonParserNode parse__ =
        (JsonParserNodes.ParseShortJsonParserNode)
            insert(JsonParserNodesFactory.ParseShortJsonParserNodeGen.create());
    Objects.requireNonNull(
        parse__,
        "Specialization 'doParse(VirtualFrame, ParseShortJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
    // Orders the writes made while building and inserting the child before the field store that
    // publishes it, so a concurrent reader of parse gets a fully built node.
    VarHandle.storeStoreFence();
    this.parse = parse__;
    this.state_ = state = state | 0b1 /* add-active doParse(VirtualFrame, ParseShortJsonParserNode) */;
    return doParse(frameValue, parse__);
  }

  @Override
  public NodeCost getCost() {
    int state = state_;
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    }
    return NodeCost.MONOMORPHIC;
  }

  @NeverDefault
  public static ShortParseJsonNode create() {
    return new ShortParseJsonNodeGen();
  }
}
