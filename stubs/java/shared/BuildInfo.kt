// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): build facts of the
// host app handed to the shared code through Platform.initialize.
package shared

interface BuildInfo {
    val platform: String
    var isDebugMode: Boolean
    val osVersion: String
    val buildNumber: String
    val versionName: String
    val bundleId: String
}
