/*
 * Keeps one bitmap and blurs it with a JavaBlurProcess chosen at construction. Each blur(radius)
 * call passes the stored image and the radius to that process, keeps the returned bitmap as the
 * latest result and returns it.
 */
package com.elrinix.planningcenteronline.blur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StackBlurManager {
    static final int threadCount = Runtime.getRuntime().availableProcessors();
    static final ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    private final BlurProcess _blurProcess;

    private Bitmap _image;
    private Bitmap _result;

    public StackBlurManager(Bitmap image) {
        _image = image;
        _blurProcess = new JavaBlurProcess();
    }

    public Bitmap blur(int radius) {
        _result = _blurProcess.blur(_image, radius);
        return _result;
    }

    private static volatile boolean enabled = true;
}
