/*
 * Hosts the chat notification settings screens in one fragment container: onCreate shows the
 * chat-type list, and picking a type swaps in that type's preferred-app options with animations
 * and a back-stack entry. The up arrow is routed to back handling, so it returns to the list
 * before closing.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.chat.ChatType

class ChatNotificationSettingsActivity : AppCompatActivity(), ChatNotificationSettingsNavigator {

    companion object {
        private var tag = ChatNotificationSettingsActivity::class.simpleName
    }

    /**
     * Puts the title in the support action bar and does nothing when there is none.
     */
    override fun setTitle(titleId: Int) {
        supportActionBar?.setTitle(titleId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.chat_notification_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Skipping this on recreation avoids adding a second list fragment over the one the
        // fragment manager restores.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, ChatNotificationSettingsFragment.newInstance())
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Handles navigation when a chat type settings is selected
     */
    override fun onChatTypeSelected(chatType: ChatType) {
        // The back-stack entry lets back or up pop to the list, and the pop animations play on
        // that return.
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.default_enter_animation, R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation)
            .replace(
                R.id.fragment_container,
                ChatTypePreferredAppOptionsFragment.newInstance(chatType.id))
            .addToBackStack(null)
            .commit()
    }
}
