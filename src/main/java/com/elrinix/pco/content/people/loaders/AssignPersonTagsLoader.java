/*
 * Sends a person's tags to the server and, on success, saves the person locally. Each of the
 * person's properties becomes a Tag that carries only the property's option id. The tags are
 * wrapped in a TagAssignment and posted with assignTag. The response code is returned, or null
 * when the request throws.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;

import java.util.ArrayList;
import java.util.List;

public class AssignPersonTagsLoader extends AsyncTaskLoaderBase<Integer> {
    public static final String TAG = "AssignPersonTagsLoader";
    private Person person;
    private PeopleApi peopleApi;
    private PeopleDataHelper peopleDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    public AssignPersonTagsLoader(Context context, Person person, PeopleApi peopleApi, PeopleDataHelper peopleDataHelper, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.person = person;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public Integer loadInBackground() {
        // For example, properties with option ids 3 and 7 become two tags with ids 3 and 7, in the
        // same order.
        List<Tag> tags = new ArrayList<>();
        for (Property property : person.getProperties()) {
            Tag tag = new Tag();
            tag.setId(property.getOptionId());
            tags.add(tag);
        }
        TagAssignment tagAssignment = TagAssignment.newTagAssignment(tags);
        // Stays null if assignTag throws, so callers must treat null as a failure distinct from an
        // error code.
        Integer responseCode = null;
        try {
            responseCode = peopleApi.assignTag(getContext(), person.getId(), tagAssignment);
            // Local storage is written only after a success code, so a failed request leaves the
            // stored person unchanged.
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                if (person != null && peopleDataHelper != null) {
                    // Saves the person with contact data and properties under the current
                    // organization id.
                    peopleDataHelper.savePersonWithContactAndProperties(person, organizationDataHelper.getCurrentOrganizationId(getContext()), false, getContext());
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error updating song: " + e);
        }
        return responseCode;
    }

    @Override
    protected void onReleaseResources(Integer data) {

    }
}
