/*
 * Connects CountAggregator to the aggregator library by registering, in the static block, an
 * export for exactly that class. Its Cached and Uncached libraries each record the receiver's
 * concrete class at creation. Both accept only receivers of exactly that class, so an instance of
 * another subclass is rejected. Each message casts the receiver and calls the matching
 * CountAggregator method: Cached uses castExact, while Uncached uses a plain cast behind a
 * TruffleBoundary, is not adoptable and reports megamorphic cost.
 */
package raw.runtime.truffle.runtime.aggregation.aggregator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(CountAggregator.class)
public final class CountAggregatorGen {

  @GeneratedBy(CountAggregator.class)
  public static class AggregatorLibraryExports extends LibraryExport<AggregatorLibrary> {
    private AggregatorLibraryExports() {
      super(AggregatorLibrary.class, CountAggregator.class, false, false, 0);
    }

    @Override
    protected AggregatorLibrary createUncached(Object receiver) {
      assert receiver instanceof CountAggregator;
      return new Uncached(receiver);
    }

    @Override
    protected AggregatorLibrary createCached(Object receiver) {
      assert receiver instanceof CountAggregator;
      return new Cached(receiver);
    }

    @GeneratedBy(CountAggregator.class)
    public static class Cached extends AggregatorLibrary {
      private final Class<? extends CountAggregator> receiverClass;

      protected Cached(Object receiver) {
        // Records the exact runtime class, for example a subclass of CountAggregator, which then
        // becomes the only class accepted.
        this.receiverClass = (Class<? extends CountAggregator>) ((CountAggregator) receiver).getClass();
      }

      public boolean accepts(Object receiver) {
        // The assert checks that a receiver of the recorded class has no dynamic dispatch target,
        // as this export is declared without dynamic dispatch; isExact then compares classes
        // exactly, not by instanceof.
        assert receiver.getClass() != receiverClass || ((DynamicDispatchLibrary)DYNAMIC_DISPATCH_LIBRARY.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, receiverClass);
      }

      public boolean isAggregator(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // castExact gives the compiler the exact class that accepts has just checked.
        return ((CountAggregator) CompilerDirectives.castExact(receiver, receiverClass)).isAggregator();
      }

      public Object merge(Object receiver, Object state, Object record) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((CountAggregator) CompilerDirectives.castExact(receiver, receiverClass)).merge(state, record);
      }

      public Object zero(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((CountAggregator) CompilerDirectives.castExact(receiver, receiverClass)).zero();
      }
    }

    @GeneratedBy(CountAggregator.class)
    public static class Uncached extends AggregatorLibrary {
      private final Class<? extends CountAggregator> receiverClass;

      protected Uncached(Object receiver) {
        this.receiverClass = (Class<? extends CountAggregator>) ((CountAggregator) receiver).getClass();
      }

      @Override
      @TruffleBoundary
      public boolean accepts(Object receiver) {
        assert receiver.getClass() != receiverClass || ((DynamicDispatchLibrary)DYNAMIC_DISPATCH_LIBRARY.getUncached()).dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver, receiverClass);
      }

      @Override
      public final boolean isAdoptable() {
        return false;
      }

      @Override
      public final NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @TruffleBoundary
      public boolean isAggregator(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((CountAggregator)receiver).isAggregator();
      }

      @Override
      @TruffleBoundary
      public Object merge(Object receiver, Object state, Object record) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // state and record are forwarded unchanged, and the result is whatever
        // CountAggregator.merge returns.
        return ((CountAggregator)receiver).merge(state, record);
      }

      @Override
      @TruffleBoundary
      public Object zero(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return ((CountAggregator)receiver).zero();
      }
    }
  }

  private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

  static {
    // Runs during class initialization and makes this export available for CountAggregator
    // receivers.
    LibraryExport.register(CountAggregator.class, new AggregatorLibraryExports());
  }

  private CountAggregatorGen() {
  }
}
