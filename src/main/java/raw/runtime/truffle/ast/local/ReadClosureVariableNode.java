/*
 * Reads a captured variable from the frame of an enclosing function, choosing the frame getter
 * from the variable's declared type. enclosingFrame follows argument 0 of each frame, which
 * Closure.call fills with the frame the function was created in, repeating this depth times. The
 * typed specialization then reads slot index of the frame it reaches. A short is read with getInt
 * and narrowed, matching how WriteLocalVariableNode stores it, and any type without a primitive
 * specialization falls through to doObject.
 */
package raw.runtime.truffle.ast.local;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.frame.Frame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;

/**
 * Reads a variable of an enclosing function: argument 0 of a frame is the frame its function was
 * created in, so the variable is in slot `index` of the frame `depth` steps up. It is read as
 * ReadLocalVariableNode reads a slot.
 */
@NodeInfo(shortName = "ReadClosureVariable")
@NodeField(name = "depth", type = Integer.class)
@NodeField(name = "index", type = Integer.class)
@NodeField(name = "rql2Type", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ReadClosureVariableNode extends ExpressionNode {

    protected abstract Integer getDepth();

    protected abstract Integer getIndex();

    protected abstract Rql2Type getRql2Type();

    /**
     * Depth is a field fixed for each node, so the loop count is constant and ExplodeLoop can
     * unroll it. With depth 0 the current frame is returned. With depth 2 the result is argument 0
     * of the argument-0 frame, which is the frame of the function two levels out. Depth must not
     * exceed the nesting, because each step casts argument 0 to Frame.
     */
    @ExplodeLoop
    private Frame enclosingFrame(VirtualFrame frame) {
        Frame f = frame;
        int depth = getDepth();
        for (int i = 0; i < depth; i++) {
            f = (Frame) f.getArguments()[0];
        }
        return f;
    }

    @Specialization(guards = "isBooleanKind(getRql2Type())")
    protected boolean doBoolean(VirtualFrame frame) {
        return enclosingFrame(frame).getBoolean(getIndex());
    }

    @Specialization(guards = "isByteKind(getRql2Type())")
    protected byte doByte(VirtualFrame frame) {
        return enclosingFrame(frame).getByte(getIndex());
    }

    @Specialization(guards = "isShortKind(getRql2Type())")
    protected short doShort(VirtualFrame frame) {
        // The slot holds the short widened to an int, so the cast gives back the stored value; for
        // example, -5 is read as -5.
        return (short) enclosingFrame(frame).getInt(getIndex());
    }

    @Specialization(guards = "isIntKind(getRql2Type())")
    protected int doInt(VirtualFrame frame) {
        return enclosingFrame(frame).getInt(getIndex());
    }

    @Specialization(guards = "isLongKind(getRql2Type())")
    protected long doLong(VirtualFrame frame) {
        return enclosingFrame(frame).getLong(getIndex());
    }

    @Specialization(guards = "isFloatKind(getRql2Type())")
    protected float doFloat(VirtualFrame frame) {
        return enclosingFrame(frame).getFloat(getIndex());
    }

    @Specialization(guards = "isDoubleKind(getRql2Type())")
    protected double doDouble(VirtualFrame frame) {
        return enclosingFrame(frame).getDouble(getIndex());
    }

    @Specialization(replaces = {"doBoolean", "doByte", "doShort", "doInt", "doLong", "doFloat", "doDouble"})
    protected Object doObject(VirtualFrame frame) {
        return enclosingFrame(frame).getObject(getIndex());
    }
}
