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
 * A new list of the function's results, in order, of the class of the result element type.
 * Errors raised by the function propagate.
 */
@NodeInfo(shortName = "List.Transform")
@NodeChildren({@NodeChild("list"), @NodeChild("function")})
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListTransformNode extends ExpressionNode {

    protected abstract Rql2Type getResultType();

    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        byte[] values = new byte[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (byte) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        short[] values = new short[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (short) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        int[] values = new int[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (int) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        long[] values = new long[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (long) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        float[] values = new float[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        double[] values = new double[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (double) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        boolean[] values = new boolean[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (boolean) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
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
        String[] values = new String[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = (String) closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
        }
        return new StringList(values);
    }

    @Specialization(limit = "3")
    protected Object doObject(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        Object[] values = new Object[(int) lists.size(list)];
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                values[i] = closure.call(generators.next(generator));
            }
        } finally {
            generators.close(generator);
        }
        return new ObjectList(values);
    }
}
