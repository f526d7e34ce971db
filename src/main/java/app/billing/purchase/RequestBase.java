/*
 * Declares an interface with no members, which PurchaseRequest implements.
 */
package app.billing.purchase;

public interface RequestBase {
}
