/*
 * Runs a JDBC query and turns each result row into a record. init opens the connection, binds the
 * parameters, executes the query and resolves each field name of the row type to a column index
 * once. computeNext advances the result set one row, and for each field gives RowConverter.convert
 * the field type and a callback that reads the column through read. close releases the result set,
 * statement and connection opened by init.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.primitives.BinaryObject;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordObject;

/**
 * The rows of an SQL query as records. The query is sent as given, with the parameters bound to
 * its ? marks in order; a record field is the column of its name (any case). A failure to connect
 * or to run the query fails init; a column that cannot be read as its field's type fails the row
 * (or is a failure in a tryable field).
 */
@ExportLibrary(ComputeNextLibrary.class)
public class JdbcQueryComputeNext {
    private final String url;
    private final String user;
    /**
     * Used with url and user only in init, to open the connection through DriverManager.
     */
    private final String password;
    private final String query;
    private final Object[] parameters;
    private final Rql2RecordType rowType;
    private Connection connection;
    private PreparedStatement statement;
    private ResultSet rs;
    /**
     * columns[i] is the 1-based JDBC column index of the i-th field of rowType. It is filled in
     * init so computeNext does no name lookup per row.
     */
    private int[] columns;

    public JdbcQueryComputeNext(
            String url, String user, String password, String query, Object[] parameters, Rql2RecordType rowType) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.query = query;
        this.parameters = parameters;
        this.rowType = rowType;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void init() {
        try {
            connection = DriverManager.getConnection(url, user, password);
            statement = connection.prepareStatement(query);
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameter indexes start at 1, so parameters[0] binds to the first ? mark.
                // Each value is first mapped to a plain Java value by toJdbc.
                statement.setObject(i + 1, toJdbc(parameters[i]));
            }
            rs = statement.executeQuery();
            String[] names = rowType.getFieldNames();
            columns = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                // findColumn throws SQLException for a field with no matching column, which fails
                // init with a query error.
                columns[i] = rs.findColumn(names[i]);
            }
        } catch (SQLException e) {
            throw new RawTruffleRuntimeException("failed to run query: " + e.getMessage());
        }
    }

    /**
     * Unwraps the runtime's decimal, date, time, timestamp and binary objects to the Java values
     * they hold. Any other value is bound unchanged.
     */
    private static Object toJdbc(Object value) {
        if (value instanceof DecimalObject) {
            return ((DecimalObject) value).getBigDecimal();
        } else if (value instanceof DateObject) {
            return ((DateObject) value).getDate();
        } else if (value instanceof TimeObject) {
            return ((TimeObject) value).getTime();
        } else if (value instanceof TimestampObject) {
            return ((TimestampObject) value).getTimestamp();
        } else if (value instanceof BinaryObject) {
            return ((BinaryObject) value).getBytes();
        }
        return value;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    void close() {
        // closes the result set, the statement, then the connection, each also when an earlier
        // close fails
        try (Connection c = connection; PreparedStatement s = statement; ResultSet r = rs) {
            // only the closes
        } catch (SQLException e) {
            // nothing more is read
        }
        // The fields are cleared so that a repeated close has nothing left to close.
        rs = null;
        statement = null;
        connection = null;
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object computeNext() {
        try {
            // BreakException is unchecked and so is not caught as an SQLException. It propagates
            // out and ends the collection.
            if (!rs.next()) {
                throw new BreakException();
            }
        } catch (SQLException e) {
            throw new RawTruffleRuntimeException("failed to read query result: " + e.getMessage());
        }
        // Fields are filled in rowType order, matching columns, which init resolved in that same
        // order. The lambda captures the loop's column index through the local variable column.
        RecordObject record = new RecordObject();
        String[] names = rowType.getFieldNames();
        Rql2TypeWithProperties[] types = rowType.getFieldTypes();
        for (int i = 0; i < names.length; i++) {
            int column = columns[i];
            RowConverter.addField(record, names[i], RowConverter.convert(types[i], plain -> read(column, plain)));
        }
        return record;
    }

    /** The column as a value of the type, or null for SQL NULL. */
    private Object read(int column, Rql2TypeWithProperties type) {
        // Only a primitive type maps to a single column value. Any other type fails the row.
        if (!(type instanceof Rql2PrimitiveType)) {
            throw new RawTruffleRuntimeException("cannot read a " + type + " from an SQL column");
        }
        try {
            Object value;
            switch (((Rql2PrimitiveType) type).getKind()) {
                // Primitive getters such as getInt return 0 or false for SQL NULL, which is why
                // wasNull decides the result below. For example, a NULL INT column gives null, not
                // 0.
                case BYTE:
                    value = rs.getByte(column);
                    break;
                case SHORT:
                    value = rs.getShort(column);
                    break;
                case INT:
                    value = rs.getInt(column);
                    break;
                case LONG:
                    value = rs.getLong(column);
                    break;
                case FLOAT:
                    value = rs.getFloat(column);
                    break;
                case DOUBLE:
                    value = rs.getDouble(column);
                    break;
                case DECIMAL:
                    BigDecimal decimal = rs.getBigDecimal(column);
                    value = decimal == null ? null : new DecimalObject(decimal);
                    break;
                case BOOL:
                    value = rs.getBoolean(column);
                    break;
                case STRING:
                    value = rs.getString(column);
                    break;
                case DATE:
                    // The temporal types are read through getObject with a java.time class, which
                    // gives null for NULL, and are wrapped only when the value is present.
                    LocalDate date = rs.getObject(column, LocalDate.class);
                    value = date == null ? null : new DateObject(date);
                    break;
                case TIME:
                    LocalTime time = rs.getObject(column, LocalTime.class);
                    value = time == null ? null : new TimeObject(time);
                    break;
                case TIMESTAMP:
                    LocalDateTime timestamp = rs.getObject(column, LocalDateTime.class);
                    value = timestamp == null ? null : new TimestampObject(timestamp);
                    break;
                case BINARY:
                    byte[] bytes = rs.getBytes(column);
                    value = bytes == null ? null : new BinaryObject(bytes);
                    break;
                default:
                    throw new RawTruffleRuntimeException("cannot read a " + type + " from an SQL column");
            }
            // wasNull refers to the last column read, which is the one fetched just above.
            return rs.wasNull() ? null : value;
        } catch (SQLException e) {
            // The error message names the column index and the requested type.
            throw new RawTruffleRuntimeException("cannot read column " + column + " as " + type + ": " + e.getMessage());
        }
    }
}
