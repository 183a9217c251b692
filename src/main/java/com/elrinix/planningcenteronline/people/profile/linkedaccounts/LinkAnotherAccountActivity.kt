/*
 * Shows the signed-in person's name and primary email, loaded through LinkAnotherAccountViewModel,
 * and offers two actions. onCreateLoggedIn finds the views, wires the clicks, then observes the
 * person and loading-status LiveData. The load starts only when there is no saved state; a
 * recreated activity gets the same view model from viewModels(). Edit opens the contact info
 * editor for the bound person, and the logout-and-link button returns result code 1 to the caller
 * and finishes.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.viewModels

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.people.Person
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils
import com.elrinix.planningcenteronline.people.profile.contactinfo.EditContactInfoActivity

class LinkAnotherAccountActivity : PlanningCenterOnlineBaseNonMenuActivity() {

    private var person: Person? = null

    private var processing : Boolean = false

    private val isProcessing: Boolean
        get() = processing

    private lateinit var name: TextView

    private lateinit var email: TextView

    private lateinit var editButton: Button

    private lateinit var logoutAndLinkButton: Button

    private lateinit var processingIndicator: View

    private fun bindPerson(person: Person?) {
        this.person = person
        name.text = person?.getFullNameFromParts()
        email.text = person?.contactData?.primaryEmailAddress?.address
    }

    private fun updateProcessingIndicator() {
        if (isProcessing) {
            // showLoading is called only when the indicator is not already visible, but
            // hideLoading runs on every false update.
            if (processingIndicator.visibility != View.VISIBLE) {
                PCOAnimationUtils.showLoading(processingIndicator)
            }
        } else {
            PCOAnimationUtils.hideLoading(processingIndicator)
        }
    }

    override fun onCreateLoggedIn(savedInstanceState: Bundle?) {
        setContentView(R.layout.link_another_account)
        setToolbarTitle(R.string.link_another_account_title)
        // The views are bound before the observers are registered, because those observers write
        // to name, email and the indicator.
        name = findViewById<TextView>(R.id.name)!!
        email = findViewById<TextView>(R.id.email)!!
        editButton = findViewById<Button>(R.id.edit_button)!!
        logoutAndLinkButton = findViewById<Button>(R.id.logout_and_link_button)!!
        processingIndicator = findViewById<View>(R.id.processing_indicator)!!
        editButton.setOnClickListener { onEditClicked(it) }
        logoutAndLinkButton.setOnClickListener { onLogoutAndLinkClicked(it)}
        val viewModel : LinkAnotherAccountViewModel by viewModels()
        viewModel.personLiveData.observe(this, { person ->
            bindPerson(person)
        })
        viewModel.personLoadingStatusLiveData.observe(this, { isProcessing ->
            this@LinkAnotherAccountActivity.processing = isProcessing ?: false;
            updateProcessingIndicator()
        })

        if (savedInstanceState == null) {
            viewModel.loadPerson()
        }
    }

    private fun onEditClicked(view: View) {
        // Does nothing while no person is bound yet, for example during the first load.
        person?.let {
            startActivity(EditContactInfoActivity.newIntent(this, organizationId, it))
        }
    }

    private fun onLogoutAndLinkClicked(view: View) {
        // The caller receives code 1, not RESULT_OK, which is -1.
        setResult(1)
        finish()
    }

    companion object {

        private val TAG = LinkAnotherAccountActivity::class.simpleName

        fun createIntent(context: Context): Intent {
            val intent = Intent(context, LinkAnotherAccountActivity::class.java)

            return intent
        }
    }
}
