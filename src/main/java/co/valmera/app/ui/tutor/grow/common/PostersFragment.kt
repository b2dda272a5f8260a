/*
 * Lists poster headings for the category id kept in the fragment's arguments. The view model comes
 * from the hosting activity's scope with the activity's factory, so fragments of that activity
 * share one MarketingCollateralViewModel. The fragment observes its posters with the view's
 * lifecycle and then asks it to load this category. A success replaces the adapter, an error goes
 * to the activity's showError, and any other status is ignored.
 */
package co.valmera.app.ui.tutor.grow.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel
import co.valmera.app.ui.tutor.grow.posters.EditPosterActivity

/**
 * A category's posters (-1: all of them); tapping one opens it to edit and share.
 */
class PostersFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_posters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a BaseActivity; any other activity fails this cast.
        val activity = requireActivity() as BaseActivity
        val viewModel = ViewModelProvider(activity, activity.viewModelFactory)[MarketingCollateralViewModel::class.java]
        val list = view.findViewById<RecyclerView>(R.id.rv_posters)
        val empty = view.findViewById<TextView>(R.id.tv_no_posters)
        list.layoutManager = LinearLayoutManager(activity)
        // Observing with the view's lifecycle ends observation when the view is destroyed, so
        // observers from an earlier view of this fragment do not keep firing.
        viewModel.posters.observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    // Missing data or a missing poster list counts as empty, which shows the
                    // no-posters text.
                    val posters = it.data?.posters.orEmpty()
                    list.adapter = PostersAdapter(posters)
                    empty.visibility = if (posters.isEmpty()) View.VISIBLE else View.GONE
                }
                ResourceStatus.ERROR -> activity.showError(it.error?.localizedMessage)
                else -> {}
            }
        }
        // requireArguments throws if the fragment was made without arguments; newInstance always
        // sets them.
        viewModel.loadPosters(requireArguments().getInt(ARG_CATEGORY_ID))
    }

    private class PostersAdapter(private val posters: List<PosterItemModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = posters.size

        /**
         * The holder caches nothing, so each bind looks up the heading view again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_poster, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val poster = posters[position]
            holder.itemView.findViewById<TextView>(R.id.tv_poster_heading).text = poster.heading
            holder.itemView.setOnClickListener {
                it.context.startActivity(EditPosterActivity.createIntent(it.context, poster))
            }
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "categoryId"

        /**
         * Arguments are restored when the system re-creates the fragment, so the category survives
         * that.
         */
        fun newInstance(categoryId: Int) = PostersFragment().apply {
            arguments = Bundle().apply { putInt(ARG_CATEGORY_ID, categoryId) }
        }
    }
}
