package raw.compiler.rql2.source;

/**
 * A type that may carry the tryable and nullable properties. A value of a type with a property
 * lives in a tryable or option object.
 */
public abstract class Rql2TypeWithProperties extends Rql2Type {

    private final boolean nullable;
    private final boolean tryable;

    protected Rql2TypeWithProperties(boolean nullable, boolean tryable) {
        this.nullable = nullable;
        this.tryable = tryable;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isTryable() {
        return tryable;
    }

    /** The same type with these properties in place of its own. */
    public abstract Rql2TypeWithProperties withProperties(boolean nullable, boolean tryable);

    public Rql2TypeWithProperties withoutProperties() {
        return withProperties(false, false);
    }

    protected abstract String baseName();

    @Override
    public boolean equals(Object o) {
        return o instanceof Rql2TypeWithProperties && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return (tryable ? "tryable " : "") + (nullable ? "nullable " : "") + baseName();
    }
}
