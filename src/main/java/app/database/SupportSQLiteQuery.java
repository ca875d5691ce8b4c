package app.database;

/**
 * A query with typed bind arguments: its SQL, and the binding of its arguments to a compiled program.
 */
public interface SupportSQLiteQuery {

    /**
     * The SQL of the query, with `?` placeholders for the bind arguments.
     */
    String getSql();

    /**
     * Binds the query's arguments to the given program, at 1-based indexes.
     */
    void bindTo(SupportSQLiteProgram statement);
}
