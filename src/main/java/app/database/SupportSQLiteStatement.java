package app.database;

/**
 * A compiled SQL statement.
 */
public interface SupportSQLiteStatement extends SupportSQLiteProgram {

    /**
     * Values are bound through the inherited 1-based bind methods.
     */
    long executeInsert();

    int executeUpdateDelete();
}
