/*
 * A Runnable that can also be given integer progress values through onProgress.
 */
package fun.enza.webview.b.a;

public interface ProgressListener extends Runnable {
    void onProgress(int progress);
}
