/*
 * Evaluates one child expression and hands its value, with an IterableLibrary and a
 * GeneratorLibrary, to one of nine handlers inherited from ListFromUnsafe. The handler is chosen
 * by which TypeGuards kind check the fixed result type passes: byte, short, int, long or float,
 * then double, boolean or string, with object as the catch-all. Each kind owns two bits in
 * state_0_: a lower bit for a chain of up to three cached library pairs keyed by
 * IterableLibrary.accepts, and the next bit for one dispatched GeneratorLibrary used with the
 * uncached IterableLibrary. executeGeneric tries only the active bits; on a miss it invalidates
 * compiled code and calls executeAndSpecialize, which grows a chain or switches that kind to its
 * uncached form, then runs the handler. Chain heads are swapped with compare-and-set through
 * static field updaters so concurrent specializations do not overwrite each other's entries.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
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
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * Node whose fields record which handler forms have been set up so far; it is built only through
 * create, since the constructor is private.
 */
@GeneratedBy(ListFromUnsafe.class)
public final class ListFromUnsafeNodeGen extends ListFromUnsafe {

  /**
   * Field updaters over the nine chain-head fields, giving executeAndSpecialize volatile reads and
   * compare-and-set on each head; the string passed to each one must match the name of the field
   * declared below.
   */
  static final InlineSupport.ReferenceField<Byte0Data> BYTE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "byte0_cache", Byte0Data.class);
  static final InlineSupport.ReferenceField<Short0Data> SHORT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "short0_cache", Short0Data.class);
  static final InlineSupport.ReferenceField<Int0Data> INT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "int0_cache", Int0Data.class);
  static final InlineSupport.ReferenceField<Long0Data> LONG0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "long0_cache", Long0Data.class);
  static final InlineSupport.ReferenceField<Float0Data> FLOAT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "float0_cache", Float0Data.class);
  static final InlineSupport.ReferenceField<Double0Data> DOUBLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "double0_cache", Double0Data.class);
  static final InlineSupport.ReferenceField<Boolean0Data> BOOLEAN0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "boolean0_cache", Boolean0Data.class);
  static final InlineSupport.ReferenceField<String0Data> STRING0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "string0_cache", String0Data.class);
  /**
   * The object updater serves the catch-all chain, the only chain whose entries are added without
   * any result-type check.
   */
  static final InlineSupport.ReferenceField<Object0Data> OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "object0_cache", Object0Data.class);

  /**
   * Resolved once for the class; create builds an IterableLibrary specialized to one receiver,
   * while getUncached returns one that handles any receiver without caching.
   */
  private static final LibraryFactory<IterableLibrary> ITERABLE_LIBRARY_ = LibraryFactory.resolve(IterableLibrary.class);

  /**
   * Only createDispatched(1) is called on this factory, so every GeneratorLibrary this node stores
   * dispatches on its receiver with a cache limit of one.
   */
  private static final LibraryFactory<GeneratorLibrary> GENERATOR_LIBRARY_ = LibraryFactory.resolve(GeneratorLibrary.class);

  /**
   * Fixed at construction and never reassigned; the idempotence assertions expect each TypeGuards
   * check on it to give the same answer on every call.
   */
  private final Rql2Type resultType;

  /**
   * Child evaluated first on every call; its value is what each cached IterableLibrary is asked to
   * accept.
   */
  @SuppressWarnings("unused")
  @Child
  private ExpressionNode list_;

  /**
   * Bit set of active handler forms. Kinds are numbered k = 0 to 8 in the order byte, short, int,
   * long, float, double, boolean, string, object; bit 2k marks the cached chain and bit 2k+1 the
   * uncached form, so int uses 0b10000 and 0b100000. Compiled code treats the value as constant,
   * and executeGeneric invalidates before every call that changes it.
   */
  @SuppressWarnings("unused")
  @CompilerDirectives.CompilationFinal
  private int state_0_;

  /**
   * Head of the byte chain, newest entry first; read directly on the fast path and through
   * BYTE0_CACHE_UPDATER when entries are added, then set to null once byte switches to its
   * uncached form.
   */
  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Byte0Data byte0_cache;

  /**
   * Set only when byte switches to its uncached form; while it is null the fast path skips that
   * form even if bit 0b10 is set.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary byte1_generators_;

  /**
   * Short chain head; it and the int, long, float, double, boolean and string heads below follow
   * the same newest-first and cleared-on-switch rules as byte0_cache.
   */
  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Short0Data short0_cache;

  /**
   * Uncached-form library for short, written after a store-store fence so a thread that reads it
   * as non-null sees it fully built.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary short1_generators_;

  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Int0Data int0_cache;

  /**
   * Paired with bit 0b100000; executeGeneric calls int1Boundary only when that bit is set and this
   * field is non-null.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary int1_generators_;

  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Long0Data long0_cache;

  /**
   * Paired with bit 0b10000000, the long uncached bit; the long chain above uses bit 0b1000000.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary long1_generators_;

  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Float0Data float0_cache;

  /**
   * Paired with bit 0b1000000000; the float chain uses bit 0b100000000.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary float1_generators_;

  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Double0Data double0_cache;

  /**
   * Paired with bit 0b100000000000; the double chain uses bit 0b10000000000.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary double1_generators_;

  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Boolean0Data boolean0_cache;

  /**
   * Paired with bit 0b10000000000000; the boolean chain uses bit 0b1000000000000.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary boolean1_generators_;

  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private String0Data string0_cache;

  /**
   * Paired with bit 0b1000000000000000; the string chain uses bit 0b100000000000000.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary string1_generators_;

  /**
   * Object chain head; entries are added whenever no existing entry accepts the value, with no
   * result-type check, until three exist.
   */
  @SuppressWarnings("unused")
  @Child
  @InlineSupport.UnsafeAccessedField
  private Object0Data object0_cache;

  /**
   * Paired with bit 0b100000000000000000, the highest bit this node uses.
   */
  @SuppressWarnings("unused")
  @Child
  private GeneratorLibrary object1_generators_;

  /**
   * No handler form is active yet, so state_0_ starts at zero and the first executeGeneric call
   * always goes to executeAndSpecialize.
   */
  private ListFromUnsafeNodeGen(ExpressionNode list, Rql2Type resultType) {
    this.resultType = resultType;
    this.list_ = list;
  }

  /**
   * Returns the type fixed at construction; every kind guard in this class reads it through this
   * method.
   */
  @Override
  protected Rql2Type getResultType() {
    return this.resultType;
  }

  @Override
  @ExplodeLoop
  public Object executeGeneric(VirtualFrame frameValue) {
    // Read once into a local so every check in this call sees one consistent bit set even if
    // another thread specializes meanwhile.
    int state_0 = state_0_;
    Object iterableValue_ = (Object) list_.executeGeneric(frameValue);
    // Zero means nothing has been set up yet, so all checks are skipped and control goes straight
    // to specialization.
    if (state_0 != 0 /* is-active */ ) {
      // Byte chain: walks the entries newest first and uses the first whose IterableLibrary
      // accepts the value; if none accepts, control moves on to the next check instead of failing.
      if ((state_0 & 0b1) /* is-active doByte(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Byte0Data s0_ = byte0_cache;
        // Checkstyle: resume
        while (s0_ != null) {
          if (s0_.iterables_.accepts(iterableValue_)) {
            // Checked only when assertions are enabled; confirms that the guard which admitted
            // this entry still holds, because entries are reused without re-running it.
            assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
            return doByte(iterableValue_, s0_.iterables_, s0_.generators_);
          }
          s0_ = s0_.next_;
        }
      }
      // Uncached byte form, reached when the chain bit is clear or no entry accepted; it works for
      // any iterable, so it ends the search for byte.
      if ((state_0 & 0b10) /* is-active doByte(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__ = this.byte1_generators_;
        // Checkstyle: resume
        if (generators__ != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
          // Goes through a boundary method so that the uncached library lookup stays out of
          // partial evaluation.
          return byte1Boundary(state_0, iterableValue_, generators__);
        }
      }
      // Short checks, laid out like byte with bit 0b100 for the chain and 0b1000 for the uncached
      // form.
      if ((state_0 & 0b100) /* is-active doShort(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Short0Data s2_ = short0_cache;
        // Checkstyle: resume
        while (s2_ != null) {
          if (s2_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
            return doShort(iterableValue_, s2_.iterables_, s2_.generators_);
          }
          s2_ = s2_.next_;
        }
      }
      if ((state_0 & 0b1000) /* is-active doShort(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__1 = this.short1_generators_;
        // Checkstyle: resume
        if (generators__1 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
          return short1Boundary(state_0, iterableValue_, generators__1);
        }
      }
      // Int checks. Example: with an int result type and one entry whose library accepts the
      // value, bit 0b10000 is set and doInt runs with that entry's pair.
      if ((state_0 & 0b10000) /* is-active doInt(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Int0Data s4_ = int0_cache;
        // Checkstyle: resume
        while (s4_ != null) {
          if (s4_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
            return doInt(iterableValue_, s4_.iterables_, s4_.generators_);
          }
          s4_ = s4_.next_;
        }
      }
      // Uncached int form, bit 0b100000, used once the int chain has been given up.
      if ((state_0 & 0b100000) /* is-active doInt(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__2 = this.int1_generators_;
        // Checkstyle: resume
        if (generators__2 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
          return int1Boundary(state_0, iterableValue_, generators__2);
        }
      }
      // Long checks: chain bit 0b1000000, uncached bit 0b10000000 below.
      if ((state_0 & 0b1000000) /* is-active doLong(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Long0Data s6_ = long0_cache;
        // Checkstyle: resume
        while (s6_ != null) {
          if (s6_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
            return doLong(iterableValue_, s6_.iterables_, s6_.generators_);
          }
          s6_ = s6_.next_;
        }
      }
      if ((state_0 & 0b10000000) /* is-active doLong(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__3 = this.long1_generators_;
        // Checkstyle: resume
        if (generators__3 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
          return long1Boundary(state_0, iterableValue_, generators__3);
        }
      }
      // Float checks: chain bit 0b100000000, uncached bit 0b1000000000 below.
      if ((state_0 & 0b100000000) /* is-active doFloat(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Float0Data s8_ = float0_cache;
        // Checkstyle: resume
        while (s8_ != null) {
          if (s8_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
            return doFloat(iterableValue_, s8_.iterables_, s8_.generators_);
          }
          s8_ = s8_.next_;
        }
      }
      if ((state_0 & 0b1000000000) /* is-active doFloat(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__4 = this.float1_generators_;
        // Checkstyle: resume
        if (generators__4 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
          return float1Boundary(state_0, iterableValue_, generators__4);
        }
      }
      // Double checks: chain bit 0b10000000000, uncached bit 0b100000000000 below.
      if ((state_0 & 0b10000000000) /* is-active doDouble(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Double0Data s10_ = double0_cache;
        // Checkstyle: resume
        while (s10_ != null) {
          if (s10_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
            return doDouble(iterableValue_, s10_.iterables_, s10_.generators_);
          }
          s10_ = s10_.next_;
        }
      }
      if ((state_0 & 0b100000000000) /* is-active doDouble(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__5 = this.double1_generators_;
        // Checkstyle: resume
        if (generators__5 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
          return double1Boundary(state_0, iterableValue_, generators__5);
        }
      }
      // Boolean checks: chain bit 0b1000000000000, uncached bit 0b10000000000000 below.
      if ((state_0 & 0b1000000000000) /* is-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Boolean0Data s12_ = boolean0_cache;
        // Checkstyle: resume
        while (s12_ != null) {
          if (s12_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
            return doBoolean(iterableValue_, s12_.iterables_, s12_.generators_);
          }
          s12_ = s12_.next_;
        }
      }
      if ((state_0 & 0b10000000000000) /* is-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__6 = this.boolean1_generators_;
        // Checkstyle: resume
        if (generators__6 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
          return boolean1Boundary(state_0, iterableValue_, generators__6);
        }
      }
      // String checks: chain bit 0b100000000000000, uncached bit 0b1000000000000000 below.
      if ((state_0 & 0b100000000000000) /* is-active doString(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        String0Data s14_ = string0_cache;
        // Checkstyle: resume
        while (s14_ != null) {
          if (s14_.iterables_.accepts(iterableValue_)) {
            assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
            return doString(iterableValue_, s14_.iterables_, s14_.generators_);
          }
          s14_ = s14_.next_;
        }
      }
      if ((state_0 & 0b1000000000000000) /* is-active doString(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__7 = this.string1_generators_;
        // Checkstyle: resume
        if (generators__7 != null) {
          assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
          return string1Boundary(state_0, iterableValue_, generators__7);
        }
      }
      // Object entries carry no idempotence assertion, because doObject is admitted without any
      // result-type guard.
      if ((state_0 & 0b10000000000000000) /* is-active doObject(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        Object0Data s16_ = object0_cache;
        // Checkstyle: resume
        while (s16_ != null) {
          if (s16_.iterables_.accepts(iterableValue_)) {
            return doObject(iterableValue_, s16_.iterables_, s16_.generators_);
          }
          s16_ = s16_.next_;
        }
      }
      // Last check; if it also misses, the value matched none of the active forms.
      if ((state_0 & 0b100000000000000000) /* is-active doObject(Object, IterableLibrary, GeneratorLibrary) */  != 0) {
        // Checkstyle: stop
        GeneratorLibrary generators__8 = this.object1_generators_;
        // Checkstyle: resume
        if (generators__8 != null) {
          return object1Boundary(state_0, iterableValue_, generators__8);
        }
      }
    }
    // Discards compiled code for this node and continues in the interpreter, since specialization
    // rewrites state_0_ and child fields that compiled code treated as fixed.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    // The value already computed is passed on so the child is not evaluated a second time.
    return executeAndSpecialize(iterableValue_);
  }

  /**
   * Runs doByte with an uncached IterableLibrary outside compiled code; the state_0 argument is
   * not read. The encapsulating node is set to this node around the call and restored in finally
   * even if doByte throws, so uncached library code called inside sees this node as the current
   * location.
   */
  @CompilerDirectives.TruffleBoundary
  private Object byte1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      // getUncached looks up a library for this receiver on every call, which is how this form
      // handles iterable shapes the chain rejected.
      return doByte(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doShort.
   */
  @CompilerDirectives.TruffleBoundary
  private Object short1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__1) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doShort(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__1);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doInt.
   */
  @CompilerDirectives.TruffleBoundary
  private Object int1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__2) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doInt(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__2);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doLong.
   */
  @CompilerDirectives.TruffleBoundary
  private Object long1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__3) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doLong(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__3);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doFloat.
   */
  @CompilerDirectives.TruffleBoundary
  private Object float1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__4) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doFloat(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__4);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doDouble.
   */
  @CompilerDirectives.TruffleBoundary
  private Object double1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__5) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doDouble(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__5);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doBoolean.
   */
  @CompilerDirectives.TruffleBoundary
  private Object boolean1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__6) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doBoolean(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__6);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doString.
   */
  @CompilerDirectives.TruffleBoundary
  private Object string1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__7) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doString(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__7);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Same as byte1Boundary, calling doObject; reached only after executeAndSpecialize has given up
   * the object chain.
   */
  @CompilerDirectives.TruffleBoundary
  private Object object1Boundary(int state_0, Object iterableValue_, GeneratorLibrary generators__8) {
    Node prev = EncapsulatingNodeReference.getCurrent().set(this);
    try {
      return doObject(iterableValue_, ITERABLE_LIBRARY_.getUncached(iterableValue_), generators__8);
    } finally {
      EncapsulatingNodeReference.getCurrent().set(prev);
    }
  }

  /**
   * Runs the full evaluation and drops the result, so the child still runs and specialization
   * still happens when the value is unused.
   */
  @Override
  public void executeVoid(VirtualFrame frameValue) {
    executeGeneric(frameValue);
    return;
  }

  /**
   * Slow path, run in the interpreter after invalidation. It visits kinds in the same order as
   * executeGeneric. For the first kind whose guard holds, it reuses or adds a chain entry, or,
   * when three entries already reject the value, replaces the chain with the uncached form. Every
   * path ends in the matching handler; object has no guard, so it is reached only when none of the
   * eight kind guards hold.
   */
  private Object executeAndSpecialize(Object iterableValue) {
    // Local copy of the bits, updated together with each write so later writes in this call keep
    // earlier changes.
    int state_0 = state_0_;
    // Once the uncached byte form is active, the chain is neither consulted nor grown again.
    if ((state_0 & 0b10) == 0 /* is-not doByte(Object, IterableLibrary, GeneratorLibrary) */ ) {
      // Repeats only when the compare-and-set on the head loses a race, and then rescans from the
      // new head.
      while (true) {
        // Counts entries that rejected the value; when no entry accepts, it ends equal to the
        // chain length.
        int count0_ = 0;
        // Volatile read pairs with the compare-and-set below, so the scan sees entries that other
        // threads have published.
        Byte0Data s0_ = (Byte0Data) BYTE0_CACHE_UPDATER.getVolatile(this);
        // Kept as the expected head for the compare-and-set and as the tail of any new entry.
        Byte0Data s0_original1 = s0_;
        while (s0_ != null) {
          // A rejecting entry is counted and skipped; an accepting one ends the scan with s0_
          // pointing at it.
          if (!s0_.iterables_.accepts(iterableValue)) {
            count0_++;
            s0_ = s0_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
          break;
        }
        // A new entry is added only if none accepted, the byte guard holds and fewer than three
        // exist. Example: two rejecting entries give count0_ = 2, and 2 < 3 adds a third; three
        // rejecting give count0_ = 3, and control drops to the uncached form below.
        if (s0_ == null && TypeGuards.isByteKind(this.getResultType()) && count0_ < (3)) {
          // The new entry is adopted as a child of this node and placed in front of the old head,
          // so it is tried first next time.
          s0_ = this.insert(new Byte0Data(s0_original1));
          {
            // Builds an IterableLibrary specialized to this value's receiver; later values reuse
            // the entry only if this library accepts them.
            IterableLibrary iterables__ = (s0_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s0_.iterables_ = Objects.requireNonNull(iterables__, "Specialization 'doByte(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            // Each entry gets its own dispatched GeneratorLibrary, adopted by the entry rather
            // than by this node.
            GeneratorLibrary generators__ = (s0_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s0_.generators_ = Objects.requireNonNull(generators__, "Specialization 'doByte(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          // Publishes the entry only if the head is still the one scanned; otherwise another
          // thread changed the chain, this entry is dropped and the whole scan is redone.
          if (!BYTE0_CACHE_UPDATER.compareAndSet(this, s0_original1, s0_)) {
            continue;
          }
          // Marks the byte chain active, so executeGeneric scans it on later calls.
          state_0 = state_0 | 0b1 /* add-active doByte(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        // Non-null here because an existing entry accepted the value or a new one was just linked;
        // null means the guard failed or the chain is full.
        if (s0_ != null) {
          return doByte(iterableValue, s0_.iterables_, s0_.generators_);
        }
        // Leaves the retry loop to try the uncached byte form.
        break;
      }
    }
    {
      // Uncached byte form. The encapsulating node is set before the guard test and restored in
      // finally on every path, including when the guard fails and control moves on to short.
      GeneratorLibrary generators__1 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        // Same byte guard as the chain; when it holds, this block always returns, so later kinds
        // are not tried.
        if (TypeGuards.isByteKind(this.getResultType())) {
          // Fetched for this call only and not stored; on later calls byte1Boundary fetches a new
          // one each time.
          IterableLibrary iterables__1 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          // Only the GeneratorLibrary is kept, adopted by this node itself, since there is no
          // chain entry to own it.
          generators__1 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__1 = Objects.requireNonNull(generators__1, "Specialization 'doByte(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          // Makes the inserted library's state visible before the field write below, because
          // executeGeneric reads byte1_generators_ without synchronization.
          VarHandle.storeStoreFence();
          this.byte1_generators_ = generators__1;
          // Unlinks the chain; no more byte entries are added because bit 0b10 is set from now on.
          byte0_cache = null;
          // Example: from state 0b1 (chain only), clearing bit 0 gives 0 and the next line gives
          // 0b10, leaving only the uncached byte form active.
          state_0 = state_0 & 0xfffffffe /* remove-active doByte(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b10 /* add-active doByte(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          // This first call uses the uncached library fetched above.
          return doByte(iterableValue, iterables__1, generators__1);
        }
      } finally {
        // Restores the previous node so callers further up the stack see their own location again.
        nodeRef.set(oldNode);
      }
    }
    // Short kind, following the byte steps with bits 0b100 and 0b1000, short0_cache and
    // short1_generators_.
    if ((state_0 & 0b1000) == 0 /* is-not doShort(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count2_ = 0;
        Short0Data s2_ = (Short0Data) SHORT0_CACHE_UPDATER.getVolatile(this);
        Short0Data s2_original1 = s2_;
        while (s2_ != null) {
          if (!s2_.iterables_.accepts(iterableValue)) {
            count2_++;
            s2_ = s2_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
          break;
        }
        // Same three conditions as for byte: no accepting entry, the short guard holds, and fewer
        // than three entries.
        if (s2_ == null && TypeGuards.isShortKind(this.getResultType()) && count2_ < (3)) {
          s2_ = this.insert(new Short0Data(s2_original1));
          {
            IterableLibrary iterables__2 = (s2_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s2_.iterables_ = Objects.requireNonNull(iterables__2, "Specialization 'doShort(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__2 = (s2_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s2_.generators_ = Objects.requireNonNull(generators__2, "Specialization 'doShort(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!SHORT0_CACHE_UPDATER.compareAndSet(this, s2_original1, s2_)) {
            continue;
          }
          state_0 = state_0 | 0b100 /* add-active doShort(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s2_ != null) {
          return doShort(iterableValue, s2_.iterables_, s2_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__9 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isShortKind(this.getResultType())) {
          IterableLibrary iterables__9 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__9 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__9 = Objects.requireNonNull(generators__9, "Specialization 'doShort(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.short1_generators_ = generators__9;
          short0_cache = null;
          // 0xfffffffb clears only bit 0b100, the short chain bit, leaving every other kind's bits
          // intact.
          state_0 = state_0 & 0xfffffffb /* remove-active doShort(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b1000 /* add-active doShort(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doShort(iterableValue, iterables__9, generators__9);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // Int kind, bits 0b10000 and 0b100000. Example: four values in a row whose shapes no earlier
    // entry accepts give chain lengths 1, 2 and 3, then a switch to int1_generators_ with only
    // 0b100000 set for int.
    if ((state_0 & 0b100000) == 0 /* is-not doInt(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count4_ = 0;
        Int0Data s4_ = (Int0Data) INT0_CACHE_UPDATER.getVolatile(this);
        Int0Data s4_original1 = s4_;
        while (s4_ != null) {
          if (!s4_.iterables_.accepts(iterableValue)) {
            count4_++;
            s4_ = s4_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
          break;
        }
        if (s4_ == null && TypeGuards.isIntKind(this.getResultType()) && count4_ < (3)) {
          s4_ = this.insert(new Int0Data(s4_original1));
          {
            IterableLibrary iterables__3 = (s4_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s4_.iterables_ = Objects.requireNonNull(iterables__3, "Specialization 'doInt(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__3 = (s4_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s4_.generators_ = Objects.requireNonNull(generators__3, "Specialization 'doInt(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!INT0_CACHE_UPDATER.compareAndSet(this, s4_original1, s4_)) {
            continue;
          }
          state_0 = state_0 | 0b10000 /* add-active doInt(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s4_ != null) {
          return doInt(iterableValue, s4_.iterables_, s4_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__10 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isIntKind(this.getResultType())) {
          IterableLibrary iterables__10 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__10 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__10 = Objects.requireNonNull(generators__10, "Specialization 'doInt(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.int1_generators_ = generators__10;
          int0_cache = null;
          // 0xffffffef clears only bit 0b10000, the int chain bit.
          state_0 = state_0 & 0xffffffef /* remove-active doInt(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b100000 /* add-active doInt(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doInt(iterableValue, iterables__10, generators__10);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // Long kind, bits 0b1000000 and 0b10000000, long0_cache and long1_generators_.
    if ((state_0 & 0b10000000) == 0 /* is-not doLong(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count6_ = 0;
        Long0Data s6_ = (Long0Data) LONG0_CACHE_UPDATER.getVolatile(this);
        Long0Data s6_original1 = s6_;
        while (s6_ != null) {
          if (!s6_.iterables_.accepts(iterableValue)) {
            count6_++;
            s6_ = s6_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
          break;
        }
        if (s6_ == null && TypeGuards.isLongKind(this.getResultType()) && count6_ < (3)) {
          s6_ = this.insert(new Long0Data(s6_original1));
          {
            IterableLibrary iterables__4 = (s6_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s6_.iterables_ = Objects.requireNonNull(iterables__4, "Specialization 'doLong(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__4 = (s6_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s6_.generators_ = Objects.requireNonNull(generators__4, "Specialization 'doLong(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!LONG0_CACHE_UPDATER.compareAndSet(this, s6_original1, s6_)) {
            continue;
          }
          state_0 = state_0 | 0b1000000 /* add-active doLong(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s6_ != null) {
          return doLong(iterableValue, s6_.iterables_, s6_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__11 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isLongKind(this.getResultType())) {
          IterableLibrary iterables__11 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__11 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__11 = Objects.requireNonNull(generators__11, "Specialization 'doLong(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.long1_generators_ = generators__11;
          long0_cache = null;
          // 0xffffffbf clears only bit 0b1000000, the long chain bit.
          state_0 = state_0 & 0xffffffbf /* remove-active doLong(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b10000000 /* add-active doLong(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doLong(iterableValue, iterables__11, generators__11);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // Float kind, bits 0b100000000 and 0b1000000000, float0_cache and float1_generators_.
    if ((state_0 & 0b1000000000) == 0 /* is-not doFloat(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count8_ = 0;
        Float0Data s8_ = (Float0Data) FLOAT0_CACHE_UPDATER.getVolatile(this);
        Float0Data s8_original1 = s8_;
        while (s8_ != null) {
          if (!s8_.iterables_.accepts(iterableValue)) {
            count8_++;
            s8_ = s8_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
          break;
        }
        if (s8_ == null && TypeGuards.isFloatKind(this.getResultType()) && count8_ < (3)) {
          s8_ = this.insert(new Float0Data(s8_original1));
          {
            IterableLibrary iterables__5 = (s8_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s8_.iterables_ = Objects.requireNonNull(iterables__5, "Specialization 'doFloat(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__5 = (s8_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s8_.generators_ = Objects.requireNonNull(generators__5, "Specialization 'doFloat(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!FLOAT0_CACHE_UPDATER.compareAndSet(this, s8_original1, s8_)) {
            continue;
          }
          state_0 = state_0 | 0b100000000 /* add-active doFloat(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s8_ != null) {
          return doFloat(iterableValue, s8_.iterables_, s8_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__12 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isFloatKind(this.getResultType())) {
          IterableLibrary iterables__12 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__12 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__12 = Objects.requireNonNull(generators__12, "Specialization 'doFloat(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.float1_generators_ = generators__12;
          float0_cache = null;
          // 0xfffffeff clears only bit 0b100000000, the float chain bit.
          state_0 = state_0 & 0xfffffeff /* remove-active doFloat(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b1000000000 /* add-active doFloat(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doFloat(iterableValue, iterables__12, generators__12);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // Double kind, bits 0b10000000000 and 0b100000000000, double0_cache and double1_generators_.
    if ((state_0 & 0b100000000000) == 0 /* is-not doDouble(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count10_ = 0;
        Double0Data s10_ = (Double0Data) DOUBLE0_CACHE_UPDATER.getVolatile(this);
        Double0Data s10_original1 = s10_;
        while (s10_ != null) {
          if (!s10_.iterables_.accepts(iterableValue)) {
            count10_++;
            s10_ = s10_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
          break;
        }
        if (s10_ == null && TypeGuards.isDoubleKind(this.getResultType()) && count10_ < (3)) {
          s10_ = this.insert(new Double0Data(s10_original1));
          {
            IterableLibrary iterables__6 = (s10_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s10_.iterables_ = Objects.requireNonNull(iterables__6, "Specialization 'doDouble(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__6 = (s10_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s10_.generators_ = Objects.requireNonNull(generators__6, "Specialization 'doDouble(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!DOUBLE0_CACHE_UPDATER.compareAndSet(this, s10_original1, s10_)) {
            continue;
          }
          state_0 = state_0 | 0b10000000000 /* add-active doDouble(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s10_ != null) {
          return doDouble(iterableValue, s10_.iterables_, s10_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__13 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isDoubleKind(this.getResultType())) {
          IterableLibrary iterables__13 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__13 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__13 = Objects.requireNonNull(generators__13, "Specialization 'doDouble(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.double1_generators_ = generators__13;
          double0_cache = null;
          // 0xfffffbff clears only bit 0b10000000000, the double chain bit.
          state_0 = state_0 & 0xfffffbff /* remove-active doDouble(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b100000000000 /* add-active doDouble(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doDouble(iterableValue, iterables__13, generators__13);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // Boolean kind, bits 0b1000000000000 and 0b10000000000000, boolean0_cache and
    // boolean1_generators_.
    if ((state_0 & 0b10000000000000) == 0 /* is-not doBoolean(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count12_ = 0;
        Boolean0Data s12_ = (Boolean0Data) BOOLEAN0_CACHE_UPDATER.getVolatile(this);
        Boolean0Data s12_original1 = s12_;
        while (s12_ != null) {
          if (!s12_.iterables_.accepts(iterableValue)) {
            count12_++;
            s12_ = s12_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
          break;
        }
        if (s12_ == null && TypeGuards.isBooleanKind(this.getResultType()) && count12_ < (3)) {
          s12_ = this.insert(new Boolean0Data(s12_original1));
          {
            IterableLibrary iterables__7 = (s12_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s12_.iterables_ = Objects.requireNonNull(iterables__7, "Specialization 'doBoolean(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__7 = (s12_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s12_.generators_ = Objects.requireNonNull(generators__7, "Specialization 'doBoolean(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!BOOLEAN0_CACHE_UPDATER.compareAndSet(this, s12_original1, s12_)) {
            continue;
          }
          state_0 = state_0 | 0b1000000000000 /* add-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s12_ != null) {
          return doBoolean(iterableValue, s12_.iterables_, s12_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__14 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isBooleanKind(this.getResultType())) {
          IterableLibrary iterables__14 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__14 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__14 = Objects.requireNonNull(generators__14, "Specialization 'doBoolean(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.boolean1_generators_ = generators__14;
          boolean0_cache = null;
          // 0xffffefff clears only bit 0b1000000000000, the boolean chain bit.
          state_0 = state_0 & 0xffffefff /* remove-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b10000000000000 /* add-active doBoolean(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doBoolean(iterableValue, iterables__14, generators__14);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // String kind, bits 0b100000000000000 and 0b1000000000000000, string0_cache and
    // string1_generators_.
    if ((state_0 & 0b1000000000000000) == 0 /* is-not doString(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count14_ = 0;
        String0Data s14_ = (String0Data) STRING0_CACHE_UPDATER.getVolatile(this);
        String0Data s14_original1 = s14_;
        while (s14_ != null) {
          if (!s14_.iterables_.accepts(iterableValue)) {
            count14_++;
            s14_ = s14_.next_;
            continue;
          }
          assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
          break;
        }
        if (s14_ == null && TypeGuards.isStringKind(this.getResultType()) && count14_ < (3)) {
          s14_ = this.insert(new String0Data(s14_original1));
          {
            IterableLibrary iterables__8 = (s14_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s14_.iterables_ = Objects.requireNonNull(iterables__8, "Specialization 'doString(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__8 = (s14_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s14_.generators_ = Objects.requireNonNull(generators__8, "Specialization 'doString(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!STRING0_CACHE_UPDATER.compareAndSet(this, s14_original1, s14_)) {
            continue;
          }
          state_0 = state_0 | 0b100000000000000 /* add-active doString(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s14_ != null) {
          return doString(iterableValue, s14_.iterables_, s14_.generators_);
        }
        break;
      }
    }
    {
      GeneratorLibrary generators__15 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        if (TypeGuards.isStringKind(this.getResultType())) {
          IterableLibrary iterables__15 = ITERABLE_LIBRARY_.getUncached(iterableValue);
          generators__15 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
          generators__15 = Objects.requireNonNull(generators__15, "Specialization 'doString(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          VarHandle.storeStoreFence();
          this.string1_generators_ = generators__15;
          string0_cache = null;
          // 0xffffbfff clears only bit 0b100000000000000, the string chain bit.
          state_0 = state_0 & 0xffffbfff /* remove-active doString(Object, IterableLibrary, GeneratorLibrary) */;
          state_0 = state_0 | 0b1000000000000000 /* add-active doString(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
          return doString(iterableValue, iterables__15, generators__15);
        }
      } finally {
        nodeRef.set(oldNode);
      }
    }
    // Object kind, reached only when none of the eight kind guards above held; bits
    // 0b10000000000000000 and 0b100000000000000000.
    if ((state_0 & 0b100000000000000000) == 0 /* is-not doObject(Object, IterableLibrary, GeneratorLibrary) */ ) {
      while (true) {
        int count16_ = 0;
        Object0Data s16_ = (Object0Data) OBJECT0_CACHE_UPDATER.getVolatile(this);
        Object0Data s16_original1 = s16_;
        // Same scan as the other kinds written as one condition: it stops at the first accepting
        // entry or at the end of the chain.
        while (s16_ != null && !s16_.iterables_.accepts(iterableValue)) {
          count16_++;
          s16_ = s16_.next_;
        }
        // No guard: whether an entry is added depends only on the chain holding fewer than three
        // entries.
        if (s16_ == null && count16_ < (3)) {
          s16_ = this.insert(new Object0Data(s16_original1));
          {
            IterableLibrary iterables__9 = (s16_.insert(ITERABLE_LIBRARY_.create(iterableValue)));
            s16_.iterables_ = Objects.requireNonNull(iterables__9, "Specialization 'doObject(Object, IterableLibrary, GeneratorLibrary)' cache 'iterables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          {
            GeneratorLibrary generators__9 = (s16_.insert(GENERATOR_LIBRARY_.createDispatched(1)));
            s16_.generators_ = Objects.requireNonNull(generators__9, "Specialization 'doObject(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
          }
          if (!OBJECT0_CACHE_UPDATER.compareAndSet(this, s16_original1, s16_)) {
            continue;
          }
          state_0 = state_0 | 0b10000000000000000 /* add-active doObject(Object, IterableLibrary, GeneratorLibrary) */;
          state_0_ = state_0;
        }
        if (s16_ != null) {
          return doObject(iterableValue, s16_.iterables_, s16_.generators_);
        }
        break;
      }
    }
    {
      // Uncached object form, taken without any condition, so the method never gets past this
      // block without returning or throwing.
      GeneratorLibrary generators__16 = null;
      EncapsulatingNodeReference nodeRef = EncapsulatingNodeReference.getCurrent();
      Node oldNode = nodeRef.set(this);
      try {
        IterableLibrary iterables__16 = ITERABLE_LIBRARY_.getUncached(iterableValue);
        generators__16 = (GeneratorLibrary) insert((GeneratorLibrary) GENERATOR_LIBRARY_.createDispatched(1));
        generators__16 = Objects.requireNonNull(generators__16, "Specialization 'doObject(Object, IterableLibrary, GeneratorLibrary)' cache 'generators' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.object1_generators_ = generators__16;
        // Unlinks the object chain; bit 0b100000000000000000 keeps it from being rebuilt.
        object0_cache = null;
        // 0xfffeffff clears only bit 0b10000000000000000, the object chain bit.
        state_0 = state_0 & 0xfffeffff /* remove-active doObject(Object, IterableLibrary, GeneratorLibrary) */;
        state_0 = state_0 | 0b100000000000000000 /* add-active doObject(Object, IterableLibrary, GeneratorLibrary) */;
        state_0_ = state_0;
        return doObject(iterableValue, iterables__16, generators__16);
      } finally {
        nodeRef.set(oldNode);
      }
    }
  }

  /**
   * Reports polymorphism for tooling: no bits set is UNINITIALIZED; exactly one bit set with no
   * chain longer than one entry is MONOMORPHIC, which includes a lone uncached form since its
   * chain is null; anything else is POLYMORPHIC.
   */
  @Override
  public NodeCost getCost() {
    int state_0 = state_0_;
    if (state_0 == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // x & (x - 1) clears the lowest set bit, so it is zero exactly when one bit is set. Example:
      // 0b10000 & 0b01111 = 0, but 0b10100 & 0b10011 = 0b10000.
      if ((state_0 & (state_0 - 1)) == 0 /* is-single-active  */ ) {
        Byte0Data byte0__cache = this.byte0_cache;
        Short0Data short0__cache = this.short0_cache;
        Int0Data int0__cache = this.int0_cache;
        Long0Data long0__cache = this.long0_cache;
        Float0Data float0__cache = this.float0_cache;
        Double0Data double0__cache = this.double0_cache;
        Boolean0Data boolean0__cache = this.boolean0_cache;
        String0Data string0__cache = this.string0_cache;
        Object0Data object0__cache = this.object0_cache;
        // A head whose next_ is non-null means that chain holds two or more entries.
        if ((byte0__cache == null || byte0__cache.next_ == null) && (short0__cache == null || short0__cache.next_ == null) && (int0__cache == null || int0__cache.next_ == null) && (long0__cache == null || long0__cache.next_ == null) && (float0__cache == null || float0__cache.next_ == null) && (double0__cache == null || double0__cache.next_ == null) && (boolean0__cache == null || boolean0__cache.next_ == null) && (string0__cache == null || string0__cache.next_ == null) && (object0__cache == null || object0__cache.next_ == null)) {
          return NodeCost.MONOMORPHIC;
        }
      }
      // Reached with several bits set or with a chain of two or three entries.
      return NodeCost.POLYMORPHIC;
    }
  }

  /**
   * The only way to build this node; the annotation states that it does not return null, which
   * callers caching the result can rely on.
   */
  @NeverDefault
  public static ListFromUnsafe create(ExpressionNode list, Rql2Type resultType) {
    return new ListFromUnsafeNodeGen(list, resultType);
  }

  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Byte0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Older entry, or null at the tail; a chain never exceeds three links.
     */
    @Child Byte0Data next_;
    /**
     * Asked accepts on every lookup to decide whether this entry serves the current value.
     */
    @Child IterableLibrary iterables_;
    /**
     * Passed to doByte along with the IterableLibrary whenever this entry matches.
     */
    @Child GeneratorLibrary generators_;

    /**
     * The libraries are filled in after construction and before the entry is published with
     * compare-and-set.
     */
    Byte0Data(Byte0Data next_) {
      this.next_ = next_;
    }

    /**
     * Reports NONE so that cost is judged on the owning node rather than on each entry.
     */
    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Short chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Short0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Short0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Short0Data(Short0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Int chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Int0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Int0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Int0Data(Int0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Long chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Long0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Long0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Long0Data(Long0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Float chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Float0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Float0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Float0Data(Float0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Double chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Double0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Double0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Double0Data(Double0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Boolean chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Boolean0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Boolean0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Boolean0Data(Boolean0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * String chain entry, with the same structure and rules as Byte0Data.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class String0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child String0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    String0Data(String0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

  /**
   * Object chain entry; the structure matches Byte0Data, but entries are created without a
   * result-type guard.
   */
  @GeneratedBy(ListFromUnsafe.class)
  @DenyReplace
  private static final class Object0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child Object0Data next_;
    @Child IterableLibrary iterables_;
    @Child GeneratorLibrary generators_;

    Object0Data(Object0Data next_) {
      this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }

  }

}
