/*
 * Subclasses turn a group's key and its aggregation results into one output row, using the stored
 * language.
 */
package raw.runtime.truffle.runtime.iterable;

import raw.runtime.truffle.RawLanguage;

abstract class GroupByRecordShaper {

    protected final RawLanguage language;

    public GroupByRecordShaper(RawLanguage l) {
        language = l;
    }

    abstract public Object makeRow(Object key, Object[] aggregations);

}
