package app.billing.purchase;

/**
 * Receives one failure as a numeric code plus a message.
 */
public interface ErrorListener {

    void onError(int code, String message);

}
