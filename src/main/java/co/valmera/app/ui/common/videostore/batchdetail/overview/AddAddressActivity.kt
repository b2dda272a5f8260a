/*
 * Collects a shipping address in a form and sends it through AddressViewModel, either as a new
 * address or as an update of the one passed in the intent. onCreate fills the state spinner from a
 * JSON list of states and pre-fills the fields when editing. It then observes
 * updateAddressLiveData and only after that wires the save button. save checks the form, builds an
 * AddShipmentAddressModel and calls addAddress or updateAddress depending on whether an address
 * was passed in. The observer shows progress, and on success returns the saved id and closes the
 * screen.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.videostore.batchdetail.address.AddressViewModel
import co.valmera.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity.Companion.ADDRESS_ID
import co.valmera.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity.Companion.EDIT_ADDRESS
import co.valmera.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity.Companion.STATE_ADDRESS
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Adds a shipping address, or edits the one given as EDIT_ADDRESS; the state is picked from the
 * STATE_ADDRESS list. Finishes with RESULT_OK and the saved address's ADDRESS_ID.
 */
class AddAddressActivity : BaseActivity() {

    private lateinit var viewModel: AddressViewModel
    /**
     * Null for a new address and set only from the intent; it chooses both the title and which
     * view-model call save makes.
     */
    private var editAddress: ShipmentAddressModel? = null
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * this list; empty when no STATE_ADDRESS extra was given.
     */
    private var states: List<GetOverviewModel.States?> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddressViewModel::class.java)
        intent.getStringExtra(STATE_ADDRESS)?.let {
            // Null entries are kept rather than dropped so positions still line up with the
            // spinner; a JSON null parses to null and becomes an empty list.
            states = Gson().fromJson(it, object : TypeToken<List<GetOverviewModel.States?>?>() {}.type) ?: emptyList()
        }
        val spinner = findViewById<Spinner>(R.id.spinner_state)
        // A state with no name shows as a blank row, and picking it makes save reject the form
        // because its name is null or empty.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, states.map { it?.name ?: "" })
        editAddress = intent.getSerializableExtra(EDIT_ADDRESS) as? ShipmentAddressModel
        title = getString(if (editAddress == null) R.string.add_address else R.string.edit_address)
        editAddress?.let { address ->
            text(R.id.et_address_name).setText(address.name)
            text(R.id.et_address1).setText(address.address1)
            text(R.id.et_address2).setText(address.address2)
            text(R.id.et_landmark).setText(address.landmark)
            text(R.id.et_city).setText(address.city)
            text(R.id.et_pincode).setText(address.pinCode?.toString())
            text(R.id.et_mobile).setText(address.mobile)
            findViewById<CheckBox>(R.id.cb_default_address).isChecked = ViewUtils.isDefaultSelected(address.isDefault)
            // Matches by exact name; when the saved state is not in the list the index is -1 and
            // the spinner keeps its first entry.
            val statePosition = states.indexOfFirst { it?.name == address.state }
            if (statePosition >= 0) spinner.setSelection(statePosition)
        }
        // Observed with this activity as lifecycle owner, so results are delivered only while the
        // screen is active.
        viewModel.updateAddressLiveData().observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showToast(resource.data?.message)
                    // When the response carries no id, -1 is sent back, the same as
                    // ShipmentAddressModel's default id.
                    setResult(Activity.RESULT_OK, Intent().putExtra(ADDRESS_ID, resource.data?.data?.id ?: -1))
                    finish()
                }
                else -> {
                    hideLoading()
                    showMessage(resource.error?.message)
                }
            }
        }
        findViewById<Button>(R.id.btn_save_address).setOnClickListener { save() }
    }

    private fun text(id: Int): EditText = findViewById(id)

    private fun save() {
        // Reads the state by spinner position; with an empty list the spinner reports no selection
        // (a negative position), and getOrNull then gives null.
        val state = states.getOrNull(findViewById<Spinner>(R.id.spinner_state).selectedItemPosition)?.name
        // A pin that is not a whole number or is out of Int range becomes null and fails the check
        // below; "0123" parses to 123, so leading zeros are lost.
        val pinCode = text(R.id.et_pincode).text.toString().trim().toIntOrNull()
        val required = listOf(R.id.et_address_name, R.id.et_address1, R.id.et_city, R.id.et_mobile)
        // address2 and landmark are optional; a blank required field, a missing state or an
        // unparsable pin stops the save with a single toast.
        if (required.any { text(it).text.isNullOrBlank() } || state.isNullOrEmpty() || pinCode == null) {
            showToast(getString(R.string.please_fill_address))
            return
        }
        // The arguments are positional, so their order has to follow AddShipmentAddressModel's
        // constructor; the check box maps to 1 or 0.
        val model = AddShipmentAddressModel(
            text(R.id.et_address_name).text.toString().trim(), text(R.id.et_address1).text.toString().trim(),
            text(R.id.et_address2).text.toString().trim(), text(R.id.et_landmark).text.toString().trim(),
            text(R.id.et_city).text.toString().trim(), state, pinCode, text(R.id.et_mobile).text.toString().trim(),
            if (findViewById<CheckBox>(R.id.cb_default_address).isChecked) 1 else 0
        )
        // Copied to a local val so the smart cast to non-null works on the mutable property.
        val address = editAddress
        if (address == null) viewModel.addAddress(model) else viewModel.updateAddress(model, address.id)
    }
}
