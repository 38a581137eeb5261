/*
 * Shows magic-node groups in two kinds of rows. Custom groups appear as transition items. All
 * other groups appear as scenery nodes with a cover, a duration and a done marker. getCoverUrl
 * looks up the Lottie entities assigned to a group in lottieByGroup. A non-empty result marks a
 * transition as selected and a node as done. A click flips a highlight overlay on that holder only
 * and reports the group through OnGroupClickListener. Node covers come either from that URL or
 * from a local file built from basePath and the group's description.
 */
package com.tools.videobuild.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.tools.videobuild.ResourceIds;

import java.io.File;
import java.util.List;
import java.util.Map;

import netlib.model.entity.LottieEntity;

public class SceneryShotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MagicNodeGroup> groups = null;
    private Map<MagicNodeGroup, List<LottieEntity>> lottieByGroup;
    OnGroupClickListener listener;
    String basePath;

    /**
     * The groups list and the map are stored by reference. Changes made to them later need a
     * notify call before they appear.
     */
    public SceneryShotAdapter(Context context, List<MagicNodeGroup> groups, Map<MagicNodeGroup, List<LottieEntity>> lottieByGroup, String basePath, boolean vertical) {
        this.context = context;
        this.groups = groups;
        this.basePath = basePath;
        this.lottieByGroup = lottieByGroup;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 2 for ordinary groups, and any other value gets a transition
        // row.
        if (viewType == 2) {
            // 普通风景
            View convertView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.scenery_shot_node_item_view,
                    parent, false);
            NodeViewHolder holder = new NodeViewHolder(convertView);
            holder.opView = convertView.findViewById(ResourceIds.ViewIds.sceneryshot_node_item_op);
            holder.previewView = convertView.findViewById(ResourceIds.ViewIds.sceneryshot_node_item_preview);
            holder.durationView = convertView.findViewById(ResourceIds.ViewIds.sceneryshot_node_duration);
            holder.doneView = convertView.findViewById(ResourceIds.ViewIds.sceneryshot_node_already_done);
            return holder;
        } else {
            // 特殊转场
            View convertView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.scenery_shot_node_trans_item_view,
                    parent, false);
            return new TransitionViewHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MagicNodeGroup group = groups.get(position);
        if (holder instanceof TransitionViewHolder) {

            TransitionViewHolder h = (TransitionViewHolder) holder;
            // The URL is computed at bind time, and the final empty flag is captured by the click
            // listener. A click therefore shows the assignment as it was when the row was last
            // bound.
            String url = getCoverUrl(group);
            final boolean empty = TextUtils.isEmpty(url);

            // The overlay is hidden on every bind, so a recycled holder starts without the
            // highlight.
            h.statusView.setVisibility(View.GONE);
            if (!empty) {
                h.previewView.setImageResource(ResourceIds.DrawableIds.mode_trans_selected);
            } else {
                h.previewView.setImageResource(ResourceIds.DrawableIds.mode_trans_default);
            }

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The only toggle state is the status view's visibility. It is not stored per
                    // group, so rebinding the row resets it.
                    if (h.statusView.getVisibility() == View.GONE) {
                        h.statusView.setVisibility(View.VISIBLE);
                        if (!empty) {
                            h.previewView.setImageResource(ResourceIds.DrawableIds.mode_trans_progress_done);
                        } else {
                            h.previewView.setImageResource(ResourceIds.DrawableIds.mode_trans_progress);
                        }
                    } else {
                        h.statusView.setVisibility(View.GONE);
                        if (!empty) {
                            h.previewView.setImageResource(ResourceIds.DrawableIds.mode_trans_selected);
                        } else {
                            h.previewView.setImageResource(ResourceIds.DrawableIds.mode_trans_default);
                        }
                    }
                    if (listener != null) {
                        listener.onGroupClick(group, position);
                    }
                }
            });
        } else {
            NodeViewHolder h = (NodeViewHolder) holder;
            String url = getCoverUrl(group);
            boolean empty = TextUtils.isEmpty(url);
            // For empty-video groups, a found URL replaces the local cover. For other groups the
            // local cover is always loaded, and the URL only decides the done marker.
            if (group.isEmptyVideo()) {
                if (!empty) {
                    Glide.with(context).load(url).into(h.previewView);
                    h.doneView.setVisibility(View.VISIBLE);
                } else {
                    loadCover(group, h.previewView);
                    h.doneView.setVisibility(View.GONE);
                }
                // The op overlay is hidden on bind, as in the transition branch.
                h.opView.setVisibility(View.GONE);
            } else {
                if (!empty) {
                    h.doneView.setVisibility(View.VISIBLE);
                } else {
                    h.doneView.setVisibility(View.GONE);
                }
                h.opView.setVisibility(View.GONE);
                loadCover(group, h.previewView);
            }
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with transitions, only this holder's overlay visibility is flipped. Other
                    // rows' overlays are left as they are.
                    if (h.opView.getVisibility() == View.GONE) {
                        h.opView.setVisibility(View.VISIBLE);
                    } else {
                        h.opView.setVisibility(View.GONE);
                    }
                    if (!empty) {
                        h.doneView.setVisibility(View.VISIBLE);
                    } else {
                        h.doneView.setVisibility(View.GONE);
                    }

                    // The overlay image is set again on every click, whichever visibility results.
                    h.opView.setImageResource(ResourceIds.DrawableIds.mode_item_click_bg);
                    if (listener != null) {
                        listener.onGroupClick(group, position);
                    }
                }
            });
            // Duration comes from the group's first node. With no nodes the text is cleared.
            if (group.nodes != null && group.nodes.size() > 0) {
                h.durationView.setText(group.nodes.get(0).duration +
                        "S");
            } else {
                h.durationView.setText("");
            }
        }
    }

    private String getCoverUrl(MagicNodeGroup group) {
        // Returns null when there is no map, when the group has no entry, or when its list is
        // empty. Otherwise it uses the first entity. The lookup depends on MagicNodeGroup's equals
        // and hashCode.
        if (lottieByGroup == null || lottieByGroup.isEmpty()) {
            return null;
        }
        List<LottieEntity> entities = lottieByGroup.get(group);
        if (entities == null || entities.isEmpty()) {
            return null;
        }

        String url = entities.get(0).icon;
        // The cover URL is used only for empty-video groups whose first entity has no icon. cover
        // must not be null in that case.
        if (TextUtils.isEmpty(url) && group.isEmptyVideo()) {
            url = entities.get(0).cover.url;
        }
        return url;
    }

    private void loadCover(MagicNodeGroup group, ImageView view) {
        // The path is plain string concatenation, so basePath must end with a separator or
        // description must start with one. If the file is missing any pending load is cleared and
        // the view is emptied.
        String path = basePath + group.description;
        // The file's existence is checked on the calling thread each time a row binds.
        File file = new File(path);
        if (file.exists()) {
            // Empty RequestOptions leave Glide's defaults in place.
            RequestOptions options = new RequestOptions();
            Glide.with(context).load(file).apply(options).into(view);
        } else {
            Glide.with(context).clear(view);
            view.setImageDrawable(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Custom groups get view type 1, and every other group gets 2.
        if (groups.get(position).isCustom()) {
            // 特殊转场
            return 1;
        }
        // 普通风景
        return 2;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * Its view fields are set in onCreateViewHolder. doneView is private, but the enclosing
     * adapter can still reach it because this is a nested class.
     */
    static class NodeViewHolder extends RecyclerView.ViewHolder {

        public ImageView opView;
        public ImageView previewView;
        public TextView durationView;
        private ImageView doneView;


        public NodeViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Unlike NodeViewHolder, this holder finds its own views in the constructor.
     */
    static class TransitionViewHolder extends RecyclerView.ViewHolder {
        public View statusView;
        public ImageView previewView;

        public TransitionViewHolder(@NonNull View itemView) {
            super(itemView);
            previewView = itemView.findViewById(ResourceIds.ViewIds.sceneryshot_node_trans_item_preview);
            statusView = itemView.findViewById(ResourceIds.ViewIds.sceneryshot_node_trans_status_view);
        }
    }

    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public interface OnGroupClickListener {
        /**
         * The position is the one captured at bind time.
         */
        void onGroupClick(MagicNodeGroup group, int position);
    }
}
