/*
 * Holds one lazily created implementation for each repository interface and returns that same
 * object on every later call. The factory itself is a singleton kept in a nested holder class.
 * Each getter builds its repository under its own static lock and hands it
 * ExecutorProvider.getInstance().
 */
package com.elrinix.pco.repositories;

import com.elrinix.pco.ExecutorProvider;

public class RepositoryFactory {
    private AudioAttachmentCacheRepository audioAttachmentCacheRepository;
    private PeopleRepository peopleRepository;
    private OrganizationRepository organizationRepository;
    private MediaRepository mediaRepository;
    private SongsRepository songsRepository;
    private PlansRepository plansRepository;
    private ChatRepository chatRepository;

    /**
     * One lock per repository, so building one repository never waits on another getter.
     */
    private static final Object peopleLock = new Object();
    private static final Object organizationLock = new Object();
    private static final Object audioAttachmentLock = new Object();
    private static final Object mediaLock = new Object();
    private static final Object songsLock = new Object();
    private static final Object plansLock = new Object();
    private static final Object chatLock = new Object();

    /**
     * The JVM initializes the holder class on first access, so the factory is created exactly once
     * without explicit locking.
     */
    public static final RepositoryFactory getInstance() {
        return RepositoryFactoryHolder.instance;
    }

    /**
     * The null check runs inside the lock, so two threads making the first call at the same moment
     * create only one instance; later calls return the stored one.
     */
    public AudioAttachmentCacheRepository getAudioAttachmentCacheRepository() {
        synchronized (audioAttachmentLock) {
            if (audioAttachmentCacheRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                audioAttachmentCacheRepository = new AudioAttachmentCacheRepositoryProcessor(executorProvider);
            }
        }
        return audioAttachmentCacheRepository;
    }

    public MediaRepository getMediaRepository() {
        synchronized (mediaLock) {
            if (mediaRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                mediaRepository = new MediaRepositoryProcessor(executorProvider);
            }
        }
        return mediaRepository;
    }

    /**
     * Creates the single OrganizationRepositoryProcessor; its loadOrganization guard is static in
     * any case, so the guard would not depend on this.
     */
    public OrganizationRepository getOrganizationRepository() {
        synchronized (organizationLock) {
            if (organizationRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                organizationRepository = new OrganizationRepositoryProcessor(executorProvider);
            }
        }
        return organizationRepository;
    }

    public PeopleRepository getPeopleRepository() {
        synchronized (peopleLock) {
            if (peopleRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                peopleRepository = new PeopleRepositoryProcessor(executorProvider);
            }
        }
        return peopleRepository;
    }

    public PlansRepository getPlansRepository() {
        synchronized (plansLock) {
            if (plansRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                plansRepository = new PlansRepositoryProcessor(executorProvider);
            }
        }
        return plansRepository;
    }

    public SongsRepository getSongsRepository() {
        synchronized (songsLock) {
            if (songsRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                songsRepository = new SongsRepositoryProcessor(executorProvider);
            }
        }
        return songsRepository;
    }

    public ChatRepository getChatRepository() {
        synchronized (chatLock) {
            if (chatRepository == null) {
                ExecutorProvider executorProvider = ExecutorProvider.getInstance();
                chatRepository = new ChatRepositoryProcessor(executorProvider);
            }
        }
        return chatRepository;
    }

    /**
     * Private, so the holder's field is the only instance.
     */
    private RepositoryFactory() {

    }

    private static class RepositoryFactoryHolder {
        /**
         * Built when RepositoryFactoryHolder is first loaded, which the first getInstance call
         * triggers.
         */
        private static RepositoryFactory instance = new RepositoryFactory();
    }


}
