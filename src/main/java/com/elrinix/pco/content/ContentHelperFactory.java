/*
 * Process-wide singleton that lazily creates one ContentServiceHelper, the WorkManager-backed
 * implementation, and returns it on every later call.
 */
package com.elrinix.pco.content;

public class ContentHelperFactory {

    public static final ContentHelperFactory getInstance() {
        return ContentFactoryHolder.instance;
    }

    /**
     * The holder class initializes on first getInstance(), which creates the factory lazily
     * without explicit locking.
     */
    private static class ContentFactoryHolder {
        private static ContentHelperFactory instance = new ContentHelperFactory();
    }

    private ContentHelperFactory() {

    }

    private ContentServiceHelper contentServiceHelper;

    private Object lock = new Object();

    public ContentServiceHelper getContentServiceHelper() {
        synchronized (lock) {
            // Created at most once under the lock; later calls return the same helper.
            if (contentServiceHelper == null) {
                contentServiceHelper = new DatabaseContentServiceHelper();
            }
        }
        return contentServiceHelper;
    }
}
