/*
 * Runs address calls on DataManager through BaseViewModel's load, and each call publishes its
 * Resource to its own LiveData. Add and update publish to the same one. fetchAddresses also keeps
 * each fetched list so deleteAddress can turn a row position into an address id.
 */
package co.valmera.app.ui.common.videostore.batchdetail.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel

/**
 * The user's shipping addresses: listed, added, changed and deleted on the server.
 */
class AddressViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    private val addresses = MutableLiveData<Resource<ArrayList<ShipmentAddressModel>>>()
    private val deleted = MutableLiveData<Resource<String>>()
    private val updated = MutableLiveData<Resource<AddressResponse>>()
    private var list = ArrayList<ShipmentAddressModel>()

    fun addressListLiveData(): LiveData<Resource<ArrayList<ShipmentAddressModel>>> = addresses

    fun deleteAddressLiveData(): LiveData<Resource<String>> = deleted

    fun updateAddressLiveData(): LiveData<Resource<AddressResponse>> = updated

    fun fetchAddresses() {
        // A missing data field becomes an empty list.
        load(addresses, dataManager.fetchAddresses().map { it.data ?: ArrayList() }
            .doOnNext { list = it })
    }

    /**
     * Deletes the address at this position of the list last fetched.
     */
    fun deleteAddress(position: Int) {
        // The position must index the list last fetched, and before any fetch that list is empty.
        // A delete does not change the list, so fetch again to keep positions matching the rows.
        load(deleted, dataManager.deleteAddress(list[position].id).map { it.message ?: "" })
    }

    fun updateAddress(model: AddShipmentAddressModel, id: Int) {
        load(updated, dataManager.updateAddress(model, id))
    }

    fun addAddress(model: AddShipmentAddressModel) {
        load(updated, dataManager.addAddress(model))
    }

}
