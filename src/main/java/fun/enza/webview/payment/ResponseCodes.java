package fun.enza.webview.payment;

/**
 * Maps a billing status into the page's response code: 0 success, 1 cancelled, 15 failure.
 */
public final class ResponseCodes {
    public static int map(int statusCode) {
        switch (statusCode) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 15;
        }
    }
}
