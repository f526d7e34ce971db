/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package app.billing.purchase;

public interface PurchaseMarker {
}
