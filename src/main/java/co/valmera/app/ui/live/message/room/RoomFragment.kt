/*
 * Lists the members of the live class's channel from LiveSessionHolder, drawing them once when the
 * view is made and again on each ParticipantCountEvent from its event bus until the view is
 * destroyed.
 */
package co.valmera.app.ui.live.message.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.ui.live.LiveSessionHolder
import co.valmera.app.ui.live.events.ParticipantCountEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Who is in the live class's channel.
 */
class RoomFragment : Fragment() {

    companion object {
        fun newInstance(args: Bundle) = RoomFragment().apply { arguments = args }
    }

    private var subscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_room, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.ll_live_participants)
        show(list)
        subscription = LiveSessionHolder.getEventBus().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it is ParticipantCountEvent) show(list) }
    }

    private fun show(list: LinearLayout) {
        // Each redraw clears and rebuilds from the holder's whole set, in join order, rather than
        // using the event's count; two joins give two events and two full redraws.
        list.removeAllViews()
        LiveSessionHolder.participants.forEach { id ->
            list.addView(TextView(requireContext()).apply { text = getString(R.string.live_participant, id) })
        }
    }

    override fun onDestroyView() {
        // Disposing stops redraws into a list that belongs to a destroyed view.
        subscription?.dispose()
        super.onDestroyView()
    }
}
