/*
 * Builds one MineTabFragment page per tab config, with the config's title as the page title. The
 * constructor removes, in place, any config whose type is not in MineTabFragment.TAB_TYPES, so the
 * caller's list shrinks too and the constructor needs a non-null list.
 */
package com.jallalix.video.presentation.mine.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jallalix.video.presentation.mine.fragment.MineTabFragment;
import com.jallalix.video.presentation.mine.pojo.MineHomePOJO;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<MineHomePOJO.TabConfig> tabConfigs;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<MineHomePOJO.TabConfig> tabConfigs) {
        super(fragmentManager);
        this.tabConfigs = tabConfigs;
        for (int i = 0; i < this.tabConfigs.size(); i++) {
            if (!MineTabFragment.TAB_TYPES.contains(this.tabConfigs.get(i).getType())) {
                this.tabConfigs.remove(i);
                // Stepping back after a removal means the element that shifted into slot i is
                // checked next. For [a, x, b] with x invalid, x is removed at index 1 and b is
                // then checked at index 1.
                i--;
            }
        }

    }

    @Override
    public int getCount() {
        return tabConfigs == null ? 0 : tabConfigs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabConfigs.get(position).title;
    }

    @Override
    public Fragment getItem(int position) {
        MineHomePOJO.TabConfig tabConfig = tabConfigs.get(position);
        return MineTabFragment.create(tabConfig.getType(), tabConfig);
    }
}
