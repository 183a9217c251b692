/*
 * Hands out one shared PushNotificationUtils, created lazily under a lock on the first getUtils
 * call; the factory itself is created once, when getInstance first touches its holder class.
 */
package com.elrinix.planningcenteronline.pushnotifications;

public class PushNotificationUtilsFactory {
  private PushNotificationUtils utils;

  private final Object lock = new Object();

  public static final PushNotificationUtilsFactory getInstance() {
    return PushNotificationUtilsFactoryHolder.instance;
  }

    public PushNotificationUtils getUtils() {
        synchronized (lock) {
          if (utils == null) {
            utils = new PushNotificationUtils();
          }
        }
        return utils;
      }

  private PushNotificationUtilsFactory() {
  }

  private static class PushNotificationUtilsFactoryHolder {
    private static PushNotificationUtilsFactory instance =
        new PushNotificationUtilsFactory();
  }
}
