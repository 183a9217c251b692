package app.sqlite

import android.database.sqlite.SQLiteStatement
import db.SqlStatement

/**
 * Adds statement execution to the binder methods. The base class wraps the same delegate.
 */
class SqliteStatementWrapper(private val delegate: SQLiteStatement) : SqliteProgramWrapper(delegate),
    SqlStatement {

    override fun executeUpdateDelete(): Int {
        return delegate.executeUpdateDelete()
    }

    override fun executeInsert(): Long {
        return delegate.executeInsert()
    }
}
