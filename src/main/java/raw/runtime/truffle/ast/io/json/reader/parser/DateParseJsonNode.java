/*
 * Reads a date from the JsonParser held in the frame's first argument, using the format string its
 * child evaluates to; the cached parse node does the reading and returns a DateObject.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.runtime.primitives.DateObject;

@NodeChild(value = "format", type = ExpressionNode.class)
@NodeInfo(shortName = "DateParseJson")
public abstract class DateParseJsonNode extends ExpressionNode {

  @Specialization
  protected DateObject doParse(
      VirtualFrame frame,
      String formatString,
      @Cached JsonParserNodes.ParseDateJsonParserNode parse) {
    // The caller must pass the JsonParser as frame argument 0; any other first argument makes this
    // cast throw ClassCastException.
    return parse.execute((JsonParser) frame.getArguments()[0], formatString);
  }
}
