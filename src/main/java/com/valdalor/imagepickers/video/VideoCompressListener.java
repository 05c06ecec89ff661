/*
 * Callbacks reporting video compression progress, success with paths and time, or failure.
 */
package com.valdalor.imagepickers.video;

public interface VideoCompressListener {

    void onProgress(int percent);
    void onSuccess(String firstPath, String desPath,long time);
    void onFail(String info);

}
