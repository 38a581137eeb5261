/*
 * Supplies the share grid with a fixed list of targets, each a label, an icon and a type code that
 * BaseShareActivity switches on when an item is tapped. The list is built once in the constructor.
 * getView binds the item at a position into a recycled cell through a ViewHolder stored as the
 * view's tag.
 */
package com.library.auth.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.auth.pojo.ShareItemData;
import com.library.auth.pojo.SharePOJO;
import com.jalmelio.authlib.AuthResource;

import java.util.ArrayList;

/**
 * Adapter of share board
 */
public class ShareBoardAdapter extends BaseAdapter {
    private Context context;
    class ViewHolder {
        ImageView icon;
        TextView label;
    }
    /**
     * Reassigned on every getView call; it only holds the holder of the cell currently being
     * bound.
     */
    private ViewHolder holder;
    private ArrayList<ShareItemData> items;
    private SharePOJO shareData;

    /**
     * shareData must not be null, since getIconUrl is called on it; isMine comes from the
     * Activity's fromMine flag.
     */
    public ShareBoardAdapter(Context context, SharePOJO shareData, boolean isMine) {
        this.context = context;
        this.shareData = shareData;
        this.items = new ArrayList();
        Object iconId = shareData.getIconUrl();

        // Insertion order sets grid positions 0 to 4 with types 1 to 5: QQ, Weibo, WeChat friend,
        // Qzone and WeChat moments.
        this.items.add(new ShareItemData(context.getString(AuthResource.string.share_QQ), AuthResource.drawable.share_qq, 1));
        this.items.add(new ShareItemData(context.getString(AuthResource.string.share_SinaWeibo), AuthResource.drawable.share_sina, 2));
        this.items.add(new ShareItemData(context.getString(AuthResource.string.share_WeChat), AuthResource.drawable.share_weixin, 3));
        this.items.add(new ShareItemData(context.getString(AuthResource.string.share_QQZone), AuthResource.drawable.share_qzone, 4));
        this.items.add(new ShareItemData(context.getString(AuthResource.string.share_WeChatCircle), AuthResource.drawable.share_circle, 5));
        // TextUtils.isEmpty is true for both null and "", so the save item (type 6, position 5)
        // appears only with the mine flag and a non-empty video url.
        if(isMine && !TextUtils.isEmpty(shareData.getVideoUrl())){
            this.items.add(new ShareItemData("保存到本地", AuthResource.drawable.save_to_local, 6));
        }
    }

    @Override
    public Object getItem(int position) {
        return this.getShareItem(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
     */
    public int getItemType(int position) {
        return this.items.get(position).type;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public ShareItemData getShareItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(AuthResource.layout.share_item, (ViewGroup) null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(AuthResource.id.umeng_socialize_shareboard_image);
            holder.label = convertView.findViewById(AuthResource.id.umeng_socialize_shareboard_pltform_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and label are set on every call because a recycled view still shows the previous
        // item.
        holder.icon.setImageResource(this.getShareItem(postion).iconRes);
        holder.label.setText(this.getShareItem(postion).name);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
