/*
 * Loads phone-number rows from the device contacts provider, shows them in a searchable list
 * through AddFromContactsAdapter, and passes the validated selection to the host activity. After
 * the views are bound and the presenter is attached, onViewCreated creates the adapter. It then
 * either starts the cursor loader or asks for the contacts permission, and a granted permission
 * starts the same loader. onLoadFinished merges the rows into contactsMap, sorts them into
 * contacts and pushes them to the adapter. The done button reads the adapter's selected map,
 * validates each mobile against the stored country data, and hands the valid copies to the
 * ContactsSelectListener that the host must implement.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.R;
import co.valmera.app.data.model.contact.ContactModel;

import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.ContactsHelper;
import co.valmera.app.utils.ErrorLogger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.inject.Inject;

public class SelectContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ActivityView {

    public static final String TAG = SelectContactsFragment.class.getSimpleName();

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.rv_contacts)
    public RecyclerView rv_contacts;

    @BindView(R.id.tv_no_contacts)
    public TextView tv_no_contacts;

    @BindView(R.id.progress_bar)
    public ProgressBar progress_bar;

    @BindView(R.id.fab_done)
    public FloatingActionButton fab_done;

    @Inject
    public BasePresenter<ActivityView> presenter;

    public AddFromContactsAdapter adapter;

    /**
     * Queries phone data rows, so a contact with several numbers produces several rows.
     */
    public Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    public ArrayList<ContactModel> contacts = new ArrayList<>();

    /**
     * Deduplicates by mobile with spaces removed, so a later row with the same number overwrites
     * the earlier one. The map is never cleared, so entries build up across loader deliveries.
     */
    public HashMap<String, ContactModel> contactsMap = new HashMap<>();
    public ContactsSelectListener listener;

    @Inject
    public ContactsHelper contactsHelper;

    /**
     * The flag travels in the arguments bundle, which survives fragment re-creation. onViewCreated
     * reads it back.
     */
    public static SelectContactsFragment newInstance(boolean isSingleSelect) {
        SelectContactsFragment fragment = new SelectContactsFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_is_single_select", isSingleSelect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_contacts, container, false);

        setupView(view);

        return view;
    }

    public final void setupView(View view) {
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnBinder(unbinder);

        // Injection must come before attachView, because presenter is null until it runs.
        getComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view) {

        boolean isSingleSelect = getArguments().getBoolean("param_is_single_select");

        rv_contacts.setHasFixedSize(true);
        rv_contacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list. updateContacts later fills that same list object.
        adapter = new AddFromContactsAdapter(getActivity(), new ArrayList<>(), isSingleSelect);
        rv_contacts.setAdapter(adapter);

        // Loader id 1 is the only loader here. initLoader reuses an existing loader with that id,
        // so re-creation delivers the last cursor instead of starting a new query.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            setProgressVisible(true);
            setFabVisible(false);
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else {
            // Uses request code 1. onPermissionResult handles the outcome.
            askPermissions(1, presenter.getPermissions(Manifest.permission.READ_CONTACTS));
        }

        setupSearch();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        if (isGranted) {
            setProgressVisible(true);
            setFabVisible(false);
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else {
            displayMessage(getString(R.string.permission_required_for_fetching_contact_list), true);
            setProgressVisible(false);
            setFabVisible(false);
            // A denial still refreshes the list, so the empty-state text appears.
            updateContactList();
        }
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        // With null projection and selection, every column of every phone row is returned, sorted
        // by display name regardless of case.
        return new CursorLoader(getParentActivity(), contentUri, null, null,
                null, "upper(display_name) ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Rewinds first, because a redelivered cursor may already have been read to the end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            try {
                ContactModel contact = new ContactModel();
                // data1 holds the phone number in phone rows. Any exception in building one
                // contact skips only that row.
                contact.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                contact.setMobile(cursor.getString(cursor.getColumnIndex("data1")));
                // A null number throws here, so the catch skips that row.
                String key = contact.getMobile().replace(" ", "");
                contactsMap.put(key, contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The map's values come out in hash order, so they are sorted by ContactModel's natural
        // ordering.
        contacts = new ArrayList<>(contactsMap.values());
        Collections.sort(contacts);

        setProgressVisible(false);
        setFabVisible(true);
        updateContactList();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public final void updateContactList() {
        adapter.updateContacts(contacts);

        // An empty result hides the list and shows the no-contacts text instead.
        if (contacts.size() > 0) {
            rv_contacts.setVisibility(View.VISIBLE);
            tv_no_contacts.setVisibility(View.GONE);
        } else {
            rv_contacts.setVisibility(View.GONE);
            tv_no_contacts.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ContactsSelectListener, or attaching throws.
        if (context instanceof ContactsSelectListener) {
            listener = (ContactsSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        // With listener cleared, onDoneClicked cannot deliver a selection after destroy.
        listener = null;
        super.onDestroy();
    }

    @OnClick(R.id.fab_done)
    public void onDoneClicked() {
        if (adapter.getSelectedContacts().size() > 0) {
            setProgressVisible(true);
            int invalidNumberCount = 0;
            StringBuilder message = new StringBuilder();
            // Validation needs the country code and ISO from the cached country response. If that
            // response is missing, the whole action stops with an error.
            if (presenter.getDataManager().getCountryResponse() == null || presenter.getDataManager().getCountryResponse().getData() == null) {
                setProgressVisible(false);
                showError(getString(R.string.error_occurred_try_again));
                return;
            }
            ArrayList<ContactModel> selectedContacts = new ArrayList<>();
            for (ContactModel model : adapter.getSelectedContacts().values()) {

                // Validation works on a copy, so the adapter's model keeps its original number.
                ContactModel contactModel = new ContactModel(model);

                Pair<Boolean, String> validation = contactsHelper.validateMobile(model.getMobile(), presenter.getDataManager().getCountryResponse().getData().getCountryCode(), presenter.getDataManager().getCountryResponse().getData().getCountryISO());
                // validateMobile returns whether the number is valid, plus the number to use.
                // Valid copies take that returned number.
                if (validation.getFirst()) {
                    contactModel.setMobile(validation.getSecond());
                    selectedContacts.add(contactModel);
                } else {
                    invalidNumberCount++;
                    // Builds one numbered line per rejected contact, such as "1. name : number".
                    message.append(invalidNumberCount).append(". ").append(model.getName()).append(" : ").append(model.getMobile()).append("\n");
                }
            }

            setProgressVisible(false);

            if (message.length() != 0) {
                // Puts a header in front, formatted with the rejected count and the total
                // selected, for example 2 of 5.
                message.insert(0, String.format(getString(R.string.cant_be_added), invalidNumberCount, adapter.getSelectedContacts().values().size()));
                ErrorLogger.showAlert(requireContext(), message.toString());
            }

            // Valid contacts are delivered even when some were rejected. Nothing is delivered if
            // every number failed.
            if (listener != null && !selectedContacts.isEmpty()) {
                listener.onContactsSelected(selectedContacts);
            }
        } else {
            showMessage(getString(R.string.select_contacts_first));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the query on pause runs the adapter filter with an empty string, through
        // onQueryTextChange.
        clearSearch();
    }

    public interface ContactsSelectListener {
        void onContactsSelected(ArrayList<ContactModel> selectedContacts);
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {

        // Expands the search view only when it is collapsed, hiding the label that stands in for
        // it.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void setupSearch() { //setup

        // Whitens the background of the search view's inner text plate.
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(view -> onSearchOpened(view));

        search_view.setOnCloseListener(() -> onSearchClosed());

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView, since filtering already
                // runs on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty or null query filters with an empty string, and any other text is
                // passed through unchanged.
                if (TextUtils.isEmpty(newText)) {
                    adapter.getFilter().filter("");
                } else {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        // Returning false lets SearchView carry out its default close.
        return false;
    }

    private void onSearchOpened(View view) {
        tv_search.setVisibility(View.GONE);
    }

    public final void clearSearch() {
        // The false argument clears the text without submitting it.
        search_view.setQuery("", false);//clear search
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    public void setFabVisible(boolean isFabVisible) {
        if (isFabVisible) {
            // show and hide animate the button instead of switching its visibility at once.
            fab_done.show();
        } else {
            fab_done.hide();
        }
    }

    public void setProgressVisible(boolean isProgressVisible) {
        if (isProgressVisible) {
            progress_bar.setVisibility(View.VISIBLE);
        } else {
            progress_bar.setVisibility(View.GONE);
        }
    }

}
