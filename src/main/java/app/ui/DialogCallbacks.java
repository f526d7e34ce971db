/*
 * Declares five empty listener interfaces, each implemented by one billing runner's inner Task,
 * plus a platformName field that starts as null.
 */
package app.ui;

public class DialogCallbacks {
    public interface AcknowledgeListener {}
    public interface CheckItemListener {}
    public interface ItemInfoListener {}
    public interface PurchaseListener {}
    public interface UseItemListener {}

    public String platformName = null;
}
