/*
 * Maps a closure over a list and packs the results into a new list whose class follows the node's
 * result type. transform sizes an array from the list, pulls elements one at a time from a
 * generator over the list's iterable, and stores each closure result at the same index. The
 * generator is initialized before reading and closed afterwards, even when the closure throws. The
 * specializations differ only in their guard on the result type's kind, and each delegates to
 * transform. The packing choice is made by ListPacker.pack from getResultType().
 */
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
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.list.ListPacker;

/**
 * A new list of the function's results, in order, of the class of the result element type.
 * Errors raised by the function propagate.
 */
@NodeInfo(shortName = "List.Transform")
@NodeChildren({@NodeChild("list"), @NodeChild("function")})
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListTransformNode extends ExpressionNode {

    // Set when the node is created, through the NodeField; the specialization guards and the final
    // pack both read it.
    protected abstract Rql2Type getResultType();

    /** The function's results, in a list of the class of the result element type. */
    private Object transform(
            Object list,
            Closure closure,
            ListLibrary lists,
            IterableLibrary iterables,
            GeneratorLibrary generators) {
        // The array length fixes how many elements are read from the generator. An empty list
        // gives a zero-length array, the loop body never runs and the closure is never called.
        Object[] values = new Object[(int) lists.size(list)];
        // Elements are read through the list's iterable and its generator rather than by index, so
        // the list is walked once, front to back.
        Object generator = iterables.getGenerator(lists.toIterable(list));
        // The try keeps the generator's release tied to this call whatever happens inside the
        // loop.
        try {
            // init must come before any next; reading from a generator that has not been
            // initialized is not part of the protocol used here.
            generators.init(generator);
            for (int i = 0; i < values.length; i++) {
                // Elements go to the closure one by one, in list order, and each result lands at
                // the element's index. For a list [1, 2, 3] and a closure adding 10, values ends
                // as [11, 12, 13].
                values[i] = closure.call(generators.next(generator));
            }
        } finally {
            // Runs on normal exit and when next or the closure throws, so an error raised by the
            // function still releases the generator before it propagates.
            generators.close(generator);
        }
        // The packed class depends only on the result type, not on the runtime values in the
        // array.
        return ListPacker.pack(getResultType(), values);
    }

    // The DSL tries specializations in declaration order. Because every guard reads only the
    // result type, fixed for the node, the same branch is taken on every execution of a given
    // node.
    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    // Long results are packed like the other kinds; the branch exists only so that the guard
    // routes them by result type.
    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }

    // Has no guard, so it takes any result type that none of the guarded specializations above
    // matched, such as records or nested lists.
    @Specialization(limit = "3")
    protected Object doObject(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return transform(list, closure, lists, iterables, generators);
    }
}
