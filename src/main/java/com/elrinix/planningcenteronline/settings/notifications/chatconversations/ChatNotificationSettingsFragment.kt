/*
 * Shows the chat types held by an activity-scoped view model as a list, with "Services" types
 * first, and passes a tapped type to the host activity if it implements the navigator interface.
 * onCreate starts loading and builds the adapter around a list the fragment owns. onCreateView
 * subscribes to the view model's chat types and loading flag. onViewCreated binds the views those
 * observers then update. Each emission clears and refills the shared list, then shows or hides the
 * empty view to match.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.chat.ChatType
import com.elrinix.pco.models.chat.ChatTypes
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment

class ChatNotificationSettingsFragment : PlanningCenterOnlineBaseFragment() {

    private lateinit var emptyView: View
    private lateinit var processIndicator: View

    /**
     * Stays null when the activity does not implement the interface, and then taps and title
     * updates do nothing.
     */
    private var navigator: ChatNotificationSettingsNavigator? = null

    private val viewModel: ChatNotificationSettingsViewModel by viewModels({
        requireActivity()
    })

    private lateinit var chatTypesAdapter: ChatTypesAdapter
    private lateinit var adapter: ConcatAdapter

    /**
     * Created once and refilled in place, never reassigned, because this instance is the one
     * onCreate gives to the adapter.
     */
    private val sortedChatTypes = mutableListOf<ChatType>()

    private val clickListener = View.OnClickListener { view -> onChatTypeClicked(view) }

    companion object {
        fun newInstance(): ChatNotificationSettingsFragment {
            return ChatNotificationSettingsFragment()
        }
        private const val GONE_VISIBILITY = View.GONE
    }

    private fun onChatTypeClicked(view: View) {
        // The cast throws if the clicked view's tag is not a ChatType, and that includes a null
        // tag.
        val type = view.tag as ChatType
        navigator?.onChatTypeSelected(type)
    }

    private fun handleChatTypes(types: ChatTypes?) {
        populateChatTypes(types)
    }

    private fun handleProcessing(processing: Boolean) {
        setProcessingIndicatorVisible(processing)
    }

    /**
     * A null value leaves the list empty, so the empty view shows. Example: source apps [A,
     * Services, B, Services] become [Services, Services, A, B], and each group keeps its original
     * order.
     */
    private fun populateChatTypes(types: ChatTypes?) {
        sortedChatTypes.clear()
        types?.let {
            // "Services" chat types come first, followed by all others
            val newList =
                types.dataItemList.filter { it.sourceAppName == "Services" }
                    .toMutableList()
            newList.addAll(
                types.dataItemList.filter { it.sourceAppName != "Services" })
            sortedChatTypes.addAll(newList)
        }
        // Runs even when types is null, so old rows are cleared from the list.
        chatTypesAdapter.notifyDataSetChanged()
        emptyView.visibility = if (sortedChatTypes.isEmpty()) {
            View.VISIBLE
        } else {
            GONE_VISIBILITY
        }
    }

    private fun setProcessingIndicatorVisible(visible: Boolean) {
        processIndicator.visibility = if (visible) {
            View.VISIBLE
        } else {
            GONE_VISIBILITY
        }
    }


    // region <Lifecycle>
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is made on the activity, not on the passed context, and a host without the
        // interface leaves navigator null.
        if (requireActivity() is ChatNotificationSettingsNavigator) {
            navigator = requireActivity() as ChatNotificationSettingsNavigator
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the activity-scoped view model may still hold the loaded types or be
        // loading them, so loading again is skipped unless it has neither.
        if (savedInstanceState == null ||
            (viewModel.chatTypes.value == null && viewModel.loadingChatTypes.value != true)
        ) {
            viewModel.loadChatTypes()
        }

        val headerTitle = getString(R.string.notification_settings_chat_preferred_app_section_title)
        val footerTitle = getString(R.string.notification_settings_chat_type_string)
        // Built once per fragment instance, so the same adapter and its list survive when the view
        // is recreated.
        chatTypesAdapter =
            ChatTypesAdapter(headerTitle, footerTitle, sortedChatTypes, clickListener)

        adapter = ConcatAdapter(chatTypesAdapter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Tied to viewLifecycleOwner, so these observers are removed with the view and do not pile
        // up when onCreateView runs again. The current value is delivered again once the new view
        // starts, which refills the list.
        viewModel.chatTypes.observe(viewLifecycleOwner, Observer { types ->
            handleChatTypes(types)
        })
        viewModel.loadingChatTypes.observe(viewLifecycleOwner, Observer { processing ->
            handleProcessing(processing)
        })
        return inflater.inflate(R.layout.notification_settings, container, false)
    }


    /**
     * Set on every resume, so the title comes back whenever this fragment returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        navigator?.setTitle(R.string.notifications_chat_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.empty_view)
        processIndicator = view.findViewById(R.id.processing_indicator)

        val settingsRecyclerView =
            view.findViewById<RecyclerView>(R.id.notification_settings_recycler_view)
        settingsRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        settingsRecyclerView.adapter = adapter
    }
    // endregion </Lifecycle>

}
