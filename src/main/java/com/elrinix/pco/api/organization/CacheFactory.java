/*
 * Supplies one process-wide AudioAttachmentCache, built lazily from the ApiFactory's user-agent
 * provider, API client and attachment API. The factory itself is a holder-class singleton, so the
 * JVM creates it on first use of getInstance. Cache creation is then guarded by a private lock.
 */
package com.elrinix.pco.api.organization;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.network.UserAgentInfoProvider;

public class CacheFactory {

    private static class CacheFactoryHolder {
        private static CacheFactory instance = new CacheFactory();
    }

    public static final CacheFactory getInstance() {
        return CacheFactoryHolder.instance;
    }

    private AudioAttachmentCache cache;

    private Object lock = new Object();

    private CacheFactory() {}


    public AudioAttachmentCache getAudioAttachmentCache() {
        // The check and the construction sit under one lock, so concurrent first callers still
        // share a single cache instance.
        synchronized (lock) {
            if(cache == null) {
                UserAgentInfoProvider userAgentInfoProvider = ApiFactory.getInstance().getUserAgentInfoProvider();
                ApiClient apiClient = ApiFactory.getInstance().getApiClient();
                AttachmentApi attachmentApi = ApiFactory.getInstance().getAttachmentApi();
                cache = new FileBasedAudioAttachmentCache(
                        userAgentInfoProvider,
                        apiClient,
                        attachmentApi);
            }
        }
        // Read outside the lock is fine here, since once set the field is never cleared or
        // replaced.
        return cache;
    }

}
