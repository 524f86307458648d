/*
 * STAND-IN. The operator's billing (SMS purchase) service that the charge screen asks before it
 * sells gold is not part of this game. This stand-in always answers unpaid: no key, setting or
 * product passes it, and nothing here grants anything.
 */
package unnamed;

public final class BillingService {

    private BillingService() {
    }

    /** Asks the operator to bill the product; the stand-in's answer is always unpaid (false). */
    public static boolean pay(int product) {
        return false;
    }
}
