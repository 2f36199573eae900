/*
 * Reads the element at an integer index from a list value, picking among specializations at run
 * time and recording the active ones as bits in state_0_. executeGeneric evaluates the list and
 * index children, then tries each active specialization in a fixed order. When none applies, it
 * drops to the interpreter and calls executeAndSpecialize, which activates the first
 * specialization whose guards hold and returns its result. Two specializations keep linked caches
 * of per-list library nodes, capped at three entries, and are replaced by uncached variants once
 * the cap is exceeded. Elements that are not readable end in listGetFailure.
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
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * Node for ListGetNode that holds its two operand children and the specialization state and caches
 * used to dispatch a single list read.
 */
@GeneratedBy(ListGetNode.class)
public final class ListGetNodeGen extends ListGetNode {

    /**
     * Field handle used for volatile reads and compareAndSet on listGetTryable0_cache, so
     * concurrent specializations can prepend cache entries without losing one another's work.
     */
    static final InlineSupport.ReferenceField<ListGetTryable0Data> LIST_GET_TRYABLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "listGetTryable0_cache", ListGetTryable0Data.class);
    static final InlineSupport.ReferenceField<ListGetTryable2Data> LIST_GET_TRYABLE2_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "listGetTryable2_cache", ListGetTryable2Data.class);
    /**
     * Library factories resolved once per class and shared by every instance; they supply both
     * cached library nodes bound to one receiver and uncached ones for any receiver.
     */
    private static final LibraryFactory<ListLibrary> LIST_LIBRARY_ = LibraryFactory.resolve(ListLibrary.class);
    private static final LibraryFactory<TryableLibrary> TRYABLE_LIBRARY_ = LibraryFactory.resolve(TryableLibrary.class);

    /**
     * Evaluated first on each execution; its result is the receiver passed to the list library.
     */
    @Child private ExpressionNode list_;
    /**
     * Must produce an int; executeGeneric reads it with executeInt.
     */
    @Child private ExpressionNode index_;

    /**
     * Bit set of activated specializations: 0b1 cached tryable libraries, 0b10 uncached tryable
     * libraries, 0b100 cached BoxTryableNode, 0b1000 uncached BoxTryableNode, 0b10000 failure;
     * zero means nothing has run yet.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Head of a linked list of at most three ListGetTryable0Data entries, each bound to the list
     * and element kinds it accepts; set to null when bit 0b10 replaces it.
     */
    @Child @InlineSupport.UnsafeAccessedField private ListGetTryable0Data listGetTryable0_cache;
    @Child @InlineSupport.UnsafeAccessedField private ListGetTryable2Data listGetTryable2_cache;
    /**
     * Shared BoxTryableNode for the uncached 0b1000 path; it stays null until executeAndSpecialize
     * first activates that bit.
     */
    @Child private TryableNullableNodes.BoxTryableNode listGetTryable3_boxTryable_;

    /**
     * Private so instances come only from create.
     */
    private ListGetNodeGen(ExpressionNode list, ExpressionNode index) {
        this.list_ = list;
        this.index_ = index;
    }

    @Override
    @ExplodeLoop
    public Object executeGeneric(VirtualFrame frameValue) {
        // Reads the state once, so all checks below see one consistent bit set even if
        // specialization runs concurrently.
        int state = state_0_;
        Object list = this.list_.executeGeneric(frameValue);
        int indexInt;
        try {
            // Reading the index as a primitive int avoids boxing; a child that cannot yield an int
            // throws with its actual value.
            indexInt = this.index_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            // Invalidates compiled code before specializing, because the value did not fit the int
            // path the code was compiled for.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(list, ex.getResult());
        }
        // A zero state means no specialization has been chosen yet, so control goes straight to
        // executeAndSpecialize below.
        if (state != 0 /* is-active */) {
            if ((state & 0b1) != 0 /* is-state_0 listGetTryable(Object, int, ListLibrary, TryableLibrary) || listGetTryable(Object, int, ListLibrary, TryableLibrary) */) {
                for (ListGetTryable0Data s0_ = this.listGetTryable0_cache; s0_ != null; s0_ = s0_.next_) {
                    // An entry matches only if its list library accepts this list, its tryable
                    // library accepts the element, the element is readable and the element is
                    // tryable; the first match in the chain is used.
                    if ((s0_.lists_.accepts(list)) && (s0_.triables_.accepts(s0_.lists_.get(list, indexInt))) && (s0_.lists_.isElementReadable(list, indexInt)) && (s0_.triables_.isTryable(s0_.lists_.get(list, indexInt)))) {
                        return listGetTryable(list, indexInt, s0_.lists_, s0_.triables_);
                    }
                }
            }
            // Bit 0b10 is set only after the 0b1 cache overflowed, and executeAndSpecialize clears
            // 0b1 when it sets 0b10, so at most one of these two paths is active.
            if ((state & 0b10) != 0 /* is-state_0 listGetTryable(Object, int, ListLibrary, TryableLibrary) */) {
                {
                    // Makes this node the current encapsulating node while the uncached libraries
                    // run, since they have no parent node of their own; finally restores the
                    // previous one even if a guard throws.
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        {
                            ListLibrary listsUncached_ = LIST_LIBRARY_.getUncached();
                            if ((listsUncached_.isElementReadable(list, indexInt)) && (TRYABLE_LIBRARY_.getUncached().isTryable(listsUncached_.get(list, indexInt)))) {
                                // The actual read goes through a TruffleBoundary method, so the
                                // uncached library call is not inlined into compiled code.
                                return listGetTryable1Boundary(state, list, indexInt);
                            }
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                }
            }
            // BoxTryableNode specialization with a cache keyed only on the list library; it
            // matches any readable element, whether or not it is tryable.
            if ((state & 0b100) != 0 /* is-state_0 listGetTryable(Object, int, BoxTryableNode, ListLibrary) || listGetTryable(Object, int, BoxTryableNode, ListLibrary) */) {
                for (ListGetTryable2Data s2_ = this.listGetTryable2_cache; s2_ != null; s2_ = s2_.next_) {
                    if ((s2_.lists_.accepts(list)) && (s2_.lists_.isElementReadable(list, indexInt))) {
                        return listGetTryable(list, indexInt, s2_.boxTryable_, s2_.lists_);
                    }
                }
            }
            // Uncached counterpart of 0b100, activated once three cached list libraries were not
            // enough.
            if ((state & 0b1000) != 0 /* is-state_0 listGetTryable(Object, int, BoxTryableNode, ListLibrary) */) {
                {
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        {
                            TryableNullableNodes.BoxTryableNode boxTryable_ = this.listGetTryable3_boxTryable_;
                            // Guards against a state read that sees bit 0b1000 before the node
                            // field was stored.
                            if (boxTryable_ != null) {
                                ListLibrary listsUncached_ = LIST_LIBRARY_.getUncached();
                                if ((listsUncached_.isElementReadable(list, indexInt))) {
                                    return listGetTryable3Boundary(state, list, indexInt, boxTryable_);
                                }
                            }
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                }
            }
            // Checked last: once active, any input that fell through every earlier guard is handed
            // to listGetFailure.
            if ((state & 0b10000) != 0 /* is-state_0 listGetFailure(Object, int) */) {
                return listGetFailure(list, indexInt);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(list, indexInt);
    }

    /**
     * Wraps the uncached tryable-library read in a compilation boundary; the state parameter is
     * passed but not read.
     */
    @CompilerDirectives.TruffleBoundary
    private Object listGetTryable1Boundary(int state, Object list, int index) {
        return listGetTryable(list, index, LIST_LIBRARY_.getUncached(), TRYABLE_LIBRARY_.getUncached());
    }

    @CompilerDirectives.TruffleBoundary
    private Object listGetTryable3Boundary(int state, Object list, int index, TryableNullableNodes.BoxTryableNode boxTryable) {
        return listGetTryable(list, index, boxTryable, LIST_LIBRARY_.getUncached());
    }

    /**
     * Evaluates for side effects only and discards the element.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
    }

    private Object executeAndSpecialize(Object list, Object index) {
        int state = state_0_;
        // Only int indexes are supported; any other value, such as one passed on from the
        // executeInt failure above, raises UnsupportedSpecializationException naming both children
        // and values.
        if (!(index instanceof Integer)) {
            throw new UnsupportedSpecializationException(this, new Node[] {this.list_, this.index_}, list, index);
        }
        int indexInt_ = (int) (Integer) index;
        // The cached 0b1 path is considered only while its uncached replacement 0b10 has not been
        // activated.
        if ((state & 0b10) == 0 /* is-not-state_0 listGetTryable(Object, int, ListLibrary, TryableLibrary) */) {
            while (true) {
                // Counts the non-matching entries walked, which bounds how many entries the chain
                // may hold.
                int listsCacheLength = 0;
                ListGetTryable0Data s0_ = (ListGetTryable0Data) LIST_GET_TRYABLE0_CACHE_UPDATER.getVolatile(this);
                ListGetTryable0Data s0_head = s0_;
                // Same guard as the fast path; stops at the first entry that accepts this list and
                // element.
                while (s0_ != null && !( (s0_.lists_.accepts(list)) && (s0_.triables_.accepts(s0_.lists_.get(list, indexInt_))) && (s0_.lists_.isElementReadable(list, indexInt_))&& (s0_.triables_.isTryable(s0_.lists_.get(list, indexInt_))))) {
                    s0_ = s0_.next_;
                    listsCacheLength ++;
                }
                if (s0_ == null) {
                    {
                        // insert adopts the new library node as a child of this node, so it gets a
                        // parent before it is stored in an entry.
                        ListLibrary lists_ = this.insert(LIST_LIBRARY_.create(list));
                        if ((lists_.isElementReadable(list, indexInt_))){
                            TryableLibrary triables_ = this.insert(TRYABLE_LIBRARY_.create(lists_.get(list, indexInt_)));
                            // The cap admits an insert when 0, 1 or 2 entries were walked without
                            // a match, so the chain holds at most three; a fourth kind of list
                            // finds length 3 and falls through to the uncached path.
                            if ((triables_.isTryable(lists_.get(list, indexInt_))) && listsCacheLength < 3) {
                                s0_ = this.insert(new ListGetTryable0Data(s0_head));
                                s0_.lists_ = Objects.requireNonNull(s0_.insert(lists_), "Specialization 'listGetTryable(Object, int, ListLibrary, TryableLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s0_.triables_ = Objects.requireNonNull(s0_.insert(triables_), "Specialization 'listGetTryable(Object, int, ListLibrary, TryableLibrary)' cache 'triables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                // The new entry links to the head read above; if another thread
                                // changed the head meanwhile, the CAS fails and the loop retries
                                // with the fresh chain.
                                if (!LIST_GET_TRYABLE0_CACHE_UPDATER.compareAndSet(this, s0_head, s0_)) {
                                    continue;
                                }
                                state = state | 0b1 /* add-state_0 listGetTryable(Object, int, ListLibrary, TryableLibrary) */;
                                state_0_ = state;
                            }
                        }
                    }
                }
                // Either a matching existing entry or the newly inserted one serves this call;
                // when neither exists, the loop breaks to try the next specialization.
                if (s0_ != null) {
                    return listGetTryable(list, indexInt_, s0_.lists_, s0_.triables_);
                }
                break;
            }
        }
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                {
                    ListLibrary listsUncached_ = LIST_LIBRARY_.getUncached();
                    {
                        ListLibrary lists_target_1 = listsUncached_;
                        if ((listsUncached_.isElementReadable(list, indexInt_))){
                            TryableLibrary triablesUncached_ = TRYABLE_LIBRARY_.getUncached();
                            if ((triablesUncached_.isTryable(listsUncached_.get(list, indexInt_)))){
                                // Switching to uncached drops the cached chain: 0xfffffffe clears
                                // bit 0b1 before bit 0b10 is added, so later executions take only
                                // the uncached path.
                                listGetTryable0_cache = null;
                                state = state & 0xfffffffe  /* remove-state_0 listGetTryable(Object, int, ListLibrary, TryableLibrary) */;
                                state = state | 0b10 /* add-state_0 listGetTryable(Object, int, ListLibrary, TryableLibrary) */;
                                state_0_ = state;
                                return listGetTryable(list, indexInt_, lists_target_1, triablesUncached_);
                            }
                        }
                    }
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Reached when the element was not readable or not tryable under the tryable-library
        // paths; the BoxTryableNode paths require only readability.
        if ((state & 0b1000) == 0 /* is-not-state_0 listGetTryable(Object, int, BoxTryableNode, ListLibrary) */) {
            while (true) {
                int listsCacheLength = 0;
                ListGetTryable2Data s2_ = (ListGetTryable2Data) LIST_GET_TRYABLE2_CACHE_UPDATER.getVolatile(this);
                ListGetTryable2Data s2_head = s2_;
                while (s2_ != null && !( (s2_.lists_.accepts(list)) && (s2_.lists_.isElementReadable(list, indexInt_)))) {
                    s2_ = s2_.next_;
                    listsCacheLength ++;
                }
                if (s2_ == null) {
                    {
                        ListLibrary lists_ = this.insert(LIST_LIBRARY_.create(list));
                        // Same three-entry cap as the first cache; a new entry is built only if
                        // the element is readable, otherwise control moves on toward the failure
                        // path.
                        if ((lists_.isElementReadable(list, indexInt_)) && listsCacheLength < 3) {
                            s2_ = this.insert(new ListGetTryable2Data(s2_head));
                            // Each cache entry owns its own BoxTryableNode, adopted by the entry
                            // rather than by this node.
                            TryableNullableNodes.BoxTryableNode boxTryable_ = s2_.insert(TryableNullableNodesFactory.BoxTryableNodeGen.create());
                            Objects.requireNonNull(boxTryable_, "Specialization 'listGetTryable(Object, int, BoxTryableNode, ListLibrary)' cache 'boxTryable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s2_.boxTryable_ = boxTryable_;
                            s2_.lists_ = Objects.requireNonNull(s2_.insert(lists_), "Specialization 'listGetTryable(Object, int, BoxTryableNode, ListLibrary)' cache 'lists' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // Publishes the entry with compareAndSet; on a lost race the loop
                            // re-reads the head and searches again.
                            if (!LIST_GET_TRYABLE2_CACHE_UPDATER.compareAndSet(this, s2_head, s2_)) {
                                continue;
                            }
                            state = state | 0b100 /* add-state_0 listGetTryable(Object, int, BoxTryableNode, ListLibrary) */;
                            state_0_ = state;
                        }
                    }
                }
                if (s2_ != null) {
                    return listGetTryable(list, indexInt_, s2_.boxTryable_, s2_.lists_);
                }
                break;
            }
        }
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(this);
            try {
                {
                    ListLibrary listsUncached_ = LIST_LIBRARY_.getUncached();
                    {
                        ListLibrary lists_target_2 = listsUncached_;
                        if ((listsUncached_.isElementReadable(list, indexInt_))){
                            // One BoxTryableNode created here is shared by all later uncached
                            // reads through listGetTryable3_boxTryable_.
                            TryableNullableNodes.BoxTryableNode boxTryable_ = this.insert(TryableNullableNodesFactory.BoxTryableNodeGen.create());
                            Objects.requireNonNull(boxTryable_, "Specialization 'listGetTryable(Object, int, BoxTryableNode, ListLibrary)' cache 'boxTryable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            // The fence orders the node's construction before the field store, so
                            // a thread that reads the field sees a fully built node.
                            VarHandle.storeStoreFence();
                            this.listGetTryable3_boxTryable_ = boxTryable_;
                            // Drops the cached BoxTryableNode chain and, with mask 0xfffffffb,
                            // clears bit 0b100 before setting 0b1000.
                            listGetTryable2_cache = null;
                            state = state & 0xfffffffb  /* remove-state_0 listGetTryable(Object, int, BoxTryableNode, ListLibrary) */;
                            state = state | 0b1000 /* add-state_0 listGetTryable(Object, int, BoxTryableNode, ListLibrary) */;
                            state_0_ = state;
                            return listGetTryable(list, indexInt_, boxTryable_, lists_target_2);
                        }
                    }
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // Last resort when no specialization's guard held, which for an int index means the
        // element was not readable through the uncached list library.
        state_0_ = state = state | 0b10000 /* add-state_0 listGetFailure(Object, int) */;
        return listGetFailure(list, indexInt_);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        // Zero state reports the node as never executed.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so it is zero only for a single bit:
            // 0b100 & 0b011 = 0, while 0b101 & 0b100 = 0b100.
            if ((state & (state - 1)) == 0 /* is-single-state_0 */) {
                ListGetTryable0Data s0_ = this.listGetTryable0_cache;
                ListGetTryable2Data s2_ = this.listGetTryable2_cache;
                // One active specialization counts as monomorphic only if each cache chain has at
                // most one entry.
                if ((s0_ == null || s0_.next_ == null) && (s2_ == null || s2_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Sole way to build this node; it always returns a new instance.
     */
    @NeverDefault
    public static ListGetNode create(ExpressionNode list, ExpressionNode index) {
        return new ListGetNodeGen(list, index);
    }

    @GeneratedBy(ListGetNode.class)
    @DenyReplace
    private static final class ListGetTryable0Data extends Node implements DSLSupport.SpecializationDataNode {

        /**
         * Points to the older entries; new entries are prepended, so the newest is tried first.
         */
        @Child ListGetTryable0Data next_;
        @Child ListLibrary lists_;
        @Child TryableLibrary triables_;

        ListGetTryable0Data(ListGetTryable0Data next_) {
            this.next_ = next_;
        }

        /**
         * Reports no cost of its own, since the owning node already accounts for its
         * specializations.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    @GeneratedBy(ListGetNode.class)
    @DenyReplace
    private static final class ListGetTryable2Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child ListGetTryable2Data next_;
        /**
         * Created and adopted by this entry when it is built, then used for every read that
         * matches the entry.
         */
        @Child TryableNullableNodes.BoxTryableNode boxTryable_;
        @Child ListLibrary lists_;

        ListGetTryable2Data(ListGetTryable2Data next_) {
            this.next_ = next_;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
}
