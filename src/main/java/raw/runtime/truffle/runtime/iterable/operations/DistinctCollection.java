/*
 * Yields the distinct elements of another iterable. Asking for a generator reads the whole source
 * once and feeds every element into a new OffHeapDistinct that orders rows with an uncached
 * comparison node. It then returns that structure's own generator. The source generator is closed
 * even if reading fails.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.iterable.OffHeapDistinct;
import raw.runtime.truffle.runtime.operators.OperatorNodes;
import raw.runtime.truffle.runtime.operators.OperatorNodesFactory;
import raw.sources.api.SourceContext;

@ExportLibrary(IterableLibrary.class)
public final class DistinctCollection implements TruffleObject {
  final Object iterable;
  final RawLanguage language;
  final Rql2TypeWithProperties rowType;

  private final SourceContext context;

  public DistinctCollection(
      Object iterable, Rql2TypeWithProperties rowType, RawLanguage language, SourceContext context) {
    this.iterable = iterable;
    this.language = language;
    this.rowType = rowType;
    this.context = context;
  }

  @ExportMessage
  boolean isIterable() {
    return true;
  }

  /**
   * An uncached node, so it can live in a plain field of a runtime object that is never adopted
   * into a node tree; compareKey hands it to OffHeapDistinct as the comparator.
   */
  private final OperatorNodes.CompareNode compare = OperatorNodesFactory.CompareNodeGen.getUncached();
  private int compareKey(Object v1, Object v2) {
    return compare.execute(v1, v2);
  }

  @ExportMessage
  Object getGenerator(
      @CachedLibrary(limit = "5") IterableLibrary iterables,
      @CachedLibrary(limit = "5") GeneratorLibrary generators) {
    // A new OffHeapDistinct on every call, so each generator request re-reads the source from its
    // start.
    OffHeapDistinct distinct = new OffHeapDistinct(this::compareKey, rowType, language, context);
    Object generator = iterables.getGenerator(iterable);
    try {
      // The source generator must be initialized before hasNext and next are called, and closed
      // afterwards.
      generators.init(generator);
      while (generators.hasNext(generator)) {
        Object v = generators.next(generator);
        distinct.put(v);
      }
    } finally {
      // Runs even when next or put throws, so the source is released on failure too; the distinct
      // generator is built only after the source is closed.
      generators.close(generator);
    }
    return distinct.generator();
  }
}
