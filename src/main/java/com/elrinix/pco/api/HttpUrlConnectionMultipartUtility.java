/*
 * Builds a multipart/form-data request body and streams it to an HttpURLConnection. addFilePart
 * records each part's header, its input stream and a trailing CRLF, and addFooter records the
 * closing boundary. Both add the byte size of what they record to contentLength, so writeTo can
 * declare a fixed body length. writeTo then writes the form fields, each part's header, raw bytes
 * and CRLF, and finally the footer, in that order.
 */
package com.elrinix.pco.api;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class HttpUrlConnectionMultipartUtility {

    private class FormField {
        String content;
    }

    private class FilePart {
        final String header;
        final String footer;
        final InputStream stream;

        public FilePart(String header, String footer, InputStream stream) {
            this.header = header;
            this.footer = footer;
            this.stream = stream;
        }
    }

    private class Footer {
        final String text;

        public Footer(String text) {
            this.text = text;
        }
    }

    private final String boundary;
    private final String charset;
    private final FileTransferProgressListener progressListener;

    private List<FormField> formFields = new ArrayList<>();
    private List<FilePart> fileParts = new ArrayList<>();
    private Footer footer;

    /*
     * Total length of the request body, used for fixed-length streaming mode.
     */
    private long contentLength = 0;
    /**
     * Both are set only inside writeTo. writer wraps outputStream, so text and raw bytes reach the
     * same connection.
     */
    private OutputStream outputStream;
    private PrintWriter writer;

    public HttpUrlConnectionMultipartUtility(String boundary, String charset, FileTransferProgressListener progressListener) {
        this.boundary = boundary;
        this.charset = charset;
        this.progressListener = progressListener;
    }

    /**
     * length must be the exact byte count fileContent yields, since it goes into contentLength
     * unchecked. A mismatch breaks the fixed-length body declared in writeTo.
     */
    public void addFilePart(InputStream fileContent, long length,
                            String fieldName, String fileName, String mimeType) throws UnsupportedEncodingException {
        StringBuilder filePart = new StringBuilder();
        filePart.append("--").append(boundary).append("\r\n");
        filePart.append("Content-Disposition: form-data; name=\"")
                .append(fieldName).append("\"; filename=\"")
                .append(fileName).append("\"")
                .append("\r\n");
        filePart.append("Content-Type: ")
                .append(mimeType)
                .append("\r\n");
        filePart.append("Content-Transfer-Encoding: binary").append("\r\n")
                .append("\r\n");
        // The header is measured in bytes of the chosen charset, not in chars; a non-ASCII
        // fileName adds more bytes than characters.
        contentLength += filePart.toString().getBytes(charset).length;
        contentLength += length;
        StringBuilder footer = new StringBuilder();
        footer.append("\r\n");
        // The part trailer is the 2-byte CRLF that separates the file bytes from the next boundary
        // line.
        contentLength+= footer.toString().getBytes(charset).length;
        fileParts.add(new FilePart(filePart.toString(), footer.toString(), fileContent));
    }


    /*
     * This *must* be called before writeTo, which appends the closing boundary
     */
    public void addFooter() throws UnsupportedEncodingException {
        StringBuilder footer = new StringBuilder();
        footer.append("\r\n").append("--").append(boundary).append("--")
                .append("\r\n");
        // The closing line is the boundary length plus 8 bytes: CRLF, "--", the boundary, "--",
        // CRLF. With a 40-char boundary it adds 48.
        contentLength += footer.toString().getBytes(charset).length;
        this.footer = new Footer(footer.toString());
    }

    public void writeTo(HttpURLConnection urlConnection) throws IOException {
        // A fixed length is declared only when there is a progress listener. Without one, the
        // connection's default body handling applies.
        if (progressListener != null) {

            if (AndroidRuntimeUtils.supportsLongFixedLengthStreamingMode()) {
                urlConnection.setFixedLengthStreamingMode(contentLength);
            } else {
                // Older runtimes accept only an int length. The cast keeps the low 32 bits, so it
                // is correct only for bodies up to Integer.MAX_VALUE bytes.
                urlConnection.setFixedLengthStreamingMode((int) contentLength);
            }
        }
        outputStream = urlConnection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);
        for(FormField formField : formFields) {
            writer.append(formField.content);
        }
        for(FilePart filePart : fileParts) {
            writer.append(filePart.header);
            // The PrintWriter buffers text, and auto-flush doesn't apply to append. Both are
            // flushed before raw bytes go straight to outputStream; otherwise the header text
            // would land after the file bytes.
            writer.flush();
            outputStream.flush();
            long size = 0;
            byte[] buf = new byte[4096];
            int c = 0;
            while ((c = filePart.stream.read(buf)) != -1) {
                size += c;
                outputStream.write(buf, 0, c);
                if ((progressListener != null) ) {
                    // Reports cumulative bytes for the current part only; size restarts at 0 for
                    // each part.
                    progressListener.onProgress(size);
                }
            }
            outputStream.flush();
            writer.append(filePart.footer);
        }
        // Throws NullPointerException if addFooter was not called first.
        writer.append(footer.text);
        // Closing the writer flushes the remaining text and closes the connection's output stream,
        // which ends the request body.
        writer.close();
    }
}
