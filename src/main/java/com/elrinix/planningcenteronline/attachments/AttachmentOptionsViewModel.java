/*
 * Creates and removes the output target for a camera capture on the disk I/O executor and
 * publishes the result through LiveData that the options fragment observes. With scoped storage,
 * createPhoto inserts a JPEG entry into the shared images collection and posts its URI; otherwise
 * it creates a uniquely named temp file in the public pictures directory and posts the absolute
 * path. deleteMediaItem and deleteTempFile post null first, then remove the item or file. The
 * matching LiveData getter must be called before createPhoto, which posts to that holder without
 * creating it.
 */
package com.elrinix.planningcenteronline.attachments;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.io.File;

public class AttachmentOptionsViewModel extends BaseViewModel {

    private static final String TAG = AttachmentOptionsViewModel.class.getSimpleName();

    /**
     * Created lazily by the getters; null until the fragment asks for them.
     */
    private MutableLiveData<String> photoPathData;
    private MutableLiveData<Uri> photoUriData;

    public AttachmentOptionsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns null if the directory lookup throws; File.createTempFile then falls back to the
     * default temporary directory.
     */
    private File getPublicPicturesDir() {
        File storageDir = null;
        try {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "" /* child */);
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while getting a storage directory to store photos!" + e.getMessage());
            storageDir = null;
        }
        return storageDir;
    }

    /**
     * Adds an images row named title plus ".jpg", with the jpg MIME type and the Pictures relative
     * path; the returned content URI is where the camera app writes, and ContentResolver.insert
     * can return null.
     */
    @TargetApi(29)
    private Uri insertPhotoMediaItem(String title) {
        ContentResolver resolver = getApplication().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"));
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public LiveData<String> getPhotoPath() {
        if (photoPathData == null) {
            photoPathData = new MutableLiveData();
        }
        return photoPathData;
    }

    public LiveData<Uri> getPhotoUri() {
        if (photoUriData == null) {
            photoUriData = new MutableLiveData();
        }
        return photoUriData;
    }

    /**
     * Posting null makes observers drop the old URI; a deleted count of 0 means no matching row
     * and is only logged.
     */
    public void deleteMediaItem(final Uri uri) {
        ExecutorProvider.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (photoUriData != null) {
                    photoUriData.postValue(null);
                }
                int deleted =
                        getApplication().getContentResolver().delete(uri, null, null);
                if (deleted == 0) {
                    Log.e(TAG, "Error encountered while deleting a media item! No item found.");
                }
            }
        });
    }

    /**
     * Only an existing file is deleted; a failed delete or an exception is logged, not reported to
     * the caller.
     */
    public void deleteTempFile(final String path) {
        ExecutorProvider.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (photoPathData != null) {
                    photoPathData.postValue(null);
                }
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            Log.e(TAG, "Error encountered while deleting a temp file! File could not be deleted.");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error encountered while deleting a temp file!" + e.getMessage());
                }
            }
        });
    }

    /**
     * postValue hands the result to the main thread; File.createTempFile appends random digits to
     * the prefix before ".jpg", so captures in the same second do not collide. If creation throws,
     * nothing is posted and the camera never starts.
     */
    public void createPhoto(final String fileName) {
        ExecutorProvider.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (AndroidRuntimeUtils.usesScopedStorage()) {
                    Uri uri = insertPhotoMediaItem(fileName);
                    photoUriData.postValue(uri);
                } else {
                    try {
                        File tempFile = File.createTempFile(fileName, ".jpg", getPublicPicturesDir());
                        String tempFilePath = tempFile.getAbsolutePath();
                        photoPathData.postValue(tempFilePath);
                    } catch (Exception e) {
                        Log.e(TAG, "Error encountered while getting creating a temp file!" + e.getMessage());
                    }
                }
            }
        });
    }

}
