/*
 * Carries the empty nested Target interface that ClearAndNotifyTask accepts as its target.
 */
package app.ui.dialog;

public class BaseHolder {
    public interface Target {
    }
}
