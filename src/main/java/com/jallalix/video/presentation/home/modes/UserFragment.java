/*
 * Shows the signed-in user's avatar, ID and nickname read from AuthFacade, a settings button that
 * opens MineSettingActivity, and a ViewPager of the user's product list. The fragment registers
 * itself on ProductEnum.product.observable once its view is created and unregisters in onDestroy;
 * update does nothing. reload and refreshData rebuild the pager from scratch and refresh the user
 * details.
 */
package com.jallalix.video.presentation.home.modes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jalmelio.authlib.AuthFacade;
import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.presentation.mine.activities.MineSettingActivity;
import com.jallalix.video.presentation.mine.fragment.MineProductFragment;
import com.jallalix.video.presentation.mine.productupdate.ProductEnum;
import com.jallalix.video.util.DensityUtil;
import com.zaldator.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UserFragment extends BaseFragment implements Observer {
    /**
     * 控件
     */
    // 设置按钮
    private ImageView settingsButton;
    // ViewPager
    private ViewPager viewPager;
    // 头像控件
    private UniversalImageView avatarView;
    // 名字控件
    private TextView userNameView;
    // ID显示控件
    private TextView userIdView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mode_user_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setPadding(0, DensityUtil.getStatusBarHeight(),0,0);
        viewPager = getView().findViewById(R.id.mode_mine_pager);
        settingsButton = getView().findViewById(R.id.mode_settings);
        userNameView = getView().findViewById(R.id.mode_user_name);
        userIdView = getView().findViewById(R.id.mode_user_id);
        avatarView = getView().findViewById(R.id.mode_user_avater);
        // java.util.Observable ignores an observer that is already registered, so a recreated view
        // does not add this fragment twice.
        ProductEnum.product.observable.addObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupPager runs before the header views are filled, and every header value is fetched
        // from AuthFacade again for each line.
        setupPager();
         // set avatar
        avatarView.setAsCircle(true);
        avatarView.setImageUrl(AuthFacade.getUserAuthInfo(getContext()).getUser().avatar);
        userIdView.setText("ID:" + AuthFacade.getUserAuthInfo(getContext()).getUser().id);
        userNameView.setText(AuthFacade.getUserAuthInfo(getContext()).getUser().nickname);
        // 设置按钮
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MineSettingActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * When an adapter is already set, the child fragments hosted in this pager are removed
     * synchronously before the new adapter goes in; otherwise FragmentPagerAdapter would find the
     * old fragments by their container-and-position tag and reuse them instead of the freshly
     * built list.
     */
    private void setupPager() {
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(MineProductFragment.newInstance("http://api.videoapp.example/app/v2/product/new/list?"));
        if (viewPager.getAdapter() != null) {
            FragmentManager fm = getChildFragmentManager();
            List<Fragment> oldPages = new ArrayList<>();
            for (Fragment fragment : fm.getFragments()) {
                if (fragment.getId() == viewPager.getId()) {
                    oldPages.add(fragment);
                }
            }
            // Clearing the adapter first detaches the pager from the old pages before they are
            // removed.
            viewPager.setAdapter(null);
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment page : oldPages) {
                transaction.remove(page);
            }
            transaction.commitNowAllowingStateLoss();
        }
        UserPagerAdapter adapter = new UserPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    public static class UserPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments = new ArrayList<>();
        /**
         * getPageTitle indexes this array by position, so the fragment list must not have more
         * than two entries; with the one page built in setupPager only the first title is used.
         */
        String[] titles = {"作品", "草稿箱"};

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public UserPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Pairs with the addObserver in onViewCreated so the shared observable stops holding this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ProductEnum.product.observable.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * Rebuilds the pager and avatar and nickname through refreshData, then resets the ID text.
     */
    @Override
    public void reload() {
        refreshData();
        userIdView.setText("ID:" + AuthFacade.getUserAuthInfo(getContext()).getUser().id);
    }

    public void refreshData() {
        setupPager();
        refreshUserInfo();
    }
    public void refreshUserInfo() {
        // Null checks let this run before onViewCreated has found the views.
        if (avatarView != null) {
            avatarView.setImageUrl(AuthFacade.getUserAuthInfo(getContext()).getUser().avatar);
        }
        if (userNameView != null) {
            userNameView.setText(AuthFacade.getUserAuthInfo(getContext()).getUser().nickname);
        }
    }
}
