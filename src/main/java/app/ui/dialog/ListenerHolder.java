/*
 * Holds an empty nested Listener interface and a public no-argument constructor.
 */
package app.ui.dialog;

public class ListenerHolder {
  public interface Listener {
  }

  public ListenerHolder() {
  }
}
