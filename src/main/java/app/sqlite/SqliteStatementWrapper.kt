/*
 * Extends the program wrapper to SQLiteStatement and passes the same delegate up, so bindings and
 * close reach it, while each execute and simple-query method returns the delegate's result
 * directly.
 */
package app.sqlite

import android.database.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

class SqliteStatementWrapper(private val delegate: SQLiteStatement) : SqliteProgramWrapper(delegate),
    SupportSQLiteStatement {

    override fun executeUpdateDelete(): Int {
        return delegate.executeUpdateDelete()
    }

    override fun executeInsert(): Long {
        return delegate.executeInsert()
    }

    override fun execute() {
        delegate.execute()
    }

    override fun simpleQueryForLong(): Long {
        return delegate.simpleQueryForLong()
    }

    override fun simpleQueryForString(): String? {
        return delegate.simpleQueryForString()
    }
}
