/*
 * Only holds Target, a marker interface that MarketTask casts to StateHolder.
 */
package app.ui.dialog;

public class MarketService {

    public interface Target {}
}
