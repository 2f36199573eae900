/*
 * Evaluates the value child, stores the result in a slot of the current frame and returns it, so
 * the node works both as a statement run by LetNode and as an expression. A specialization is
 * chosen by both the declared-type guard and the runtime class of the value. Each kind it stores
 * is the kind that ReadLocalVariableNode and ReadClosureVariableNode read back from the same slot.
 */
package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;

/**
 * Stores the value of a let-bound variable in its frame slot and returns it. A primitive is stored
 * unboxed when the declared type is that primitive kind (a short as an int); any other value as an
 * object.
 */
@NodeInfo(shortName = "WriteLocalVariable")
@NodeChild("value")
@NodeField(name = "slot", type = int.class)
@NodeField(name = "rql2Type", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class WriteLocalVariableNode extends ExpressionNode {

    protected abstract int getSlot();

    protected abstract Rql2Type getRql2Type();

    @Specialization(guards = "isBooleanKind(getRql2Type())")
    protected boolean doBoolean(VirtualFrame frame, boolean value) {
        frame.setBoolean(getSlot(), value);
        return value;
    }

    @Specialization(guards = "isByteKind(getRql2Type())")
    protected byte doByte(VirtualFrame frame, byte value) {
        frame.setByte(getSlot(), value);
        return value;
    }

    /**
     * The short is widened and stored with setInt, which the readers pair with getInt and a cast
     * back; a short 300 is stored as int 300.
     */
    @Specialization(guards = "isShortKind(getRql2Type())")
    protected short doShort(VirtualFrame frame, short value) {
        frame.setInt(getSlot(), value);
        return value;
    }

    @Specialization(guards = "isIntKind(getRql2Type())")
    protected int doInt(VirtualFrame frame, int value) {
        frame.setInt(getSlot(), value);
        return value;
    }

    @Specialization(guards = "isLongKind(getRql2Type())")
    protected long doLong(VirtualFrame frame, long value) {
        frame.setLong(getSlot(), value);
        return value;
    }

    @Specialization(guards = "isFloatKind(getRql2Type())")
    protected float doFloat(VirtualFrame frame, float value) {
        frame.setFloat(getSlot(), value);
        return value;
    }

    @Specialization(guards = "isDoubleKind(getRql2Type())")
    protected double doDouble(VirtualFrame frame, double value) {
        frame.setDouble(getSlot(), value);
        return value;
    }

    /**
     * Catches any value that no primitive specialization takes, such as a string or a record. Once
     * activated, it replaces the seven primitive cases, so later writes by this node go through
     * the object setter.
     */
    @Specialization(replaces = {"doBoolean", "doByte", "doShort", "doInt", "doLong", "doFloat", "doDouble"})
    protected Object doObject(VirtualFrame frame, Object value) {
        frame.setObject(getSlot(), value);
        return value;
    }
}
