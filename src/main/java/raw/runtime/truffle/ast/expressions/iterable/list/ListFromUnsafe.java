package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.util.ArrayList;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.list.BooleanList;
import raw.runtime.truffle.runtime.list.ByteList;
import raw.runtime.truffle.runtime.list.DoubleList;
import raw.runtime.truffle.runtime.list.FloatList;
import raw.runtime.truffle.runtime.list.IntList;
import raw.runtime.truffle.runtime.list.LongList;
import raw.runtime.truffle.runtime.list.ObjectList;
import raw.runtime.truffle.runtime.list.ShortList;
import raw.runtime.truffle.runtime.list.StringList;

/**
 * A list of all the rows of a collection, of the class of the element type. A runtime error while
 * reading propagates.
 */
@NodeInfo(shortName = "List.UnsafeFrom")
@NodeChild("list")
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListFromUnsafe extends ExpressionNode {

    protected abstract Rql2Type getResultType();

    /** All the rows of the collection, boxed. */
    private static ArrayList<Object> drain(Object iterable, IterableLibrary iterables, GeneratorLibrary generators) {
        ArrayList<Object> rows = new ArrayList<>();
        Object generator = iterables.getGenerator(iterable);
        try {
            generators.init(generator);
            while (generators.hasNext(generator)) {
                rows.add(generators.next(generator));
            }
            return rows;
        } finally {
            generators.close(generator);
        }
    }

    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        byte[] values = new byte[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) rows.get(i);
        }
        return new ByteList(values);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        short[] values = new short[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) rows.get(i);
        }
        return new ShortList(values);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        int[] values = new int[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) rows.get(i);
        }
        return new IntList(values);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        long[] values = new long[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (long) rows.get(i);
        }
        return new LongList(values);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        float[] values = new float[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) rows.get(i);
        }
        return new FloatList(values);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        double[] values = new double[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (double) rows.get(i);
        }
        return new DoubleList(values);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        boolean[] values = new boolean[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (boolean) rows.get(i);
        }
        return new BooleanList(values);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        return new StringList(rows.toArray(new String[0]));
    }

    @Specialization(limit = "3")
    protected Object doObject(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        ArrayList<Object> rows = drain(list, iterables, generators);
        return new ObjectList(rows.toArray(new Object[0]));
    }
}
