/*
 * A bottom sheet that reads the redeem minimum, message and balance from its arguments, prefills
 * the balance, and checks the typed amount when Redeem is tapped. A valid amount goes to redeem,
 * which calls the server through the application's DataManager. On success it passes the coins
 * spent and SMS credited to the listener and dismisses; on failure it shows a toast. Requests are
 * held in a disposable that is cleared when the view is destroyed.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Redeems coins for SMS: the user enters how many coins (from the minimum up to the balance), the
 * server takes them and tells how many SMS they gave, and the listener hears of it.
 */
public class SmsRechargeBottomSheet extends BottomSheetDialogFragment {

    public interface RedeemListener {
        void onCreditsRedeemed(int creditSpent, int smsAmount);
    }

    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Optional and set after newInstance. It is a plain field, not an argument, so a re-created
     * sheet has no listener until one is set again.
     */
    private RedeemListener redeemListener;

    public static SmsRechargeBottomSheet newInstance(int minRedeemCoins, String redeemMessage, int totalCredits) {
        Bundle args = new Bundle();
        args.putInt("param_min_coins", minRedeemCoins);
        args.putString("param_message", redeemMessage);
        args.putInt("param_total_coins", totalCredits);
        SmsRechargeBottomSheet sheet = new SmsRechargeBottomSheet();
        sheet.setArguments(args);
        return sheet;
    }

    public void setRedeemListener(RedeemListener redeemListener) {
        this.redeemListener = redeemListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_sheet_sms_recharge, container, false);
        // A missing argument reads as 0, the default of getInt.
        int min = requireArguments().getInt("param_min_coins");
        int total = requireArguments().getInt("param_total_coins");
        ((TextView) view.findViewById(R.id.tv_redeem_message)).setText(requireArguments().getString("param_message"));
        EditText etCoins = view.findViewById(R.id.et_coins);
        etCoins.setText(String.valueOf(total));
        view.findViewById(R.id.btn_redeem).setOnClickListener(v -> {
            String text = etCoins.getText().toString().trim();
            // Anything that is not a plain digit string maps to -1, which fails the range check,
            // and the cap of nine digits keeps parseInt within int range. With min 50 and total
            // 200, "120" passes, "30" and "2a" are refused, and "0120" parses to 120.
            int coins = TextUtils.isDigitsOnly(text) && !text.isEmpty() && text.length() < 10 ? Integer.parseInt(text) : -1;
            // Both bounds are inclusive; if the minimum exceeds the balance, every amount is
            // refused.
            if (coins < min || coins > total) {
                Toast.makeText(requireContext(), getString(R.string.redeem_between_x_and_y, min, total), Toast.LENGTH_SHORT).show();
                return;
            }
            redeem(coins);
        });
        return view;
    }

    private void redeem(int coins) {
        SchedulerProvider schedulers = new SchedulerProvider();
        disposable.add(((ValmeraApplication) requireActivity().getApplication()).getApplicationComponent().getDataManager()
                .redeemCredits(coins)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> {
                    if (redeemListener != null) {
                        redeemListener.onCreditsRedeemed(response.getCreditSpent(), response.getSmsAmount());
                    }
                    // The sheet is dismissed only on success, so after an error the user can
                    // correct the amount and try again.
                    dismiss();
                }, throwable -> Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onDestroyView() {
        // Clearing here drops a pending response, so no listener call or dismiss runs after the
        // view is gone.
        disposable.clear();
        super.onDestroyView();
    }
}
