/*
 * Provides static predicates over typer types that node specializations import as guards. A
 * primitive kind guard holds only when the type is that exact kind and carries neither flag. The
 * list, iterable and record guards test the class and both flags in the same way. isNullable and
 * isTryable test only the flags, whatever the kind.
 */
package raw.runtime.truffle.ast;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2Type;
import raw.compiler.rql2.source.Rql2TypeWithProperties;

/**
 * Guards on the types the typer gives the nodes. A kind guard is false for a type that carries a
 * property: its values live in option or tryable objects.
 */
public final class TypeGuards {

    /**
     * Example: an Rql2PrimitiveType of INT that is nullable fails this test, so isIntKind is false
     * while isNullable is true. A plain INT passes.
     */
    private static boolean isKind(Rql2Type t, Rql2PrimitiveType.Kind kind) {
        return t instanceof Rql2PrimitiveType p && p.getKind() == kind && !p.isNullable() && !p.isTryable();
    }

    /**
     * Each kind guard is a one-line call to isKind with its enum constant, so adding a kind means
     * adding a matching guard here.
     */
    public static boolean isBooleanKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.BOOL);
    }

    public static boolean isByteKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.BYTE);
    }

    public static boolean isShortKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.SHORT);
    }

    public static boolean isIntKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.INT);
    }

    public static boolean isLongKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.LONG);
    }

    public static boolean isFloatKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.FLOAT);
    }

    public static boolean isDoubleKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.DOUBLE);
    }

    public static boolean isDecimalKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.DECIMAL);
    }

    public static boolean isStringKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.STRING);
    }

    public static boolean isDateKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.DATE);
    }

    public static boolean isTimeKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.TIME);
    }

    public static boolean isTimestampKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.TIMESTAMP);
    }

    public static boolean isIntervalKind(Rql2Type t) {
        return isKind(t, Rql2PrimitiveType.Kind.INTERVAL);
    }

    /**
     * Here, as for iterables and records, the element or field types are not checked. Only the
     * outer class and flags matter.
     */
    public static boolean isListKind(Rql2Type t) {
        return t instanceof Rql2ListType l && !l.isNullable() && !l.isTryable();
    }

    public static boolean isIterableKind(Rql2Type t) {
        return t instanceof Rql2IterableType i && !i.isNullable() && !i.isTryable();
    }

    public static boolean isRecordKind(Rql2Type t) {
        return t instanceof Rql2RecordType r && !r.isNullable() && !r.isTryable();
    }

    /**
     * A type that is not an Rql2TypeWithProperties is never nullable or tryable here. A type can
     * pass both isNullable and isTryable at once.
     */
    public static boolean isNullable(Rql2Type t) {
        return t instanceof Rql2TypeWithProperties p && p.isNullable();
    }

    public static boolean isTryable(Rql2Type t) {
        return t instanceof Rql2TypeWithProperties p && p.isTryable();
    }
}
