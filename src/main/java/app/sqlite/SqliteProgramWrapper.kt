/*
 * Adapts Android's framework SQLiteProgram to the androidx SupportSQLiteProgram interface by
 * forwarding every binding call and close to the wrapped delegate unchanged, so code written
 * against the androidx interface can drive a framework program.
 */
package app.sqlite

import android.database.sqlite.SQLiteProgram
import androidx.sqlite.db.SupportSQLiteProgram

open class SqliteProgramWrapper(private val delegate: SQLiteProgram) : SupportSQLiteProgram {

    /**
     * Parameter indexes follow SQLite binding and count from 1.
     */
    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }

    override fun close() {
        delegate.close()
    }

    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    override fun clearBindings() {
        delegate.clearBindings()
    }
}
