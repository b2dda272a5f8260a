/*
 * Builds a form in code. onCreate sets a title-only layout and loads the grade bands, showBands
 * adds one row per band plus a Save button, and save reads each row back to send the whole list.
 * Rows are found again by their tag, the band's grade name, so the fetched bands array is the
 * state shared between display and save. Both requests are held in a disposable cleared on
 * destroy, and any failure shows as a toast.
 */
package co.valmera.app.ui.common.customgrading;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BaseActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The organisation's grade bands, opened from settings: each grade with the least percentage that
 * earns it, which the tutor may change. Results are graded with the bands saved.
 */
public class CustomGradingActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DataManager dataManager;
    private LinearLayout form;
    /**
     * Null until the load succeeds. The Save button exists only after that, so save always has the
     * array.
     */
    private JsonArray bands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.custom_grading);
        form.addView(title);
        setContentView(form);
        dataManager = ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager();
        disposables.add(dataManager.getGradeBands()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> showBands(response.getAsJsonArray("data")), this::showError));
    }

    /**
     * A row for each grade: its name and its least percentage, tagged with the grade; then Save.
     */
    private void showBands(JsonArray bands) {
        this.bands = bands;
        for (JsonElement element : bands) {
            JsonObject band = element.getAsJsonObject();
            LinearLayout row = new LinearLayout(this);
            TextView grade = new TextView(this);
            grade.setText(band.get("grade").getAsString());
            EditText least = new EditText(this);
            // Number keyboard with a decimal point but no minus sign, so typed values cannot be
            // negative.
            least.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            least.setText(band.get("minPercent").getAsString());
            // The grade name is the tag that save uses to find this field again.
            least.setTag(band.get("grade").getAsString());
            row.addView(grade);
            row.addView(least);
            form.addView(row);
        }
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        form.addView(save);
    }

    private void save() {
        JsonArray grades = new JsonArray();
        for (JsonElement element : bands) {
            String grade = element.getAsJsonObject().get("grade").getAsString();
            // Fields are looked up in the order of the fetched bands, so the saved list keeps the
            // server's order.
            String least = ((EditText) form.findViewWithTag(grade)).getText().toString().trim();
            JsonObject band = new JsonObject();
            band.addProperty("grade", grade);
            // An empty field or a lone point saves as 0; otherwise the text is parsed, so "72.5"
            // saves 72.5.
            band.addProperty("minPercent", least.isEmpty() || least.equals(".") ? 0 : Double.parseDouble(least));
            grades.add(band);
        }
        JsonObject body = new JsonObject();
        body.add("grades", grades);
        disposables.add(dataManager.saveGradeBands(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    showToast(R.string.grades_saved);
                    // The screen closes only after the server accepts, so on failure the edits
                    // stay on screen for another try.
                    finish();
                }, this::showError));
    }

    private void showError(Throwable throwable) {
        // A server error shows its own message; anything else shows the generic loading error.
        showToast(throwable instanceof RetrofitException ? ((RetrofitException) throwable).getErrorMessage()
                : getString(R.string.error_loading));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
