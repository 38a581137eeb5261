/*
 * Binds a level-2 reply row: user, time, content and the replied-to user, with a circular avatar.
 * After the text is set, it sizes a vertical divider to the estimated height of that text so the
 * line spans the row.
 */
package com.jallalix.video.presentation.comment.adapter;

import android.graphics.Paint;
import android.util.Log;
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

public class SubCommentViewHolder extends RecyclerView.ViewHolder {

    private TextView userFrom, ctime, desc, reply, userReply;
    private View divider;
    private UniversalImageView avatar;

    public SubCommentViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.comment_sub_list_img);
        userFrom = itemView.findViewById(R.id.comment_sub_list_user_from);
        ctime = (TextView) itemView.findViewById(R.id.comment_sub_list_ctime);
        desc = (TextView) itemView.findViewById(R.id.comment_sub_list_desc);
        userReply = (TextView) itemView.findViewById(R.id.comment_sub_list_user_reply);
        reply = (TextView) itemView.findViewById(R.id.comment_sub_list_reply);
        divider = itemView.findViewById(R.id.comment_more_divider_port);
    }

    public void bind(View.OnClickListener listener, ApiCommentResponse.CommentPoJo pojo, int position) {
        userFrom.setText("@" + pojo.uname);
        ctime.setText(pojo.ctime);
        // Newline characters are removed, so getTextHeight measures the description as one run of
        // text.
        desc.setText(pojo.content.replaceAll("[\n]", ""));
        userReply.setText("@" + pojo.pname);

        avatar.setAsCircle(true);
        avatar.setImageUrl(pojo.avatar);

        itemView.setTag(position);
        ClickBinder.bind(itemView, listener);

        // The reply label and its target name are hidden when a user replies to themselves, and
        // shown again otherwise because holders are reused.
        if (pojo.uname.equals(pojo.pname)) {
            reply.setVisibility(View.GONE);
            userReply.setVisibility(View.GONE);
        } else {
            reply.setVisibility(View.VISIBLE);
            userReply.setVisibility(View.VISIBLE);
        }

        // Must run after the setText calls, since all heights are measured from the current text.
        adjustHeight();
    }

    /**
     * 調整分割線高度
     */
    private void adjustHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        int height1 = getFontHeight(userFrom);
        int height2 = getFontHeight(ctime);
        int height3 = getTextHeight(desc);

//        文字高度之外另加27dp
        params.height = height1 + height2 + height3 + DensityUtil.dp2px(DemoApplication.instance, 27f);
        divider.setLayoutParams(params);
        Log.v("CommentDebug", "adjustHeight()======================== divider height = "+params.height + ",height1 =  "+getFontHeight(userFrom)+",height 2 = "+getFontHeight(ctime)+",height3 = "+getTextHeight(desc));
    }

    private int getFontHeight(TextView text) {
        Paint poact = text.getPaint();
        Paint.FontMetrics metrics = poact.getFontMetrics();
        // Height of one line from the font metrics, bottom minus top, truncated to whole pixels.
        return (int) (metrics.bottom - metrics.top);
    }

    private int getTextHeight(TextView text) {
        Paint paint = text.getPaint();
        String str = text.getText().toString();
        int width = (int) paint.measureText(str);
        // Estimates wrapped lines from the width of the whole text against the screen width less
        // 114dp. Example: 1080 px screen at density 3 leaves 738 px; text 1600 px wide gives 1 +
        // 1600/738 = 3 lines, exactly 738 px gives 2, 500 px gives 1.
        int contentWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(DemoApplication.instance, 114f);
        int lines;
        if (width >= contentWidth) {
            lines = 1 + width / contentWidth;
        } else {
            lines = 1;
        }
        return getFontHeight(text) * lines;
    }
}
