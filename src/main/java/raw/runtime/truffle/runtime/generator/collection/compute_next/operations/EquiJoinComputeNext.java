/*
 * Runs a two-pointer merge over the grouped sides. init must run before computeNext, which moves
 * past whichever side has the smaller key until the keys match and then walks the cross product of
 * the matched groups, one pair per call. The entry, rows and index fields carry the merge position
 * between calls, and close releases both group generators.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.operations;

import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.iterable.OffHeapGroupByKey;
import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.runtime.truffle.runtime.operators.OperatorNodesFactory;
import raw.sources.api.SourceContext;

/**
 * A sort-merge join. init groups each side by its key in an OffHeapGroupByKey (spilled to disk
 * beyond the memory block size); the two key-sorted generators of groups are then merged, and for
 * each key found on both sides remap(l, r) is returned for every pair of their rows.
 */
@ExportLibrary(ComputeNextLibrary.class)
public final class EquiJoinComputeNext {
    private final Object leftIterable;
    private final Object rightIterable;
    private final Closure leftKeyF;
    private final Closure rightKeyF;
    private final Rql2TypeWithProperties keyType;
    private final Rql2TypeWithProperties leftRowType;
    private final Rql2TypeWithProperties rightRowType;
    private final Closure remap;
    private final RawLanguage language;
    private final SourceContext context;
    /**
     * Used through compareKey both for grouping inside OffHeapGroupByKey and for the merge below,
     * so both sides are ordered and merged by the same comparison, which the merge depends on.
     */
    private final OperatorNodes.CompareNode compare = OperatorNodesFactory.CompareNodeGen.getUncached();

    private Object leftMapGenerator = null;
    private Object rightMapGenerator = null;
    // the current group of each side: Object[]{key, Object[] rows}, or null
    private Object[] leftEntry = null;
    private Object[] rightEntry = null;
    // the rows of a key found on both sides, and the pair to return next
    private Object[] leftRows = null;
    private Object[] rightRows = null;
    private int leftIndex = 0;
    private int rightIndex = 0;

    public EquiJoinComputeNext(
            Object leftIterable,
            Object rightIterable,
            Closure leftKeyF,
            Closure rightKeyF,
            Rql2TypeWithProperties keyType,
            Rql2TypeWithProperties leftRowType,
            Rql2TypeWithProperties rightRowType,
            Closure remap,
            RawLanguage language,
            SourceContext context) {
        this.leftIterable = leftIterable;
        this.rightIterable = rightIterable;
        this.leftKeyF = leftKeyF;
        this.rightKeyF = rightKeyF;
        this.keyType = keyType;
        this.leftRowType = leftRowType;
        this.rightRowType = rightRowType;
        this.remap = remap;
        this.language = language;
        this.context = context;
    }

    private int compareKey(Object key1, Object key2) {
        return compare.execute(key1, key2);
    }

    /**
     * Builds one side's grouped generator, whose entries computeNext reads as Object[]{key,
     * Object[] rows} in the order given by compareKey.
     */
    private Object groupByKey(
            Object iterable, Closure keyF, Rql2TypeWithProperties rowType,
            IterableLibrary iterables, GeneratorLibrary generators) {
        OffHeapGroupByKey map = new OffHeapGroupByKey(
                this::compareKey, keyType, rowType, context, new OffHeapGroupByKey.PairShaper(language));
        return map.generator(iterable, v -> keyF.call(v), iterables, generators);
    }

    @ExportMessage
    void init(
            @CachedLibrary(limit = "3") IterableLibrary iterables,
            @CachedLibrary(limit = "3") GeneratorLibrary generators) {
        // Both group generators are created and initialised here, left first, and computeNext
        // assumes both exist.
        leftMapGenerator = groupByKey(leftIterable, leftKeyF, leftRowType, iterables, generators);
        generators.init(leftMapGenerator);
        rightMapGenerator = groupByKey(rightIterable, rightKeyF, rightRowType, iterables, generators);
        generators.init(rightMapGenerator);
    }

    @ExportMessage
    void close(@CachedLibrary(limit = "3") GeneratorLibrary generators) {
        // The null checks let close run after a failed init, and nulling the fields makes a second
        // close a no-op.
        if (leftMapGenerator != null) {
            generators.close(leftMapGenerator);
            leftMapGenerator = null;
        }
        if (rightMapGenerator != null) {
            generators.close(rightMapGenerator);
            rightMapGenerator = null;
        }
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext(@CachedLibrary(limit = "3") GeneratorLibrary generators) {
        // Searches until a matched pair of groups is pending, and ends the join with
        // BreakException as soon as either side runs out, since no later key could then match.
        // Example: with left keys 1,3 and right keys 2,3, 1<2 drops left 1, then 3>2 drops right
        // 2, then 3=3 loads both groups.
        while (leftRows == null) {
            if (leftEntry == null) {
                if (!generators.hasNext(leftMapGenerator)) {
                    throw new BreakException();
                }
                leftEntry = (Object[]) generators.next(leftMapGenerator);
            }
            if (rightEntry == null) {
                if (!generators.hasNext(rightMapGenerator)) {
                    throw new BreakException();
                }
                rightEntry = (Object[]) generators.next(rightMapGenerator);
            }
            int c = compareKey(leftEntry[0], rightEntry[0]);
            // The smaller key cannot appear later on the other side, so only that side's entry is
            // dropped and the other is kept for the next comparison.
            if (c < 0) {
                leftEntry = null;
            } else if (c > 0) {
                rightEntry = null;
            } else {
                // Both entries are cleared once their rows are taken, so the next search fetches
                // fresh groups from both sides.
                leftRows = (Object[]) leftEntry[1];
                rightRows = (Object[]) rightEntry[1];
                leftIndex = 0;
                rightIndex = 0;
                leftEntry = null;
                rightEntry = null;
            }
        }
        // The right index runs fastest: with 2 left and 3 right rows the pairs come out as
        // (l0,r0),(l0,r1),(l0,r2),(l1,r0) and so on, and after (l1,r2) leftRows becomes null so
        // the next call resumes the merge.
        Object leftRow = leftRows[leftIndex];
        Object rightRow = rightRows[rightIndex];
        rightIndex++;
        if (rightIndex == rightRows.length) {
            rightIndex = 0;
            leftIndex++;
            if (leftIndex == leftRows.length) {
                leftRows = null;
                rightRows = null;
            }
        }
        return remap.call(leftRow, rightRow);
    }
}
