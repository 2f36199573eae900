package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeChildren;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.list.ListPacker;

/**
 * A new list of the first num elements: the whole list when num is at least its size, an empty
 * list when num is 0 or below. The count is a long, except in doLong, which takes an int; so a
 * list of longs with a long count is taken by doObject.
 */
@NodeInfo(shortName = "List.Take")
@NodeChildren({@NodeChild("list"), @NodeChild("num")})
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListTakeNode extends ExpressionNode {

    protected abstract Rql2Type getResultType();

    /** The first num elements, num clamped to [0, size], in a list of the element type's class. */
    private Object take(Object list, long num, ListLibrary lists) {
        Object[] values = new Object[(int) Math.max(0, Math.min(num, lists.size(list)))];
        for (int i = 0; i < values.length; i++) {
            values[i] = lists.get(list, i);
        }
        return ListPacker.pack(getResultType(), values);
    }

    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(Object list, int num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }

    @Specialization(limit = "3")
    protected Object doObject(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        return take(list, num, lists);
    }
}
