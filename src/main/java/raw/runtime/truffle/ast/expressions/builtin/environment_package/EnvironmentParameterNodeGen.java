/*
 * Evaluates a key expression to a String and returns the environment parameter stored under that
 * key, read through the inherited getter that matches the node's fixed paramType, one of thirteen
 * kinds from byte to interval. The int state records which kinds have been reached:
 * executeAndSpecialize tries the kind guards in order, sets the first match's bit and calls its
 * getter, and later executions go straight to the getter for a set bit while the key is still a
 * String. Typed entry points such as executeInt take the fast path only for their own bit;
 * anything else drops back to executeAndSpecialize and coerces the boxed result. executeVoid picks
 * a typed path when exactly one of six primitive bits is set.
 */
package raw.runtime.truffle.ast.expressions.builtin.environment_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawTypesGen;
import raw.runtime.truffle.ast.TypeGuards;

@GeneratedBy(EnvironmentParameterNode.class)
public final class EnvironmentParameterNodeGen extends EnvironmentParameterNode {

  // Each bit marks one parameter kind that has been specialized.
  private @CompilerDirectives.CompilationFinal int state;
  /**
   * Fixed at construction and read by every kind guard through getParamType, so the same node
   * keeps testing the same type on each call.
   */
  private final Rql2Type paramType;
  /**
   * Evaluated on each execution before any state check; its value must be a String or
   * specialization fails.
   */
  @Child private ExpressionNode key;

  private EnvironmentParameterNodeGen(ExpressionNode key, Rql2Type paramType) {
    this.paramType = paramType;
    this.key = key;
  }

  /**
   * Tests set bits from byte (0b1) up to interval (0b1000000000000) and returns through the first
   * one set; for example, with state 0b100 the parameter is read through getInt.
   */
  public Object executeGeneric(VirtualFrame frameValue) {
    // The CompilationFinal field is read once, so compiled code sees one constant value for all
    // tests below.
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if (state != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      if ((state & 0b1) != 0) {
        // Checked only with assertions enabled: confirms the kind guard still answers the same way
        // as when the bit was set.
        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getParamType()));
        return getByte(key__);
      }
      if ((state & 0b10) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getParamType()));
        return getShort(key__);
      }
      if ((state & 0b100) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getParamType()));
        return getInt(key__);
      }
      if ((state & 0b1000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getParamType()));
        return getLong(key__);
      }
      if ((state & 0b10000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getParamType()));
        return getFloat(key__);
      }
      if ((state & 0b100000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getParamType()));
        return getDouble(key__);
      }
      if ((state & 0b1000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isDecimalKind(this.getParamType()));
        return getDecimal(key__);
      }
      if ((state & 0b10000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getParamType()));
        return getBool(key__);
      }
      if ((state & 0b100000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getParamType()));
        return getString(key__);
      }
      if ((state & 0b1000000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isDateKind(this.getParamType()));
        return getDate(key__);
      }
      if ((state & 0b10000000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isTimeKind(this.getParamType()));
        return getTime(key__);
      }
      if ((state & 0b100000000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isTimestampKind(this.getParamType()));
        return getTimestamp(key__);
      }
      if ((state & 0b1000000000000) != 0) {
        assert DSLSupport.assertIdempotence(TypeGuards.isIntervalKind(this.getParamType()));
        return getInterval(key__);
      }
    }
    // No bit matched or the key was not a String, so compiled code is deoptimized and the state
    // written by executeAndSpecialize is picked up on recompilation.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(key_);
  }

  /**
   * Returns the primitive directly when the boolean bit is set; otherwise expectBoolean may throw
   * UnexpectedResultException if the specialized value is not a Boolean, letting the caller fall
   * back to the boxed path.
   */
  public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b10000000) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getParamType()));
      return getBool(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectBoolean(executeAndSpecialize(key_));
  }

  public byte executeByte(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b1) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getParamType()));
      return getByte(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectByte(executeAndSpecialize(key_));
  }

  public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b100000) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getParamType()));
      return getDouble(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectDouble(executeAndSpecialize(key_));
  }

  public float executeFloat(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b10000) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getParamType()));
      return getFloat(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectFloat(executeAndSpecialize(key_));
  }

  public int executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b100) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getParamType()));
      return getInt(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectInteger(executeAndSpecialize(key_));
  }

  public long executeLong(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b1000) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getParamType()));
      return getLong(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectLong(executeAndSpecialize(key_));
  }

  public short executeShort(VirtualFrame frameValue) throws UnexpectedResultException {
    int state = this.state;
    Object key_ = this.key.executeGeneric(frameValue);
    if ((state & 0b10) != 0
        && key_ instanceof String) {
      String key__ = (String) key_;
      assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getParamType()));
      return getShort(key__);
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return RawTypesGen.expectShort(executeAndSpecialize(key_));
  }

  /**
   * The result is discarded; the typed calls are used only so that a node with a single primitive
   * kind avoids boxing.
   */
  public void executeVoid(VirtualFrame frameValue) {
    int state = this.state;
    try {
      // The mask covers all thirteen bits except short (0b10), so this test passes only when state
      // is exactly 0b10.
      if ((state & 0b1111111111101) == 0
          && state != 0) {
        this.executeShort(frameValue);
        return;
      }
      if ((state & 0b1111111110111) == 0
          && state != 0) {
        this.executeLong(frameValue);
        return;
      }
      if ((state & 0b1111111111011) == 0
          && state != 0) {
        this.executeInt(frameValue);
        return;
      }
      if ((state & 0b1111111101111) == 0
          && state != 0) {
        this.executeFloat(frameValue);
        return;
      }
      if ((state & 0b1111111111110) == 0
          && state != 0) {
        this.executeByte(frameValue);
        return;
      }
      if ((state & 0b1111101111111) == 0
          && state != 0) {
        this.executeBoolean(frameValue);
        return;
      }
      // Zero bits, several bits, or a kind with no typed branch here (double, decimal, string,
      // date, time, timestamp, interval) goes through the boxed path.
      this.executeGeneric(frameValue);
      return;
    } catch (UnexpectedResultException ex) {
      CompilerDirectives.transferToInterpreterAndInvalidate();
    }
  }

  /**
   * Runs in the interpreter: guards are tried in byte, short, int, long, float, double, decimal,
   * boolean, string, date, time, timestamp, interval order, and the first true one has its bit
   * OR-ed into state before its getter runs, so the bit stays set even if the getter throws.
   */
  private Object executeAndSpecialize(Object key) {
    int state = this.state;
    if (key instanceof String) {
      String key_ = (String) key;
      if (TypeGuards.isByteKind(getParamType())) {
        this.state = state = state | 0b1;
        return getByte(key_);
      }
      if (TypeGuards.isShortKind(getParamType())) {
        this.state = state = state | 0b10;
        return getShort(key_);
      }
      if (TypeGuards.isIntKind(getParamType())) {
        this.state = state = state | 0b100;
        return getInt(key_);
      }
      if (TypeGuards.isLongKind(getParamType())) {
        this.state = state = state | 0b1000;
        return getLong(key_);
      }
      if (TypeGuards.isFloatKind(getParamType())) {
        this.state = state = state | 0b10000;
        return getFloat(key_);
      }
      if (TypeGuards.isDoubleKind(getParamType())) {
        this.state = state = state | 0b100000;
        return getDouble(key_);
      }
      if (TypeGuards.isDecimalKind(getParamType())) {
        this.state = state = state | 0b1000000;
        return getDecimal(key_);
      }
      if (TypeGuards.isBooleanKind(getParamType())) {
        this.state = state = state | 0b10000000;
        return getBool(key_);
      }
      if (TypeGuards.isStringKind(getParamType())) {
        this.state = state = state | 0b100000000;
        return getString(key_);
      }
      if (TypeGuards.isDateKind(getParamType())) {
        this.state = state = state | 0b1000000000;
        return getDate(key_);
      }
      if (TypeGuards.isTimeKind(getParamType())) {
        this.state = state = state | 0b10000000000;
        return getTime(key_);
      }
      if (TypeGuards.isTimestampKind(getParamType())) {
        this.state = state = state | 0b100000000000;
        return getTimestamp(key_);
      }
      if (TypeGuards.isIntervalKind(getParamType())) {
        this.state = state = state | 0b1000000000000;
        return getInterval(key_);
      }
    }
    // Reached when the key is not a String or paramType matches none of the kinds; the exception
    // carries the key child and the offending value.
    throw new UnsupportedSpecializationException(this, new Node[] {this.key}, key);
  }

  public NodeCost getCost() {
    int state = this.state;
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // Clearing the lowest set bit leaves zero only when one bit is set: 0b100 & 0b011 = 0 is
      // monomorphic, while 0b101 & 0b100 = 0b100 is polymorphic.
      if ((state & (state - 1)) == 0 /* is-single-active  */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }
  }

  /**
   * The node starts with state 0 and reports UNINITIALIZED until its first execution.
   */
  @NeverDefault
  public static EnvironmentParameterNode create(ExpressionNode key, Rql2Type paramType) {
    return new EnvironmentParameterNodeGen(key, paramType);
  }

  protected Rql2Type getParamType() {
    return paramType;
  }
}
