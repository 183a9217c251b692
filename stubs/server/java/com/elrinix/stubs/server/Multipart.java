/*
 * Part of the stand-in API server (see StubServer): reads the first file part of a
 * multipart/form-data upload.
 */
package com.elrinix.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

final class Multipart {

    static final class Part {
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private Multipart() {
    }

    /**
     * Only the first part that names a filename is returned, and every other field and any further
     * file in the form are skipped, unlike a full multipart/form-data reader, which yields every
     * part.
     */
    static Part firstFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] b = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, b, 0);
        while (start >= 0) {
            int headersStart = start + b.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int next = indexOf(body, b, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            if (headers.contains("filename=")) {
                String filename = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                return new Part(filename, type, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return null;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
