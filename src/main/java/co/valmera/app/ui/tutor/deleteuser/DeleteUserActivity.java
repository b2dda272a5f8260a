/*
 * Lists registered users from the data manager and deletes one after a confirmation dialog. Each
 * server call runs on the io scheduler, delivers on the main thread and is added to one
 * CompositeDisposable, which onDestroy clears. A successful delete shows the server's message and
 * reloads the list from the server instead of removing the row locally.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The registered users of a tutor's organisation, opened from settings: the server's list, where
 * a tapped user is removed once confirmed.
 */
public class DeleteUserActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DataManager dataManager;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reg_users);
        list = new ListView(this);
        setContentView(list);
        dataManager = ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager();
        // The clicked row's item is the NameId the adapter holds, so the position maps back to its
        // user.
        list.setOnItemClickListener((parent, view, position, id) -> confirmRemoval((NameId) parent.getItemAtPosition(position)));
        load();
    }

    private void load() {
        disposables.add(dataManager.getRegisteredUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, response.getData())),
                        this::onError));
    }

    private void confirmRemoval(NameId user) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_user_x, user.getName()))
                .setPositiveButton(R.string.remove, (dialog, which) -> disposables.add(dataManager.deleteRegisteredUser(user.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            showToast(response.getMessage());
                            load();
                        }, this::onError)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A RetrofitException supplies its own error message; any other error shows its plain message.
     */
    private void onError(Throwable throwable) {
        showError(throwable instanceof RetrofitException ? ((RetrofitException) throwable).getErrorMessage() : throwable.getMessage());
    }

    @Override
    protected void onDestroy() {
        // clear() disposes pending loads and deletes so their callbacks do not reach a destroyed
        // activity.
        disposables.clear();
        super.onDestroy();
    }
}
