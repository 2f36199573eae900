package raw.runtime.truffle.runtime.iterable;

import java.util.Comparator;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.sources.api.SourceContext;

/**
 * The distinct rows put in it, sorted by the comparator, spilled to disk beyond the memory block
 * size. It is an OffHeapGroupByKey whose keys are the rows, with no row kept under them, and whose
 * groups are shaped as the key alone.
 */
public class OffHeapDistinct {
    private final OffHeapGroupByKey index;

    public OffHeapDistinct(
            Comparator<Object> keyCompare, Rql2TypeWithProperties rowType, RawLanguage rl, SourceContext context) {
        this.index = new OffHeapGroupByKey(keyCompare, rowType, rowType, context, new KeyShaper(rl));
    }

    public void put(Object row) {
        index.putKey(row);
    }

    /** A generator of the distinct rows, in order. */
    public Object generator() {
        return index.generator();
    }

    private static final class KeyShaper extends GroupByRecordShaper {

        KeyShaper(RawLanguage l) {
            super(l);
        }

        @Override
        public Object makeRow(Object key, Object[] aggregations) {
            return key;
        }
    }
}
