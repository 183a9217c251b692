package com.elrinix.planningcenteronline.audioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the system does for an in-process service: creates it once, and hands its binder to every
 * bindService / onServiceConnected for it (Robolectric otherwise connects with a null binder).
 */
public final class LocalService {

    private LocalService() {
    }

    public static <S extends Service> S create(Class<S> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        S service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }
}
