/*
 * Stand-in for the outside payment service through which the app buys a package (PagePackages).
 * Billing is not rebuilt: every purchase answers unpaid. Nothing in the app sets it to paid; only
 * code among the tests may (setPaidForTests).
 */
package standin.billing;

public final class Billing {

	public interface PayListener {
		void onPayResult(boolean paid);
	}

	private static boolean paid;

	private Billing() {
	}

	/**
	 * Asks to pay price for the item and answers the listener at once: unpaid unless a test set
	 * otherwise.
	 */
	public static void pay(String itemId, String itemName, String price, PayListener listener) {
		listener.onPayResult(paid);
	}

	/** For tests only. */
	public static void setPaidForTests(boolean value) {
		paid = value;
	}
}
