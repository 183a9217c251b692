/*
 * Loads people from the server page by page for the Paging library, using the API's next and
 * previous links as page keys. Each load collects people through fetchPeople, which keeps
 * requesting linked pages until enough people pass the excluded-id filter. The load then posts the
 * last response's metadata and toggles the loading flag around the work. The search text is fixed
 * for each source, so a new search needs a new source from the factory.
 */
package com.elrinix.pco.datasources;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

import androidx.paging.PageKeyedDataSource;

public class PeopleFromServerDataSource extends PageKeyedDataSource<String, Person> {

    private MutableLiveData<PeopleMetadata> metadataLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    private PeopleDataHelper peopleDataHelper;
    private PeopleApi peopleApi;
    private List<Integer> excludedIds;
    private String searchText;

    private Context context;

    public PeopleFromServerDataSource(MutableLiveData<PeopleMetadata> metadataLiveData,
                                      MutableLiveData<Boolean> loadingLiveData,
                                      PeopleDataHelper peopleDataHelper,
                                      PeopleApi peopleApi,
                                      List<Integer> excludedIds,
                                      String searchText,
                                      Context context) {
        this.metadataLiveData = metadataLiveData;
        this.loadingLiveData = loadingLiveData;
        this.peopleDataHelper = peopleDataHelper;
        this.peopleApi = peopleApi;
        this.excludedIds = excludedIds;
        this.searchText = searchText;
        this.context = context;
    }

    /**
     * Skips people whose id is in excludedIds. For the rest, it fills the name from the name parts
     * and stamps the sort value before appending.
     */
    private void addPeopleFiltered(List<Person> allPeople, List<Person> morePeople, int sortBy) {
        for (Person person : morePeople) {
            if (!excludedIds.contains(person.getId())) {
                person.setName(person.getFullNameFromParts());
                person.setSortByValue(sortBy);
                allPeople.add(person);
            }
        }
    }

    // Keeps requesting pages in the given direction until pageSize people are collected or no link remains
    private People fetchPeople(String currentKey, List<Person> people, int pageSize, boolean movingForward) {
        People peopleResponse;
        // Only non-empty search text builds a filter; otherwise null is passed as the filter.
        PeopleFilter peopleFilter = null;
        if (!TextUtils.isEmpty(searchText)) {
            peopleFilter = PeopleFilter.createNewPeopleFilter();
            peopleFilter.setSearchText(searchText);
        }
        // The saved sort choice defaults to 2 when none is stored. It is only recorded on each
        // person, while the request order comes from ApiUtils.
        int sortBy = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("com.elrinix.pco.content.people.saved_sort_by_value", 2);
        peopleResponse = peopleApi.searchPeople(context, peopleFilter, currentKey,
                ApiUtils.getInstance().getPeopleSortOrder(peopleDataHelper, context));
        // A failed first request returns null, and the callers then deliver the empty people list.
        if (peopleResponse == null) {
            return null;
        }
        addPeopleFiltered(people, peopleResponse.getDataItemList(), sortBy);
        String nextLink = movingForward ? peopleResponse.getNextLink() : peopleResponse.getPreviousLink();
        // Filtering can leave a page short. For example, with pageSize 20 and a first page of 25
        // people of whom 10 are excluded, 15 remain, so the link is followed and the next page's
        // people are added, which can overshoot 20.
        while (peopleResponse != null && people.size() < pageSize && nextLink != null) {
            People morePeople = peopleApi.searchPeople(context, peopleFilter, nextLink, ApiUtils.getInstance().getPeopleSortOrder(peopleDataHelper, context));
            if (morePeople == null) {
                break;
            }
            peopleResponse = morePeople;
            addPeopleFiltered(people, peopleResponse.getDataItemList(), sortBy);
            nextLink = movingForward ? peopleResponse.getNextLink() : peopleResponse.getPreviousLink();
        }
        // If a later request fails, this is the last response that succeeded, so its link points
        // at the page that failed and the next load requests it again.
        return peopleResponse;
    }

    @Override
    public void loadAfter(LoadParams<String> params, LoadCallback<String, Person> callback) {
        // The loading flag is posted true before the fetch and false after it, whether or not the
        // fetch succeeded.
        loadingLiveData.postValue(true);
        List<Person> people = new ArrayList<Person>();
        People responsePeople = fetchPeople(params.key, people, params.requestedLoadSize, true);
        // A null response clears the metadata to null.
        metadataLiveData.postValue(responsePeople != null ?
                PeopleMetadata.createPeopleMetadataFromPeople(responsePeople) : null);
        loadingLiveData.postValue(false);
        // The key is the next link of the last response fetched, so paging resumes after the pages
        // already consumed; a null key ends paging in that direction.
        callback.onResult(
                people,
                responsePeople != null ? responsePeople.getNextLink() : null);
    }

    @Override
    public void loadBefore(LoadParams<String> params, LoadCallback<String, Person> callback) {
        loadingLiveData.postValue(true);
        List<Person> people = new ArrayList<Person>();
        People responsePeople = fetchPeople(params.key, people, params.requestedLoadSize, false);
        metadataLiveData.postValue(responsePeople != null ?
                PeopleMetadata.createPeopleMetadataFromPeople(responsePeople) : null);
        loadingLiveData.postValue(false);
        // Moving backward, the previous link of the last response fetched becomes the key for the
        // next earlier load.
        callback.onResult(
                people,
                responsePeople != null ? responsePeople.getPreviousLink() : null);
    }

    @Override
    public void loadInitial(LoadInitialParams<String> params, LoadInitialCallback<String, Person> callback) {
        loadingLiveData.postValue(true);
        List<Person> people = new ArrayList<Person>();
        People responsePeople = fetchPeople(null, people, params.requestedLoadSize, true);
        metadataLiveData.postValue(responsePeople != null ?
                PeopleMetadata.createPeopleMetadataFromPeople(responsePeople) : null);
        loadingLiveData.postValue(false);
        // The initial load starts with no key and passes null as the previous key, so nothing is
        // loaded before the first page.
        callback.onResult(
                people,
                null,
                responsePeople != null ? responsePeople.getNextLink() : null);
    }
}
