/*
 * One row of the Huati search list. setData fills a cover with rounded corners, the name, and a
 * join line built from the formatted total count. A click on the row logs a MobclickAgent event
 * and opens the item's targetUri, but only when the context implements TargetNavigator. setData
 * must run before any click, because onClick reads the stored item.
 */
package com.jallalix.video.presentation.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.DemoApplication;
import com.jallalix.video.common.adapter.view.AdapterView;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.presentation.search.pojo.HuatiPOJO;
import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

import java.text.DecimalFormat;

public class SearchHuatiItemView extends AdapterView<HuatiPOJO> implements View.OnClickListener{
    private UniversalImageView coverView;
    private TextView nameView;
    private TextView joinView;
    private ImageView detailView;

    /**
     * The last item passed to setData; onClick navigates to its targetUri.
     */
    private HuatiPOJO item;
    private Context context;

    public SearchHuatiItemView(Context context) {
        this(context, null);
    }

    public SearchHuatiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverView = findViewById(R.id.search_huati_cover);
        nameView = findViewById(R.id.search_huati_name);
        joinView = findViewById(R.id.search_huati_join);
        detailView = findViewById(R.id.search_huati_detail);
        // Bound after the children are found, with this view as both source and listener, so row
        // clicks reach onClick.
        ClickBinder.bind(this, this);
    }

    @Override
    public void setData(HuatiPOJO item) {
        this.item = item;
        // A 4dp corner radius is converted to pixels for the current display density.
        coverView.setCornersRadius(DensityUtil.dp2px(DemoApplication.instance, 4f));
        coverView.setData(this.item.cover);
        nameView.setText(this.item.name);
        // The formatted count fills the placeholder of the search_huati_join string.
        joinView.setText(DemoApplication.instance.getResources().getString(R.string.search_huati_join, formatCount(this.item.totalCount)));
    }

    /**
     * Counts below 10000, negatives included, are shown as they are. Larger counts are divided by
     * 10000 and shown with one decimal: 12345 gives "1.2" and 150000 gives "15.0".
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }

        DecimalFormat formatter = new DecimalFormat("###0.0");
        return formatter.format(count / 10000d) + "";
    }

    @Override
    public void onClick(View v) {
        // Without a TargetNavigator context the click does nothing, and no event is logged.
        if (context instanceof TargetNavigator) {
            MobclickAgent.onEvent(context,"yy_search_searchhuati_click_101");
            ((TargetNavigator)context).openUri(item.targetUri);
        }
    }
}
