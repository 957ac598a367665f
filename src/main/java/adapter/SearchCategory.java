/*
 * Keeps the videos shown and, apart from them, a set of selected ids. setVideos replaces the list
 * and trims the selection to ids still listed. A tap on a row goes through toggle, and selectAll
 * switches between all and none. Each of these rebinds rows and then reports to the listener. Rows
 * read their checkbox state from the id set when bound, and getSelectedVideos walks the list so
 * its result keeps list order.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.base.BaseViewHolder;
import app.util.SongUtils;

/**
 * Video list of the select-video screen: one row per video with a checkbox; a tap on a row
 * toggles it. The selection is kept by video id, so it survives a reload of the list.
 */
public class SearchCategory extends RecyclerView.Adapter<SearchCategory.ViewHolder> {
    /**
     * The adapter's own list: setVideos clears and refills it rather than keeping the caller's
     * reference.
     */
    private final List<Video> videos = new ArrayList<>();
    /**
     * Holds ids rather than Video objects, so every membership test compares ids and equality of
     * Video itself never matters.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the videos, drops selected ids that are no longer listed and checks selectedVideo
     * (may be null).
     */
    public void setVideos(List<Video> list, Video selectedVideo) {
        videos.clear();
        if (list != null) videos.addAll(list);
        Set<Long> listed = new HashSet<>();
        for (Video video : videos) listed.add(video.getId());
        // Example: selected {1, 2, 5} and a new list with ids {2, 3, 5} leave {2, 5}; a null list
        // empties the selection.
        selectedIds.retainAll(listed);
        // selectedVideo is added only when its id is listed, so the selection never holds an id
        // the list lacks.
        if (selectedVideo != null && listed.contains(selectedVideo.getId())) {
            selectedIds.add(selectedVideo.getId());
        }
        notifyDataSetChanged();
        // Reported after every reload, even when the selection did not change, so the host's
        // counters follow the new list.
        if (listener != null) listener.onSelectionChanged(getSelectedCount(), isAllSelected());
    }

    /**
     * The index of the video with the same id, or -1.
     */
    public int indexOf(Video video) {
        for (int i = 0; i < videos.size(); i++) {
            // Linear scan by id; if an id appears twice, the first match wins.
            if (videos.get(i).getId() == video.getId()) return i;
        }
        return -1;
    }

    /**
     * Selects every video, or clears the selection when every video is already selected.
     */
    public void selectAll() {
        // Decided before clearing: with all selected, select is false and the set stays empty;
        // otherwise every id is added. With no videos, isAllSelected is false, so select is true
        // yet nothing gets selected.
        boolean select = !isAllSelected();
        selectedIds.clear();
        if (select) {
            for (Video video : videos) selectedIds.add(video.getId());
        }
        notifyDataSetChanged();
        // Only onCheckAllChanged is called here, not onSelectionChanged; the host learns the new
        // state from the flag alone.
        if (listener != null) listener.onCheckAllChanged(select);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public int getTotalCount() {
        return videos.size();
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, even though zero selected equals zero
        // listed.
        return !videos.isEmpty() && selectedIds.size() == videos.size();
    }

    /**
     * The selected videos in list order.
     */
    public ArrayList<Video> getSelectedVideos() {
        ArrayList<Video> selected = new ArrayList<>();
        for (Video video : videos) {
            if (selectedIds.contains(video.getId())) selected.add(video);
        }
        return selected;
    }

    private void toggle(int position) {
        // getAdapterPosition gives -1 for a holder no longer bound to a position, such as a tap
        // during removal; such taps are dropped.
        if (position < 0 || position >= videos.size()) return;
        long id = videos.get(position).getId();
        // remove returns false when the id was not selected, and that case selects it, so one
        // lookup serves both directions.
        if (!selectedIds.remove(id)) selectedIds.add(id);
        // Only the tapped row rebinds, which redraws its checkbox from the set.
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(getSelectedCount(), isAllSelected());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Inner rather than static, because binding reads the adapter's videos and selectedIds.
     */
    public class ViewHolder extends BaseViewHolder {
        final ImageView ivAvatar;
        final TextView tvTitle;
        final TextView tvDuration;
        final CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_video_avatar);
            tvTitle = itemView.findViewById(R.id.tv_video_title);
            tvDuration = itemView.findViewById(R.id.tv_video_duration);
            checkBox = itemView.findViewById(com.utility.R.id.checkbox);
            // The row takes the taps; the checkbox only mirrors the state.
            itemView.setOnClickListener(v -> toggle(getAdapterPosition()));
        }

        @Override
        protected void onBind() {
            Video video = videos.get(getBoundPosition());
            tvTitle.setText(video.getDisplayName());
            tvDuration.setText(SongUtils.formatDuration(video.getDuration()));
            // Set on every bind, so a recycled row never keeps the check of the video it showed
            // before.
            checkBox.setChecked(selectedIds.contains(video.getId()));
            // The thumbnail comes from the video's data path; the placeholder shows until Glide
            // finishes, and centerCrop fills the view.
            Glide.with(ivAvatar.getContext())
                    .load(video.getData())
                    .placeholder(R.drawable.bg_video_default)
                    .centerCrop()
                    .into(ivAvatar);
        }
    }

    /**
     * onSelectionChanged follows setVideos and single toggles with the new count and flag;
     * onCheckAllChanged follows selectAll only.
     */
    public interface SelectionListener {
        void onSelectionChanged(int selectedCount, boolean isAllSelected);

        void onCheckAllChanged(boolean isAllSelected);
    }
}
