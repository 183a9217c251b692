/*
 * Single-method callback receiving a long transferred count; usable as a lambda.
 */
package com.elrinix.pco.api.organization.interfaces;

public interface FileTransferProgressListener {
    void onProgress(long transferred);
}
