// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): the API connection
// details the host app hands to the shared code through Platform.initialize.
package shared

interface ApiInfo {
    /** Host name of the API, without scheme, e.g. "api.app.example". */
    fun apiHost(): String

    /** Refreshes the tokens if needed; the callback gets whether valid tokens are available. */
    fun hasValidTokens(didRefresh: (Boolean) -> Unit)

    /** Title put into the User-Agent header. */
    fun userAgentTitle(): String

    /** The credential the shared code sends with its requests (the host app's access token). */
    fun deviceId(): String
}
