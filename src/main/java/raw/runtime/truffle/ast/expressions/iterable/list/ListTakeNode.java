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
import raw.runtime.truffle.runtime.list.BooleanList;
import raw.runtime.truffle.runtime.list.ByteList;
import raw.runtime.truffle.runtime.list.DoubleList;
import raw.runtime.truffle.runtime.list.FloatList;
import raw.runtime.truffle.runtime.list.IntList;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.list.LongList;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.list.ShortList;
import raw.runtime.truffle.runtime.list.StringList;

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

    /** num clamped to [0, size]. */
    private static int count(Object list, long num, ListLibrary lists) {
        return (int) Math.max(0, Math.min(num, lists.size(list)));
    }

    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        byte[] values = new byte[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) lists.get(list, i);
        }
        return new ByteList(values);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        short[] values = new short[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) lists.get(list, i);
        }
        return new ShortList(values);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        int[] values = new int[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) lists.get(list, i);
        }
        return new IntList(values);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(Object list, int num, @CachedLibrary("list") ListLibrary lists) {
        long[] values = new long[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (long) lists.get(list, i);
        }
        return new LongList(values);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        float[] values = new float[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) lists.get(list, i);
        }
        return new FloatList(values);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        double[] values = new double[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (double) lists.get(list, i);
        }
        return new DoubleList(values);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        boolean[] values = new boolean[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (boolean) lists.get(list, i);
        }
        return new BooleanList(values);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        String[] values = new String[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (String) lists.get(list, i);
        }
        return new StringList(values);
    }

    @Specialization(limit = "3")
    protected Object doObject(Object list, long num, @CachedLibrary("list") ListLibrary lists) {
        Object[] values = new Object[count(list, num, lists)];
        for (int i = 0; i < values.length; i++) {
            values[i] = lists.get(list, i);
        }
        // A list of longs with a long count lands here, since doLong takes an int count.
        if (TypeGuards.isLongKind(getResultType())) {
            long[] longs = new long[values.length];
            for (int i = 0; i < longs.length; i++) {
                longs[i] = (long) values[i];
            }
            return new LongList(longs);
        }
        return new ObjectList(values);
    }
}
