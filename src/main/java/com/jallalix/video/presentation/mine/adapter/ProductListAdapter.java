/*
 * Shows the user's own videos as square cells with a Glide-loaded cover and an overlay that
 * reflects upload status. Cells are sized once, from the screen width, in the constructor. A long
 * press asks for confirmation and then passes the item to OnDeleteListener. removeItem drops an
 * item from the list with a removal animation. A tap opens PlayerDetailActivity, but first
 * resolves a local file for pending uploads and refuses items that failed to upload. setItems must
 * be called before addItems or removeItem, because both use the list directly and it stays null
 * until then.
 */
package com.jallalix.video.presentation.mine.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
import com.zaldator.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Held by reference rather than copied, so addItems and removeItem change the caller's list.
     * While it is null, getItemCount reports 0.
     */
    List<VideoMainItem> items;

    //cacheDir
    private String cacheDir;

    private int itemWidth = 0;

    private OnDeleteListener deleteListener;

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public interface OnDeleteListener {

        void onDelete(VideoMainItem item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ProductViewHolder) viewHolder, i);
    }

    public ProductListAdapter(Context ctx, OnDeleteListener listener) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Three columns share the screen width minus 56dp. For example, 1080px at density 3 gives
        // (1080 - 168) / 3 = 304px per cell.
        itemWidth = (int) ((dm.widthPixels - dm.density * 56) / 3);
        cacheDir = FileUtils.getOutputDir(context);
        deleteListener = listener;
    }

    public void setItems(ArrayList<VideoMainItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<VideoMainItem> items){
        // This throws NullPointerException if setItems has not been called yet.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    public ProductViewHolder createItemHolder(@NonNull ViewGroup container, int viewType) {
        View view = inflater.inflate(R.layout.mine_product_list_item, container, false);
        final ProductViewHolder holder = new ProductViewHolder(view);
        holder.cover = view.findViewById(R.id.mine_product_preview);
        holder.uploadTip = view.findViewById(R.id.mine_product_upload_tip);
        holder.maskView = view.findViewById(R.id.mine_product_maskview);
        holder.failedIcon = view.findViewById(R.id.mine_product_failed);
        holder.progressBar = view.findViewById(R.id.mine_product_progressBar);
        holder.playIcon = view.findViewById(R.id.mine_product_play );
        // Inflating with the RecyclerView as the root gives the view RecyclerView.LayoutParams, so
        // this cast holds. Setting both sides to itemWidth makes each cell square.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }

    public void bindItem(@NonNull ProductViewHolder holder, int position) {
        final VideoMainItem item = this.items.get(position);
        Glide.with(context).load(item.cover.url).placeholder(R.drawable.mode_item_default)
                .error(R.drawable.mode_item_default).into(holder.cover);

        // A status of -1 is shown as uploading only when the id matches the current upload's
        // signature id. Other status -1 items fall through to the last branch and show the play
        // icon.
        if (item.status == -1 && item.id.equals(VideoSignatureCollect.videoSignatureInfo.id)) {
            holder.uploadTip.setVisibility(View.VISIBLE);
            holder.uploadTip.setText(R.string.video_upload_on_progress);
            holder.maskView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.failedIcon.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
        } else if (item.status == 0) {
            holder.failedIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.VISIBLE);
            holder.uploadTip.setVisibility(View.VISIBLE);
            holder.uploadTip.setText(R.string.video_upload_failed);
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.failedIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.uploadTip.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        // Returning true consumes the long press, so the tap handler does not also fire. The
        // dialog cannot be dismissed by cancelling, so the user must press either confirm or
        // cancel, and only confirm reaches the listener.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (deleteListener != null) {
                                    deleteListener.onDelete(item);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setTitle("作品删除")
                        .setMessage("确认删除该作品吗？").show();
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PlayerDetailActivity.class);
                // For a pending upload whose video_url is not an existing path, the code retries
                // it as a name inside cacheDir. If it is found, item.video_url is rewritten, for
                // example "a.mp4" becomes cacheDir/a.mp4, so later taps find the file directly. If
                // it is found in neither place, the tap ends with a toast.
                if (item.status == -1 && !new File(item.video_url).exists()){
                    if (!new File(cacheDir, item.video_url).exists()){
                        Toast.makeText(context, "视频还未上传， 无法播放!", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        //from cacheDir
                        item.video_url = cacheDir + File.separator + item.video_url;
                    }

                }
                // Failed uploads are blocked from playback here, after the path check.
                if (item.status == 0) {
                    Toast.makeText(context, "视频上传失败， 无法播放!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passing the whole item as an extra requires VideoMainItem to be Parcelable or
                // Serializable. The from_mine flag tells the player that the item came from this
                // list.
                intent.putExtra("mine_content", item);
                intent.putExtra("from_mine", true);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void removeItem(VideoMainItem item) {
        // indexOf compares with equals and takes the first match. An item that is not found leaves
        // the list and views untouched.
        int index = items.indexOf(item);
        if (index >= 0 && index < items.size()){
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Its view fields are looked up once in createItemHolder and only toggled in bindItem.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView uploadTip;
        public View maskView;
        public ImageView failedIcon;
        public ProgressBar progressBar;
        public ImageView playIcon;

        ProductViewHolder(View itemView) {
            super(itemView);
        }
    }
}
