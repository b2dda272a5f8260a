/*
 * Lets the user attach a photo to each image slot in a list of scenes and returns the chosen
 * photos keyed by variable name. The scenes and any earlier name-to-Uri map arrive in the intent,
 * and loadIntentData copies remembered Uris back onto matching elements before the adapter is
 * built. Tapping a slot stores that element and its name in the view model, checks storage and
 * then camera permission, and opens the photo picker. The result writes the Uri onto the element
 * and into sceneImagesMap, and Done returns that map as the activity result.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.data.model.grow.videos.SceneElement
import co.valmera.app.databinding.GrowScenesBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.grow.videos.adapters.ScenesAdapter
import co.valmera.app.ui.tutor.grow.videos.adapters.SceneEditorListener
import co.valmera.app.ui.tutor.grow.videos.viewmodel.GrowScenesViewModel
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

class GrowScenesActivity : BaseActivity(), SceneEditorListener.Callback {

    private lateinit var binding: GrowScenesBinding
    private lateinit var viewModel: GrowScenesViewModel
    private var adapter: ScenesAdapter? = null

    companion object {

        /**
         * The category type is put on the intent, but this class never reads it.
         */
        fun createIntent(
            context: Context, scenesData: ArrayList<Scene>,
            uriMap: HashMap<String, Uri>?, categoryType: String?
        ): Intent {
            val intent = Intent(context, GrowScenesActivity::class.java)
            intent.putExtra("PARAM_SCENES_DATA", scenesData)
            intent.putExtra("PREVIOUS_URI_MAP", uriMap)
            intent.putExtra("PARAM_CATEGORY_TYPE", categoryType)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GrowScenesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        // Scenes must be loaded before setupListeners, because its setupRecyclerView reads them.
        loadIntentData()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 233 that carries data is handled. Any other result
        // leaves the selection as it was.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            val array = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
            // A missing or empty list changes nothing. Only the first Uri is used, which matches
            // the picker's max count of one, and it goes onto the element saved in
            // onImageSelected.
            if (array.isNullOrEmpty().not()) {
                viewModel.selectedSceneElement?.uri = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")?.get(0)
                viewModel.selectedSceneElement?.let { adapter?.updateSceneElement(it) }
                viewModel.selectedVariableName?.let { key -> viewModel.selectedSceneElement?.uri?.let { viewModel.sceneImagesMap.put(key, it) } }
            }
        }
    }

    private fun pickImage() {
        if (hasPermission(Manifest.permission.CAMERA))
            FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true).sortDocumentsBy(SortingTypes.NAME).pickPhoto(this)
        else {
            // Without camera permission the picker is not opened here; only the permission request
            // is made.
            requestAppPermissions(1484, *viewModel.buildPermissionRequests(Manifest.permission.CAMERA))
        }
    }

    override fun onImageRemoved(variableName: String) {
        // Removing the entry keeps the removed image out of the map that Done returns.
        viewModel.sceneImagesMap.remove(variableName)
    }

    private fun loadIntentData() {
        viewModel.scenes =
            if (intent.hasExtra("PARAM_SCENES_DATA"))
                intent.getParcelableArrayListExtra("PARAM_SCENES_DATA")
            else null
        // The earlier map replaces the view model's map only if the extra is present and is really
        // a HashMap.
        if (intent.hasExtra("PREVIOUS_URI_MAP")) {
            val map: HashMap<String, Uri>? =
                intent.getSerializableExtra("PREVIOUS_URI_MAP") as? HashMap<String, Uri>
            map?.let { viewModel.sceneImagesMap = it }
        }
        viewModel.scenes?.let { restorePreviousUris(it) }
    }

    private fun restorePreviousUris(array: ArrayList<Scene>) {
        // Each element gets its scene index and its own index as adapter positions, and takes its
        // Uri from the map when its variable name is a key. For example, with the map {"logo" ->
        // u}, element 0 of scene 2 named "logo" ends with parent 2, child 0 and uri u. Null
        // elements are skipped, and elements with no match keep their Uri.
        for (scenePos in array.indices) {
            val elementCount = array[scenePos].sceneElements?.size ?: 0
            for (elementPos in 0 until elementCount) {
                val data = array[scenePos].sceneElements?.get(elementPos)
                if (data != null) {
                    data.childAdapterPosition = elementPos
                    data.parentAdapterPosition = scenePos
                    if (viewModel.sceneImagesMap.containsKey(data.variableName)) {
                        data.uri = viewModel.sceneImagesMap[data.variableName]
                    }
                }
            }
        }
    }

    override fun onImageSelected(variableName: String, sceneElement: SceneElement) {
        viewModel.selectedVariableName = variableName // store currently clicked image variable to update uri map with later
        viewModel.selectedSceneElement = sceneElement
        // Storage permission is checked first, and pickImage then checks camera permission before
        // it opens the picker.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            pickImage()
        else
            requestAppPermissions(211907, *viewModel.buildPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this, viewModelFactory)[GrowScenesViewModel::class.java]
    }

    private fun setupRecyclerView() {
        val data = viewModel.scenes
        // With no scenes there is nothing to edit, so the screen closes after showing a toast.
        if (data.isNullOrEmpty()) {
            showToast(R.string.scenes_not_found)
            finish()
        } else {
            adapter = ScenesAdapter(this, data)
            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            binding.recyclerView.adapter = adapter
        }
    }

    private fun setupToolbar(): Unit = with(binding.toolbar) {
        setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(this)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupListeners() {
        setupRecyclerView()
        binding.btnDone.setOnClickListener { onDoneClicked(it) }
    }

    private fun onDoneClicked(view: View) {
        val intent = Intent()
        // Only Done sets an OK result. Leaving through back or up sets no result, so the caller
        // gets RESULT_CANCELED.
        intent.putExtra("SCENE_IMAGES_MAP", viewModel.sceneImagesMap)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
