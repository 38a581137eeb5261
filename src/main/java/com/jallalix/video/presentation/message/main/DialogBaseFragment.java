/*
 * Base for chat fragments. It creates the concrete list fragment, registers itself with a hosting
 * DialogActivity so picked images come back to it, and sets up the error view, the content view
 * and a bottom menu that starts hidden. A subclass must call initViews with a view holding
 * netErrAndLoad, mainView and buttonMenu before it uses bottomMenu.
 */
package com.jallalix.video.presentation.message.main;

import android.os.Bundle;
import android.view.View;

import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.util.LogUtils;
import com.jallalix.video.presentation.message.activities.DialogActivity;
import com.jallalix.video.presentation.message.view.DialogBottomMenu;
import com.zaldator.video.R;

import java.util.ArrayList;

public class DialogBaseFragment extends BaseFragment  {

    protected DialogBottomMenu bottomMenu;
    private static final String TAG = "com.jallalix.video.presentation.message.main.DialogBaseFragment";


    public static DialogBaseFragment createFragment(String dialogType,String url) {
        // Whatever the type, the result is a DialogListFragment that keeps both values in its
        // arguments.
        return DialogListFragment.newInstance(dialogType,url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration happens here, once the activity exists, so that
        // DialogActivity.onActivityResult can reach this fragment.
        if (getActivity() instanceof DialogActivity) {
            ((DialogActivity) getActivity()).setDialogFragment(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onImagesSelected(ArrayList<String> arrayList) {
        LogUtils.logDebug(TAG, "onImageSelected" + arrayList);
        // Only a list of exactly one image is sent. Null, empty or multi-image lists, and calls
        // made before the menu exists, are ignored.
        if (this.bottomMenu == null || arrayList == null || arrayList.size() != 1)
            return;
        LogUtils.logDebug(TAG, "onImageSelected exec");
        this.bottomMenu.sendImage(arrayList.get(0));
    }
    protected void initViews(View containerView) {
        // net-error

        NetErrAndLoadView errAndLoadView = containerView.findViewById(R.id.netErrAndLoad);
        initNetErrView(errAndLoadView);

        View dialogView = containerView.findViewById(R.id.mainView);
        initContentView(dialogView,this);
        bottomMenu = containerView.findViewById(R.id.buttonMenu);
        // The menu stays hidden until the loaded data says whether it is enabled.
        bottomMenu.setVisibility(View.GONE);
    }
}
