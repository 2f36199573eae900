/*
 * Holds the parameter types and the result type of a function, printed in the form (a, b) -> r
 * using each type's own text. Its only constructor passes no properties, and withProperties
 * returns this same object, so a function type never becomes nullable or tryable.
 */
package raw.compiler.rql2.source;

/** The type of a lambda or a declared function. */
public final class Rql2FunType extends Rql2TypeWithProperties {

    private final Rql2TypeWithProperties[] paramTypes;
    private final Rql2TypeWithProperties resultType;

    public Rql2FunType(Rql2TypeWithProperties[] paramTypes, Rql2TypeWithProperties resultType) {
        super(false, false);
        this.paramTypes = paramTypes;
        this.resultType = resultType;
    }

    public Rql2TypeWithProperties[] getParamTypes() {
        return paramTypes;
    }

    public Rql2TypeWithProperties getResultType() {
        return resultType;
    }

    @Override
    public Rql2TypeWithProperties withProperties(boolean nullable, boolean tryable) {
        return this;
    }

    @Override
    protected String baseName() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < paramTypes.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(paramTypes[i]);
        }
        return sb.append(") -> ").append(resultType).toString();
    }
}
