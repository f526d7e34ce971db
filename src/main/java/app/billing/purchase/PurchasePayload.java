/*
 * Holds one public mutable string, payload, with no other behaviour.
 */
package app.billing.purchase;

public class PurchasePayload {

    public String payload;

}
