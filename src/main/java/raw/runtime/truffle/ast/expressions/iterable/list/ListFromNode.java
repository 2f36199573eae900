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
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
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
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * A list of all the rows of a collection, of the class of the element type, as a tryable: a
 * runtime error while reading gives a failure with its message.
 */
@NodeInfo(shortName = "List.From")
@NodeChild("list")
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListFromNode extends ExpressionNode {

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
    protected ObjectTryable doByte(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            byte[] values = new byte[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (byte) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new ByteList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected ObjectTryable doShort(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            short[] values = new short[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (short) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new ShortList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected ObjectTryable doInt(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            int[] values = new int[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (int) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new IntList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected ObjectTryable doLong(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            long[] values = new long[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (long) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new LongList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected ObjectTryable doFloat(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            float[] values = new float[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new FloatList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected ObjectTryable doDouble(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            double[] values = new double[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (double) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new DoubleList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected ObjectTryable doBoolean(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            boolean[] values = new boolean[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (boolean) rows.get(i);
            }
            return ObjectTryable.BuildSuccess(new BooleanList(values));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected ObjectTryable doString(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            return ObjectTryable.BuildSuccess(new StringList(rows.toArray(new String[0])));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }

    @Specialization(limit = "3")
    protected ObjectTryable doObject(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        try {
            ArrayList<Object> rows = drain(list, iterables, generators);
            return ObjectTryable.BuildSuccess(new ObjectList(rows.toArray(new Object[0])));
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(e.getMessage());
        }
    }
}
