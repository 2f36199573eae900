package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeChildren;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.util.ArrayList;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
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
 * The elements for which the predicate holds, in their order, in a new list of the class of the
 * element type. A null or failed predicate result drops the element.
 */
@NodeInfo(shortName = "List.Filter")
@NodeChildren({@NodeChild("list"), @NodeChild("function")})
@NodeField(name = "resultType", type = Rql2Type.class)
@NodeField(name = "predicateType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListFilterNode extends ExpressionNode {

    protected abstract Rql2Type getResultType();

    protected abstract Rql2Type getPredicateType();

    /** The kept elements, boxed. */
    private static ArrayList<Object> filter(
            Object list,
            Closure closure,
            ListLibrary lists,
            IterableLibrary iterables,
            GeneratorLibrary generators) {
        ArrayList<Object> kept = new ArrayList<>();
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            while (generators.hasNext(generator)) {
                Object element = generators.next(generator);
                Object predicate = closure.call(element);
                if (TryableNullableNodesFactory.HandleOptionTryablePredicateNodeGen.getUncached().execute(predicate, false)) {
                    kept.add(element);
                }
            }
            return kept;
        } finally {
            generators.close(generator);
        }
    }

    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        byte[] values = new byte[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) kept.get(i);
        }
        return new ByteList(values);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        short[] values = new short[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) kept.get(i);
        }
        return new ShortList(values);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        int[] values = new int[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) kept.get(i);
        }
        return new IntList(values);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        long[] values = new long[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (long) kept.get(i);
        }
        return new LongList(values);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        float[] values = new float[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) kept.get(i);
        }
        return new FloatList(values);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        double[] values = new double[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (double) kept.get(i);
        }
        return new DoubleList(values);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        boolean[] values = new boolean[kept.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (boolean) kept.get(i);
        }
        return new BooleanList(values);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        return new StringList(kept.toArray(new String[0]));
    }

    @Specialization(limit = "3")
    protected Object doObject(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        ArrayList<Object> kept = filter(list, closure, lists, iterables, generators);
        return new ObjectList(kept.toArray(new Object[0]));
    }
}
