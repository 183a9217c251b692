package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.chat.ChatType

/**
 * Hosts the chat notification settings screens in a single fragment container.
 */
class ChatNotificationSettingsActivity : AppCompatActivity(), ChatNotificationSettingsNavigator {

    companion object {
        private var tag = ChatNotificationSettingsActivity::class.simpleName
    }

    override fun setScreenTitle(titleId: Int) {
        supportActionBar?.G(titleId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.chat_notification_settings)
        supportActionBar?.w(true)
        // Only runs on a fresh start. After recreation the FragmentManager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                .q()
                .s(R.id.fragment_container, ChatNotificationSettingsFragment.newInstance())
                .i()
        }
    }

    /**
     * Up is routed through back handling so that it leaves the current screen the same way.
     * Returning true marks it handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Handles navigation when a chat type settings is selected
     */
    override fun onChatTypeSelected(chatType: ChatType) {
        // The four animations are enter, exit, pop-enter and pop-exit. The last two play when
        // returning from this screen. Only the chat type's id is passed to the fragment.
        supportFragmentManager
            .q()
            .setCustomAnimations(
                R.anim.default_enter_animation, R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation)
            .s(
                R.id.fragment_container,
                ChatTypePreferredAppOptionsFragment.newInstance(chatType.id))
            .g(null)
            .i()
    }
}
