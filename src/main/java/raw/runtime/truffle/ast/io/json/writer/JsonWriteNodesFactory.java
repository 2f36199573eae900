/*
 * Provides the concrete Truffle nodes that write runtime values to a Jackson JsonGenerator, one
 * pair of classes for each writer node declared in JsonWriteNodes. Each simple writer has a cached
 * variant, built fresh by create() for insertion into an AST, and one shared Uncached singleton
 * from getUncached() for use outside any tree; both forward to the same static helper on the
 * declaring class. WriteAnyJsonParserNodeGen dispatches on the runtime type of a value, lazily
 * creating and keeping one child writer per type it has met, recorded as bits in state_0_. Lists
 * and records recurse through a nested WriteAnyJsonParserNode held in a per-specialization data
 * node.
 */
package raw.runtime.truffle.ast.io.json.writer;

import com.fasterxml.jackson.core.JsonGenerator;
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

import java.io.OutputStream;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.InitGeneratorJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteAnyJsonParserNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteBinaryJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteBooleanJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteByteJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteDateJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteDecimalJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteDoubleJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteEndArrayJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteEndObjectJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteFieldNameJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteFloatJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteIntJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteIntervalJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteLongJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteNullJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteShortJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteStartArrayJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteStartObjectJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteStringJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteTimeJsonWriterNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes.WriteTimestampJsonWriterNode;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.primitives.BinaryObject;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordObject;

/**
 * Holds only static nested node classes and one shared library factory; it is never instantiated
 * itself, and callers reach each node through the nested class's create() or getUncached().
 */
@GeneratedBy(JsonWriteNodes.class)
public final class JsonWriteNodesFactory {

  /**
   * Resolved once per class load and shared by every WriteAnyJsonParserNodeGen; the record
   * specialization asks it for a dispatched InteropLibrary, so library lookup for record fields
   * costs nothing after startup.
   */
  private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

  /**
   * Node that builds a JsonGenerator over an OutputStream by calling createGenerator inherited
   * from InitGeneratorJsonWriterNode; it has no specializations and keeps no state, so the cached
   * and uncached forms differ only in how they are compiled and whether they may be adopted.
   */
  @GeneratedBy(JsonWriteNodes.InitGeneratorJsonWriterNode.class)
  public static final class InitGeneratorJsonWriterNodeGen extends InitGeneratorJsonWriterNode {

    /**
     * Built eagerly when the class loads; getUncached() always hands out this one object, so it
     * must stay free of per-call state.
     */
    private static final InitGeneratorJsonWriterNodeGen.Uncached UNCACHED = new InitGeneratorJsonWriterNodeGen.Uncached();

    /**
     * Private so that nodes are only obtained through create() or getUncached().
     */
    private InitGeneratorJsonWriterNodeGen() {
    }

    /**
     * Runs on the partially evaluated path, so createGenerator may be inlined into the caller's
     * compiled code.
     */
    @Override
    public JsonGenerator execute(OutputStream stream) {
      return this.createGenerator(stream);
    }

    /**
     * Always reports MONOMORPHIC because there is exactly one code path; the value only informs
     * tooling and has no effect on execution.
     */
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static InitGeneratorJsonWriterNode create() {
      return new JsonWriteNodesFactory.InitGeneratorJsonWriterNodeGen();
    }

    /**
     * Returns the shared singleton, for callers that run without an AST parent such as code behind
     * a boundary.
     */
    @NeverDefault
    public static InitGeneratorJsonWriterNode getUncached() {
      return UNCACHED;
    }

    @GeneratedBy(JsonWriteNodes.InitGeneratorJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends InitGeneratorJsonWriterNode {

      /**
       * The boundary keeps the compiler from inlining the generator-building code, since an
       * uncached node is called from many places and cannot be specialized per site.
       */
      @Override
      @CompilerDirectives.TruffleBoundary
      public JsonGenerator execute(OutputStream stream) {
        return this.createGenerator(stream);
      }

      /**
       * Reported as MEGAMORPHIC to mark that it serves every call site rather than one.
       */
      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      /**
       * Returning false stops insert() from adopting the shared singleton into any one tree, which
       * would give it a single parent.
       */
      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that delegates to WriteStartArrayJsonWriterNode.writeStartArray with the generator it is
   * given; it has no cached fields, so one instance can be executed any number of times.
   */
  @GeneratedBy(JsonWriteNodes.WriteStartArrayJsonWriterNode.class)
  public static final class WriteStartArrayJsonWriterNodeGen extends WriteStartArrayJsonWriterNode {

    /**
     * Single shared uncached instance, returned by getUncached().
     */
    private static final WriteStartArrayJsonWriterNodeGen.Uncached UNCACHED = new WriteStartArrayJsonWriterNodeGen.Uncached();

    private WriteStartArrayJsonWriterNodeGen() {
    }

    /**
     * Forwards straight to the static helper so both variants emit exactly the same tokens.
     */
    @Override
    public void execute(JsonGenerator generator) {
      WriteStartArrayJsonWriterNode.writeStartArray(generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node each call; WriteAnyJsonParserNodeGen uses this to populate the list
     * specialization's startArray_ child.
     */
    @NeverDefault
    public static WriteStartArrayJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteStartArrayJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteStartArrayJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared, unadoptable variant that reaches the same helper through a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteStartArrayJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteStartArrayJsonWriterNode {

      /**
       * Behind the boundary the helper is called as ordinary Java, not inlined into compiled code.
       */
      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonGenerator generator) {
        WriteStartArrayJsonWriterNode.writeStartArray(generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      /**
       * Kept out of any tree because the one instance is shared.
       */
      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node wrapping WriteEndArrayJsonWriterNode; both the cached and uncached forms call that
   * class's static method named on the execute lines below with the same generator, and it is the
   * node the list specialization stores in endArray_.
   */
  @GeneratedBy(JsonWriteNodes.WriteEndArrayJsonWriterNode.class)
  public static final class WriteEndArrayJsonWriterNodeGen extends WriteEndArrayJsonWriterNode {

    private static final WriteEndArrayJsonWriterNodeGen.Uncached UNCACHED = new WriteEndArrayJsonWriterNodeGen.Uncached();

    private WriteEndArrayJsonWriterNodeGen() {
    }

    /**
     * Delegates to the static helper on WriteEndArrayJsonWriterNode; the two execute bodies in
     * this pair are identical, so any change must be made in both.
     */
    @Override
    public void execute(JsonGenerator generator) {
      WriteEndArrayJsonWriterNode.writeStartArray(generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * New node for each call; WriteAnyJsonParserNodeGen stores it under WriteListData.endArray_.
     */
    @NeverDefault
    public static WriteEndArrayJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteEndArrayJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteEndArrayJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached counterpart, not adoptable and not replaceable.
     */
    @GeneratedBy(JsonWriteNodes.WriteEndArrayJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteEndArrayJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonGenerator generator) {
        WriteEndArrayJsonWriterNode.writeStartArray(generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that calls WriteStartObjectJsonWriterNode.writeStartObject on the generator; the record
   * specialization of WriteAnyJsonParserNodeGen holds one of these as startObject_.
   */
  @GeneratedBy(JsonWriteNodes.WriteStartObjectJsonWriterNode.class)
  public static final class WriteStartObjectJsonWriterNodeGen extends WriteStartObjectJsonWriterNode {

    private static final WriteStartObjectJsonWriterNodeGen.Uncached UNCACHED = new WriteStartObjectJsonWriterNodeGen.Uncached();

    private WriteStartObjectJsonWriterNodeGen() {
    }

    /**
     * Cached path; the helper may be inlined into compiled code.
     */
    @Override
    public void execute(JsonGenerator generator) {
      WriteStartObjectJsonWriterNode.writeStartObject(generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh instance per call, used for the startObject_ child of WriteRecordData.
     */
    @NeverDefault
    public static WriteStartObjectJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteStartObjectJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteStartObjectJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant whose call crosses a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteStartObjectJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteStartObjectJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonGenerator generator) {
        WriteStartObjectJsonWriterNode.writeStartObject(generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node wrapping WriteEndObjectJsonWriterNode; both forms call that class's static method named
   * on the execute lines below, and the record specialization stores one instance as endObject_.
   */
  @GeneratedBy(JsonWriteNodes.WriteEndObjectJsonWriterNode.class)
  public static final class WriteEndObjectJsonWriterNodeGen extends WriteEndObjectJsonWriterNode {

    private static final WriteEndObjectJsonWriterNodeGen.Uncached UNCACHED = new WriteEndObjectJsonWriterNodeGen.Uncached();

    private WriteEndObjectJsonWriterNodeGen() {
    }

    /**
     * Delegates to the static helper on WriteEndObjectJsonWriterNode; the cached and uncached
     * bodies are identical and must be kept in step.
     */
    @Override
    public void execute(JsonGenerator generator) {
      WriteEndObjectJsonWriterNode.writeStartObject(generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh instance per call, used for WriteRecordData.endObject_.
     */
    @NeverDefault
    public static WriteEndObjectJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteEndObjectJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteEndObjectJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached counterpart, never adopted into a tree.
     */
    @GeneratedBy(JsonWriteNodes.WriteEndObjectJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteEndObjectJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonGenerator generator) {
        WriteEndObjectJsonWriterNode.writeStartObject(generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a field name through WriteFieldNameJsonWriterNode.writeField; note the
   * argument order, name first and generator second, which both variants pass through unchanged.
   */
  @GeneratedBy(JsonWriteNodes.WriteFieldNameJsonWriterNode.class)
  public static final class WriteFieldNameJsonWriterNodeGen extends WriteFieldNameJsonWriterNode {

    private static final WriteFieldNameJsonWriterNodeGen.Uncached UNCACHED = new WriteFieldNameJsonWriterNodeGen.Uncached();

    private WriteFieldNameJsonWriterNodeGen() {
    }

    /**
     * Caller supplies the field name; the record specialization obtains names itself and feeds
     * them here before each value.
     */
    @Override
    public void execute(String fieldName, JsonGenerator generator) {
      WriteFieldNameJsonWriterNode.writeField(fieldName, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh instance per call; WriteRecordData keeps one as writeField_.
     */
    @NeverDefault
    public static WriteFieldNameJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteFieldNameJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteFieldNameJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteFieldNameJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteFieldNameJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(String fieldName, JsonGenerator generator) {
        WriteFieldNameJsonWriterNode.writeField(fieldName, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a BinaryObject through WriteBinaryJsonWriterNode.doWrite;
   * WriteAnyJsonParserNodeGen creates one when it first sees a BinaryObject and keeps it in
   * write1_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteBinaryJsonWriterNode.class)
  public static final class WriteBinaryJsonWriterNodeGen extends WriteBinaryJsonWriterNode {

    private static final WriteBinaryJsonWriterNodeGen.Uncached UNCACHED = new WriteBinaryJsonWriterNodeGen.Uncached();

    private WriteBinaryJsonWriterNodeGen() {
    }

    /**
     * Typed entry point; the dispatcher casts to BinaryObject before calling, so no instanceof
     * check is needed here.
     */
    @Override
    public void execute(BinaryObject value, JsonGenerator generator) {
      WriteBinaryJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node for each call site.
     */
    @NeverDefault
    public static WriteBinaryJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteBinaryJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteBinaryJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant; the write runs behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteBinaryJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteBinaryJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(BinaryObject value, JsonGenerator generator) {
        WriteBinaryJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a primitive boolean through WriteBooleanJsonWriterNode.doWrite; the
   * dispatcher unboxes a Boolean before calling it and keeps the node in write2_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteBooleanJsonWriterNode.class)
  public static final class WriteBooleanJsonWriterNodeGen extends WriteBooleanJsonWriterNode {

    private static final WriteBooleanJsonWriterNodeGen.Uncached UNCACHED = new WriteBooleanJsonWriterNodeGen.Uncached();

    private WriteBooleanJsonWriterNodeGen() {
    }

    /**
     * Takes the unboxed boolean, so no Boolean object is passed around on this path.
     */
    @Override
    public void execute(boolean value, JsonGenerator generator) {
      WriteBooleanJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteBooleanJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteBooleanJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteBooleanJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant with the write behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteBooleanJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteBooleanJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(boolean value, JsonGenerator generator) {
        WriteBooleanJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a byte through WriteByteJsonWriterNode.doWrite; WriteAnyJsonParserNodeGen has
   * no Byte branch, so this node is only reached through code that creates it directly.
   */
  @GeneratedBy(JsonWriteNodes.WriteByteJsonWriterNode.class)
  public static final class WriteByteJsonWriterNodeGen extends WriteByteJsonWriterNode {

    private static final WriteByteJsonWriterNodeGen.Uncached UNCACHED = new WriteByteJsonWriterNodeGen.Uncached();

    private WriteByteJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the primitive byte.
     */
    @Override
    public void execute(byte value, JsonGenerator generator) {
      WriteByteJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteByteJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteByteJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteByteJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteByteJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteByteJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(byte value, JsonGenerator generator) {
        WriteByteJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a DateObject through WriteDateJsonWriterNode.doWrite; the generic dispatcher
   * below has no DateObject branch, so this is used only where a caller creates it directly.
   */
  @GeneratedBy(JsonWriteNodes.WriteDateJsonWriterNode.class)
  public static final class WriteDateJsonWriterNodeGen extends WriteDateJsonWriterNode {

    private static final WriteDateJsonWriterNodeGen.Uncached UNCACHED = new WriteDateJsonWriterNodeGen.Uncached();

    private WriteDateJsonWriterNodeGen() {
    }

    /**
     * Cached path taking an already typed DateObject.
     */
    @Override
    public void execute(DateObject value, JsonGenerator generator) {
      WriteDateJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteDateJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteDateJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteDateJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteDateJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteDateJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(DateObject value, JsonGenerator generator) {
        WriteDateJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a DecimalObject through WriteDecimalJsonWriterNode.doWrite; the dispatcher
   * keeps one in write8_write_ after its first DecimalObject.
   */
  @GeneratedBy(JsonWriteNodes.WriteDecimalJsonWriterNode.class)
  public static final class WriteDecimalJsonWriterNodeGen extends WriteDecimalJsonWriterNode {

    private static final WriteDecimalJsonWriterNodeGen.Uncached UNCACHED = new WriteDecimalJsonWriterNodeGen.Uncached();

    private WriteDecimalJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the typed decimal value.
     */
    @Override
    public void execute(DecimalObject value, JsonGenerator generator) {
      WriteDecimalJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteDecimalJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteDecimalJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteDecimalJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteDecimalJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteDecimalJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(DecimalObject value, JsonGenerator generator) {
        WriteDecimalJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a primitive double through WriteDoubleJsonWriterNode.doWrite; the dispatcher
   * unboxes a Double first and stores the node in write7_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteDoubleJsonWriterNode.class)
  public static final class WriteDoubleJsonWriterNodeGen extends WriteDoubleJsonWriterNode {

    private static final WriteDoubleJsonWriterNodeGen.Uncached UNCACHED = new WriteDoubleJsonWriterNodeGen.Uncached();

    private WriteDoubleJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the unboxed double.
     */
    @Override
    public void execute(double value, JsonGenerator generator) {
      WriteDoubleJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteDoubleJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteDoubleJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteDoubleJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteDoubleJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteDoubleJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(double value, JsonGenerator generator) {
        WriteDoubleJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a primitive float through WriteFloatJsonWriterNode.doWrite; the dispatcher
   * unboxes a Float first and stores the node in write6_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteFloatJsonWriterNode.class)
  public static final class WriteFloatJsonWriterNodeGen extends WriteFloatJsonWriterNode {

    private static final WriteFloatJsonWriterNodeGen.Uncached UNCACHED = new WriteFloatJsonWriterNodeGen.Uncached();

    private WriteFloatJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the unboxed float; floats are not widened to double on the way here.
     */
    @Override
    public void execute(float value, JsonGenerator generator) {
      WriteFloatJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteFloatJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteFloatJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteFloatJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteFloatJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteFloatJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(float value, JsonGenerator generator) {
        WriteFloatJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes an IntervalObject through WriteIntervalJsonWriterNode.doWrite;
   * WriteAnyJsonParserNodeGen has no IntervalObject branch, so only direct callers reach it.
   */
  @GeneratedBy(JsonWriteNodes.WriteIntervalJsonWriterNode.class)
  public static final class WriteIntervalJsonWriterNodeGen extends WriteIntervalJsonWriterNode {

    private static final WriteIntervalJsonWriterNodeGen.Uncached UNCACHED = new WriteIntervalJsonWriterNodeGen.Uncached();

    private WriteIntervalJsonWriterNodeGen() {
    }

    /**
     * Cached path taking an already typed IntervalObject.
     */
    @Override
    public void execute(IntervalObject value, JsonGenerator generator) {
      WriteIntervalJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteIntervalJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteIntervalJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteIntervalJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteIntervalJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteIntervalJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(IntervalObject value, JsonGenerator generator) {
        WriteIntervalJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a primitive int through WriteIntJsonWriterNode.doWrite; the dispatcher
   * unboxes an Integer first and keeps the node in write4_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteIntJsonWriterNode.class)
  public static final class WriteIntJsonWriterNodeGen extends WriteIntJsonWriterNode {

    private static final WriteIntJsonWriterNodeGen.Uncached UNCACHED = new WriteIntJsonWriterNodeGen.Uncached();

    private WriteIntJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the unboxed int.
     */
    @Override
    public void execute(int value, JsonGenerator generator) {
      WriteIntJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteIntJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteIntJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteIntJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteIntJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteIntJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(int value, JsonGenerator generator) {
        WriteIntJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a primitive long through WriteLongJsonWriterNode.doWrite; the dispatcher
   * unboxes a Long first and keeps the node in write5_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteLongJsonWriterNode.class)
  public static final class WriteLongJsonWriterNodeGen extends WriteLongJsonWriterNode {

    private static final WriteLongJsonWriterNodeGen.Uncached UNCACHED = new WriteLongJsonWriterNodeGen.Uncached();

    private WriteLongJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the unboxed long.
     */
    @Override
    public void execute(long value, JsonGenerator generator) {
      WriteLongJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteLongJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteLongJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteLongJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteLongJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteLongJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(long value, JsonGenerator generator) {
        WriteLongJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a JSON null through WriteNullJsonWriterNode.writeNull; it takes only the
   * generator, and the dispatcher uses it when the incoming value is a Java null.
   */
  @GeneratedBy(JsonWriteNodes.WriteNullJsonWriterNode.class)
  public static final class WriteNullJsonWriterNodeGen extends WriteNullJsonWriterNode {

    private static final WriteNullJsonWriterNodeGen.Uncached UNCACHED = new WriteNullJsonWriterNodeGen.Uncached();

    private WriteNullJsonWriterNodeGen() {
    }

    /**
     * No value parameter: the caller has already decided the value is null.
     */
    @Override
    public void execute(JsonGenerator generator) {
      WriteNullJsonWriterNode.writeNull(generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site; the dispatcher stores one in write9_write_.
     */
    @NeverDefault
    public static WriteNullJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteNullJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteNullJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteNullJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteNullJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(JsonGenerator generator) {
        WriteNullJsonWriterNode.writeNull(generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a primitive short through WriteShortJsonWriterNode.doWrite; the dispatcher
   * unboxes a Short first and keeps the node in write3_write_.
   */
  @GeneratedBy(JsonWriteNodes.WriteShortJsonWriterNode.class)
  public static final class WriteShortJsonWriterNodeGen extends WriteShortJsonWriterNode {

    private static final WriteShortJsonWriterNodeGen.Uncached UNCACHED = new WriteShortJsonWriterNodeGen.Uncached();

    private WriteShortJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the unboxed short; shorts are not widened before the write.
     */
    @Override
    public void execute(short value, JsonGenerator generator) {
      WriteShortJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteShortJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteShortJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteShortJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteShortJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteShortJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(short value, JsonGenerator generator) {
        WriteShortJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a Java String through WriteStringJsonWriterNode.doWrite; the dispatcher keeps
   * one in write0_write_ after its first String.
   */
  @GeneratedBy(JsonWriteNodes.WriteStringJsonWriterNode.class)
  public static final class WriteStringJsonWriterNodeGen extends WriteStringJsonWriterNode {

    private static final WriteStringJsonWriterNodeGen.Uncached UNCACHED = new WriteStringJsonWriterNodeGen.Uncached();

    private WriteStringJsonWriterNodeGen() {
    }

    /**
     * Cached path taking the string value.
     */
    @Override
    public void execute(String value, JsonGenerator generator) {
      WriteStringJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteStringJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteStringJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteStringJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteStringJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteStringJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(String value, JsonGenerator generator) {
        WriteStringJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a TimestampObject through WriteTimestampJsonWriterNode.doWrite; the generic
   * dispatcher has no TimestampObject branch, so only direct callers use it.
   */
  @GeneratedBy(JsonWriteNodes.WriteTimestampJsonWriterNode.class)
  public static final class WriteTimestampJsonWriterNodeGen extends WriteTimestampJsonWriterNode {

    private static final WriteTimestampJsonWriterNodeGen.Uncached UNCACHED = new WriteTimestampJsonWriterNodeGen.Uncached();

    private WriteTimestampJsonWriterNodeGen() {
    }

    /**
     * Cached path taking an already typed TimestampObject.
     */
    @Override
    public void execute(TimestampObject value, JsonGenerator generator) {
      WriteTimestampJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteTimestampJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteTimestampJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteTimestampJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteTimestampJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteTimestampJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(TimestampObject value, JsonGenerator generator) {
        WriteTimestampJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Node that writes a TimeObject through WriteTimeJsonWriterNode.doWrite; it is not reachable
   * from WriteAnyJsonParserNodeGen, which has no TimeObject branch.
   */
  @GeneratedBy(JsonWriteNodes.WriteTimeJsonWriterNode.class)
  public static final class WriteTimeJsonWriterNodeGen extends WriteTimeJsonWriterNode {

    private static final WriteTimeJsonWriterNodeGen.Uncached UNCACHED = new WriteTimeJsonWriterNodeGen.Uncached();

    private WriteTimeJsonWriterNodeGen() {
    }

    /**
     * Cached path taking an already typed TimeObject.
     */
    @Override
    public void execute(TimeObject value, JsonGenerator generator) {
      WriteTimeJsonWriterNode.doWrite(value, generator);
    }

    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Fresh node per call site.
     */
    @NeverDefault
    public static WriteTimeJsonWriterNode create() {
      return new JsonWriteNodesFactory.WriteTimeJsonWriterNodeGen();
    }

    @NeverDefault
    public static WriteTimeJsonWriterNode getUncached() {
      return UNCACHED;
    }

    /**
     * Shared uncached variant behind a TruffleBoundary.
     */
    @GeneratedBy(JsonWriteNodes.WriteTimeJsonWriterNode.class)
    @DenyReplace
    private static final class Uncached extends WriteTimeJsonWriterNode {

      @Override
      @CompilerDirectives.TruffleBoundary
      public void execute(TimeObject value, JsonGenerator generator) {
        WriteTimeJsonWriterNode.doWrite(value, generator);
      }

      public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      public boolean isAdoptable() {
        return false;
      }
    }

  }

  /**
   * Type-dispatching writer that chooses a specialization from the runtime class of the value and
   * remembers every choice it has made. It starts with no active specializations and adds one bit
   * to state_0_ per distinct kind of value it meets, creating that kind's child writer once.
   * Unlike the simple writers it has no uncached form, because its state and children live in the
   * node itself.
   */
  @GeneratedBy(JsonWriteNodes.WriteAnyJsonParserNode.class)
  public static final class WriteAnyJsonParserNodeGen extends WriteAnyJsonParserNode {

    /**
     * Bit set of active specializations, in this order from the low bit: list, record, String,
     * BinaryObject, boolean, short, int, long, float, double, DecimalObject, null. Bits are only
     * ever OR'ed in, never cleared. CompilationFinal lets compiled code treat the value as a
     * constant, so changing it requires invalidation first.
     */
    @CompilerDirectives.CompilationFinal
    private int state_0_;
    /**
     * Set once, on the first ObjectList, and then read by every later list write; it holds the
     * array delimiters and the element writer.
     */
    @Child
    private JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteListData writeList_cache;
    /**
     * Set once, on the first RecordObject; it holds the field, delimiter and value writers plus
     * the interop library used on records.
     */
    @Child
    private JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteRecordData writeRecord_cache;
    @Child
    private WriteStringJsonWriterNode write0_write_;
    @Child
    private WriteBinaryJsonWriterNode write1_write_;
    @Child
    private WriteBooleanJsonWriterNode write2_write_;
    @Child
    private WriteShortJsonWriterNode write3_write_;
    @Child
    private WriteIntJsonWriterNode write4_write_;
    @Child
    private WriteLongJsonWriterNode write5_write_;
    @Child
    private WriteFloatJsonWriterNode write6_write_;
    @Child
    private WriteDoubleJsonWriterNode write7_write_;
    @Child
    private WriteDecimalJsonWriterNode write8_write_;
    @Child
    private WriteNullJsonWriterNode write9_write_;

    /**
     * Private; instances come from create(), including the nested ones that lists and records
     * build for their elements.
     */
    private WriteAnyJsonParserNodeGen() {
    }

    /**
     * Fast path: tries each active specialization in the fixed order below and returns on the
     * first match. If nothing matches, or no bit is set yet, control falls through to
     * specialization in the interpreter.
     */
    @Override
    public void execute(Object value, JsonGenerator generator) {
      // Read the field once into a local so every test in this call sees the same state.
      int state_0 = state_0_;
      // A zero state means no specialization exists yet, so all type tests are skipped and the
      // call goes straight to executeAndSpecialize.
      if (state_0 != 0) {
        // Both the bit and the instanceof test must hold: the bit alone says only that some
        // earlier value was a list, not this one.
        if ((state_0 & 0b1) != 0 /* is-active doWriteList(ObjectList, JsonGenerator, WriteStartArrayJsonWriterNode, WriteEndArrayJsonWriterNode, WriteAnyJsonParserNode) */ && value instanceof ObjectList) {
          ObjectList castValue = (ObjectList) value;
          JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteListData s0_ = writeList_cache;
          // The null check protects against seeing the state bit before the cache reference; if it
          // fails, the call falls through to specialize again.
          if (s0_ != null) {
            // Elements are written by the nested writeAny_ node, which specializes on element
            // types separately from this node's own state.
            doWriteList(castValue, generator, s0_.startArray_, s0_.endArray_, s0_.writeAny_);
            return;
          }
        }
        // Checked after lists, so a value that is both an ObjectList and a RecordObject would be
        // written as a list.
        if ((state_0 & 0b10) != 0 /* is-active doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary) */ && value instanceof RecordObject) {
          RecordObject castValue1 = (RecordObject) value;
          JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteRecordData s1_ = writeRecord_cache;
          if (s1_ != null) {
            // Passes all five cached helpers, including the dispatched InteropLibrary used to
            // inspect the record.
            doWriteRecord(castValue1, generator, s1_.writeAny_, s1_.writeField_, s1_.startObject_, s1_.endObject_, s1_.interops_);
            return;
          }
        }
        // Strings come before the boxed primitives; every test is on an exact wrapper class, so no
        // numeric widening happens here. An Integer never matches the Long branch.
        if ((state_0 & 0b100) != 0 /* is-active doWrite(String, JsonGenerator, WriteStringJsonWriterNode) */ && value instanceof String) {
          String castValue2 = (String) value;
          WriteStringJsonWriterNode write0__cast = write0_write_;
          if (write0__cast != null) {
            doWrite(castValue2, generator, write0__cast);
            return;
          }
        }
        if ((state_0 & 0b1000) != 0 /* is-active doWrite(BinaryObject, JsonGenerator, WriteBinaryJsonWriterNode) */ && value instanceof BinaryObject) {
          BinaryObject castValue3 = (BinaryObject) value;
          WriteBinaryJsonWriterNode write1__cast = write1_write_;
          if (write1__cast != null) {
            doWrite(castValue3, generator, write1__cast);
            return;
          }
        }
        // Unboxes into a primitive before the call so that the boolean overload of doWrite is
        // chosen.
        if ((state_0 & 0b10000) != 0 /* is-active doWrite(boolean, JsonGenerator, WriteBooleanJsonWriterNode) */ && value instanceof Boolean) {
          boolean castValue4 = (boolean) ((Boolean) value);
          WriteBooleanJsonWriterNode write2__cast = write2_write_;
          if (write2__cast != null) {
            doWrite(castValue4, generator, write2__cast);
            return;
          }
        }
        // Short, Integer, Long, Float and Double each have their own bit; a node that has seen
        // both 1 and 1L ends up with two active bits.
        if ((state_0 & 0b100000) != 0 /* is-active doWrite(short, JsonGenerator, WriteShortJsonWriterNode) */ && value instanceof Short) {
          short castValue5 = (short) ((Short) value);
          WriteShortJsonWriterNode write3__cast = write3_write_;
          if (write3__cast != null) {
            doWrite(castValue5, generator, write3__cast);
            return;
          }
        }
        // Example: a first call with Integer 5 sets only 0b1000000 (64), so later Integers are
        // handled here without further specialization.
        if ((state_0 & 0b1000000) != 0 /* is-active doWrite(int, JsonGenerator, WriteIntJsonWriterNode) */ && value instanceof Integer) {
          int castValue6 = (int) ((Integer) value);
          WriteIntJsonWriterNode write4__cast = write4_write_;
          if (write4__cast != null) {
            doWrite(castValue6, generator, write4__cast);
            return;
          }
        }
        if ((state_0 & 0b10000000) != 0 /* is-active doWrite(long, JsonGenerator, WriteLongJsonWriterNode) */ && value instanceof Long) {
          long castValue7 = (long) ((Long) value);
          WriteLongJsonWriterNode write5__cast = write5_write_;
          if (write5__cast != null) {
            doWrite(castValue7, generator, write5__cast);
            return;
          }
        }
        if ((state_0 & 0b100000000) != 0 /* is-active doWrite(float, JsonGenerator, WriteFloatJsonWriterNode) */ && value instanceof Float) {
          float castValue8 = (float) ((Float) value);
          WriteFloatJsonWriterNode write6__cast = write6_write_;
          if (write6__cast != null) {
            doWrite(castValue8, generator, write6__cast);
            return;
          }
        }
        if ((state_0 & 0b1000000000) != 0 /* is-active doWrite(double, JsonGenerator, WriteDoubleJsonWriterNode) */ && value instanceof Double) {
          double castValue9 = (double) ((Double) value);
          WriteDoubleJsonWriterNode write7__cast = write7_write_;
          if (write7__cast != null) {
            doWrite(castValue9, generator, write7__cast);
            return;
          }
        }
        if ((state_0 & 0b10000000000) != 0 /* is-active doWrite(DecimalObject, JsonGenerator, WriteDecimalJsonWriterNode) */ && value instanceof DecimalObject) {
          DecimalObject castValue10 = (DecimalObject) value;
          WriteDecimalJsonWriterNode write8__cast = write8_write_;
          if (write8__cast != null) {
            doWrite(castValue10, generator, write8__cast);
            return;
          }
        }
        // The null specialization has no instanceof test; its bit is set only after a null has
        // been seen, and the value == null check below keeps non-null values out.
        if ((state_0 & 0b100000000000) != 0 /* is-active doWrite(Object, JsonGenerator, WriteNullJsonWriterNode) */) {
          WriteNullJsonWriterNode write9__cast = write9_write_;
          // A non-null value that reaches here matched none of the typed branches above, so it
          // falls through to executeAndSpecialize.
          if (write9__cast != null && value == null) {
            // The Object parameter carries the null through; the callee writes a JSON null.
            doWrite(value, generator, write9__cast);
            return;
          }
        }
      }
      // Leaving compiled code and invalidating it is required before state_0_ or any child
      // changes, because compiled code assumed their old values.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // Slow path that adds the specialization for this value and then writes it.
      executeAndSpecialize(value, generator);
    }

    /**
     * Tests the same types in the same order as the fast path, installs the first matching
     * specialization and performs the write. Example: state 64 (int only) plus a Long gives 64 |
     * 128 = 192. A non-null value of any other type, such as a Byte or DateObject, matches nothing
     * and ends in the exception at the bottom.
     */
    private void executeAndSpecialize(Object value, JsonGenerator generator) {
      // Local copy of the state; new bits are OR'ed into it and written back to the field only
      // after the cache is published.
      int state_0 = state_0_;
      // The list branch always runs to a return, so no later branch is tried for a list.
      if (value instanceof ObjectList) {
        ObjectList castValue = (ObjectList) value;
        // The data node is adopted by this node first so that the children inserted into it get a
        // proper parent chain.
        JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteListData s0_ = ((JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteListData) super.insert((new JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteListData())));
        {
          // Inserted into s0_ rather than into this node, so the delimiter writers belong to the
          // list data node.
          WriteStartArrayJsonWriterNode startArray__ = ((WriteStartArrayJsonWriterNode) s0_.insert((WriteStartArrayJsonWriterNodeGen.create())));
          // create() is marked @NeverDefault, so this check holds; it turns an unexpected null
          // into a clear error instead of a later NullPointerException.
          Objects.requireNonNull(startArray__, "Specialization 'doWriteList(ObjectList, JsonGenerator, WriteStartArrayJsonWriterNode, WriteEndArrayJsonWriterNode, WriteAnyJsonParserNode)' cache 'startArray' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s0_.startArray_ = startArray__;
          WriteEndArrayJsonWriterNode endArray__ = ((WriteEndArrayJsonWriterNode) s0_.insert((WriteEndArrayJsonWriterNodeGen.create())));
          Objects.requireNonNull(endArray__, "Specialization 'doWriteList(ObjectList, JsonGenerator, WriteStartArrayJsonWriterNode, WriteEndArrayJsonWriterNode, WriteAnyJsonParserNode)' cache 'endArray' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s0_.endArray_ = endArray__;
          // A new WriteAnyJsonParserNode per list specialization, so element dispatch is kept
          // apart from this node's own state. For a list of lists the tree gains one nested writer
          // per level of nesting actually seen.
          WriteAnyJsonParserNode writeAny__ = ((WriteAnyJsonParserNode) s0_.insert((WriteAnyJsonParserNodeGen.create())));
          Objects.requireNonNull(writeAny__, "Specialization 'doWriteList(ObjectList, JsonGenerator, WriteStartArrayJsonWriterNode, WriteEndArrayJsonWriterNode, WriteAnyJsonParserNode)' cache 'writeAny' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s0_.writeAny_ = writeAny__;
          // Orders all child writes before the publication of s0_, so a thread that reads
          // writeList_cache never sees it half-filled.
          VarHandle.storeStoreFence();
          // Publishes the cache before the state bit is set, matching the fast path's null check
          // on the cache.
          writeList_cache = s0_;
          // Example: from state 0 this gives 0b1; getCost then reports MONOMORPHIC because exactly
          // one bit is set.
          state_0 = state_0 | 0b1 /* add-active doWriteList(ObjectList, JsonGenerator, WriteStartArrayJsonWriterNode, WriteEndArrayJsonWriterNode, WriteAnyJsonParserNode) */;
          state_0_ = state_0;
          // Writes the value that triggered specialization using the children just installed, so
          // the first call produces output like any later one.
          doWriteList(castValue, generator, s0_.startArray_, s0_.endArray_, s0_.writeAny_);
          return;
        }
      }
      // Record branch: same publish-then-set-state sequence as the list branch, with five children
      // instead of three.
      if (value instanceof RecordObject) {
        RecordObject castValue1 = (RecordObject) value;
        JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteRecordData s1_ = ((JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteRecordData) super.insert((new JsonWriteNodesFactory.WriteAnyJsonParserNodeGen.WriteRecordData())));
        {
          // Nested dispatcher used for the record's field values, each of which may be of any
          // supported type.
          WriteAnyJsonParserNode writeAny__1 = ((WriteAnyJsonParserNode) s1_.insert((WriteAnyJsonParserNodeGen.create())));
          Objects.requireNonNull(writeAny__1, "Specialization 'doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary)' cache 'writeAny' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s1_.writeAny_ = writeAny__1;
          WriteFieldNameJsonWriterNode writeField__ = ((WriteFieldNameJsonWriterNode) s1_.insert((WriteFieldNameJsonWriterNodeGen.create())));
          Objects.requireNonNull(writeField__, "Specialization 'doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary)' cache 'writeField' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s1_.writeField_ = writeField__;
          WriteStartObjectJsonWriterNode startObject__ = ((WriteStartObjectJsonWriterNode) s1_.insert((WriteStartObjectJsonWriterNodeGen.create())));
          Objects.requireNonNull(startObject__, "Specialization 'doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary)' cache 'startObject' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s1_.startObject_ = startObject__;
          WriteEndObjectJsonWriterNode endObject__ = ((WriteEndObjectJsonWriterNode) s1_.insert((WriteEndObjectJsonWriterNodeGen.create())));
          Objects.requireNonNull(endObject__, "Specialization 'doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary)' cache 'endObject' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s1_.endObject_ = endObject__;
          // A dispatched InteropLibrary with a limit of 3 caches up to three receiver kinds before
          // it falls back to generic dispatch; it is adopted by the record data node like the
          // other children.
          InteropLibrary interops__ = ((InteropLibrary) s1_.insert((INTEROP_LIBRARY_.createDispatched(3))));
          Objects.requireNonNull(interops__, "Specialization 'doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary)' cache 'interops' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          s1_.interops_ = interops__;
          // Same fence as for lists: the fully built WriteRecordData must be visible before
          // writeRecord_cache points at it.
          VarHandle.storeStoreFence();
          writeRecord_cache = s1_;
          state_0 = state_0 | 0b10 /* add-active doWriteRecord(RecordObject, JsonGenerator, WriteAnyJsonParserNode, WriteFieldNameJsonWriterNode, WriteStartObjectJsonWriterNode, WriteEndObjectJsonWriterNode, InteropLibrary) */;
          state_0_ = state_0;
          // Delegates to doWriteRecord on the declaring class with every cached helper, passing
          // the generator unchanged.
          doWriteRecord(castValue1, generator, s1_.writeAny_, s1_.writeField_, s1_.startObject_, s1_.endObject_, s1_.interops_);
          return;
        }
      }
      // Scalar branches insert their writer directly under this node; each has a single child, so
      // no data node is needed.
      if (value instanceof String) {
        String castValue2 = (String) value;
        // insert adopts the new writer as a child of this node before it is stored.
        WriteStringJsonWriterNode write0__ = super.insert(WriteStringJsonWriterNodeGen.create());
        // Never fails in practice, since create() never returns null; kept as a guard on the cache
        // rule.
        Objects.requireNonNull(write0__, "Specialization 'doWrite(String, JsonGenerator, WriteStringJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Fence ordering the new child's construction before the field store that publishes it.
        VarHandle.storeStoreFence();
        write0_write_ = write0__;
        // Sets the String bit (0b100); any bits already set for other types stay set.
        state_0 = state_0 | 0b100 /* add-active doWrite(String, JsonGenerator, WriteStringJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue2, generator, write0__);
        return;
      }
      if (value instanceof BinaryObject) {
        BinaryObject castValue3 = (BinaryObject) value;
        WriteBinaryJsonWriterNode write1__ = super.insert(WriteBinaryJsonWriterNodeGen.create());
        Objects.requireNonNull(write1__, "Specialization 'doWrite(BinaryObject, JsonGenerator, WriteBinaryJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write1_write_ = write1__;
        state_0 = state_0 | 0b1000 /* add-active doWrite(BinaryObject, JsonGenerator, WriteBinaryJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue3, generator, write1__);
        return;
      }
      // Boxed Boolean branch; the value is unboxed once here and again on the fast path of later
      // calls.
      if (value instanceof Boolean) {
        // Unboxing cannot fail here because the instanceof test above has already passed.
        boolean castValue4 = (boolean) ((Boolean) value);
        WriteBooleanJsonWriterNode write2__ = super.insert(WriteBooleanJsonWriterNodeGen.create());
        Objects.requireNonNull(write2__, "Specialization 'doWrite(boolean, JsonGenerator, WriteBooleanJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write2_write_ = write2__;
        state_0 = state_0 | 0b10000 /* add-active doWrite(boolean, JsonGenerator, WriteBooleanJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue4, generator, write2__);
        return;
      }
      if (value instanceof Short) {
        short castValue5 = (short) ((Short) value);
        WriteShortJsonWriterNode write3__ = super.insert(WriteShortJsonWriterNodeGen.create());
        Objects.requireNonNull(write3__, "Specialization 'doWrite(short, JsonGenerator, WriteShortJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write3_write_ = write3__;
        state_0 = state_0 | 0b100000 /* add-active doWrite(short, JsonGenerator, WriteShortJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue5, generator, write3__);
        return;
      }
      // Integer branch setting bit 0b1000000; a Long value is not caught here because the test is
      // on the exact wrapper class.
      if (value instanceof Integer) {
        int castValue6 = (int) ((Integer) value);
        WriteIntJsonWriterNode write4__ = super.insert(WriteIntJsonWriterNodeGen.create());
        Objects.requireNonNull(write4__, "Specialization 'doWrite(int, JsonGenerator, WriteIntJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write4_write_ = write4__;
        state_0 = state_0 | 0b1000000 /* add-active doWrite(int, JsonGenerator, WriteIntJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue6, generator, write4__);
        return;
      }
      // Long branch setting bit 0b10000000; together with the int bit the node turns POLYMORPHIC.
      if (value instanceof Long) {
        long castValue7 = (long) ((Long) value);
        WriteLongJsonWriterNode write5__ = super.insert(WriteLongJsonWriterNodeGen.create());
        Objects.requireNonNull(write5__, "Specialization 'doWrite(long, JsonGenerator, WriteLongJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write5_write_ = write5__;
        state_0 = state_0 | 0b10000000 /* add-active doWrite(long, JsonGenerator, WriteLongJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue7, generator, write5__);
        return;
      }
      if (value instanceof Float) {
        float castValue8 = (float) ((Float) value);
        WriteFloatJsonWriterNode write6__ = super.insert(WriteFloatJsonWriterNodeGen.create());
        Objects.requireNonNull(write6__, "Specialization 'doWrite(float, JsonGenerator, WriteFloatJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write6_write_ = write6__;
        state_0 = state_0 | 0b100000000 /* add-active doWrite(float, JsonGenerator, WriteFloatJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue8, generator, write6__);
        return;
      }
      if (value instanceof Double) {
        double castValue9 = (double) ((Double) value);
        WriteDoubleJsonWriterNode write7__ = super.insert(WriteDoubleJsonWriterNodeGen.create());
        Objects.requireNonNull(write7__, "Specialization 'doWrite(double, JsonGenerator, WriteDoubleJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write7_write_ = write7__;
        state_0 = state_0 | 0b1000000000 /* add-active doWrite(double, JsonGenerator, WriteDoubleJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue9, generator, write7__);
        return;
      }
      // DecimalObject branch, the last typed case before null.
      if (value instanceof DecimalObject) {
        DecimalObject castValue10 = (DecimalObject) value;
        WriteDecimalJsonWriterNode write8__ = super.insert(WriteDecimalJsonWriterNodeGen.create());
        Objects.requireNonNull(write8__, "Specialization 'doWrite(DecimalObject, JsonGenerator, WriteDecimalJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write8_write_ = write8__;
        state_0 = state_0 | 0b10000000000 /* add-active doWrite(DecimalObject, JsonGenerator, WriteDecimalJsonWriterNode) */;
        state_0_ = state_0;
        doWrite(castValue10, generator, write8__);
        return;
      }
      // Null is tried last, so only a null that matched no typed branch installs the null writer.
      if (value == null) {
        WriteNullJsonWriterNode write9__ = super.insert(WriteNullJsonWriterNodeGen.create());
        Objects.requireNonNull(write9__, "Specialization 'doWrite(Object, JsonGenerator, WriteNullJsonWriterNode)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        write9_write_ = write9__;
        state_0 = state_0 | 0b100000000000 /* add-active doWrite(Object, JsonGenerator, WriteNullJsonWriterNode) */;
        state_0_ = state_0;
        // Writes the JSON null straight away; the value argument is null here.
        doWrite(value, generator, write9__);
        return;
      }
      // Reached only for a non-null value of a type without a specialization; the exception
      // reports this node, the value and the generator, with no child nodes for the two arguments.
      throw new UnsupportedSpecializationException(this, new Node[]{null, null}, value, generator);
    }

    /**
     * Derived from state_0_ alone; only tooling reads it, and it does not affect dispatch.
     */
    public NodeCost getCost() {
      int state_0 = state_0_;
      // No specialization has been installed yet, so the node has not run.
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // x & (x - 1) clears the lowest set bit, so the result is zero only when exactly one bit
        // is set. Example: 64 & 63 = 0 gives MONOMORPHIC, while 192 & 191 = 128 gives POLYMORPHIC.
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    /**
     * Fresh, unspecialized dispatcher with state 0; it is also how lists and records build their
     * nested element writers.
     */
    @NeverDefault
    public static WriteAnyJsonParserNode create() {
      return new JsonWriteNodesFactory.WriteAnyJsonParserNodeGen();
    }

    @GeneratedBy(JsonWriteNodes.WriteAnyJsonParserNode.class)
    @DenyReplace
    private static final class WriteListData extends Node implements DSLSupport.SpecializationDataNode {

      /**
       * Filled during specialization before the holder is published, then only read.
       */
      @Child
      WriteStartArrayJsonWriterNode startArray_;
      @Child
      WriteEndArrayJsonWriterNode endArray_;
      /**
       * Element writer for this list specialization; it specializes on element types independently
       * of the enclosing node.
       */
      @Child
      WriteAnyJsonParserNode writeAny_;

      /**
       * Package-private; only executeAndSpecialize creates it.
       */
      WriteListData() {
      }

      /**
       * NONE marks this as a plain holder rather than a node that runs code, so it adds nothing to
       * cost reports.
       */
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

    /**
     * Holder for the record specialization's five children, adopted under the dispatcher and never
     * replaced.
     */
    @GeneratedBy(JsonWriteNodes.WriteAnyJsonParserNode.class)
    @DenyReplace
    private static final class WriteRecordData extends Node implements DSLSupport.SpecializationDataNode {

      /**
       * Nested dispatcher for record field values, separate from the list's element writer.
       */
      @Child
      WriteAnyJsonParserNode writeAny_;
      @Child
      WriteFieldNameJsonWriterNode writeField_;
      @Child
      WriteStartObjectJsonWriterNode startObject_;
      @Child
      WriteEndObjectJsonWriterNode endObject_;
      /**
       * Dispatched interop library used on RecordObject values; it is created with a receiver
       * limit of 3.
       */
      @Child
      InteropLibrary interops_;

      WriteRecordData() {
      }

      /**
       * Plain holder with no execution of its own, hence NONE.
       */
      public NodeCost getCost() {
        return NodeCost.NONE;
      }
    }

  }

}
