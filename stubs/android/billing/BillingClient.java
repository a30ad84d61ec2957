package billing;

/**
 * Stand-in for the store's billing service, used by PurchaseActivity. It answers unpaid, always:
 * no store is reached and no app code changes the answer. Only tests may set {@link #answerPaid}
 * to see the paid path.
 */
public class BillingClient {

	/**
	 * The answer every purchase gets. False means unpaid.
	 */
	public static boolean answerPaid = false;

	/**
	 * Asks for the full version and returns true only when it was paid.
	 */
	public static boolean purchaseFullVersion() {
		return answerPaid;
	}
}
