/*
 * Shared screen for the praise, comment and fans lists. It hands the intent's data URI, as a
 * string, to a MessageDetailFragment under the message_url argument, and finishes on the back key.
 */
package com.jallalix.video.presentation.message.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.presentation.message.main.MessageDetailFragment;
import com.zaldator.video.R;

/**
 * 点赞，评论，粉丝（列表点击详情）统一activity
 */
public class MessageDetailActivity extends ChannelActivity{
    public MessageDetailFragment detailFragment;
    @Override
    public void initViews() {
        setContentView(R.layout.message_detail_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detailFragment = new MessageDetailFragment();
        Bundle args = new Bundle();

        Intent intent = getIntent();
        // The intent must carry a data URI, since its string form is the only input the fragment
        // gets. The fragment later parses url, type and the unread counts from its query.
        Uri uri = intent.getData();
        String messageUrl = uri.toString();
        args.putString("message_url",messageUrl);
        detailFragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction run even if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.message_detail_container,detailFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and false is returned for every key, back included.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }
}
