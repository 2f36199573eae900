/*
 * Specializes a read for a node that holds a frame slot number and an Rql2Type. The first
 * execution runs the TypeGuards predicates over rql2Type in the order boolean, byte, short, int,
 * long, float, double. It sets the state bit of the first kind that matches and calls the matching
 * doX method; later executions test the bits and go straight there. If no primitive kind matches,
 * doObject takes over and the typed executeX methods route through executeGeneric and unbox.
 * getCost derives the node's polymorphism from the number of bits set.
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

@GeneratedBy(ReadLocalVariableNode.class)
public final class ReadLocalVariableNodeGen extends ReadLocalVariableNode {

  private final int slot;
  /**
   * This is the sole input to the guards; since it is final, every call picks the same
   * specialization.
   */
  private final Rql2Type rql2Type;

  /**
   * Each bit marks one active read: 0b1 boolean, 0b10 object, 0b100 byte, 0b1000 short, 0b10000
   * int, 0b100000 long, 0b1000000 float, 0b10000000 double. It is compilation-final, so it is only
   * written on the slow path after compiled code has been invalidated.
   */
  @CompilerDirectives.CompilationFinal private int state;

  /**
   * Only create calls this, passing the slot and type straight through.
   */
  private ReadLocalVariableNodeGen(int slot, Rql2Type rql2Type) {
    this.slot = slot;
    this.rql2Type = rql2Type;
  }

  @Override
  protected int getSlot() {
    return slot;
  }

  @Override
  protected Rql2Type getRql2Type() {
    return rql2Type;
  }

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    int stateValue = state;
    // State 0 skips all fast branches and goes to specialization.
    if (stateValue != 0) {
      if ((stateValue & 0b1) != 0) /* Is-active doBoolean(VirtualFrame) */ {

        // This assertion does not run the guard on the fast path in normal execution; it only
        // confirms, when assertions are on, that the stored choice still matches rql2Type.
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
      // doObject has no guard, so nothing is asserted here. Selecting it clears the primitive
      // bits, so in practice this is the only branch left once it is set.
      if ((stateValue & 0b10) != 0) /* Is-active doObject(VirtualFrame) */ {

        return this.doObject(frameValue);
      }
    }
    // The first call lands here. Invalidation must come before executeAndSpecialize changes state,
    // or compiled code would keep a stale constant.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue);
  }

  @Override
  public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
    int stateValue = state;
    // After the switch to doObject, the typed result is recovered by unboxing the generic value. A
    // value of another kind is reported through UnexpectedResultException instead of being
    // converted.
    if ((stateValue & 0b10) != 0 /* is-active doObject(VirtualFrame) */) {
      return RawTypesGen.expectBoolean(this.executeGeneric(frameValue));
    }
    if ((stateValue & 0b1) != 0) /* Is-active doBoolean(VirtualFrame) */ {

      assert (DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(getRql2Type())));
      return this.doBoolean(frameValue);
    }
    // This path is taken on the first call or when rql2Type selects another kind. For example, a
    // long-typed node returns a boxed long here, which expectBoolean rejects.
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
    // As in executeBoolean, the slow path may select a non-byte method, and expectByte then
    // refuses the boxed value.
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
      // The mask excludes only the short bit, so it tests that short is the single active method.
      // For example, 0b1000 passes and 0b1001 fails because the boolean bit remains.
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
      // No single primitive bit matched: state is 0, doObject, or several bits. The value is
      // computed boxed and ignored.
      executeGeneric(frameValue);
      return;
    } catch (UnexpectedResultException ex) {
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return;
    }
  }

  private Object executeAndSpecialize(VirtualFrame frameValue) {
    int stateValue = state;
    // The primitive kinds are tried in a fixed order, and each is skipped once doObject is active.
    // The first match sets its bit and returns at once, so later guards are not evaluated.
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
    // The assignment above computes stateValue & ~0xfd | 0b10. ~0xfd keeps only bit 0b10 among the
    // low eight, so any primitive bit is cleared before doObject's bit is set; for example,
    // 0b1000000 | 0b10 would end as 0b10.
    return doObject(frameValue);
  }

  @Override
  public NodeCost getCost() {
    int stateValue = state;
    if (stateValue == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // Zero after clearing the lowest set bit means a single bit is set. For example, 0b10 is
      // MONOMORPHIC and 0b10010 would be POLYMORPHIC.
      if ((stateValue & (stateValue - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }
  }

  /**
   * The factory always returns a fresh node, which is what NeverDefault promises.
   */
  @NeverDefault
  public static ReadLocalVariableNode create(int slot, Rql2Type rql2Type) {
    return new ReadLocalVariableNodeGen(slot, rql2Type);
  }
}
