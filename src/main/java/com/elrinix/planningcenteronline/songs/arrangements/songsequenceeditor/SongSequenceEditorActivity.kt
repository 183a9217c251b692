/*
 * Hosts the song sequence editor. onCreate reads the song and arrangement ids from intent extras,
 * wraps a one-route NavHost in ServicesTheme, and shows SongSequenceEditorScreen. createIntent
 * writes the same two extra keys that onCreate reads, so the activity is meant to be started
 * through it. Back finishes the activity, and a confirmed discard reloads the arrangement through
 * the songs repository.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.compose.ServicesTheme

class SongSequenceEditorActivity: ComponentActivity() {

    private val songsRepository = RepositoryFactory.getInstance().getSongsRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Night mode is read once, when the activity is created, and the resulting plain value is
        // captured by the composition.
        val darkTheme = AndroidRuntimeUtils.isNightModeActive(this)
        // The !! means onCreate throws NullPointerException if this extra, or arrangementId below,
        // is absent.
        val songId = intent.getStringExtra("songId")!!
        val arrangementId = intent.getStringExtra("arrangementId")!!
        setContent {
            ServicesTheme(darkTheme) {
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = "song_sequence_editor") {
                    composable("song_sequence_editor") {
                        SongSequenceEditorScreen(
                            songId,
                            arrangementId,
                            onBackClick = {
                                finish()
                            },
                            onDiscardConfirmed = {
                                fetchSequence(songId, arrangementId)
                            }
                        )
                    }
                }
            }
        }
    }

    companion object {
        fun createIntent(context: Context, songId: String, arrangementId: String): Intent {
            return Intent(context, SongSequenceEditorActivity::class.java).apply {
                putExtra("songId", songId)
                putExtra("arrangementId", arrangementId)
            }
        }
    }

    /**
     * This is run by the screen's onDiscardConfirmed, after a save that changed the sequence, so
     * the app's stored copy of the arrangement is loaded again. The fetch result is not returned here.
     */
    private fun fetchSequence(songServerId: String, arrangementServerId: String) {
        // Both ids arrive as strings and are parsed with toInt, so an id that is not a number
        // throws NumberFormatException here. The meaning of the boolean flags belongs to
        // loadArrangement.
        songsRepository.loadArrangement(true, songServerId.toInt(), arrangementServerId.toInt(), false, false, this)
    }

}
