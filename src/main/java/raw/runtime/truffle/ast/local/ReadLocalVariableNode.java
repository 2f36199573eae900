/*
 * Reads a variable of the current frame, with no walk through enclosing frames. The guards test
 * only the declared type, which is fixed for the node, so the node settles on one getter. Each
 * getter must match the kind that WriteLocalVariableNode wrote to the same slot.
 */
package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;

/**
 * Reads a let-bound variable from its frame slot. The getter follows the declared type, as
 * WriteLocalVariableNode stores it: a short is kept as an int, a value of any other type (a string,
 * a record, an option...) as an object.
 */
@NodeInfo(shortName = "ReadLocalVariable")
@NodeField(name = "slot", type = int.class)
@NodeField(name = "rql2Type", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ReadLocalVariableNode extends ExpressionNode {

    protected abstract int getSlot();

    protected abstract Rql2Type getRql2Type();

    @Specialization(guards = "isBooleanKind(getRql2Type())")
    protected boolean doBoolean(VirtualFrame frame) {
        return frame.getBoolean(getSlot());
    }

    @Specialization(guards = "isByteKind(getRql2Type())")
    protected byte doByte(VirtualFrame frame) {
        return frame.getByte(getSlot());
    }

    /**
     * The writer widened the short to an int, so getInt reads it back and the cast narrows it
     * again; a stored 300 reads as 300.
     */
    @Specialization(guards = "isShortKind(getRql2Type())")
    protected short doShort(VirtualFrame frame) {
        return (short) frame.getInt(getSlot());
    }

    @Specialization(guards = "isIntKind(getRql2Type())")
    protected int doInt(VirtualFrame frame) {
        return frame.getInt(getSlot());
    }

    @Specialization(guards = "isLongKind(getRql2Type())")
    protected long doLong(VirtualFrame frame) {
        return frame.getLong(getSlot());
    }

    @Specialization(guards = "isFloatKind(getRql2Type())")
    protected float doFloat(VirtualFrame frame) {
        return frame.getFloat(getSlot());
    }

    @Specialization(guards = "isDoubleKind(getRql2Type())")
    protected double doDouble(VirtualFrame frame) {
        return frame.getDouble(getSlot());
    }

    /**
     * Taken when no primitive guard holds, for example for a string or record type. Once it is
     * used, it replaces the primitive specializations of this node.
     */
    @Specialization(replaces = {"doBoolean", "doByte", "doShort", "doInt", "doLong", "doFloat", "doDouble"})
    protected Object doObject(VirtualFrame frame) {
        return frame.getObject(getSlot());
    }
}
