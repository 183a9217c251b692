/*
 * Streams the contents of a content URI as an OkHttp request body and reports the running byte
 * count to an optional listener. contentLength opens its own asset descriptor only to read the
 * size. writeTo reads through openInputStream, which fills the shared stream field, and writeTo
 * clears that field when it finishes, so each write opens the URI again from its start.
 */
package com.elrinix.pco.api;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class InputStreamRequestBody extends RequestBody {

    private final MediaType mediaType;
    private final ContentResolver contentResolver;
    private final Uri uri;
    private final FileTransferProgressListener progressListener;

    /**
     * Set by openInputStream and reset to null in writeTo's finally block, including when the copy
     * fails partway.
     */
    private InputStream stream;

    public InputStreamRequestBody(MediaType mediaType, ContentResolver contentResolver, Uri uri, FileTransferProgressListener progressListener) {
        this.mediaType = mediaType;
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.progressListener = progressListener;
    }

    /**
     * Opens the stream once per write and reuses it until it is closed. Checked failures are
     * rethrown unchecked so callers need no throws clause.
     */
    private InputStream openInputStream(Uri uri) {
        try {
            if (stream == null) {
                stream = contentResolver.openInputStream(uri);
            }
        } catch (Throwable throwable) { throw sneakyThrow(throwable); } return stream;
    }

    @Override
    public long contentLength() {
        try {
            // When the size is not known, this returns -1, which OkHttp treats as an unknown
            // length.
            try (AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(uri, "r")) {
                return descriptor == null ? -1 : descriptor.getLength();
            }
        } catch (Throwable throwable) { throw sneakyThrow(throwable); }
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(openInputStream(uri));
            long total = 0;
            long read;
            // Each read moves at most 4096 bytes into the sink's buffer and returns -1 at the end
            // of the data. Flushing after every chunk pushes those bytes on before the listener is
            // told. With full reads, a 10,000-byte file reports 4096, 8192, then 10000.
            while ((read = source.read(sink.buffer(), 4096)) != -1) {
                total += read;
                sink.flush();
                if (progressListener != null) {
                    progressListener.onProgress(total);
                }
            }
        } finally {
            if (source != null) {
                // Closing the Okio source also closes the InputStream it wraps.
                source.close();
            }
            stream = null;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original Throwable is thrown as
        // it is. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)"; nothing is ever returned.
        throw (T) thrown;
    }
}
