/*
 * Wraps an element type and prints it as list(inner). withProperties returns a new instance that
 * shares the inner type and leaves this one unchanged.
 */
package raw.compiler.rql2.source;

/** `list(t)`: a list held in memory. */
public final class Rql2ListType extends Rql2TypeWithProperties {

    private final Rql2TypeWithProperties innerType;

    public Rql2ListType(Rql2TypeWithProperties innerType, boolean nullable, boolean tryable) {
        super(nullable, tryable);
        this.innerType = innerType;
    }

    public Rql2TypeWithProperties getInnerType() {
        return innerType;
    }

    @Override
    public Rql2TypeWithProperties withProperties(boolean nullable, boolean tryable) {
        return new Rql2ListType(innerType, nullable, tryable);
    }

    @Override
    protected String baseName() {
        return "list(" + innerType + ")";
    }
}
