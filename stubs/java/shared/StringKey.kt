// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): keys of the texts the
// shared code asks the host app for (Strings.get).
package shared

enum class StringKey {
    GENERIC_ERROR_LOAD_ARRANGEMENT,
    GENERIC_ERROR_LOAD_LINKED_RECORDING,
    GENERIC_ERROR_SAVE_ARRANGEMENT,
}
