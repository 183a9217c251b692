/*
 * Process-wide singleton that lazily creates the content-provider-backed helpers for attachments,
 * resources and saved logins. Each helper is created once on first request and then returned on
 * every call.
 */
package com.elrinix.pco.content;

import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;
import com.elrinix.pco.content.login.ContentProviderSavedLoginsDataHelper;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.resources.ContentProviderResourcesDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

public class SharedDataHelperFactory {

    public static SharedDataHelperFactory getInstance() {
        return SharedDataHelperFactoryHolder.instance;
    }

    /**
     * One lock per helper, so creating one helper never waits on another.
     */
    private final Object attachmentsLock = new Object();
    private final Object resourcesLock = new Object();
    private final Object savedLoginsLock = new Object();

    private AttachmentsDataHelper attachmentsHelper;
    private ResourcesDataHelper resourcesHelper;
    private SavedLoginsDataHelper savedLoginsHelper;

    private SharedDataHelperFactory() {
    }

    public AttachmentsDataHelper getAttachmentsDataHelper() {
        synchronized (attachmentsLock) {
            // Created under its own lock the first time it is requested; later calls return the
            // same object.
            if (attachmentsHelper == null) {
                attachmentsHelper = new ContentProviderAttachmentsDataHelper();
            }
        }
        return attachmentsHelper;
    }

    public ResourcesDataHelper getResourcesDataHelper() {
        synchronized (resourcesLock) {
            // Same lazy pattern as the attachments helper.
            if (resourcesHelper == null) {
                resourcesHelper = new ContentProviderResourcesDataHelper();
            }
        }
        return resourcesHelper;
    }

    public SavedLoginsDataHelper getSavedLoginsDataHelper() {
        synchronized (savedLoginsLock) {
            // Same lazy pattern, guarded by its own lock.
            if (savedLoginsHelper == null) {
                savedLoginsHelper = new ContentProviderSavedLoginsDataHelper();
            }
        }
        return savedLoginsHelper;
    }

    /**
     * The instance is built when this holder class first loads, which happens on the first
     * getInstance() call.
     */
    private static class SharedDataHelperFactoryHolder {
        private final static SharedDataHelperFactory instance = new SharedDataHelperFactory();
    }
}
