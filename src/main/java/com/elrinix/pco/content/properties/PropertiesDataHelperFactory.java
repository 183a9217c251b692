/*
 * A process-wide singleton that creates one custom fields helper, wired to a new options helper,
 * and one properties helper on first request and then keeps returning them. Each helper is checked
 * and created inside its own lock, so concurrent first calls build only one instance of each. The
 * nested holder class creates the factory itself the first time getInstance is called.
 */
package com.elrinix.pco.content.properties;

public class PropertiesDataHelperFactory {

    private PropertiesDataHelper propertiesDataHelper;
    private CustomFieldsDataHelper customFieldsDataHelper;

    private final Object propertiesLock = new Object();
    private final Object customFieldsLock = new Object();
    private final Object optionsLock = new Object();

    /**
     * Static Holder Pattern
     */
    private static class PropertiesDataHelperFactoryHolder {

        /**
         * The JVM initialises this class once, on first access, so INSTANCE is built lazily and
         * only once.
         */
        private static final PropertiesDataHelperFactory INSTANCE = new PropertiesDataHelperFactory();

    }

    private PropertiesDataHelperFactory() {
        super();
    }

    public static PropertiesDataHelperFactory getInstance() {
        return PropertiesDataHelperFactoryHolder.INSTANCE;
    }

    public CustomFieldsDataHelper getCustomFieldsDataHelper() {
        synchronized (customFieldsLock) {
            if (customFieldsDataHelper == null) {
                // The options helper is created only here and handed to the custom fields helper;
                // the factory keeps no reference to it.
                OptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);
            }
        }
        return customFieldsDataHelper;
    }

    public PropertiesDataHelper getPropertiesDataHelper() {
        synchronized (propertiesLock) {
            if (propertiesDataHelper == null) {
                propertiesDataHelper = new ContentProviderPropertiesDataHelper();
            }
        }
        return propertiesDataHelper;
    }

}
