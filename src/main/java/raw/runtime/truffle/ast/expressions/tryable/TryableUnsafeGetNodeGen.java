/*
 * Evaluates the tryable child expression and passes its value to doObject, together with a
 * TryableLibrary that reports that value as tryable, returning doObject's result. The int state
 * records which way of getting the library is active: bit 0b1 uses one cached library held in
 * object0_cache, and bit 0b10 uses the uncached library. executeGeneric tries the active path
 * first. Otherwise it drops to the interpreter and calls executeAndSpecialize, which installs a
 * cache for the first value and switches to the uncached library once the cache rejects a later
 * value. A value no library reports as tryable raises UnsupportedSpecializationException.
 */
package raw.runtime.truffle.ast.expressions.tryable;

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
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

@GeneratedBy(TryableUnsafeGetNode.class)
public final class TryableUnsafeGetNodeGen extends TryableUnsafeGetNode {

    /**
     * Gives executeAndSpecialize a volatile read of object0_cache and a compare-and-set on it, so
     * a thread whose snapshot is stale retries instead of overwriting another thread's cache.
     */
    static final InlineSupport.ReferenceField<Object0Data> OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "object0_cache", Object0Data.class);
    private static final LibraryFactory<TryableLibrary> TRYABLE_LIBRARY_ = LibraryFactory.resolve(TryableLibrary.class);

    @Child private ExpressionNode tryable_;
    /**
     * Bit 0b1 means the cached-library path is active, bit 0b10 the uncached path, and 0 means
     * nothing is specialized yet; it is CompilationFinal, and every change happens after
     * transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    /**
     * Holds the single cached library; it is null until the first specialization and is set back
     * to null when the uncached path takes over.
     */
    @Child
    @InlineSupport.UnsafeAccessedField
    private Object0Data object0_cache;

    private TryableUnsafeGetNodeGen(ExpressionNode tryable_) {
        super();
        this.tryable_ = tryable_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int stateValue = state;

        Object tryableValue = tryable_.executeGeneric(frameValue);

        if (stateValue != 0) /* is-active */ {
            if ((stateValue & 0b1) != 0 /* is-active doObject(Object, TryableLibrary) */) {
                Object0Data s0_ = object0_cache;
                if (s0_ != null) {
                    // accepts confirms the cached library was created for this kind of value; any
                    // other value falls through to the uncached check or to respecialization.
                    if ((s0_.tryables_.accepts(tryableValue)) && (s0_.tryables_.isTryable(tryableValue))) {
                        return doObject(tryableValue, s0_.tryables_);
                    }
                }
            }
            if ((stateValue & 0b10) != 0 /* is-active doObject(Object, TryableLibrary) */) {
                {
                    // Makes this node the current encapsulating node while the uncached library
                    // runs; the finally block restores the previous node, so nested calls keep
                    // their own.
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(this);
                    try {
                        if (TRYABLE_LIBRARY_.getUncached().isTryable(tryableValue)) {
                            return object1Boundary(stateValue, tryableValue);
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                }
            }
        }
        // No active path handled the value; compiled code is left before the state and cache
        // change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(tryableValue);
    }

    /**
     * Keeps the uncached library lookup and call out of compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private Object object1Boundary(int state, Object tryableValue) {
        TryableLibrary library_ = TRYABLE_LIBRARY_.getUncached();
        return doObject(tryableValue, library_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
    }

    private Object executeAndSpecialize(Object tryableValue) {
        int stateValue = state;
        // The cached path is tried only while the uncached path is inactive; once 0b10 is set,
        // every value goes to the uncached library.
        if ((stateValue & 0b10 /* is-active doObject(Object, TryableLibrary) */) == 0 /* is-not-active doObject(Object, TryableLibrary) */) {
            while (true) {
                int count0_ = 0;
                Object0Data s0_ = OBJECT0_CACHE_UPDATER.getVolatile(this);
                Object0Data s0_original = s0_;
                // An existing cache that rejects this value uses up the single allowed entry, so
                // count0_ becomes 1 and no second cache is built. For example, the first call
                // creates the cache (state 0b1), and a later value it does not accept skips to the
                // uncached branch below.
                if (s0_ != null && (!s0_.tryables_.accepts(tryableValue) || !s0_.tryables_.isTryable(tryableValue))) {
                    count0_++;
                    s0_ = null;
                }
                if (s0_ == null && count0_ < 1) {
                    TryableLibrary tryables__ = insert(TRYABLE_LIBRARY_.create(tryableValue));
                    if (tryables__.isTryable(tryableValue)) {
                        s0_ = insert(new Object0Data());
                        // insert adopts the library as a child of the data node; a null result
                        // would leave the specialization without a library, so the call fails at
                        // once.
                        Objects.requireNonNull(s0_.insert(tryables__), "Specialization 'doObject(Object, TryableLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.tryables_ = tryables__;
                        // another thread replaced the cache in between: retry with the new one
                        if (!OBJECT0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                            continue;
                        }
                        stateValue |= 0b1 /* add-active doObject(Object, TryableLibrary) */;
                        this.state = stateValue;
                    }
                }
                if (s0_ != null) {
                    return doObject(tryableValue, s0_.tryables_);
                }
                // Either the library did not report the value as tryable or the cache limit was
                // hit; the uncached attempt below decides.
                break;
            }
        }
        {
            Object value = null;
            {
                EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                Node prev_ = encapsulating_.set(this);
                try {
                    TryableLibrary tryables__ = TRYABLE_LIBRARY_.getUncached();
                    if (tryables__.isTryable(tryableValue)) {
                        // Switching to the uncached path drops the cache and clears 0b1 while
                        // setting 0b10, so state 0b1 becomes 0b10.
                        this.object0_cache = null;
                        this.state = stateValue = stateValue & 0xfffffffe /* remove-active doObject(Object, TryableLibrary) */ | 0b10 /* add-active doObject(Object, TryableLibrary) */;
                        return doObject(tryableValue, tryables__);
                    }
                } finally {
                    encapsulating_.set(prev_);
                }
            }
            throw new UnsupportedSpecializationException(this, new Node[]{this.tryable_}, tryableValue);
        }

    }

    @Override
    public NodeCost getCost() {
        int stateValue = state;
        if (stateValue == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when exactly one bit is set; for example, 0b10 & 0b01 = 0
            // gives MONOMORPHIC.
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TryableUnsafeGetNode create(ExpressionNode tryable_) {
        return new TryableUnsafeGetNodeGen(tryable_);
    }

    /**
     * Holder node for the cached library, so the whole entry can be published atomically through
     * OBJECT0_CACHE_UPDATER.
     */
    @GeneratedBy(TryableUnsafeGetNode.class)
    @DenyReplace
    private static final class Object0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Child TryableLibrary tryables_;

        Object0Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
}
