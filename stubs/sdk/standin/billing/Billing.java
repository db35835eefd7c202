/*
 * Stand-in for the outside payment service through which the app buys a package (PagePackages).
 * Billing is not rebuilt: every purchase answers unpaid, and nothing sets it to paid.
 */
package standin.billing;

public final class Billing {

	public interface PayListener {
		void onPayResult(boolean paid);
	}

	private Billing() {
	}

	/** Asks to pay price for the item and answers the listener at once: always unpaid. */
	public static void pay(String itemId, String itemName, String price, PayListener listener) {
		listener.onPayResult(false);
	}
}
