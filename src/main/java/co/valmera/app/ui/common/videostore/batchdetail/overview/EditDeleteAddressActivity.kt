/*
 * Lists the user's saved shipment addresses and lets them pick one as the default, edit it, delete
 * it or add a new one, then returns the chosen address id to the caller through setResult.
 * AddressViewModel sends three LiveData streams (list, delete and update), and each handler
 * toggles loading and reacts to the result. shipmentAddressList mirrors the adapter and is where
 * selection state lives. In buy mode, Proceed returns the selected id at once; otherwise it first
 * sends the selection as an update and finishes only when the response carries a valid id. Adding
 * and editing happen in AddAddressActivity, and its OK result is passed straight back to this
 * activity's caller.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.databinding.ActivityEditDeleteAddressBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.videostore.batchdetail.address.AddressAdapter
import co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse
import co.valmera.app.ui.common.videostore.batchdetail.address.AddressViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * As the adapter's AddressListener, it receives delete, edit and select callbacks from the list
 * rows by position or model.
 */
class EditDeleteAddressActivity : BaseActivity(), AddressAdapter.AddressListener {

    private lateinit var binding: ActivityEditDeleteAddressBinding
    private var addressAdapter: AddressAdapter? = null
    private lateinit var viewModel: AddressViewModel
    /**
     * Only its states field is set here, parsed in onCreate from the STATE_ADDRESS JSON extra.
     */
    private var overviewCourseModel: GetOverviewModel.OverViewCourseModel =
        GetOverviewModel.OverViewCourseModel()
    /**
     * Adapter positions index into this list, and its isDefault flags decide which address Proceed
     * acts on.
     */
    private var shipmentAddressList = ArrayList<ShipmentAddressModel>()
    private var isBuyProcess: Boolean = false

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity starts; the edit flow and the add flow both use it.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAddressActivityResult(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditDeleteAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddressViewModel::class.java)
        setupToolbar()
        setupRecyclerView()
        // The states arrive as a JSON string, and a TypeToken is needed because the List's generic
        // type is erased at runtime.
        if (intent.hasExtra(STATE_ADDRESS)) {
            val token = object : TypeToken<List<GetOverviewModel.States?>?>() {}.type
            val gson = Gson()
            overviewCourseModel.states =
                gson.fromJson(intent.getStringExtra(STATE_ADDRESS), token)
        }
        isBuyProcess = intent.getBooleanExtra(IS_BUY_PROCESS, false)
        // In buy mode the add-address area is hidden (INVISIBLE keeps its space) and the button
        // text changes to reflect that Proceed returns straight away.
        if (isBuyProcess) {
            binding.addAddressLayout.visibility = View.INVISIBLE
            binding.proceedButton.text = getString(R.string.save_and_proceed)
        }
        // Fetching before observing still works, because LiveData gives its latest value to an
        // observer once it attaches and the activity is started.
        loadAddresses()
        observeViewModel()
        binding.addAddressButton.setOnClickListener { onAddAddressClick(it) }
        binding.proceedButton.setOnClickListener { onProceedClick(it) }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.select_address)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        addressAdapter = AddressAdapter(ArrayList(), this)
        binding.recyclerView.adapter = addressAdapter
    }

    private fun loadAddresses() {
        viewModel.fetchAddresses()
    }

    private fun observeViewModel() {
        viewModel.addressListLiveData().observe(this) { handleAddressList(it) }
        viewModel.deleteAddressLiveData().observe(this) { handleDeleteResult(it) }
        viewModel.updateAddressLiveData().observe(this) { handleAddressResponse(it) }
    }

    /**
     * On success, the local list is replaced and the same data goes to the adapter, so positions
     * stay the same in both. If data is not an ArrayList, nothing changes. Errors only hide the
     * loader.
     */
    private fun handleAddressList(it: Resource<*>?) {
        it?.let { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    (resource.data as? ArrayList<ShipmentAddressModel>)?.also { data ->
                        this.shipmentAddressList.clear()
                        this.shipmentAddressList.addAll(data)
                        addressAdapter?.updateList(data)
                    }
                }
                ResourceStatus.ERROR -> hideLoading()
            }
        }
    }

    /**
     * After a successful delete, the server message is shown and the full list is fetched again,
     * so the screen refreshes through handleAddressList.
     */
    private fun handleDeleteResult(it: Resource<*>?) {
        it?.let { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showToast(resource.data as? String)
                    viewModel.fetchAddresses()
                }
                ResourceStatus.ERROR -> hideLoading()
            }
        }
    }

    /**
     * If the update succeeds but the returned id fails ViewUtils.isValid, only the message is
     * shown and the screen stays open.
     */
    private fun handleAddressResponse(it: Resource<*>?) {
        it?.let { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showToast((resource.data as? AddressResponse)?.message)
                    (resource.data as? AddressResponse)?.data?.let {
                        if (ViewUtils.isValid(it.id)) {
                            val intent = Intent()
                            intent.putExtra(ADDRESS_ID, it.id)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
                ResourceStatus.ERROR -> hideLoading()
            }
        }
    }

    /**
     * Nothing is deleted until the user confirms; the adapter position is passed unchanged to
     * viewModel.deleteAddress.
     */
    override fun onDeleteClicked(position: Int) {
        val title = getString(R.string.delete_address)
        val discretion = getString(R.string.are_you_sure_wanna_delete_address)
        val buttonText = getString(R.string.yes_delete)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onNegativeClick(id: Int) {
            }

            override fun onPositiveClick(id: Int) {
                viewModel.deleteAddress(position)
            }
        }
        val dialog = ConfirmDialog(
            this,
            3,
            R.drawable.ic_close_cross_red_circle,
            title,
            discretion,
            buttonText,
            listener,
            false
        )
        dialog.show()
    }

    /**
     * The raw state JSON from this activity's own intent is passed on unchanged, together with the
     * address being edited.
     */
    override fun onEditClicked(shipmentAddressModel: ShipmentAddressModel) {
        val intent = Intent(this, AddAddressActivity::class.java)
        intent.putExtra(EDIT_ADDRESS, shipmentAddressModel)
        intent.putExtra(STATE_ADDRESS, getIntent().getStringExtra(STATE_ADDRESS))
        activityLauncher.launch(intent)
    }

    /**
     * Clears every flag and then marks only the tapped row. For example, tapping position 2 of 4
     * gives flags 0,0,1,0. Every row is redrawn because any of them may have changed. The change
     * is local until Proceed.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onAddressSelected(position: Int) {
        shipmentAddressList.forEach { address ->
            address.isDefault = 0
        }
        shipmentAddressList[position].isDefault = 1
        addressAdapter?.notifyDataSetChanged()
    }

    private fun onAddAddressClick(view: View) {
        // Without the STATE_ADDRESS extra, tapping add does nothing.
        if (intent.hasExtra(STATE_ADDRESS)) {
            val intent = Intent(this, AddAddressActivity::class.java)
            intent.putExtra(STATE_ADDRESS, getIntent().getStringExtra(STATE_ADDRESS))
            activityLauncher.launch(intent)
        }
    }

    /**
     * The last address flagged as default decides the outcome; a position that ViewUtils.isValid
     * rejects ends the screen with RESULT_CANCELED.
     */
    private fun onProceedClick(view: View) {
        val position = findSelectedPosition()
        if (ViewUtils.isValid(position)) {
            if (isBuyProcess) {
                val intent = Intent()
                intent.putExtra(ADDRESS_ID, shipmentAddressList[position].id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // Fields are copied across with their names changed (pinCode to pincode, mobile to
                // mobileNumber). The update is sent under the address's id, and finishing is left
                // to handleAddressResponse.
                val address = shipmentAddressList[position]
                val addShipmentAddressModel = AddShipmentAddressModel(
                    address.name, address.address1, address.address2, address.landmark,
                    address.city, address.state, address.pinCode,
                    address.mobile, address.isDefault
                )
                viewModel.updateAddress(addShipmentAddressModel, shipmentAddressList[position].id)
            }
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    /**
     * Results that are not OK keep this screen open. When the child activity omits the id, -1 is
     * passed on.
     */
    private fun onAddressActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val addressId = result.data?.getIntExtra(ADDRESS_ID, -1)
            val intent = Intent()
            intent.putExtra(ADDRESS_ID, addressId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // Index of the last address marked as default, or -1 if none is.
    private fun findSelectedPosition(): Int =
        shipmentAddressList.indexOfLast { ViewUtils.isDefaultSelected(it.isDefault) }

    /**
     * Intent extra keys shared with callers and AddAddressActivity: STATE_ADDRESS carries a JSON
     * states list, ADDRESS_ID an int id, IS_BUY_PROCESS a boolean and EDIT_ADDRESS the address to
     * edit.
     */
    companion object {
        const val STATE_ADDRESS = "STATE_ADDRESS"
        const val ADDRESS_ID = "ADDRESS_ID"
        const val IS_BUY_PROCESS = "IS_BUY_PROCESS"
        const val EDIT_ADDRESS = "EDIT_ADDRESS"
    }
}
