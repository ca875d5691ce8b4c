package app.database;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * Represents a reference to a database.
 */
public interface SupportSQLiteDatabase extends Closeable {

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    /**
     * The returned statement takes its values through the SupportSQLiteProgram bind methods before
     * it runs.
     */
    SupportSQLiteStatement compileStatement(String sql);

    void execSQL(String sql, Object[] bindArgs) ;

    Cursor query(String query);

    /**
     * The query object supplies both the SQL and its bind values.
     */
    Cursor query(SupportSQLiteQuery query);

    List<Pair<String, String>> getAttachedDbs();

    void execSQL(String sql);

    boolean inTransaction();

    boolean isOpen();

    String getPath();

    /**
     * Runs the given query; the signal may be used to cancel it.
     */
    Cursor queryWithSignal(SupportSQLiteQuery query, CancellationSignal signal);
}
