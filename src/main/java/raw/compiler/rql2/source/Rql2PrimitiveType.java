/*
 * Represents one scalar type as a Kind plus the inherited nullable and tryable flags. Its printed
 * name is the kind in lower case, which the base class prefixes with the flags and also uses for
 * equality.
 */
package raw.compiler.rql2.source;

import java.util.Locale;

/** A scalar type: a number, bool, string, temporal, binary or location. */
public final class Rql2PrimitiveType extends Rql2TypeWithProperties {

    public enum Kind {
        BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, DECIMAL, BOOL, STRING, DATE, TIME, TIMESTAMP, INTERVAL,
        BINARY, LOCATION
    }

    private final Kind kind;

    public Rql2PrimitiveType(Kind kind) {
        this(kind, false, false);
    }

    public Rql2PrimitiveType(Kind kind, boolean nullable, boolean tryable) {
        super(nullable, tryable);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    public boolean isNumber() {
        // This relies on the enum order: BYTE to DECIMAL have ordinals 0 to 6, so DECIMAL (6)
        // counts as a number and BOOL (7) does not.
        return kind.ordinal() <= Kind.DECIMAL.ordinal();
    }

    @Override
    public Rql2TypeWithProperties withProperties(boolean nullable, boolean tryable) {
        return new Rql2PrimitiveType(kind, nullable, tryable);
    }

    @Override
    protected String baseName() {
        // Locale.ROOT keeps names such as "int" the same under every default locale.
        return kind.name().toLowerCase(Locale.ROOT);
    }
}
