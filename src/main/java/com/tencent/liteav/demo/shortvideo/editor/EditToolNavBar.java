/*
 * Wires the editor screen's tool bar to its owning TCVideoEditerActivity. Four text buttons are
 * looked up in that activity's layout, and a tap on any of them is routed back to one of the
 * activity's open methods. One OnCheckFastClickListener serves all of them and hands taps to
 * onCheckClick, where the view id picks cover, music, music cut or video cut. The activity drives
 * the bar the other way: hide and show toggle the whole panel, and the music methods change the
 * music buttons' visibility, label and clickability.
 */
package com.tencent.liteav.demo.shortvideo.editor;

import androidx.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.common.OnCheckFastClickListener;

public class EditToolNavBar implements OnCheckFastClickListener.OnClickListener {
    private TextView        mSelect_cover,mCut_music,mCut_video,mSelect_music;
    private TCVideoEditerActivity mEditerActivity;
    private View            mRootLayout;

    /**
     * Built with this bar as its OnClickListener, so taps on every button end up in onCheckClick.
     */
    private OnCheckFastClickListener onCheckFastClickListener = new OnCheckFastClickListener(this);

    public EditToolNavBar(TCVideoEditerActivity activity) {
        this.mEditerActivity = activity;
        initView();
    }

    private void initView() {
        // Lookups go through the activity, so the bar must be built after the activity's
        // setContentView, as onCreate does.
        mRootLayout = findViewById(R.id.panel_edit_tool_layout);

        mSelect_cover = (TextView) findViewById(R.id.select_cover);
        mSelect_music = (TextView) findViewById(R.id.select_music);
        mCut_music = (TextView) findViewById(R.id.cut_music);
        mCut_video = (TextView) findViewById(R.id.cut_video);

        mSelect_cover.setOnClickListener(onCheckFastClickListener);
        mSelect_music.setOnClickListener(onCheckFastClickListener);
        mCut_music.setOnClickListener(onCheckFastClickListener);
        mCut_video.setOnClickListener(onCheckFastClickListener);
        // The cut video button starts hidden, though onCheckClick still handles its id.
        mCut_video.setVisibility(View.GONE);
    }

    private View findViewById(@IdRes int id) {
        return mEditerActivity.findViewById(id);
    }

    public void hide(){
        mRootLayout.setVisibility(View.GONE);
    }

    public void show() {
        mRootLayout.setVisibility(View.VISIBLE);
    }

    public void setHasMusic(boolean hasSel) {
        // true hides both the select and cut music buttons; false shows both again.
        if(hasSel) {
            mSelect_music.setVisibility(View.GONE);
            mCut_music.setVisibility(View.GONE);
        }else{
            mSelect_music.setVisibility(View.VISIBLE);
            mCut_music.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedMusic(String music){
        // The label is the chosen music's name, or the default select text when the activity got
        // null music back.
        mSelect_music.setText(music);

        Log.e("jdoe","setSelectedMusic===========name======"+music);
        mSelect_music.setFocusable(true);
    }

    public void enableMusicClickable(boolean clickable){
        mCut_music.setClickable(clickable);
    }

    @Override
    public void onCheckClick(View view) {
        int id = view.getId();

        // Each id maps to one activity method; a view with any other id is ignored.
        if(id == R.id.select_cover){
            mEditerActivity.openSelectCover();
        }else if(id == R.id.select_music){
            mEditerActivity.openSelectMusic();
        }else if(id == R.id.cut_music){
            mEditerActivity.openEditMusic();
        }else if(id == R.id.cut_video){
            mEditerActivity.openEditVideoCut();
        }
    }
}
