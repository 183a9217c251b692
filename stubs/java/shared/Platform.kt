// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): the entry point that
// the host app calls once at start-up. It keeps the host's API, build and string providers for the
// shared code and registers the shared view models with Koin.
package shared

import android.content.Context
import com.planningcenter.kmp.services.presentation.songsequenceeditor.SongSequenceEditorViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

object Platform {
    lateinit var apiInfo: ApiInfo
        private set
    lateinit var buildInfo: BuildInfo
        private set
    lateinit var strings: Strings
        private set

    private var koinModule: Module? = null

    val isInitialized: Boolean
        get() = this::apiInfo.isInitialized

    fun initialize(apiInfo: ApiInfo, buildInfo: BuildInfo, strings: Strings, context: Context) {
        this.apiInfo = apiInfo
        this.buildInfo = buildInfo
        this.strings = strings
        val servicesModule = koinModule ?: module {
            viewModel { (songId: String, arrangementId: String) ->
                SongSequenceEditorViewModel(songId, arrangementId)
            }
        }.also { koinModule = it }
        // Started here unless the host already runs Koin; a later initialize (a new Application in
        // the same process) loads the module again, which Koin allows.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(context.applicationContext)
                modules(servicesModule)
            }
        } else {
            loadKoinModules(servicesModule)
        }
    }
}
