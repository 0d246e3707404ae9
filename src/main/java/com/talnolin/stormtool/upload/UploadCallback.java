/*
 * Receives an upload's result: the file's URL, or an error message.
 */
package com.talnolin.stormtool.upload;

public interface UploadCallback {
    void onSuccess(String url);
    void onFailure(String msg);
}
