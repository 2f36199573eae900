/*
 * Supplies the concrete Truffle nodes behind the JSON reader's parser operations. Each nested
 * class binds one abstract node from JsonParserNodes to the helper method it inherits. Most come
 * in two forms: a cached one from create(), meant to be inserted into a node tree, and a shared
 * uncached one from getUncached() for calls made outside a tree. The parser-opening node and the
 * any-value node keep a compilation-final bit set recording which input kinds they have already
 * seen. Their execute methods try those kinds first, and otherwise deoptimize, adopt the needed
 * child nodes and set a new bit. The any-value node dispatches on the parser's position to the
 * typed parse nodes, and it builds a fresh copy of itself for array elements and for object
 * fields, so each nesting level gets its own node.
 */
package raw.runtime.truffle.ast.io.json.reader;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.runtime.primitives.BinaryObject;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.utils.TruffleCharInputStream;

@GeneratedBy(JsonParserNodes.class)
public final class JsonParserNodesFactory {

  /**
   * Shared resolver for InteropLibrary. Only the object case of the any-value node uses it,
   * drawing a dispatched library that is passed to doParse as the records argument.
   */
  private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY = LibraryFactory.resolve(InteropLibrary.class);

  /**
   * Opens a JsonParser from either a String or a TruffleCharInputStream. Each input kind gets its
   * own close-parser child, which is created the first time that kind arrives and is then passed
   * to the inherited init method on every call.
   */
  @GeneratedBy(JsonParserNodes.InitJsonParserNode.class)
  public static final class InitJsonParserNodeGen
      extends JsonParserNodes.InitJsonParserNode {

    /**
     * The one instance handed out by getUncached. It holds no per-call state, so a single object
     * serves every caller.
     */
    private static final Uncached UNCACHED = new Uncached();

    /**
     * Bit 0b1 marks that the String case is set up and 0b10 the stream case; 0 means neither has
     * run yet. Compiled code treats these bits as constants, so any change to them must be
     * preceded by an invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Close node owned by the String case. It stays null until a String is first seen.
     */
    @Node.Child private JsonParserNodes.CloseJsonParserNode stringCloseParser;
    /**
     * Close node owned by the stream case. It is kept separate from the String one, so each case
     * holds its own child.
     */
    @Node.Child private JsonParserNodes.CloseJsonParserNode streamCloseParser;

    private InitJsonParserNodeGen() {}

    @Override
    public JsonParser execute(Object value) {
      // Reads the state once into a local, so every check below sees the same bits.
      int stateLocal = state;
      // With state 0 no case is set up, so control drops straight to the slow path.
      if (stateLocal != 0 /* is active */) {
        // The String case runs only if all three hold: its bit is set, the value's runtime type
        // matches, and its child is non-null. The null check covers a child that has not been
        // published yet.
        if ((stateLocal & 0b1) != 0 /* is-active initParserFromString(String, CloseJsonParserNode) */
            && value instanceof String) {
          String value1 = (String) value;
          JsonParserNodes.CloseJsonParserNode stringCloseParserCast = stringCloseParser;
          if (stringCloseParserCast != null) {
            return initParserFromString(value1, stringCloseParserCast);
          }
        }
        // The stream case is checked second. No value can be both a String and a
        // TruffleCharInputStream, so this order never changes which case runs.
        if ((stateLocal & 0b10) != 0 /* is-active initParserFromStream(TruffleCharInputStream, CloseJsonParserNode) */
            && value instanceof TruffleCharInputStream) {
          TruffleCharInputStream value2 = (TruffleCharInputStream) value;
          JsonParserNodes.CloseJsonParserNode streamCloseParserCast = streamCloseParser;
          if (streamCloseParserCast != null) {
            return initParserFromStream(value2, streamCloseParserCast);
          }
        }
      }
      // Reached when no set-up case fits, for example the first stream after only strings.
      // Compiled code is discarded here so that the bit about to be added can be folded in on
      // recompilation.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    /**
     * Slow path. It picks the case by runtime type, creates and adopts the matching close node,
     * records the case in state and runs it. Any other type, and null, which matches neither
     * instanceof test, ends in UnsupportedSpecializationException.
     */
    private JsonParser executeAndSpecialize(Object value) {
      int stateLocal = state;
      if (value instanceof String) {
        String value1 = (String) value;
        // insert makes the new close node a child of this node, which it must be before it runs
        // inside the tree.
        JsonParserNodes.CloseJsonParserNode stringCloseParserNode__ = (JsonParserNodes.CloseJsonParserNode) this.insert((CloseJsonParserNodeGen.create()));
        // create() always returns a new object, so this never-null check passes. It enforces the
        // @NeverDefault contract on the cache.
        Objects.requireNonNull(stringCloseParserNode__, "Specialization 'initParserFromString(String, CloseJsonParserNode)' cache 'closeParser' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the child write before the state write, so a thread that sees the new bit also
        // sees the child.
        VarHandle.storeStoreFence();
        stringCloseParser = stringCloseParserNode__;
        // ORs the bit in without clearing others. A String followed by a stream leaves state at
        // 0b01 | 0b10 = 0b11.
        state = stateLocal = stateLocal | 0b1 /* add-active initParserFromString(String, CloseJsonParserNode) */;
        return initParserFromString(value1, stringCloseParserNode__);
      }
      if (value instanceof TruffleCharInputStream) {
        TruffleCharInputStream value2 = (TruffleCharInputStream) value;
        JsonParserNodes.CloseJsonParserNode streamCloseParserNode__ = (JsonParserNodes.CloseJsonParserNode) this.insert((CloseJsonParserNodeGen.create()));
        Objects.requireNonNull(streamCloseParserNode__, "Specialization 'initParserFromStream(TruffleCharInputStream, CloseJsonParserNode)' cache 'closeParser' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        streamCloseParser = streamCloseParserNode__;
        state = stateLocal = stateLocal | 0b10 /* add-active initParserFromStream(TruffleCharInputStream, CloseJsonParserNode) */;
        // The first stream runs through its own new child, even if the String case already owns
        // one.
        return initParserFromStream(value2, streamCloseParserNode__);
      }
      // The node array has one slot per argument. It is null here because the value was passed in
      // directly rather than produced by a child node.
      throw new UnsupportedSpecializationException(this, new Node[] {null}, value);
    }

    @Override
    public NodeCost getCost() {
      int s = state;
      if (s == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((s & (s - 1)) == 0) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static JsonParserNodes.InitJsonParserNode create() {
      return new InitJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.InitJsonParserNode getUncached() {
      return UNCACHED;
    }

    /**
     * Stateless variant that handles both input kinds on every call. It uses the shared uncached
     * close node instead of adopted children.
     */
    @GeneratedBy(JsonParserNodes.InitJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.InitJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public JsonParser execute(Object value) {
        if (value instanceof String) {
          String value1 = (String) value;
          // Passes the uncached close node because this shared node cannot own children of its
          // own.
          return initParserFromString(value1, JsonParserNodesFactory.CloseJsonParserNodeGen.getUncached());
        }
        if (value instanceof TruffleCharInputStream) {
          TruffleCharInputStream value2 = (TruffleCharInputStream) value;
          return initParserFromStream(value2, JsonParserNodesFactory.CloseJsonParserNodeGen.getUncached());
        }
        // Unsupported types, including null, fail the same way as on the cached slow path.
        throw new UnsupportedSpecializationException(this, new Node[] {null}, value);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Releases a JsonParser through the inherited closeParserSilently. There is only one path, so
   * there is no state field and nothing to specialize.
   */
  @GeneratedBy(JsonParserNodes.CloseJsonParserNode.class)
  public static final class CloseJsonParserNodeGen
      extends JsonParserNodes.CloseJsonParserNode {

    /**
     * This instance is also what InitJsonParserNodeGen's uncached form hands to the init methods.
     */
    private static final Uncached UNCACHED = new Uncached();

    private CloseJsonParserNodeGen() {}

    @Override
    public void execute(JsonParser parser) {
      closeParserSilently(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.CloseJsonParserNode create() {
      return new CloseJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.CloseJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.CloseJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.CloseJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonParser parser) {
        closeParserSilently(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Advances a JsonParser through the inherited nextToken. The list and object cases of the
   * any-value node each hold one as a cached child.
   */
  @GeneratedBy(JsonParserNodes.NextTokenJsonParserNode.class)
  public static final class NextTokenJsonParserNodeGen
      extends JsonParserNodes.NextTokenJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private NextTokenJsonParserNodeGen() {}

    @Override
    public void execute(JsonParser parser) {
      nextToken(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.NextTokenJsonParserNode create() {
      return new NextTokenJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.NextTokenJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.NextTokenJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.NextTokenJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonParser parser) {
        nextToken(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns the parser's current field name through the inherited getCurrentFieldName. Of the
   * any-value cases, only the object case holds one.
   */
  @GeneratedBy(JsonParserNodes.CurrentFieldJsonParserNode.class)
  public static final class CurrentFieldJsonParserNodeGen
      extends JsonParserNodes.CurrentFieldJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private CurrentFieldJsonParserNodeGen() {}

    @Override
    public String execute(JsonParser parser) {
      return getCurrentFieldName(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.CurrentFieldJsonParserNode create() {
      return new CurrentFieldJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.CurrentFieldJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.CurrentFieldJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.CurrentFieldJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public String execute(JsonParser parser) {
        return getCurrentFieldName(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns the parser's current JsonToken through the inherited getCurrentToken. Both the list
   * and the object cases of the any-value node hold one.
   */
  @GeneratedBy(JsonParserNodes.CurrentTokenJsonParserNode.class)
  public static final class CurrentTokenJsonParserNodeGen
      extends JsonParserNodes.CurrentTokenJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private CurrentTokenJsonParserNodeGen() {}

    @Override
    public JsonToken execute(JsonParser parser) {
      return getCurrentToken(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.CurrentTokenJsonParserNode create() {
      return new CurrentTokenJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.CurrentTokenJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.CurrentTokenJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.CurrentTokenJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public JsonToken execute(JsonParser parser) {
        return getCurrentToken(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Skips the parser's current value through the inherited skip. The any-value node's null case
   * owns one and passes it to writeNull.
   */
  @GeneratedBy(JsonParserNodes.SkipNextJsonParserNode.class)
  public static final class SkipNextJsonParserNodeGen
      extends JsonParserNodes.SkipNextJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private SkipNextJsonParserNodeGen() {}

    @Override
    public void execute(JsonParser parser) {
      skip(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.SkipNextJsonParserNode create() {
      return new SkipNextJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.SkipNextJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.SkipNextJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.SkipNextJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonParser parser) {
        skip(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads the current value as a BinaryObject through the inherited doParse. The any-value node's
   * binary case owns one.
   */
  @GeneratedBy(JsonParserNodes.ParseBinaryJsonParserNode.class)
  public static final class ParseBinaryJsonParserNodeGen
      extends JsonParserNodes.ParseBinaryJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseBinaryJsonParserNodeGen() {}

    @Override
    public BinaryObject execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseBinaryJsonParserNode create() {
      return new ParseBinaryJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseBinaryJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseBinaryJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseBinaryJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public BinaryObject execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads the current value as a primitive boolean. The any-value node hands it to doParseBoolean
   * rather than to a doParse overload.
   */
  @GeneratedBy(JsonParserNodes.ParseBooleanJsonParserNode.class)
  public static final class ParseBooleanJsonParserNodeGen
      extends JsonParserNodes.ParseBooleanJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseBooleanJsonParserNodeGen() {}

    @Override
    public boolean execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseBooleanJsonParserNode create() {
      return new ParseBooleanJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseBooleanJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseBooleanJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseBooleanJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads the current value as a byte. No case in the any-value node's dispatch uses this node.
   */
  @GeneratedBy(JsonParserNodes.ParseByteJsonParserNode.class)
  public static final class ParseByteJsonParserNodeGen
      extends JsonParserNodes.ParseByteJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseByteJsonParserNodeGen() {}

    @Override
    public byte execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseByteJsonParserNode create() {
      return new ParseByteJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseByteJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseByteJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseByteJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public byte execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads a DateObject using a format string supplied on every call. Because the format is not
   * cached, one node can serve different formats. No any-value case uses this node.
   */
  @GeneratedBy(JsonParserNodes.ParseDateJsonParserNode.class)
  public static final class ParseDateJsonParserNodeGen
      extends JsonParserNodes.ParseDateJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseDateJsonParserNodeGen() {}

    @Override
    public DateObject execute(JsonParser parser, String format) {
      return doParse(parser, format);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseDateJsonParserNode create() {
      return new ParseDateJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseDateJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseDateJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseDateJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public DateObject execute(JsonParser parser, String format) {
        return doParse(parser, format);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads a DecimalObject. It is the last numeric case the any-value node tries, after int, long,
   * float and double.
   */
  @GeneratedBy(JsonParserNodes.ParseDecimalJsonParserNode.class)
  public static final class ParseDecimalJsonParserNodeGen
      extends JsonParserNodes.ParseDecimalJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseDecimalJsonParserNodeGen() {}

    @Override
    public DecimalObject execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseDecimalJsonParserNode create() {
      return new ParseDecimalJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseDecimalJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseDecimalJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseDecimalJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public DecimalObject execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns a primitive double through doParse. In the any-value node, the double case is tried
   * after float and before decimal.
   */
  @GeneratedBy(JsonParserNodes.ParseDoubleJsonParserNode.class)
  public static final class ParseDoubleJsonParserNodeGen
      extends JsonParserNodes.ParseDoubleJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseDoubleJsonParserNodeGen() {}

    @Override
    public double execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseDoubleJsonParserNode create() {
      return new ParseDoubleJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseDoubleJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseDoubleJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseDoubleJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public double execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns a primitive float. In the any-value node's order, it sits between the long and double
   * cases.
   */
  @GeneratedBy(JsonParserNodes.ParseFloatJsonParserNode.class)
  public static final class ParseFloatJsonParserNodeGen
      extends JsonParserNodes.ParseFloatJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseFloatJsonParserNodeGen() {}

    @Override
    public float execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseFloatJsonParserNode create() {
      return new ParseFloatJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseFloatJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseFloatJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseFloatJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public float execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads an IntervalObject. No case of the any-value node uses it.
   */
  @GeneratedBy(JsonParserNodes.ParseIntervalJsonParserNode.class)
  public static final class ParseIntervalJsonParserNodeGen
      extends JsonParserNodes.ParseIntervalJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseIntervalJsonParserNodeGen() {}

    @Override
    public IntervalObject execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseIntervalJsonParserNode create() {
      return new ParseIntervalJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseIntervalJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseIntervalJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseIntervalJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public IntervalObject execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns a primitive int. The any-value node tries its int case before the long, float, double
   * and decimal cases.
   */
  @GeneratedBy(JsonParserNodes.ParseIntJsonParserNode.class)
  public static final class ParseIntJsonParserNodeGen
      extends JsonParserNodes.ParseIntJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseIntJsonParserNodeGen() {}

    @Override
    public int execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseIntJsonParserNode create() {
      return new ParseIntJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseIntJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseIntJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseIntJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public int execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns a primitive long. In the any-value node's order, it comes right after int.
   */
  @GeneratedBy(JsonParserNodes.ParseLongJsonParserNode.class)
  public static final class ParseLongJsonParserNodeGen
      extends JsonParserNodes.ParseLongJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseLongJsonParserNodeGen() {}

    @Override
    public long execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseLongJsonParserNode create() {
      return new ParseLongJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseLongJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseLongJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseLongJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public long execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns a primitive short. No case of the any-value node uses it.
   */
  @GeneratedBy(JsonParserNodes.ParseShortJsonParserNode.class)
  public static final class ParseShortJsonParserNodeGen
      extends JsonParserNodes.ParseShortJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseShortJsonParserNodeGen() {}

    @Override
    public short execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseShortJsonParserNode create() {
      return new ParseShortJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseShortJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseShortJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseShortJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public short execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Returns the current value as a String. The any-value node's string case, checked right after
   * arrays and objects, owns one.
   */
  @GeneratedBy(JsonParserNodes.ParseStringJsonParserNode.class)
  public static final class ParseStringJsonParserNodeGen
      extends JsonParserNodes.ParseStringJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseStringJsonParserNodeGen() {}

    @Override
    public String execute(JsonParser parser) {
      return doParse(parser);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseStringJsonParserNode create() {
      return new ParseStringJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseStringJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseStringJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseStringJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public String execute(JsonParser parser) {
        return doParse(parser);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads a TimeObject using a format string supplied on each call, passed straight to doParse as
   * the date node does.
   */
  @GeneratedBy(JsonParserNodes.ParseTimeJsonParserNode.class)
  public static final class ParseTimeJsonParserNodeGen
      extends JsonParserNodes.ParseTimeJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseTimeJsonParserNodeGen() {}

    @Override
    public TimeObject execute(JsonParser parser, String format) {
      return doParse(parser, format);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseTimeJsonParserNode create() {
      return new ParseTimeJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseTimeJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseTimeJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseTimeJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public TimeObject execute(JsonParser parser, String format) {
        return doParse(parser, format);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads a TimestampObject using a per-call format string. Like the date and time nodes, it is
   * not used by the any-value node.
   */
  @GeneratedBy(JsonParserNodes.ParseTimestampJsonParserNode.class)
  public static final class ParseTimestampJsonParserNodeGen
      extends JsonParserNodes.ParseTimestampJsonParserNode {

    private static final Uncached UNCACHED = new Uncached();

    private ParseTimestampJsonParserNodeGen() {}

    @Override
    public TimestampObject execute(JsonParser parser, String format) {
      return doParse(parser, format);
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static JsonParserNodes.ParseTimestampJsonParserNode create() {
      return new ParseTimestampJsonParserNodeGen();
    }

    @NeverDefault
    public static JsonParserNodes.ParseTimestampJsonParserNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonParserNodes.ParseTimestampJsonParserNode.class)
    @DenyReplace
    private static final class Uncached extends JsonParserNodes.ParseTimestampJsonParserNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public TimestampObject execute(JsonParser parser, String format) {
        return doParse(parser, format);
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      public boolean isAdoptable() {
        return false;
      }
    }
  }

  /**
   * Reads one JSON value of whatever kind the parser is on and returns it as an Object. Eleven
   * cases are tried in a fixed order, each guarded by an inherited is-check on the parser: array,
   * object, string, binary, boolean, int, long, float, double, decimal and null.
   */
  @GeneratedBy(JsonParserNodes.ParseAnyJsonParserNode.class)
  public static final class ParseAnyJsonParserNodeGen
      extends JsonParserNodes.ParseAnyJsonParserNode {

    /**
     * One bit per case, in the order listed for the class, from 0b1 for arrays up to 0b10000000000
     * for null; eleven bits in all.
     */
    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Children of the array case, held in one holder node so they are published with a single
     * field write.
     */
    @Node.Child private ParseListData parseListCache;
    /**
     * Children of the object case, held in one holder node for the same reason as the array case.
     */
    @Node.Child private ParseObjectData parseObjectCache;
    /**
     * Each scalar case from here down keeps a single typed child directly in its own field, and
     * each stays null until its case first runs.
     */
    @Node.Child private JsonParserNodes.ParseStringJsonParserNode parseString;
    @Node.Child private JsonParserNodes.ParseBinaryJsonParserNode parseBinary;
    @Node.Child private JsonParserNodes.ParseBooleanJsonParserNode parseBoolean;
    @Node.Child private JsonParserNodes.ParseIntJsonParserNode parseInt;
    @Node.Child private JsonParserNodes.ParseLongJsonParserNode parseLong;
    @Node.Child private JsonParserNodes.ParseFloatJsonParserNode parseFloat;
    @Node.Child private JsonParserNodes.ParseDoubleJsonParserNode parseDouble;
    @Node.Child private JsonParserNodes.ParseDecimalJsonParserNode parseDecimal;
    /**
     * Skip node for the null case, passed to writeNull.
     */
    @Node.Child private JsonParserNodes.SkipNextJsonParserNode writeNullSkip;

    private ParseAnyJsonParserNodeGen() {}

    @Override
    public Object execute(JsonParser parser) {
      // Single read of the state, so all eleven checks see the same bits.
      int stateLocal = state;
      // Tries the active cases in the same order as executeAndSpecialize. Cases whose bit is unset
      // are not tried here, even if their guard would hold.
      if (stateLocal != 0 /* is active */) {
        if ((stateLocal & 0b1) != 0 /* is-active doParseList(JsonParser, ParseAnyJsonParserNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode) */) {
          ParseListData s = this.parseListCache;
          // A null holder means the array case has not been published yet, so the check falls
          // through.
          if (s != null && (isArray(parser))) {
            // doParseList receives the holder's nested any-value node along with the token nodes
            // it needs to step through the array.
            return doParseList(parser, s.parse, s.currentToken, s.nextToken);
          }
        }
        if ((stateLocal & 0b10) != 0 /* is-active doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary) */) {
          ParseObjectData s = this.parseObjectCache;
          if (s != null && (isObject(parser))) {
            // The object case passes five children, the last being the InteropLibrary created with
            // a limit of 3.
            return doParse(parser, s.parse, s.nextToken, s.currentToken, s.currentField, s.records);
          }
        }
        // Scalar cases read their child into a local first, so the null test and the call use the
        // same reference.
        if ((stateLocal & 0b100) != 0 /* is-active doParse(JsonParser, ParseStringJsonParserNode) */) {
          JsonParserNodes.ParseStringJsonParserNode parseString__ = this.parseString;
          if (parseString__ != null && (isString(parser))) {
            return doParse(parser, parseString__);
          }
        }
        if ((stateLocal & 0b1000) != 0 /* is-active doParse(JsonParser, ParseBinaryJsonParserNode) */) {
          JsonParserNodes.ParseBinaryJsonParserNode parseBinary__ = this.parseBinary;
          if (parseBinary__ != null && (isBinary(parser))) {
            return doParse(parser, parseBinary__);
          }
        }
        if ((stateLocal & 0b10000) != 0 /* is-active doParseBoolean(JsonParser, ParseBooleanJsonParserNode) */) {
          JsonParserNodes.ParseBooleanJsonParserNode parseBoolean__ = this.parseBoolean;
          if (parseBoolean__ != null && (isBoolean(parser))) {
            return doParseBoolean(parser, parseBoolean__);
          }
        }
        if ((stateLocal & 0b100000) != 0 /* is-active doParse(JsonParser, ParseIntJsonParserNode) */) {
          JsonParserNodes.ParseIntJsonParserNode parseInt__ = this.parseInt;
          if (parseInt__ != null && (isInt(parser))) {
            return doParse(parser, parseInt__);
          }
        }
        if ((stateLocal & 0b1000000) != 0 /* is-active doParse(JsonParser, ParseLongJsonParserNode) */) {
          JsonParserNodes.ParseLongJsonParserNode parseLong__ = this.parseLong;
          if (parseLong__ != null && (isLong(parser))) {
            return doParse(parser, parseLong__);
          }
        }
        if ((stateLocal & 0b10000000) != 0 /* is-active doParse(JsonParser, ParseFloatJsonParserNode) */) {
          JsonParserNodes.ParseFloatJsonParserNode parseFloat__ = this.parseFloat;
          if (parseFloat__ != null && (isFloat(parser))) {
            return doParse(parser, parseFloat__);
          }
        }
        if ((stateLocal & 0b100000000) != 0 /* is-active doParse(JsonParser, ParseDoubleJsonParserNode) */) {
          JsonParserNodes.ParseDoubleJsonParserNode parseDouble__ = this.parseDouble;
          if (parseDouble__ != null && (isDouble(parser))) {
            return doParse(parser, parseDouble__);
          }
        }
        if ((stateLocal & 0b1000000000) != 0 /* is-active doParse(JsonParser, ParseDecimalJsonParserNode) */) {
          JsonParserNodes.ParseDecimalJsonParserNode parseDecimal__ = this.parseDecimal;
          if (parseDecimal__ != null && (isDecimal(parser))) {
            return doParse(parser, parseDecimal__);
          }
        }
        // The null case is last; writeNull gets the skip node rather than a parse node.
        if ((stateLocal & 0b10000000000) != 0 /* is-active writeNull(JsonParser, SkipNextJsonParserNode) */) {
          JsonParserNodes.SkipNextJsonParserNode writeNullSkip__ = this.writeNullSkip;
          if (writeNullSkip__ != null && (isNull(parser))) {
            return writeNull(parser, writeNullSkip__);
          }
        }
      }
      // No active case matched the parser's current position. Compiled code is dropped so the case
      // added next is seen on recompilation.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(parser);
    }

    /**
     * Tests the guards in the fixed order, then builds and adopts the children of the first case
     * that matches, publishes them, sets that case's bit and runs it. A position matching none of
     * the eleven guards throws UnsupportedSpecializationException. Example: an array followed by a
     * string gives state 0b1 | 0b100 = 0b101.
     */
    private Object executeAndSpecialize(JsonParser parser) {
      int stateLocal = state;
      if ((isArray(parser))) {
        // The holder is adopted by this node first, then adopts its own children, so those
        // children hang beneath the holder.
        ParseListData s =this.insert(new ParseListData());
        // create() returns a new, uninitialized any-value node for the elements. It specializes
        // only when an element is read, so building it does not recurse any deeper.
        JsonParserNodes.ParseAnyJsonParserNode parseNode__ = s.insert((create()));
        Objects.requireNonNull(parseNode__, "Specialization 'doParseList(JsonParser, ParseAnyJsonParserNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.parse = parseNode__;
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = s.insert((CurrentTokenJsonParserNodeGen.create()));
        Objects.requireNonNull(currentTokenNode__, "Specialization 'doParseList(JsonParser, ParseAnyJsonParserNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' cache 'currentToken' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.currentToken = currentTokenNode__;
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = s.insert((NextTokenJsonParserNodeGen.create()));
        Objects.requireNonNull(nextTokenNode__, "Specialization 'doParseList(JsonParser, ParseAnyJsonParserNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' cache 'nextToken' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.nextToken = nextTokenNode__;
        // Orders the three child writes before parseListCache is set, so a reader that finds the
        // holder finds it complete.
        VarHandle.storeStoreFence();
        this.parseListCache = s;
        // The bit is set only after the holder is visible, matching the fast path's checks for a
        // set bit and a non-null holder.
        state = stateLocal = stateLocal | 0b1 /* add-active doParseList(JsonParser, ParseAnyJsonParserNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode) */;
        return doParseList(parser, parseNode__, currentTokenNode__, nextTokenNode__);
      }
      if ((isObject(parser))) {
        // The object case gets its own holder, separate from the array case's, each with its own
        // nested any-value node.
        ParseObjectData s =this.insert(new ParseObjectData());
        JsonParserNodes.ParseAnyJsonParserNode parseNode__1 = s.insert((create()));
        Objects.requireNonNull(parseNode__1, "Specialization 'doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.parse = parseNode__1;
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__1 = s.insert((NextTokenJsonParserNodeGen.create()));
        Objects.requireNonNull(nextTokenNode__1, "Specialization 'doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary)' cache 'nextToken' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.nextToken = nextTokenNode__1;
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__1 = s.insert((CurrentTokenJsonParserNodeGen.create()));
        Objects.requireNonNull(currentTokenNode__1, "Specialization 'doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary)' cache 'currentToken' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.currentToken = currentTokenNode__1;
        JsonParserNodes.CurrentFieldJsonParserNode currentFieldNode__ = s.insert((CurrentFieldJsonParserNodeGen.create()));
        Objects.requireNonNull(currentFieldNode__, "Specialization 'doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary)' cache 'currentField' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.currentField = currentFieldNode__;
        // createDispatched(3) yields a library that caches up to 3 receiver classes before falling
        // back to a generic form.
        com.oracle.truffle.api.interop.InteropLibrary recordsNode__ = s.insert(INTEROP_LIBRARY.createDispatched(3));
        Objects.requireNonNull(recordsNode__, "Specialization 'doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary)' cache 'records' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s.records = recordsNode__;
        // Same ordering as the array case: all five children are set before the holder is
        // published.
        VarHandle.storeStoreFence();
        this.parseObjectCache = s;
        state = stateLocal = stateLocal | 0b10 /* add-active doParse(JsonParser, ParseAnyJsonParserNode, NextTokenJsonParserNode, CurrentTokenJsonParserNode, CurrentFieldJsonParserNode, InteropLibrary) */;
        return doParse(parser, parseNode__1, nextTokenNode__1, currentTokenNode__1, currentFieldNode__, recordsNode__);
      }
      if ((isString(parser))) {
        // Scalar cases insert their child directly into this node, since there is only one child
        // to publish.
        JsonParserNodes.ParseStringJsonParserNode parseString__ = (JsonParserNodes.ParseStringJsonParserNode) this.insert((ParseStringJsonParserNodeGen.create()));
        Objects.requireNonNull(parseString__, "Specialization 'doParse(JsonParser, ParseStringJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the child write before the state write, so a seen bit implies a non-null child.
        VarHandle.storeStoreFence();
        parseString = parseString__;
        state = stateLocal = stateLocal | 0b100 /* add-active doParse(JsonParser, ParseStringJsonParserNode) */;
        return doParse(parser, parseString__);
      }
      if ((isBinary(parser))) {
        JsonParserNodes.ParseBinaryJsonParserNode parseBinary__ = (JsonParserNodes.ParseBinaryJsonParserNode) this.insert((ParseBinaryJsonParserNodeGen.create()));
        Objects.requireNonNull(parseBinary__, "Specialization 'doParse(JsonParser, ParseBinaryJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseBinary = parseBinary__;
        state = stateLocal = stateLocal | 0b1000 /* add-active doParse(JsonParser, ParseBinaryJsonParserNode) */;
        return doParse(parser, parseBinary__);
      }
      if ((isBoolean(parser))) {
        JsonParserNodes.ParseBooleanJsonParserNode parseBoolean__ = (JsonParserNodes.ParseBooleanJsonParserNode) this.insert((ParseBooleanJsonParserNodeGen.create()));
        Objects.requireNonNull(parseBoolean__, "Specialization 'doParseBoolean(JsonParser, ParseBooleanJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseBoolean = parseBoolean__;
        state = stateLocal = stateLocal | 0b10000 /* add-active doParseBoolean(JsonParser, ParseBooleanJsonParserNode) */;
        return doParseBoolean(parser, parseBoolean__);
      }
      // Guards are tested in sequence; a position on which both isInt and isLong hold is taken by
      // the int case here.
      if ((isInt(parser))) {
        JsonParserNodes.ParseIntJsonParserNode parseInt__ = (JsonParserNodes.ParseIntJsonParserNode) this.insert((ParseIntJsonParserNodeGen.create()));
        Objects.requireNonNull(parseInt__, "Specialization 'doParse(JsonParser, ParseIntJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseInt = parseInt__;
        state = stateLocal = stateLocal | 0b100000 /* add-active doParse(JsonParser, ParseIntJsonParserNode) */;
        return doParse(parser, parseInt__);
      }
      if ((isLong(parser))) {
        JsonParserNodes.ParseLongJsonParserNode parseLong__ = (JsonParserNodes.ParseLongJsonParserNode) this.insert((ParseLongJsonParserNodeGen.create()));
        Objects.requireNonNull(parseLong__, "Specialization 'doParse(JsonParser, ParseLongJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseLong = parseLong__;
        state = stateLocal = stateLocal | 0b1000000 /* add-active doParse(JsonParser, ParseLongJsonParserNode) */;
        return doParse(parser, parseLong__);
      }
      if ((isFloat(parser))) {
        JsonParserNodes.ParseFloatJsonParserNode parseFloat__ = (JsonParserNodes.ParseFloatJsonParserNode) this.insert((ParseFloatJsonParserNodeGen.create()));
        Objects.requireNonNull(parseFloat__, "Specialization 'doParse(JsonParser, ParseFloatJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseFloat = parseFloat__;
        state = stateLocal = stateLocal | 0b10000000 /* add-active doParse(JsonParser, ParseFloatJsonParserNode) */;
        return doParse(parser, parseFloat__);
      }
      if ((isDouble(parser))) {
        JsonParserNodes.ParseDoubleJsonParserNode parseDouble__ = (JsonParserNodes.ParseDoubleJsonParserNode) this.insert((ParseDoubleJsonParserNodeGen.create()));
        Objects.requireNonNull(parseDouble__, "Specialization 'doParse(JsonParser, ParseDoubleJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseDouble = parseDouble__;
        state = stateLocal = stateLocal | 0b100000000 /* add-active doParse(JsonParser, ParseDoubleJsonParserNode) */;
        return doParse(parser, parseDouble__);
      }
      if ((isDecimal(parser))) {
        JsonParserNodes.ParseDecimalJsonParserNode parseDecimal__ = (JsonParserNodes.ParseDecimalJsonParserNode) this.insert((ParseDecimalJsonParserNodeGen.create()));
        Objects.requireNonNull(parseDecimal__, "Specialization 'doParse(JsonParser, ParseDecimalJsonParserNode)' cache 'parse' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        parseDecimal = parseDecimal__;
        state = stateLocal = stateLocal | 0b1000000000 /* add-active doParse(JsonParser, ParseDecimalJsonParserNode) */;
        return doParse(parser, parseDecimal__);
      }
      // Only after every typed guard has failed is the null guard tried.
      if ((isNull(parser))) {
        JsonParserNodes.SkipNextJsonParserNode writeNullSkip__ = (JsonParserNodes.SkipNextJsonParserNode) this.insert((SkipNextJsonParserNodeGen.create()));
        Objects.requireNonNull(writeNullSkip__, "Specialization 'writeNull(JsonParser, SkipNextJsonParserNode)' cache 'skip' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        writeNullSkip = writeNullSkip__;
        state = stateLocal = stateLocal | 0b10000000000 /* add-active writeNull(JsonParser, SkipNextJsonParserNode) */;
        return writeNull(parser, writeNullSkip__);
      }
      // Reached only when none of the eleven guards holds for the parser's current position.
      throw new UnsupportedSpecializationException(this, new Node[] {null}, parser);
    }

    @Override
    public NodeCost getCost() {
      int s = state;
      if (s == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((s & (s - 1)) == 0) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static JsonParserNodes.ParseAnyJsonParserNode create() {
      return new ParseAnyJsonParserNodeGen();
    }

    /**
     * Holds the three children of the array case. It is a plain Node so that insert can adopt it
     * and the children can hang beneath it.
     */
    @GeneratedBy(JsonParserNodes.ParseAnyJsonParserNode.class)
    @DenyReplace
    private static final class ParseListData extends Node implements DSLSupport.SpecializationDataNode {

      @Node.Child JsonParserNodes.ParseAnyJsonParserNode parse;
      @Node.Child JsonParserNodes.CurrentTokenJsonParserNode currentToken;
      @Node.Child JsonParserNodes.NextTokenJsonParserNode nextToken;

      ParseListData() {
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Holds the five children of the object case, including the InteropLibrary passed to doParse
     * as records.
     */
    @GeneratedBy(JsonParserNodes.ParseAnyJsonParserNode.class)
    @DenyReplace
    private static final class ParseObjectData extends Node implements DSLSupport.SpecializationDataNode {

      @Node.Child JsonParserNodes.ParseAnyJsonParserNode parse;
      @Node.Child JsonParserNodes.NextTokenJsonParserNode nextToken;
      @Node.Child JsonParserNodes.CurrentTokenJsonParserNode currentToken;
      @Node.Child JsonParserNodes.CurrentFieldJsonParserNode currentField;
      @Node.Child InteropLibrary records;

      ParseObjectData() {
      }

      @Override
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }
  }
}
