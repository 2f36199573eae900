/*
 * Folds each element yielded by an iterable's generator into one state, using the stored
 * aggregator's zero and merge through AggregatorLibrary.
 */
package raw.runtime.truffle.runtime.aggregation;

import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.aggregation.aggregator.AggregatorLibrary;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * One aggregator run over every row of an iterable: the state starts at zero and each row is
 * merged into it.
 */
@ExportLibrary(AggregationLibrary.class)
public class SingleAggregation {
    final Object aggregator;

    public SingleAggregation(Object aggregator) {
        this.aggregator = aggregator;
    }

    @ExportMessage
    boolean isAggregation() {
        return true;
    }

    /**
     * init runs inside the try, so close runs even when init, zero or a merge throws. With a
     * MaxAggregator and rows 3, 7, 5, the state goes null, 3, 7, 7. With no rows, the result is
     * the zero, which is null.
     */
    @ExportMessage(limit = "3")
    Object aggregate(
            Object iterable,
            @CachedLibrary("iterable") IterableLibrary iterables,
            @CachedLibrary("this.aggregator") AggregatorLibrary aggregators,
            @CachedLibrary(limit = "1") GeneratorLibrary generators) {
        Object generator = iterables.getGenerator(iterable);
        try {
            generators.init(generator);
            Object state = aggregators.zero(aggregator);
            while (generators.hasNext(generator)) {
                state = aggregators.merge(aggregator, state, generators.next(generator));
            }
            return state;
        } finally {
            generators.close(generator);
        }
    }
}
