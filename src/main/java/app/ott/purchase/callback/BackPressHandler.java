/*
 * Returning true makes PurchaseActivity skip its default back handling.
 */
package app.ott.purchase.callback;

public interface BackPressHandler {
    boolean onBackPressed();
}
