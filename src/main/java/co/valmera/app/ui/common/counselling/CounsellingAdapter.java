/*
 * Turns a growing list of counselling videos into RecyclerView rows showing thumbnail, duration,
 * title and an optional description. The activity owns paging: it calls clearVideos before a first
 * page and addVideos for each page the presenter returns, and both refresh the whole list. Tapping
 * a thumbnail extracts a video id from that row's URL and opens the video player screen with it.
 */
package co.valmera.app.ui.common.counselling;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;

import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ImageLoader;

import java.util.ArrayList;

public class CounsellingAdapter extends RecyclerView.Adapter<CounsellingAdapter.ViewHolder> {
    public Context context;
    public ArrayList<CounsellingModel.CounsellingVideo> items;
    public LayoutInflater inflater;

    /**
     * The holder is an inner (non-static) class so its click handler can read the adapter's
     * context and items.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(co.valmera.kconcept.R.id.iv_thumbnail)
        public ImageView iv_thumbnail;

        @BindView(R.id.tv_video_duration)
        public TextView tv_video_duration;

        @BindView(co.valmera.kconcept.R.id.tv_title)
        public TextView tv_title;

        @BindView(R.id.tv_desc)
        public TextView tv_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            iv_thumbnail.setOnClickListener(view -> {
                // A holder that is being removed or awaiting layout has no position, and items.get
                // would fail on it.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // DateUtils2.extractVideoId derives the id from the row's URL, and it is passed
                // under the "PARAM_VIDEO_ID" extra.
                Intent intent = new Intent(context, PlayVideoActivity.class).putExtra("PARAM_VIDEO_ID", DateUtils2.extractVideoId(items.get(getAdapterPosition()).getUrl()));
                context.startActivity(intent);
            });
        }
    }

    public CounsellingAdapter(ArrayList<CounsellingModel.CounsellingVideo> items, Context context) {
        // The list passed in is kept and changed in place, not copied.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void addVideos(ArrayList<CounsellingModel.CounsellingVideo> videosList) {
        this.items.addAll(videosList);
        // A full refresh rebinds every row, not only the appended range.
        notifyDataSetChanged();
    }

    public void clearVideos() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CounsellingModel.CounsellingVideo counsellingVideo = items.get(position);
        // A solid black drawable is passed along with the thumbnail URL.
        ImageLoader.loadImage(holder.iv_thumbnail, counsellingVideo.getThumbnail(), new ColorDrawable(ContextCompat.getColor(context, R.color.black)));
        holder.tv_video_duration.setText(counsellingVideo.getDuration());
        holder.tv_title.setText(counsellingVideo.getName());
        holder.tv_desc.setText(counsellingVideo.getDescription());
        // isEmpty treats null and "" alike, so either one hides the description. Both branches set
        // visibility because recycled holders keep the previous row's state.
        if (TextUtils.isEmpty(counsellingVideo.getDescription())) {
            holder.tv_desc.setVisibility(View.GONE);
        } else {
            holder.tv_desc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_counselling_video, parent, false));
    }
}
