package billing;

/**
 * Stand-in for the store's billing service, used by PurchaseActivity. It answers unpaid, always:
 * no store is reached and nothing changes the answer.
 */
public class BillingClient {

	/**
	 * Asks for the full version and returns true only when it was paid.
	 */
	public static boolean purchaseFullVersion() {
		return false;
	}
}
