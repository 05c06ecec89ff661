// Stand-in for the X5 WebView SDK (com.tencent.smtt.sdk): browser-UI callbacks, adapted to android.webkit by WebView.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    public static class FileChooserParams {
        public final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        callback.onReceiveValue(null);
    }
}
