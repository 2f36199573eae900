/*
 * Wraps an element type and prints it as collection(inner). withProperties builds a new instance
 * that shares the inner type instead of changing this one.
 */
package raw.compiler.rql2.source;

/** `collection(t)`: a collection computed each time it is iterated. */
public final class Rql2IterableType extends Rql2TypeWithProperties {

    private final Rql2TypeWithProperties innerType;

    public Rql2IterableType(Rql2TypeWithProperties innerType, boolean nullable, boolean tryable) {
        super(nullable, tryable);
        this.innerType = innerType;
    }

    public Rql2TypeWithProperties getInnerType() {
        return innerType;
    }

    @Override
    public Rql2TypeWithProperties withProperties(boolean nullable, boolean tryable) {
        return new Rql2IterableType(innerType, nullable, tryable);
    }

    @Override
    protected String baseName() {
        return "collection(" + innerType + ")";
    }
}
