package app.database;

/**
 * A {@link SupportSQLiteQuery} implementation built from an SQL string and optional bind arguments.
 */

public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String sql;
    private final Object[] bindArgs;

    /**
     * Maps each argument to the matching bind call by its runtime type. Float is widened to
     * double, and Integer, Short and Byte are widened to long. Any other type, such as a Character
     * or a Date, throws IllegalArgumentException.
     */
    private static void bindObject(SupportSQLiteProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            Boolean bool = (Boolean) arg;
            // SQLite has no boolean type, so true is bound as 1 and false as 0.
            program.bindLong(index, bool ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg
                    + " at index " + index + " Supported types:"
                    + " null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }

    /**
     * Binds the given arguments into the given sqlite statement, starting at index 1.
     *
     * @param statement The sqlite statement
     * @param bindArgs  The list of bind arguments
     */
    public static void bind(SupportSQLiteProgram statement, Object[] bindArgs) {
        // A null array binds nothing and is not an error.
        if (bindArgs == null) {
            return;
        }
        int size = bindArgs.length;
        for (int i = 0; i < size; i++) {
            Object arg = bindArgs[i];
            // Bind indexes are 1-based, so bindArgs[0] fills the first `?` placeholder.
            bindObject(statement, i + 1, arg);
        }
    }

    /**
     * For SQL with no placeholders.
     */
    public SimpleSQLiteQuery(String query) {
        this(query, null);
    }

    /**
     * Creates an SQL query with the sql string and the bind arguments.
     *
     * @param query    The query string, can include bind arguments placeholders (`?`)
     * @param bindArgs The array of bind arguments
     */
    public SimpleSQLiteQuery(String query, Object[] bindArgs) {
        this.sql = query;
        this.bindArgs = bindArgs;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        bind(statement, bindArgs);
    }

    @Override
    public String getSql() {
        return sql;
    }
}
