/*
 * Keeps a single sent-messages summary LiveData per ViewModel, created on first request, so
 * observers that ask again get the same instance for as long as the ViewModel lives.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.livedata.SentMessagesSummaryLiveData;
import com.elrinix.pco.models.people.Message;

import java.util.List;

public class SentMessagesViewModel extends AndroidViewModel {

    private LiveData<List<Message>> sentMessagesSummary;

    public SentMessagesViewModel(Application application) {
        super(application);
    }

    /**
     * Only the first call's orgId and helper are used; later calls return the existing LiveData
     * even if they pass different arguments.
     */
    public LiveData<List<Message>> loadSentMessages(int orgId, MessagesDataHelper messagesDataHelper) {
        if (sentMessagesSummary == null) {
            sentMessagesSummary = new SentMessagesSummaryLiveData(getApplication(), orgId, messagesDataHelper);
        }
        return sentMessagesSummary;
    }
}
