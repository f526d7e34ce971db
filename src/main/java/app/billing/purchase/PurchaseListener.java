/*
 * Callback with three outcomes: success, an error message, or a string result.
 */
package app.billing.purchase;

public interface PurchaseListener {

    void onSuccess();

    void onError(String s);

    void onResult(String s);

}
