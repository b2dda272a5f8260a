/*
 * Fee-screen helpers: a batch-count label built from string resources, and a taxed amount handed
 * straight to DateUtils2.
 */
package co.valmera.app.utils;

import android.content.Context;

import co.valmera.app.R;

public final class FeeUtils {

    private FeeUtils() {
    }

    /**
     * "All batches" when none is chosen (no filter), else how many are.
     */
    public static String getBatchesCountText(Context context, int count) {
        // Zero means no batch filter, so the all-batches label shows; otherwise count picks the
        // plural form and fills it, e.g. 3 gives the three-batches text.
        return count == 0 ? context.getString(R.string.all_batches)
                : context.getResources().getQuantityString(R.plurals.x_batches_selected, count, count);
    }

    public static double getAmountWithTax(double discountedAmount, int taxType, double taxValue) {
        return DateUtils2.getAmountWithTax(discountedAmount, taxType, taxValue);
    }
}
