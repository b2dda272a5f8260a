/*
 * A ListView dialog over the given countries, where header rows show a name in bold and cannot be
 * tapped. Country rows show name and ISO code, bold when their code matches the selected one. The
 * two listener interfaces meet in one stored listener, and nothing is built until initViews runs.
 */
package co.valmera.app.ui.common.signup.country;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.valmera.app.R;
import co.valmera.app.data.model.signups.CountryResponse;

import java.util.ArrayList;

/**
 * The countries to pick from, under their initials' headers; the one picked goes to the listener
 * and the dialog closes.
 */
public class CountryPickerDialog extends Dialog {

    public interface OnCountrySelectedListener {
        void onCountrySelected(CountryResponse country);
    }

    /**
     * It has the same method shape as OnCountrySelectedListener, and the second constructor adapts
     * it with a method reference.
     */
    public interface CountryListener {
        void onCountrySelected(CountryResponse country);
    }

    private final CountryResponse selected;
    /**
     * The list used to build the rows and to look up the tapped position, so both read the same
     * order.
     */
    private final ArrayList<CountryResponse> countries;
    private final OnCountrySelectedListener listener;

    public CountryPickerDialog(Context context, CountryResponse selected, ArrayList<CountryResponse> countries,
                               OnCountrySelectedListener listener) {
        super(context);
        this.selected = selected;
        this.countries = countries;
        this.listener = listener;
    }

    public CountryPickerDialog(Context context, CountryResponse selected, ArrayList<CountryResponse> countries,
                               CountryListener listener) {
        this(context, selected, countries, (OnCountrySelectedListener) listener::onCountrySelected);
    }

    /**
     * The constructors build no views, so this must run before the dialog shows anything.
     */
    public void initViews() {
        setTitle(R.string.pick_country);
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<CountryResponse>(getContext(), android.R.layout.simple_list_item_1, countries) {
            @Override
            public boolean isEnabled(int position) {
                // Disabled header rows get no item clicks from ListView, so a header is never
                // reported as a pick.
                return !getItem(position).isHeader();
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                CountryResponse country = getItem(position);
                // Headers show the bare name, while countries show it with the ISO code in
                // brackets.
                row.setText(country.isHeader() ? country.getCountryname()
                        : country.getCountryname() + " (" + country.getCountryISO() + ")");
                // Every non-header row whose code equals the selected country's code is bold, so
                // two rows with one code both show bold; with no selection none are.
                boolean current = selected != null && !country.isHeader()
                        && country.getCourtryCode() != null && country.getCourtryCode().equals(selected.getCourtryCode());
                row.setTypeface(null, country.isHeader() || current ? Typeface.BOLD : Typeface.NORMAL);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The listener gets the country at the tapped position, and then the dialog closes.
            listener.onCountrySelected(countries.get(position));
            dismiss();
        });
        setContentView(list);
    }
}
