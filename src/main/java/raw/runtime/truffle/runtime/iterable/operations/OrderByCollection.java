/*
 * Sorts lazily. Each getGenerator builds an OffHeapGroupByKeys whose comparator is compareKeys
 * over a cached CompareNode, feeds it every row of the parent under the array keys(row), and
 * returns the map's generator. keyFunctions, keyOrderings and keyTypes are read by the same index
 * i, so they must be of equal length.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.iterable.OffHeapGroupByKeys;
import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.sources.api.SourceContext;

/**
 * The rows sorted by the keys the key functions give them, each key ascending (ordering 1) or
 * descending (ordering -1); rows of equal keys keep their input order.
 */
@ExportLibrary(IterableLibrary.class)
public final class OrderByCollection implements TruffleObject {
    final Object parentIterable;
    private final Closure[] keyFunctions;
    private final int[] keyOrderings;
    private final Rql2TypeWithProperties[] keyTypes;
    private final Rql2TypeWithProperties rowType;
    private final SourceContext context;

    public OrderByCollection(
            Object parentIterable,
            Closure[] keyFunctions,
            int[] keyOrderings,
            Rql2TypeWithProperties[] keyTypes,
            Rql2TypeWithProperties rowType,
            SourceContext context) {
        this.parentIterable = parentIterable;
        this.keyFunctions = keyFunctions;
        this.keyOrderings = keyOrderings;
        this.keyTypes = keyTypes;
        this.rowType = rowType;
        this.context = context;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    /**
     * Compares key by key and stops at the first unequal pair. A positive ordering keeps the
     * CompareNode result; any other ordering flips it with Integer.compare(0, result), so a result
     * of 3 becomes -1 and only its sign survives.
     */
    private int compareKeys(Object[] keys1, Object[] keys2, OperatorNodes.CompareNode compare) {
        for (int i = 0; i < keys1.length; i++) {
            int result = compare.execute(keys1[i], keys2[i]);
            if (result != 0) {
                return keyOrderings[i] > 0 ? result : Integer.compare(0, result);
            }
        }
        // With all keys equal the map treats the rows as one group, and that is what keeps their
        // input order.
        return 0;
    }

    @ExportMessage
    Object getGenerator(
            @Cached OperatorNodes.CompareNode compare,
            @CachedLibrary("this.parentIterable") IterableLibrary iterables,
            @CachedLibrary(limit = "5") GeneratorLibrary generators) {
        // A new map per call, so each pass reads the parent again and sorts from scratch.
        OffHeapGroupByKeys map =
                new OffHeapGroupByKeys((keys1, keys2) -> compareKeys(keys1, keys2, compare), keyTypes, rowType, context);
        return map.generator(parentIterable, this::keys, iterables, generators);
    }

    /**
     * Evaluates each key function once on the row, in order; index i of the result pairs with
     * keyOrderings[i] and keyTypes[i].
     */
    private Object[] keys(Object row) {
        Object[] keys = new Object[keyFunctions.length];
        for (int i = 0; i < keyFunctions.length; i++) {
            keys[i] = keyFunctions[i].call(row);
        }
        return keys;
    }
}
