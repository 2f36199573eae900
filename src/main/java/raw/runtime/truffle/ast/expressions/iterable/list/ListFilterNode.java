/*
 * Filters a list into a new list. The shared filter method walks the elements with a generator,
 * calls the closure on each one, keeps those whose result passes the option/tryable predicate
 * handler, and packs the kept ones according to resultType. The nine specializations differ only
 * in their guard on the kind of the result type, and all of them call filter, so the result is the
 * same whichever one is chosen. The unguarded doObject covers kinds that none of the others
 * accept.
 */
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
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.list.ListPacker;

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

    // The specialization guards and ListPacker.pack both read this type, so the guard that matched
    // and the packing agree on the element kind.
    protected abstract Rql2Type getResultType();

    protected abstract Rql2Type getPredicateType();

    /** The kept elements, in a list of the class of the element type. */
    private Object filter(
            Object list,
            Closure closure,
            ListLibrary lists,
            IterableLibrary iterables,
            GeneratorLibrary generators) {
        // Kept elements are gathered boxed in an ArrayList because their count is unknown until
        // the walk ends; packing happens only after the generator is closed.
        ArrayList<Object> kept = new ArrayList<>();
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            // init comes before the first hasNext, and the generator library works on the
            // generator object, not on the list.
            generators.init(generator);
            while (generators.hasNext(generator)) {
                Object element = generators.next(generator);
                // The element is held in a local so that the value tested is the same one that
                // gets added.
                Object predicate = closure.call(element);
                // An uncached handler node is fetched for each element.
                if (TryableNullableNodesFactory.HandleOptionTryablePredicateNodeGen.getUncached().execute(predicate, false)) {
                    kept.add(element);
                }
            }
        } finally {
            // Closes the generator both at a normal end and when the closure throws; if it throws,
            // nothing is packed.
            generators.close(generator);
        }
        // Example: elements 1, 2, 3 with a predicate true for values over 1 leave kept as [2, 3],
        // which is then packed for resultType; an empty list or no matches packs an empty array.
        return ListPacker.pack(getResultType(), kept.toArray());
    }

    // Each guard tests only getResultType(), a node field, so the same guard holds on every call
    // to a given node; limit 3 caps how many list receivers are cached per specialization.
    @Specialization(guards = {"isByteKind(getResultType())"}, limit = "3")
    protected Object doByte(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isShortKind(getResultType())"}, limit = "3")
    protected Object doShort(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isIntKind(getResultType())"}, limit = "3")
    protected Object doInt(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isLongKind(getResultType())"}, limit = "3")
    protected Object doLong(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isFloatKind(getResultType())"}, limit = "3")
    protected Object doFloat(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isDoubleKind(getResultType())"}, limit = "3")
    protected Object doDouble(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isBooleanKind(getResultType())"}, limit = "3")
    protected Object doBoolean(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    @Specialization(guards = {"isStringKind(getResultType())"}, limit = "3")
    protected Object doString(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }

    // No guard, so this catches result types of any kind that the guarded specializations above do
    // not accept.
    @Specialization(limit = "3")
    protected Object doObject(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        return filter(list, closure, lists, iterables, generators);
    }
}
