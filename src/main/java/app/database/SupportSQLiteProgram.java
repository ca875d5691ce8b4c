package app.database;

import java.io.Closeable;

/**
 * An SQL statement to which values can be bound.
 */
public interface SupportSQLiteProgram extends Closeable {
    /**
     * Binds a NULL value.
     *
     * @param index The 1-based index to bind the NULL value
     */
    void bindNull(int index);

    /**
     * Binds the given long value to the given index.
     *
     * @param index The 1-based index to the parameter to bind
     * @param value The value to bind
     */
    void bindLong(int index, long value);

    /**
     * Binds the given double value to the given index.
     *
     * @param index The 1-based index to the parameter to bind
     * @param value The value to bind
     */
    void bindDouble(int index, double value);

    /**
     * Binds the given String value to the given index.
     *
     * @param index The 1-based index to the parameter to bind
     * @param value The value to bind
     */
    void bindString(int index, String value);

    /**
     * Binds the given byte array value to the given index.
     *
     * @param index The 1-based index to the parameter to bind
     * @param value The value to bind
     */
    void bindBlob(int index, byte[] value);
}
