/*
 * Lazily builds and hands out one shared media data helper and one shared audio playlist items
 * data helper for the whole process. The factory itself is a singleton created through a nested
 * holder class. Each getter takes its own lock, builds its helper on the first call from helpers
 * fetched from other factories, and returns that same object on every later call. Because the two
 * helpers use separate lock objects, building one never waits on the other.
 */
package com.elrinix.pco.content.media;

import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory;

public class MediasDataHelperFactory {

    /**
     * Class initialization of the holder happens once, on the first call here, and the JVM runs it
     * under its own lock, so every caller gets the same factory without explicit synchronization.
     */
    public static MediasDataHelperFactory getInstance() {
        return MediasDataHelperFactoryHolder.INSTANCE;
    }

    private final Object mediasLock = new Object();
    private MediasDataHelper mediasDataHelper;

    private final Object audioLock = new Object();
    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;

    /**
     * The first call wires the audio attachment cache and the people data helper into a
     * content-provider-backed helper; later calls skip construction and return the stored one.
     */
    public AudioPlayListItemsDataHelper getAudioPlayListItemsDataHelper() {
        synchronized (audioLock) {
            if (audioPlayListItemsDataHelper == null) {
                AudioAttachmentCache attachmentCache = CacheFactory.getInstance().getAudioAttachmentCache();
                PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
                audioPlayListItemsDataHelper = new ContentProviderAudioPlayListItemsContentProviderDataHelper(attachmentCache, peopleDataHelper);
            }
        }
        return audioPlayListItemsDataHelper;
    }


    /**
     * The first call builds the content-provider media helper from the shared attachments helper
     * plus the properties and custom-field helpers; later calls return that same instance.
     */
    public MediasDataHelper getMediasDataHelper() {
        synchronized (mediasLock) {
            if (mediasDataHelper == null) {
                AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
                PropertiesDataHelper propertiesDataHelper = PropertiesDataHelperFactory.getInstance().getPropertiesDataHelper();
                CustomFieldsDataHelper customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper();
                mediasDataHelper = new ContentProviderMediasDataHelper(attachmentsDataHelper, propertiesDataHelper, customFieldsDataHelper);
            }
        }
        return mediasDataHelper;
    }

    /**
     * Private, so the holder's INSTANCE is the only way to obtain a factory.
     */
    private MediasDataHelperFactory() {}

    private static class MediasDataHelperFactoryHolder {

        private static final MediasDataHelperFactory INSTANCE = new MediasDataHelperFactory();
    }

}
