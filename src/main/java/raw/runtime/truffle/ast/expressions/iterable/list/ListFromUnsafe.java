/*
 * Reads every row of an iterable into a list packed for resultType, with no error handling, so
 * exceptions from the generator leave the node. The static drain method does the work and is also
 * called from ListFromNode, which wraps its result in a tryable. All nine specializations pass
 * getResultType() to drain and differ only in their guard on its kind, with the unguarded doObject
 * last.
 */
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
import raw.runtime.truffle.runtime.list.ListPacker;

/**
 * A list of all the rows of a collection, of the class of the element type. A runtime error while
 * reading propagates.
 */
@NodeInfo(shortName = "List.UnsafeFrom")
@NodeChild("list")
@NodeField(name = "resultType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class ListFromUnsafe extends ExpressionNode {

    /**
     * A node field fixed per node; both the guards and the calls to drain read it.
     */
    protected abstract Rql2Type getResultType();

    /** All the rows of the collection, in a list of the class of elementType (List.From too). */
    static Object drain(
            Rql2Type elementType, Object iterable, IterableLibrary iterables, GeneratorLibrary generators) {
        // Rows are buffered boxed because their number is unknown until the generator is
        // exhausted.
        ArrayList<Object> rows = new ArrayList<>();
        // Rows are read through a generator obtained from the iterable's library.
        Object generator = iterables.getGenerator(iterable);
        try {
            // init must run before the first hasNext or next call.
            generators.init(generator);
            while (generators.hasNext(generator)) {
                // Every row is taken in generator order, and the code puts no cap on how many are
                // buffered.
                rows.add(generators.next(generator));
            }
        } finally {
            // Closes the generator whether the loop ends normally or a read throws; if a read
            // throws, the exception continues to the caller after the close.
            generators.close(generator);
        }
        // Example: a collection yielding 4 then 5 with an int element type gives rows [4, 5],
        // packed into a list of the class for that kind; an empty collection packs an empty array.
        return ListPacker.pack(elementType, rows.toArray());
    }

    /**
     * The guards read only the node's resultType, so the chosen kind stays the same for every call
     * on a given node.
     */
    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }

    /**
     * Unguarded fallback for element kinds that none of the guards above accept.
     */
    @Specialization(limit = "3")
    protected Object doObject(
            Object list,
            @CachedLibrary("list") IterableLibrary iterables,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        return drain(getResultType(), list, iterables, generators);
    }
}
