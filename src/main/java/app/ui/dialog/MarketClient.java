/*
 * Concrete MarketService with an empty constructor, handed to MarketTask.
 */
package app.ui.dialog;

public class MarketClient extends MarketService {
	public MarketClient() {
	}
}
