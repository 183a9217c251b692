/*
 * Uploads a new profile photo in the background and then refreshes the stored person.
 * onHandleIntent passes the photo action to handlePhotoUpload, which checks the extras and MIME
 * type, uploads the file as an attachment, sets it as the person's photo, and posts a success or
 * error notification. On success, refreshPersonPhoto polls until the thumbnail URL changes, saves
 * the person, and refreshes the current user's household when it contains them. Each step records
 * a resource-status row while running and removes it in a finally block. IntentService handles one
 * intent at a time on a worker thread, so the blocking calls and sleeps stay off the UI thread.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;
import com.elrinix.planningcenteronline.attachments.FileSourceInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfileIntentService extends IntentService {

  private static String TAG = ProfileIntentService.class.getSimpleName();

  private PeopleApi peopleApi;

  private AttachmentApi attachmentApi;

  private ResourcesDataHelper resourcesDataHelper;
  private PeopleDataHelper peopleDataHelper;
  private HouseholdMembersDataHelper householdMembersDataHelper;

  /**
   * Helpers come from singleton factories because the system creates the service through this
   * no-argument constructor.
   */
  public ProfileIntentService() {
    super(TAG);
    peopleApi = ApiFactory.getInstance().getPeopleApi();
    attachmentApi = ApiFactory.getInstance().getAttachmentApi();
    resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();
  }

  /**
   * The "person" status row uses the same type and id the header dialog observes, so its progress
   * indicator shows until the finally block deletes the row.
   */
  private void refreshPersonPhoto(int organizationId, int personId, String originalPhotoUrl) {
    Uri resourceStatusResource = resourcesDataHelper.insertResourceStatus(
      "person", personId, true, false, this
      );

    try {
      int currentPersonId = peopleDataHelper.getCurrentPersonId(this);
      // Poll the person up to 5 times until the thumbnail url differs from the original one
      for (int i = 0; i < 5; i++) {
        Person person = personId == currentPersonId
          ? peopleApi.getCurrentPerson(this)
          : peopleApi.getPersonById(this, personId);

        if (person == null) {
          continue;
        }

        String photoUrl = person.getPhotoThumbnailUrl();

        if (!TextUtils.equals(photoUrl, originalPhotoUrl)) {
          break;
        } else {
          try {
            Thread.sleep(250);
          } catch (InterruptedException e) {
            // no-op
          }
        }
      }

      // The person that is saved comes from this separate fetch, not from the polling loop.
      Person person = personId == currentPersonId
        ? peopleApi.getMe(this)
        : peopleApi.getPerson(this, personId);

      // Refreshing is marked finished before the null check, so the flag is cleared even when
      // nothing is saved.
      resourcesDataHelper.updateRefreshingFromServer(resourceStatusResource, false, this);

      if (person == null) {
        return;
      }

      resourcesDataHelper.updateSavingContent(resourceStatusResource, true, this);

      // Save the refreshed person
      peopleDataHelper.savePersonWithContactAndProperties(person, organizationId, false, this);

      resourcesDataHelper.updateSavingContent(resourceStatusResource, false, this);

      // Refresh the current person's household members if the person belongs to that household
      List<HouseholdMember> currentPersonHouseholdMembers = householdMembersDataHelper.getHouseholdMembers(currentPersonId, this);
      // A null stored household leaves this list empty, so no household request is made.
      List<Integer> currentPersonHouseholdMemberIds = new ArrayList<Integer>();
      if (currentPersonHouseholdMembers != null) {
        for (HouseholdMember householdMember : currentPersonHouseholdMembers) {
          currentPersonHouseholdMemberIds.add(householdMember.getPersonId());
        }
      }

      if (currentPersonHouseholdMemberIds.contains(personId)) {
        // personId is in the current person's household
        List<HouseholdMember> updatedCurrentPersonHouseholdMembers = peopleApi.getHouseholdMembers(this, currentPersonId);
        householdMembersDataHelper.replaceHouseholdMembers(updatedCurrentPersonHouseholdMembers, currentPersonId, this);
      }
    } finally {
      // Removes every "person" status row for this id, not only the one inserted above, and runs
      // even when a request throws.
      resourcesDataHelper.deleteByResource(
        "person", personId, this
      );
    }
  }

  private void handlePhotoUpload(Intent intent) {
    // -1 marks a missing extra; a missing id or file aborts without any notification.
    int personId = intent.getIntExtra("person_id", -1);
    int organizationId = intent.getIntExtra("organization_id", -1);
    FileSourceInfo fileSourceInfo = intent.getParcelableExtra("file_source_info");

    if (fileSourceInfo == null ||
      fileSourceInfo.uri == null ||
      personId == -1 ||
      organizationId == -1) {
      return;
    }

    // A null content type also fails all three comparisons and gets the wrong-format notification.
    String contentType = getContentResolver().getType(fileSourceInfo.uri);
    String uploadTag = AttachmentsUtils.getInstance().buildNotificationTag(
      "profile_photo_upload", fileSourceInfo.uri, null, null

    );
    String title = getString(R.string.person_profile_photo_upload_notification_subtitle);

    if (
      !"image/jpeg".equals(contentType) &&
        !"image/png".equals(contentType) &&
        !"image/gif".equals(contentType)
      ) {
      AttachmentsUtils.getInstance().notifyUploadError(
        this,
        null,
        uploadTag,
        title,
        R.string.person_profile_photo_upload_notification_wrong_format_text,
        null
        );

      return;
    }

    Person currentPerson = peopleDataHelper.getPerson(organizationId, personId, this);
    if (currentPerson == null) {
      return;
    }

    // Read before uploading so the refresh can tell when the server returns a different thumbnail
    // URL.
    String originalPhotoUrl = currentPerson.getPhotoThumbnailUrl();

    // This row has its own type and is removed by its Uri in finally, including on the early
    // returns.
    Uri resourceStatusResource = resourcesDataHelper.insertResourceStatus(
      "person_photo_upload", personId, true, false, this
    );

    try {
      BaseModel attachment = attachmentApi.uploadAttachmentFile(this, fileSourceInfo.uri, null, null);

      if (attachment == null) {
        AttachmentsUtils.getInstance().notifyUploadError(
          this,
          null,
          uploadTag,
          title,
          R.string.person_profile_photo_upload_notification_upload_error_text,
          null
          );

        return;
      }

     int responseCode =  peopleApi.updateProfilePhoto(this, attachment.getStringId(), personId);

      // Only a success code from setting the photo leads to the completion notice and the refresh.
      if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
        AttachmentsUtils.getInstance().notifyUploadComplete(
          this,
          null,
          uploadTag,
          title
          );

        refreshPersonPhoto(
          organizationId, personId, originalPhotoUrl
        );
      } else {
        AttachmentsUtils.getInstance().notifyUploadError(
          this,
          null,
          uploadTag,
          title,
          R.string.person_profile_photo_upload_notification_update_error_text,
          null
          );
      }
    } finally {
      resourcesDataHelper.deleteByUri(resourceStatusResource, this);
    }
  }



  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent or any other action is ignored.
    if (intent == null) return;

    final String action = intent.getAction();
    if ("ACTION_UPDATE_PROFILE_PHOTO".equals(action)) {
      handlePhotoUpload(intent);
    }
  }
}
