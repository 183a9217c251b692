// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): the host app's
// localized texts, looked up by key.
package shared

interface Strings {
    fun get(key: StringKey): String
}
