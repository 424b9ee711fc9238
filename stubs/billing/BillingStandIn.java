/*
 * Stand-in for the app store's billing service, which can't be had here. It charges nobody and
 * answers unpaid; only a test's own call to answerPaid makes it answer paid.
 */
package billing;

public final class BillingStandIn {
    private static boolean paid;

    /* For tests only */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /* Asks the store to buy the product; true when it was paid for */
    public static boolean purchase(String product) {
        return paid;
    }
}
