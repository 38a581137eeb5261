/*
 * Creates the fragment for a personal-home tab from its type string and config URL, and serves as
 * the common base type those fragments are returned as. HTML tabs get a MineH5Fragment, and the
 * other three known types get a SquareFragment.
 */
package com.jallalix.video.presentation.mine.fragment;

import com.jallalix.video.common.fragment.BaseFragment;
import com.jallalix.video.common.fragment.SquareFragment;
import com.jallalix.video.presentation.mine.pojo.MineHomePOJO;

/**
 * 个人主页标签页，按标签类型创建对应的页面
 */
public class MineTabFragment extends BaseFragment {
    public MineTabFragment() {
    }
    /**
     * The four type names joined with no separator.
     */
    public static final String TAB_TYPES = new StringBuffer()
            .append("MINE_PRODUCTION")
            .append("GRID")
            .append("HTML")//H5
            .append("MINE_LIKE").toString();


    /**
     * Types are matched ignoring case. An unknown type returns null, and a null tabType throws
     * because equalsIgnoreCase is called on it.
     */
    public static MineTabFragment create(String tabType, MineHomePOJO.TabConfig tabConfig) {
        if (tabType.equalsIgnoreCase("MINE_PRODUCTION")) {
            return SquareFragment.newInstance(tabConfig.url);
        } else if (tabType.equalsIgnoreCase("HTML")) {
            return MineH5Fragment.newInstance(tabConfig.url);
        } else if (tabType.equalsIgnoreCase("GRID")) {
            return SquareFragment.newInstance(tabConfig.url);
        } else if (tabType.equalsIgnoreCase("MINE_LIKE")) {
            return SquareFragment.newInstance(tabConfig.url);
        }
        return null;
    }

    /**
     * Reload does nothing at this level.
     */
    @Override
    public void reload(){

    }
}
