/*
 * Reads a variable by choosing one read method from rql2Type. On the first call it tests rql2Type
 * against the TypeGuards kind predicates in the order boolean, byte, short, int, long, float,
 * double. It records the first match as a bit in state, and later calls jump straight to that doX
 * method. A type that matches no primitive kind switches the node to doObject, which then serves
 * every execute method. The typed executeX entry points return an unboxed primitive when their own
 * bit is active, and otherwise fall back to the slow path and unbox its result. create is the only
 * way to build an instance.
 */
package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.RawTypesGen;
import raw.runtime.truffle.ast.TypeGuards;

@GeneratedBy(ReadClosureVariableNode.class)
public final class ReadClosureVariableNodeGen extends ReadClosureVariableNode {

  private final Integer depth;
  private final Integer index;
  /**
   * This is the only input the guards inspect. Being final, it makes the same guard win on every
   * call, so once a bit is chosen the node keeps using it.
   */
  private final Rql2Type rql2Type;

  /**
   * Bit set of active read methods: 0b1 doBoolean, 0b10 doObject, 0b100 doByte, 0b1000 doShort,
   * 0b10000 doInt, 0b100000 doLong, 0b1000000 doFloat, 0b10000000 doDouble; 0 means no call has
   * happened yet. CompilationFinal lets compiled code fold it to a constant, which is why every
   * write is preceded by transferToInterpreterAndInvalidate.
   */
  @CompilerDirectives.CompilationFinal private int state;

  /**
   * Private, so create is the only caller; it stores the three arguments unchanged.
   */
  private ReadClosureVariableNodeGen(Integer depth, Integer index, Rql2Type rql2Type) {
    this.depth = depth;
    this.index = index;
    this.rql2Type = rql2Type;
  }

  @Override
  protected Integer getDepth() {
    return depth;
  }

  @Override
  protected Integer getIndex() {
    return index;
  }

  @Override
  protected Rql2Type getRql2Type() {
    return rql2Type;
  }

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    int stateValue = state;
    // A zero state means nothing has been chosen yet, so control skips every branch and drops to
    // the slow path below.
    if (stateValue != 0) {
      if ((stateValue & 0b1) != 0) /* Is-active doBoolean(VirtualFrame) */ {

        // The guard is not re-evaluated on this fast path. With Java assertions enabled,
        // assertIdempotence checks that it still holds, which it must because rql2Type never
        // changes.
        assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(getRql2Type())));
        return this.doBoolean(frameValue);
      }
      if ((stateValue & 0b100) != 0) /* Is-active doByte(VirtualFrame) */ {

        assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(getRql2Type())));
        return this.doByte(frameValue);
      }
      if ((stateValue & 0b1000) != 0) /* Is-active doShort(VirtualFrame) */ {

        assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(getRql2Type())));
        return this.doShort(frameValue);
      }
      if ((stateValue & 0b10000) != 0) /* Is-active doInt(VirtualFrame) */ {

        assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(getRql2Type())));
        return this.doInt(frameValue);
      }
      if ((stateValue & 0b100000) != 0) /* Is-active doLong(VirtualFrame) */ {

        assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(getRql2Type())));
        return this.doLong(frameValue);
      }
      if ((stateValue & 0b1000000) != 0) /* Is-active doFloat(VirtualFrame) */ {

        assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(getRql2Type())));
        return this.doFloat(frameValue);
      }
      if ((stateValue & 0b10000000) != 0) /* Is-active doDouble(VirtualFrame) */ {

        assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(getRql2Type())));
        return this.doDouble(frameValue);
      }
      // Tested last, but choosing doObject clears every primitive bit, so it is never active
      // alongside them. For example, from state 0 with a non-primitive type, state becomes 0b10
      // and only this branch can fire.
      if ((stateValue & 0b10) != 0) /* Is-active doObject(VirtualFrame) */ {

        return this.doObject(frameValue);
      }
    }
    // Reached on the first call. It deoptimizes first because executeAndSpecialize writes the
    // compilation-final state.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue);
  }

  @Override
  public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    // With doObject active no primitive bit is left, so the value comes boxed from executeGeneric
    // and RawTypesGen.expectBoolean must unbox it. A non-boolean value surfaces to the caller as
    // UnexpectedResultException.
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectBoolean(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b1) != 0) /* Is-active doBoolean(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(getRql2Type())));
      return this.doBoolean(frameValue);
    }
    // Reached when no bit is set yet or when another kind is active. For example, with state
    // 0b10000 the slow path selects doInt again, and the boxed int is rejected by expectBoolean.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectBoolean(executeAndSpecialize(frameValue));
  }

  @Override
  public byte executeByte(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectByte(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b100) != 0) /* Is-active doByte(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isByteKind(getRql2Type())));
      return this.doByte(frameValue);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    // This is the same fallback as executeBoolean: the slow path returns the value of whatever
    // kind rql2Type selects, and expectByte accepts it only if it is a byte.
    return RawTypesGen.expectByte(executeAndSpecialize(frameValue));
  }

  @Override
  public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectDouble(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b10000000) != 0) /* Is-active doDouble(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(getRql2Type())));
      return this.doDouble(frameValue);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectDouble(executeAndSpecialize(frameValue));
  }

  @Override
  public float executeFloat(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectFloat(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b1000000) != 0) /* Is-active doFloat(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isFloatKind(getRql2Type())));
      return this.doFloat(frameValue);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectFloat(executeAndSpecialize(frameValue));
  }

  @Override
  public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectInteger(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b10000) != 0) /* Is-active doInt(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isIntKind(getRql2Type())));
      return this.doInt(frameValue);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectInteger(executeAndSpecialize(frameValue));
  }

  @Override
  public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectLong(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b100000) != 0) /* Is-active doLong(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isLongKind(getRql2Type())));
      return this.doLong(frameValue);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectLong(executeAndSpecialize(frameValue));
  }

  @Override
  public short executeShort(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectShort(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b1000) != 0) /* Is-active doShort(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isShortKind(getRql2Type())));
      return this.doShort(frameValue);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectShort(executeAndSpecialize(frameValue));
  }

  @Override
  public void executeVoid(VirtualFrame frameValue) {
    int stateValue = state;
    try {
      // Each mask holds all eight bits except one, so a zero result with a nonzero state means
      // that single bit alone is set. For example, 0b1000 & 0b11110111 = 0 picks executeShort,
      // while state 0 or 0b10 matches no mask and ends at executeGeneric.
      if ((stateValue & 0b11110111) == 0 && stateValue != 0) {
        executeShort(frameValue);
        return;
      }
      if ((stateValue & 0b11011111) == 0 && stateValue != 0) {
        executeLong(frameValue);
        return;
      }
      if ((stateValue & 0b11101111) == 0 && stateValue != 0) {
        executeInt(frameValue);
        return;
      }
      if ((stateValue & 0b10111111) == 0 && stateValue != 0) {
        executeFloat(frameValue);
        return;
      }
      if ((stateValue & 0b01111111) == 0 && stateValue != 0) {
        executeDouble(frameValue);
        return;
      }
      if ((stateValue & 0b11111011) == 0 && stateValue != 0) {
        executeByte(frameValue);
        return;
      }
      if ((stateValue & 0b11111110) == 0 && stateValue != 0) {
        executeBoolean(frameValue);
        return;
      }
      // This handles the uninitialized, doObject and multi-bit cases, boxing the value only to
      // discard it.
      executeGeneric(frameValue);
      return;
    } catch (UnexpectedResultException ex) {
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return;
    }
  }

  private Object executeAndSpecialize(VirtualFrame frameValue) {
    int stateValue = state;
    // A primitive guard is tried only while doObject is inactive. The first kind that accepts
    // rql2Type sets its bit and returns that read, so this order decides which method wins if
    // several predicates accept the same type.
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isBooleanKind(getRql2Type())) {
      state = stateValue = stateValue | 0b1;
      return doBoolean(frameValue);
    }
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isByteKind(getRql2Type())) {
      state = stateValue = stateValue | 0b100;
      return doByte(frameValue);
    }
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isShortKind(getRql2Type())) {
      state = stateValue = stateValue | 0b1000;
      return doShort(frameValue);
    }
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isIntKind(getRql2Type())) {
      state = stateValue = stateValue | 0b10000;
      return doInt(frameValue);
    }
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isLongKind(getRql2Type())) {
      state = stateValue = stateValue | 0b100000;
      return doLong(frameValue);
    }
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isFloatKind(getRql2Type())) {
      state = stateValue = stateValue | 0b1000000;
      return doFloat(frameValue);
    }
    if ((stateValue & 0b10) == 0 /* is-not doObject(VirtualFrame) */
        && TypeGuards.isDoubleKind(getRql2Type())) {
      state = stateValue = stateValue | 0b10000000;
      return doDouble(frameValue);
    }
    // doObject replaces all primitive specializations
    state = stateValue = stateValue & ~0xfd | 0b10;
    // The mask ~0xfd above keeps bit 0b10 and bits above the low eight, so every primitive bit is
    // cleared before doObject's bit is set. For example, 0 becomes 0b10, and 0b10000 would also
    // become 0b10.
    return doObject(frameValue);
  }

  @Override
  public NodeCost getCost() {
    int stateValue = state;
    if (stateValue == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // x & (x - 1) clears the lowest set bit, so zero means exactly one method is active. For
      // example, 0b100 gives MONOMORPHIC and 0b101 would give POLYMORPHIC.
      if ((stateValue & (stateValue - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }
  }

  /**
   * NeverDefault declares that the result is never null; each call builds a new node.
   */
  @NeverDefault
  public static ReadClosureVariableNode create(Integer depth, Integer index, Rql2Type rql2Type) {
    return new ReadClosureVariableNodeGen(depth, index, rql2Type);
  }
}
