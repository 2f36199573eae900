/*
 * Walks the list through a generator and calls the closure on each element until one result passes
 * the option/tryable predicate handler. The list is turned into an iterable and then into a
 * generator, and init runs before the hasNext/next loop. The generator is closed in a finally
 * block whichever way the loop ends.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeChildren;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;

/**
 * True when the predicate holds for some element; it stops at the first one. A null or failed
 * predicate result counts as false, and an empty list gives false.
 */
@NodeInfo(shortName = "List.Exists")
@NodeChildren({@NodeChild("list"), @NodeChild("function")})
@NodeField(name = "predicateType", type = Rql2Type.class)
public abstract class ListExistsNode extends ExpressionNode {

    protected abstract Rql2Type getPredicateType();

    // The list library is cached for up to three list receivers, and the iterable and generator
    // libraries for up to two each.
    @Specialization(limit = "3")
    protected boolean doList(
            Object list,
            Closure closure,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "2") IterableLibrary iterables,
            @CachedLibrary(limit = "2") GeneratorLibrary generators) {
        Object generator = iterables.getGenerator(lists.toIterable(list));
        try {
            generators.init(generator);
            while (generators.hasNext(generator)) {
                Object predicate = closure.call(generators.next(generator));
                // The handler node is fetched uncached for every element rather than held as a
                // cached child.
                if (TryableNullableNodesFactory.HandleOptionTryablePredicateNodeGen.getUncached().execute(predicate, false)) {
                    return true;
                }
            }
            return false;
        } finally {
            // This runs on the early true return, when the generator is exhausted, and when the
            // closure or the generator throws.
            generators.close(generator);
        }
    }
}
