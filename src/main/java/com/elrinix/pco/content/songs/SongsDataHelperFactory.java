/*
 * Lazily builds and caches one instance of each songs-related data helper behind a process-wide
 * singleton reached through getInstance. Each getter checks and fills its field while holding its
 * own lock, so concurrent first calls build that helper once and later calls return the cached
 * object. The getters wire their dependency graphs independently: each creates its own attachments
 * helper, and the songs helper receives a freshly built arrangements helper rather than the one
 * cached by getArrangementsDataHelper.
 */
package com.elrinix.pco.content.songs;

import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderCustomFieldsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderOptionsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderPropertiesDataHelper;

public class SongsDataHelperFactory {

	private SongsDataHelper songsDataHelper;
	private ArrangementsDataHelper arrangementsDataHelper;
	private KeysDataHelper keysDataHelper;
	private SongScheduledInstancesDataHelper scheduledInstancesDataHelper;

	/**
	 * Each helper has its own lock, so a slow first build of one helper blocks only callers of
	 * that same getter.
	 */
	private final Object songsLock = new Object();
	private final Object arrangementsLock = new Object();
	private final Object keysLock = new Object();
	private final Object scheduledInstancesLock = new Object();

	private SongsDataHelperFactory() {
	}

	/**
	 * The holder class is initialized only when getInstance first touches it, and JVM class
	 * initialization runs once, so the singleton is created exactly once without explicit locking.
	 */
	private static class SongsDataHelperFactoryHolder {
		private final static SongsDataHelperFactory instance = new SongsDataHelperFactory();
	}

	public static SongsDataHelperFactory getInstance() {
		return SongsDataHelperFactoryHolder.instance;
	}

	public ArrangementsDataHelper getArrangementsDataHelper() {
		synchronized (arrangementsLock) {
			if (arrangementsDataHelper == null) {
				ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
				ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
				// The keys helper and the arrangements helper built below receive the same
				// attachments helper instance created above.
				ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
				ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
				ContentProviderCustomFieldsDataHelper
						customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);

				arrangementsDataHelper = new ContentProviderArrangementsDataHelper(
						attachmentsDataHelper, propertiesDataHelper,
						keysDataHelper, customFieldsDataHelper
				);
			}
		}
		return arrangementsDataHelper;
	}

	public KeysDataHelper getKeysDataHelper() {
		synchronized (keysLock) {
			// This keys helper is separate from the one built inside any arrangements or songs
			// helper.
			if (keysDataHelper == null) {
				ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
				keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
			}
		}
		return keysDataHelper;
	}

	public SongScheduledInstancesDataHelper getScheduledInstancesDataHelper() {
		synchronized (scheduledInstancesLock) {
			if (scheduledInstancesDataHelper == null) {
				scheduledInstancesDataHelper = new ContentProviderSongScheduledInstancesDataHelper();
			}
		}
		return scheduledInstancesDataHelper;
	}

	public SongsDataHelper getSongsDataHelper() {
		synchronized (songsLock) {
			if (songsDataHelper == null) {
				ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
				ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
				ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
				ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
				ContentProviderCustomFieldsDataHelper
						customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);

				// This arrangements helper exists only inside the songs helper and is never stored
				// in the arrangementsDataHelper field.
				ContentProviderArrangementsDataHelper arrangementsDataHelper = new ContentProviderArrangementsDataHelper(
						attachmentsDataHelper, propertiesDataHelper,
						keysDataHelper, customFieldsDataHelper
				);

				songsDataHelper = new ContentProviderSongsDataHelper(
						attachmentsDataHelper, propertiesDataHelper, arrangementsDataHelper, customFieldsDataHelper
				);
			}
		}
		return songsDataHelper;
	}

}
