/*
 * Paging DataSource factory that builds a fresh server-backed people source each time paging asks
 * for one. It passes on the shared LiveData, API helpers, excluded ids and the current search
 * text. Each new source is posted to metadataSourceLiveData so observers can reach the live
 * source. updateSearchText only changes the stored text, which takes effect at the next create()
 * and not in a source already running.
 */
package com.elrinix.pco.datasources;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;

import java.util.List;

import androidx.paging.DataSource;

public class PeopleDataSourceFactory extends DataSource.Factory<String,Person> {

    private MutableLiveData<PeopleFromServerDataSource> metadataSourceLiveData;

    private MutableLiveData<PeopleMetadata> metadataLiveData;
    private MutableLiveData<Boolean> loadingLiveData;

    private PeopleDataHelper peopleDataHelper;
    private PeopleApi peopleApi;
    /**
     * The same list object is handed to every source created.
     */
    private List<Integer> excludedIds;
    private String searchText;

    private Context context;

    public PeopleDataSourceFactory(MutableLiveData<PeopleFromServerDataSource> metadataSourceLiveData,
                                   MutableLiveData<PeopleMetadata> metadataLiveData,
                                   MutableLiveData<Boolean> loadingLiveData,
                                   PeopleDataHelper peopleDataHelper,
                                   PeopleApi peopleApi,
                                   List<Integer> excludedIds,
                                   String searchText,
                                   Context context) {
        this.metadataSourceLiveData = metadataSourceLiveData;
        this.metadataLiveData = metadataLiveData;
        this.loadingLiveData = loadingLiveData;
        this.peopleDataHelper = peopleDataHelper;
        this.peopleApi = peopleApi;
        this.excludedIds = excludedIds;
        this.searchText = searchText;
        this.context = context;
    }

    @Override
    public DataSource<String, Person> create() {
        PeopleFromServerDataSource peopleDS = new PeopleFromServerDataSource(
                metadataLiveData, loadingLiveData, peopleDataHelper, peopleApi, excludedIds, searchText, context);
        // postValue is used because create() may run off the main thread; the value is delivered
        // later on the main thread.
        metadataSourceLiveData.postValue(peopleDS);
        return peopleDS;
    }

    // return true if new search text differs from existing
    public boolean updateSearchText(String newSearchText) {
        // Null and empty text count as the same, so with both empty nothing changes and false is
        // returned. For example, with searchText "ab", a new value of "" gives true and stores "".
        // With searchText null, a new value of "" gives false and keeps null.
        if (!TextUtils.isEmpty(searchText) || !TextUtils.isEmpty(newSearchText)) {
            if (!TextUtils.equals(searchText, newSearchText)) {
                searchText = newSearchText;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
