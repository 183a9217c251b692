/*
 * Shows the preferred-app options for one chat type and lets the user pick one. The chat type id
 * comes from the arguments that newInstance builds. Data and progress flags come from a view model
 * scoped to the hosting activity and are observed from onCreate. Chat types flow into the adapter,
 * and two flags drive one shared processing indicator. A tap on an option asks the view model to
 * save the choice; a successful response reloads chat types, a failed one shows an alert, and
 * either way the response is then cleared.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.models.chat.ChatTypes
import com.elrinix.pco.models.organization.LinkedAccount
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment

class ChatTypePreferredAppOptionsFragment : PlanningCenterOnlineBaseFragment() {

    companion object {
        /**
         * The id is stored under "chat_type_id", the key onCreate reads back, so the fragment has
         * to be built here or requireArguments in onCreate throws.
         */
        fun newInstance(chatTypeId: String): ChatTypePreferredAppOptionsFragment {
            val fragment = ChatTypePreferredAppOptionsFragment()

            val args = Bundle()
            args.putString("chat_type_id", chatTypeId)

            fragment.arguments = args
            return fragment
        }
    }

    // Shared with the hosting activity
    private val viewModel: ChatNotificationSettingsViewModel by viewModels(ownerProducer = { requireActivity() })

    private lateinit var chatTypeId: String
    private lateinit var adapter: ConcatAdapter
    private lateinit var chatTypePreferredAppOptionsAdapter: ChatTypePreferredAppOptionsAdapter

    private lateinit var emptyView: View
    private lateinit var processingIndicator: View

    /**
     * Stays null when the activity doesn't implement the navigator interface, and onResume then
     * sets no title.
     */
    private var navigator: ChatNotificationSettingsNavigator? = null

    /**
     * The two flags are kept apart so the indicator hides only when both are false: saving true
     * with loading false shows it, and it hides once saving also turns false.
     */
    private var savingInProgress = false
    private var loadingInProgress = false

    /**
     * These are built once as fields, so the adapter receives the same listener instances for
     * every row.
     */
    private val appOptionClickListener = View.OnClickListener { onAppOptionClicked(it) }
    private val churchCenterClickListener = View.OnClickListener { openChurchCenterApp(it) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (requireActivity() is ChatNotificationSettingsNavigator) {
            navigator = requireActivity() as ChatNotificationSettingsNavigator
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = requireArguments()

        // orEmpty keeps the lateinit property set even when the argument is missing.
        chatTypeId = args.getString("chat_type_id").orEmpty()

        // The install check runs only at creation, so installing the app later isn't seen until
        // the fragment is recreated.
        val hasChurchCenter = AndroidRuntimeUtils.isAppInstalled(requireActivity(), "com.elrinix.churchcenter")
        chatTypePreferredAppOptionsAdapter =
            ChatTypePreferredAppOptionsAdapter(
                hasChurchCenter,
                appOptionClickListener,
                churchCenterClickListener,
                requireActivity()
            )
        adapter = ConcatAdapter(chatTypePreferredAppOptionsAdapter)

        // loadingChatTypes feeds the savingInProgress flag and processingPreferredApp below feeds
        // loadingInProgress; both end at the same indicator, so it shows while either one is true.
        viewModel.chatTypes.observe(this) { applyChatTypes(it) }
        viewModel.loadingChatTypes.observe(this) { setSaving(it) }

        viewModel.linkedAccounts.observe(this) { setHasLinkedAccounts(it) }
        viewModel.processingPreferredApp.observe(this) { setLoading(it) }
        viewModel.setPreferredAppResponse.observe(this) { handleApiResponse(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.notification_settings, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Setting the title on every resume puts it back when this screen returns to the
        // foreground.
        navigator?.setTitle(R.string.notifications_chat_preferred_app_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = view.findViewById(R.id.empty_view)

        processingIndicator = view.findViewById(R.id.processing_indicator)

        val recyclerView = view.findViewById<RecyclerView>(R.id.notification_settings_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        recyclerView.adapter = adapter
    }

    private fun showProcessingError() {
        val newFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(
            R.string.notification_settings_processing_error_title,
            R.string.notification_settings_processing_error_message
        )
        // The child fragment manager ties the alert dialog to this fragment.
        newFragment.show(
            childFragmentManager.beginTransaction(),
            PlanningCenterOnlineAlertDialogFragment.TAG
        )
    }

    private fun setSaving(isProcessing: Boolean) {
        savingInProgress = isProcessing
        updateProcessingIndicator()
    }

    private fun setLoading(isProcessing: Boolean) {
        loadingInProgress = isProcessing
        updateProcessingIndicator()
    }

    private fun updateProcessingIndicator() {
        if (savingInProgress || loadingInProgress) {
            // The visibility check stops a second flag turning true from replaying the show
            // animation on an indicator that is already visible; hiding has no such check.
            if (processingIndicator.visibility != View.VISIBLE) {
                PCOAnimationUtils.show(processingIndicator)
            }
        } else {
            PCOAnimationUtils.hide(processingIndicator)
        }
    }

    private fun onAppOptionClicked(view: View) {
        // The adapter must tag each option view with a String app name, or this cast throws.
        val appName = view.tag as String
        viewModel.setChatTypePreferredApp(chatTypeId, appName, requireActivity())
    }

    private fun openChurchCenterApp(v: View) {
        AndroidRuntimeUtils.openApp("com.elrinix.churchcenter", requireActivity())
    }

    private fun setHasLinkedAccounts(linkedAccounts: List<LinkedAccount>?) {
        // A null list and an empty list both count as having no linked account.
        val hasLinkedAccount = !linkedAccounts.isNullOrEmpty()
        chatTypePreferredAppOptionsAdapter.setHasLinkedAccount(hasLinkedAccount)
    }

    private fun handleApiResponse(response: ApiResponseHolder<Any>?) {
        // A null response is ignored, and every non-null one is cleared in the view model after it
        // is handled, whether it succeeded or failed.
        response?.let {
            if (ApiUtils.getInstance().isSuccessCode(it.responseCode)) {
                viewModel.loadChatTypes()
            } else {
                showProcessingError()
            }
            viewModel.clearSetPreferredAppResponse()
        }
    }

    private fun applyChatTypes(chatTypes: ChatTypes?) {
        // Takes the first chat type whose id matches; with no match or null chat types the adapter
        // is left as it was and the empty view is shown.
        val chatType = chatTypes?.dataItemList?.firstOrNull { it.id == chatTypeId }

        chatType?.let {
            val originalAppOptions = it.preferredAppOptions

            // "Services" goes first, the other options keep their order
            val ordered = buildList(originalAppOptions.size) {
                for (option in originalAppOptions) {
                    if (option == "Services") {
                        add(option)
                    }
                }
                for (option in originalAppOptions) {
                    if (option != "Services") {
                        add(option)
                    }
                }
            }

            // The reordered list is written back into the chat type object itself before it is
            // passed to the adapter.
            it.preferredAppOptions = ordered

            chatTypePreferredAppOptionsAdapter.setChatType(it)
        }

        // The empty view is shown both when no chat type matches and when the matching one has no
        // options.
        if (chatType == null || chatType.getPreferredAppOptions().isEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }
}
