package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.livedata.ReceivedMessagesLiveData;
import com.elrinix.pco.models.people.Message;

import java.util.List;

/**
 * Keeps one person's received messages across configuration changes of its owner.
 */
public class ReceivedMessagesViewModel extends AndroidViewModel {

    private LiveData<List<Message>> receivedMessages;

    public ReceivedMessagesViewModel(Application application) {
        super(application);
    }

    /**
     * The LiveData is created on the first call only; later calls return it as is.
     */
    public LiveData<List<Message>> loadMessages(int personId, MessagesDataHelper messagesDataHelper) {
        if (receivedMessages == null) {
            receivedMessages = new ReceivedMessagesLiveData(getApplication(), personId, messagesDataHelper);
        }
        return receivedMessages;
    }
}
