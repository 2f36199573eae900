/*
 * Connects ListIterable receivers to IterableLibrary by registering an export in the static
 * initializer. The export hands out a Cached library for inline-cached call sites or an Uncached
 * one for slow-path callers, and both forward isIterable and getGenerator to the receiver's own
 * methods. Each library instance records the exact runtime class of the receiver it was made for
 * and accepts only values of that exact class, so a subclass of ListIterable gets its own library
 * instance. The DynamicDispatchLibrary factory is read only inside assertions.
 */
package raw.runtime.truffle.runtime.iterable.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

@GeneratedBy(ListIterable.class)
public final class ListIterableGen
{
    /**
     * Resolved once when the class loads; only the accepts assertions use it, to check that an
     * accepted receiver does not also resolve through dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static
    {
        // Runs when this class is loaded, so IterableLibrary lookups for ListIterable can find the
        // Cached and Uncached forms below only after that point.
        LibraryExport.register(ListIterable.class, new IterableLibraryExports());
    }

    private ListIterableGen()
    {
    }

    @GeneratedBy(ListIterable.class)
    public static class IterableLibraryExports extends LibraryExport<IterableLibrary>
    {
        private IterableLibraryExports()
        {
            super(IterableLibrary.class, ListIterable.class, false, false, 0);
        }

        protected IterableLibrary createUncached(Object receiverValue)
        {
            assert receiverValue instanceof ListIterable;
            // A new instance on each request, because every instance captures the exact class of
            // the receiver it was created for.
            return new Uncached(receiverValue);
        }

        protected IterableLibrary createCached(Object receiverValue)
        {
            assert receiverValue instanceof ListIterable;
            return new Cached(receiverValue);
        }

        @GeneratedBy(ListIterable.class)
        public static class Cached extends IterableLibrary
        {
            private final Class<? extends ListIterable> receiverClass_;

            protected Cached(Object receiverValue_)
            {
                // Stores getClass() rather than ListIterable.class, so accepts can require an
                // exact match and the castExact calls below can rely on that same class.
                this.receiverClass_ = ((ListIterable) receiverValue_).getClass();
            }

            public boolean accepts(Object receiverValue_)
            {
                // The assertion only checks receivers of the recorded class, which must not also
                // answer DynamicDispatchLibrary.dispatch with a non-null value. isExact is false
                // for any subclass and lets the compiler treat the class as a constant.
                assert receiverValue_.getClass() != receiverClass_ || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiverValue_)) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiverValue_, this.receiverClass_);
            }

            public boolean isIterable(Object receiverValue_)
            {
                assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact tells the compiler the receiver's precise class, so the call can be
                // bound directly; the assertion above holds the cast valid when assertions are
                // enabled.
                return CompilerDirectives.castExact(receiverValue_, this.receiverClass_).isIterable();
            }

            public Object getGenerator(Object receiverValue_)
            {
                assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiverValue_, this.receiverClass_).getGenerator();
            }
        }

        @GeneratedBy(ListIterable.class)
        public static class Uncached extends IterableLibrary
        {
            private final Class<? extends ListIterable> receiverClass_;

            protected Uncached(Object receiverValue_)
            {
                this.receiverClass_ = ((ListIterable) receiverValue_).getClass();
            }

            /**
             * The boundary keeps compiled code from inlining this slow-path check.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiverValue_)
            {
                assert receiverValue_.getClass() != receiverClass_ || (((DynamicDispatchLibrary) DYNAMIC_DISPATCH_LIBRARY_.getUncached()).dispatch(receiverValue_)) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiverValue_, this.receiverClass_);
            }

            /**
             * Returning false keeps this instance out of any node tree, so it carries no parent
             * and can be called from anywhere.
             */
            public final boolean isAdoptable()
            {
                return false ;
            }

            public final NodeCost getCost()
            {
                // Reports the generic cost, since this form caches nothing per call site.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isIterable(Object receiverValue_)
            {
                assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                // A plain cast suffices here because this path sits behind a boundary and is not
                // specialized on the exact class.
                return ((ListIterable) receiverValue_).isIterable();
            }

            @CompilerDirectives.TruffleBoundary
            public Object getGenerator(Object receiverValue_)
            {
                assert this.accepts(receiverValue_) : "Invalid library usage. Library does not accept given receiver.";
                return ((ListIterable) receiverValue_).getGenerator();
            }
        }
    }
}
