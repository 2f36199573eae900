/*
 * Evaluates a list expression and a function expression, then passes the list, the closure and
 * library instances chosen for that list to doList, which returns a boolean result. Library choice
 * is driven by the bits in state_0_: bit 0b1 means a chain of up to three List0Data entries, each
 * holding a ListLibrary specialized for one kind of list value; bit 0b10 means a generic path
 * using an uncached ListLibrary. The fast paths in executeGeneric and executeBoolean only read
 * this state, and executeAndSpecialize is the only method that writes it. A fourth kind of list
 * drops the chain and switches permanently to the generic path.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;

@GeneratedBy(ListExistsNode.class)
public final class ListExistsNodeGen extends ListExistsNode {

    /**
     * Gives atomic get and compare-and-set access to list0_cache, so that concurrent
     * specializations cannot lose an entry from the chain.
     */
    static final InlineSupport.ReferenceField<List0Data> LIST0_CACHE_UPDATER =
            InlineSupport.ReferenceField.create(
                    MethodHandles.lookup(), "list0_cache", List0Data.class);
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ =
            LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ =
            LibraryFactory.resolve(IterableLibrary.class);
    private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ =
            LibraryFactory.resolve(GeneratorLibrary.class);

    /**
     * Stored unchanged from the factory and only handed back through getPredicateType.
     */
    private final Rql2Type predicateType;
    @Child private ExpressionNode list_;
    @Child private ExpressionNode function_;

    /**
     * Bit 0b1 marks the cached chain as active and bit 0b10 marks the uncached path; zero means
     * nothing has been specialized yet. CompilationFinal lets compiled code treat it as a constant
     * until invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Head of the cache chain; new entries are prepended, so the newest kind of list is tried
     * first.
     */
    @Child @InlineSupport.UnsafeAccessedField private List0Data list0_cache;
    /**
     * Used only by the uncached path and published by executeAndSpecialize before the 0b10 bit is
     * set.
     */
    @Child private IterableLibrary list1_iterables_;
    @Child private GeneratorLibrary list1_generators_;

    private ListExistsNodeGen(
            ExpressionNode list_, ExpressionNode function_, Rql2Type predicateType) {
        this.predicateType = predicateType;
        this.list_ = list_;
        this.function_ = function_;
    }

    @Override
    protected Rql2Type getPredicateType() {
        return predicateType;
    }

    /**
     * Evaluates both children before any check, so their side effects happen exactly once even
     * when the call falls through to specialization.
     */
    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object list = list_.executeGeneric(frameValue);
        Object function = function_.executeGeneric(frameValue);
        // A zero state or a non-Closure function goes straight to respecialization below.
        if (state_0 != 0 /* is-active */ && function instanceof Closure) {
            Closure closureFunction = (Closure) function;
            if ((state_0 & 0b1) != 0 /* is-active doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                // Walks the chain and uses the first entry whose ListLibrary accepts the list
                // value; if none does, control falls through.
                for (List0Data s = list0_cache; s != null; s = s.next_) {
                    if ((s.lists_.accepts(list))) {
                        return doList(list, closureFunction, s.lists_, s.iterables_, s.generators_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                IterableLibrary iterables__ = this.list1_iterables_;
                // Both library fields are re-read and null-checked, so a node whose fields are not
                // yet assigned takes the specialization path instead of using a null library.
                if (iterables__ != null) {
                    GeneratorLibrary generators__ = this.list1_generators_;
                    if (generators__ != null) {
                        return list1Boundary(state_0, list, closureFunction, iterables__,
                                generators__);
                    }
                }
            }
        }
        // Reached on a state miss: compiled code is invalidated because executeAndSpecialize may
        // change the state and the child nodes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list, function);
    }

    /**
     * Kept outside compiled code because it looks up an uncached ListLibrary for whatever list
     * value arrives.
     */
    @CompilerDirectives.TruffleBoundary
    private Object list1Boundary(
            int state_0,
            Object list,
            Closure closureFunction,
            IterableLibrary iterables__,
            GeneratorLibrary generators__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Makes this node the current encapsulating node while the uncached library runs, so that
        // library can find a node in the tree to report from; the finally block restores the
        // previous one even if doList throws.
        Node prev_ = encapsulating_.set(this);
        try {
            return doList(
                    list,
                    closureFunction,
                    LIST_LIBRARY_.getUncached(list),
                    iterables__,
                    generators__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same dispatch as executeGeneric, but it returns the boolean from doList without boxing it.
     */
    @Override
    @ExplodeLoop
    public boolean executeBoolean(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object list = list_.executeGeneric(frameValue);
        Object function = function_.executeGeneric(frameValue);
        if (state_0 != 0 /* is-active */ && function instanceof Closure) {
            Closure closureFunction = (Closure) function;
            if ((state_0 & 0b1) != 0 /* is-active doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                for (List0Data s = list0_cache; s != null; s = s.next_) {
                    if ((s.lists_.accepts(list))) {
                        return doList(list, closureFunction, s.lists_, s.iterables_, s.generators_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                IterableLibrary iterables__ = this.list1_iterables_;
                if (iterables__ != null) {
                    GeneratorLibrary generators__ = this.list1_generators_;
                    if (generators__ != null) {
                        return list1BooleanBoundary(
                                state_0, list, closureFunction, iterables__, generators__);
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list, function);
    }

    @CompilerDirectives.TruffleBoundary
    private boolean list1BooleanBoundary(
            int state_0,
            Object list,
            Closure closureFunction,
            IterableLibrary iterables__,
            GeneratorLibrary generators__) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return doList(
                    list,
                    closureFunction,
                    LIST_LIBRARY_.getUncached(list),
                    iterables__,
                    generators__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Still runs both children and the whole check; only the boolean result is discarded.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeBoolean(frameValue);
        return;
    }

    /**
     * Picks and installs the libraries for this list value, updates state_0_ and then runs doList
     * once. The steps are ordered so that the state bit is written only after the libraries it
     * guards exist.
     */
    private boolean executeAndSpecialize(Object list, Object function) {
        int state_0 = state_0_;
        if (function instanceof Closure) {
            Closure closureFunction = (Closure) function;
            // Once the uncached path is active, no new cached entries are ever created.
            if ((state_0 & 0b10) == 0 /* is-not-active doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary) */) {
                // The loop repeats only when the compare-and-set below fails.
                while (true) {
                    int count0_ = 0;
                    List0Data s = LIST0_CACHE_UPDATER.getVolatile(this);
                    List0Data p = s;
                    while (s != null) {
                        if (s.lists_.accepts(list)) {
                            break;
                        }
                        count0_++;
                        s = s.next_;
                    }
                    // count0_ is the length of a chain with no matching entry. Lengths 0, 1 and 2
                    // get a new entry; at length 3 control drops to the uncached path.
                    if (s == null && count0_ < (3)) {
                        // The new entry links to the old head p and is adopted into the tree
                        // before its own children are inserted into it.
                        s = (List0Data) insert(new List0Data(p));
                        ListLibrary lists__ =
                                (ListLibrary) s.insert(LIST_LIBRARY_.create(list));
                        s.lists_ = Objects
                                .requireNonNull(
                                        lists__,
                                        "Specialization 'doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Dispatched with a limit of 2, so this library specializes itself for at
                        // most two receiver kinds.
                        IterableLibrary iterables__ = (IterableLibrary) s.insert(
                                ITERABLE_LIBRARY_.createDispatched(2));
                        s.iterables_ = Objects
                                .requireNonNull(
                                        iterables__,
                                        "Specialization 'doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        GeneratorLibrary generators__ = (GeneratorLibrary) s.insert(
                                GENERATOR_LIBRARY_.createDispatched(2));
                        s.generators_ = Objects
                                .requireNonNull(
                                        generators__,
                                        "Specialization 'doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // If another thread changed the head since it was read, the new entry is
                        // discarded and the search runs again over the updated chain.
                        if (!LIST0_CACHE_UPDATER.compareAndSet(this, p, s)) {
                            // the cache changed concurrently; search it again
                            continue;
                        }
                        state_0 = state_0 | 0b1;
                        this.state_0_ = state_0;
                    }
                    // s is either an existing matching entry or the one just installed.
                    if (s != null) {
                        return doList(
                                list, closureFunction, s.lists_, s.iterables_, s.generators_);
                    }
                    break;
                }
            }
            // Generic path: the ListLibrary is looked up uncached for each call, while the
            // iterable and generator libraries are inserted once and kept in fields.
            ListLibrary n1 = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                n1 = LIST_LIBRARY_.getUncached(list);
                IterableLibrary iterables__ = (IterableLibrary) insert(
                        ITERABLE_LIBRARY_.createDispatched(2));
                Objects
                        .requireNonNull(
                                iterables__,
                                "Specialization 'doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Makes sure the inserted library is fully built before another thread can see it
                // through the field.
                VarHandle.storeStoreFence();
                list1_iterables_ = iterables__;
                GeneratorLibrary generators__ = (GeneratorLibrary) insert(
                        GENERATOR_LIBRARY_.createDispatched(2));
                Objects
                        .requireNonNull(
                                generators__,
                                "Specialization 'doList(Object, Closure, ListLibrary, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                list1_generators_ = generators__;
                // The chain is dropped because bit 0b1 is cleared below and the chain will not be
                // read again.
                list0_cache = null;
                // Clears bit 0b1 and sets 0b10; for example, a state of 0b1 becomes 0b10.
                state_0 = (state_0 & 0xfffffffe) | 0b10;
                state_0_ = state_0;
                return doList(list, closureFunction, n1, iterables__, generators__);
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Reached only when the function value is not a Closure; both child nodes and both values
        // are reported.
        throw new UnsupportedSpecializationException(
                this, new Node[] {this.list_, this.function_}, list, function);
    }

    /**
     * Reports this node's specialization level from the state bits and the length of the cache
     * chain.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // (state & (state - 1)) is zero only when exactly one bit is set; for example, 0b10 &
            // 0b01 is zero.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                List0Data s0_ = this.list0_cache;
                // A single active bit with no entries or with one entry counts as monomorphic; a
                // chain of two or more entries counts as polymorphic.
                if (s0_ == null || s0_.next_ == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Factory for the node; it always returns a new instance, so the result is never null.
     */
    @NeverDefault
    public static ListExistsNode create(
            ExpressionNode list_, ExpressionNode function_, Rql2Type predicateType) {
        return new ListExistsNodeGen(list_, function_, predicateType);
    }

    /**
     * One cache entry: the libraries used for one kind of list value, plus the link to the next
     * entry. DenyReplace keeps the entry itself from being replaced in the tree.
     */
    @GeneratedBy(ListExistsNode.class)
    @DenyReplace
    private static final class List0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child List0Data next_;
        @Child ListLibrary lists_;
        @Child IterableLibrary iterables_;
        @Child GeneratorLibrary generators_;

        List0Data(List0Data next_) {
            this.next_ = next_;
        }

        /**
         * The entry only holds other nodes, so it adds no cost of its own.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
}
