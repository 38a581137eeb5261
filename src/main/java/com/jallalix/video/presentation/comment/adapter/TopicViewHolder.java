/*
 * Binds a level-1 topic row and picks its divider by reply count: a left divider running the
 * height of the text when the topic has replies, a bottom divider when it has none. The left
 * divider is resized on every bind, even while hidden, from the text set just before.
 */
package com.jallalix.video.presentation.comment.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.presentation.comment.pojo.ApiCommentResponse;
import com.zaldator.video.R;

public class TopicViewHolder extends RecyclerView.ViewHolder {

    private TextView userFrom, ctime, desc;
    private View leftDivider, bottomDivider;
    private UniversalImageView avatar;

    public TopicViewHolder(View itemView) {
        super(itemView);

        avatar = itemView.findViewById(R.id.comment_topic_list_img);
        userFrom = itemView.findViewById(R.id.comment_topic_list_user_from);
        ctime = (TextView) itemView.findViewById(R.id.comment_topic_list_ctime);
        desc = (TextView) itemView.findViewById(R.id.comment_topic_list_desc);
        bottomDivider = itemView.findViewById(R.id.comment_bottom_divider);
        leftDivider = itemView.findViewById(R.id.comment_topic_left_divider);
    }

    public void bind(View.OnClickListener listener, ApiCommentResponse.CommentPoJo pojo, int position) {
        userFrom.setText("@" + pojo.uname);
        ctime.setText(pojo.ctime);
        // Newline characters are removed so getTextLineHeight can treat the description as one run
        // of text.
        desc.setText(pojo.content.replaceAll("[\n]", ""));

        avatar.setAsCircle(true);
        avatar.setImageUrl(pojo.avatar);

        // The two dividers are exclusive: a count above zero shows the left one, zero or below
        // shows the bottom one.
        leftDivider.setVisibility(pojo.count > 0 ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(pojo.count <= 0 ? View.VISIBLE : View.GONE);

        itemView.setTag(position);
        ClickBinder.bind(itemView, listener);

        adjustHeight();
    }

    /**
     * 調整分割線高度
     */
    private void adjustHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftDivider.getLayoutParams();
        int height1 = getFontHeight(userFrom);
        int height2 = getFontHeight(ctime);
        int height3 = getTextLineHeight(desc);
        // Here 2dp is taken off the text height rather than added as in the reply rows.
        params.height = height1 + height2 + height3 - DensityUtil.dp2px(DemoApplication.instance, 2f);
        leftDivider.setLayoutParams(params);
    }

    private int getFontHeight(TextView text) {
        Paint poact = text.getPaint();
        Paint.FontMetrics metrics = poact.getFontMetrics();
        return (int) (metrics.bottom - metrics.top);
    }

    private int getTextLineHeight(TextView text) {
        Paint paint = text.getPaint();
        String str = text.getText().toString();
        int width = (int) paint.measureText(str);
        // Content width is the screen width less 74dp, wider than the 114dp of the reply rows.
        // Example: a 1080 px screen at density 3 leaves 858 px; a 1800 px text counts as 1 + 2 = 3
        // lines.
        int contentWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(DemoApplication.instance, 74f);
        int lines;
        if (width >= contentWidth) {
            lines = 1 + width / contentWidth;
        } else {
            lines = 1;
        }
        // Uses the TextView's line height, which includes any line spacing, rather than the font
        // metrics used for the name and time lines.
        return text.getLineHeight() * lines;
    }
}
