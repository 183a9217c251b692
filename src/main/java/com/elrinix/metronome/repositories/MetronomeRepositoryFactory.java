/*
 * Provides one shared MetronomeRepository: the factory is a holder-class singleton, and the
 * repository inside it is built on the first getRepository call with the ExecutorProvider
 * instance.
 */
package com.elrinix.metronome.repositories;

import com.elrinix.pco.ExecutorProvider;

public class MetronomeRepositoryFactory {

    /**
     * The nested holder class is loaded only on the first getInstance call, so the factory is
     * created then and not when this class loads.
     */
    private static class MetronomeRepositoryFactoryHolder {
        private static MetronomeRepositoryFactory instance = new MetronomeRepositoryFactory();
    }

    public static final MetronomeRepositoryFactory getInstance() {
        return MetronomeRepositoryFactoryHolder.instance;
    }

    private MetronomeRepository repository;

    public MetronomeRepository getRepository() {
        if (repository == null) {
            repository = new MetronomeRepositoryImpl(ExecutorProvider.getInstance());
        }

        return repository;
    }

    private MetronomeRepositoryFactory() {

    }
}
