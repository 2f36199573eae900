/*
 * Holds a record type as two parallel arrays, names and types, matched by index. It prints as the
 * names with the printed form of each field type. That text decides equality through the base
 * class, so field order matters.
 */
package raw.compiler.rql2.source;

/** `record(a: t, ...)`: named fields in order. */
public final class Rql2RecordType extends Rql2TypeWithProperties {

    private final String[] fieldNames;
    private final Rql2TypeWithProperties[] fieldTypes;

    /**
     * The arrays are stored as passed and must have the same length, since baseName walks both by
     * the same index.
     */
    public Rql2RecordType(String[] fieldNames, Rql2TypeWithProperties[] fieldTypes, boolean nullable, boolean tryable) {
        super(nullable, tryable);
        this.fieldNames = fieldNames;
        this.fieldTypes = fieldTypes;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public Rql2TypeWithProperties[] getFieldTypes() {
        return fieldTypes;
    }

    /** The index of the field, or -1. */
    public int indexOf(String name) {
        // The scan is linear, and on duplicate names it returns the first match.
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Rql2TypeWithProperties withProperties(boolean nullable, boolean tryable) {
        // The copy shares the same field arrays and changes only the outer flags.
        return new Rql2RecordType(fieldNames, fieldTypes, nullable, tryable);
    }

    @Override
    protected String baseName() {
        StringBuilder sb = new StringBuilder("record(");
        for (int i = 0; i < fieldNames.length; i++) {
            // Each type prints with its own flags. For example, names {a, b} with types int and
            // nullable string give "record(a: int, b: nullable string)". No fields give
            // "record()".
            sb.append(i == 0 ? "" : ", ").append(fieldNames[i]).append(": ").append(fieldTypes[i]);
        }
        return sb.append(")").toString();
    }
}
