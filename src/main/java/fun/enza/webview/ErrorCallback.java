/*
 * Receives the message JsBridge reports when an event cannot be delivered.
 */
package fun.enza.webview;

public interface ErrorCallback {
  public void onError(String error);
}
