/*
 * Holds two video feeds in a ViewPager, friends at index 0 and recommended at index 1, with two
 * text tabs above them. Selecting a page, by swipe or tab click, sets play on the selected feed,
 * clears it on the other, and swaps the tabs' text colors and underline views. When this fragment
 * is hidden, the current feed loses play and releases its player. When it is shown again, that
 * feed regains play and restarts its selected page.
 */
package com.sk.weichat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends EasyFragment {
    /**
     * Both feeds are kept as fields so that page and visibility changes can call setPlay,
     * releaseVideo and startPlay on them.
     */
    private FriendVideoFragment friendVideoFragment;
    private RecommendVideoFragment recommendVideoFragment;
    private ViewPager viewPager;
    private TextView pyText,tjText;
    private View pyView,tjView;
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean restore) {
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        pyText=(TextView) findViewById(R.id.tv_home_py);
        tjText=(TextView) findViewById(R.id.tv_home_tj);
        pyView=findViewById(R.id.view_home_py);
        tjView=findViewById(R.id.view_home_tj);
        List<Fragment> fragmentList = new ArrayList<>();
        friendVideoFragment = new FriendVideoFragment();
        recommendVideoFragment = new RecommendVideoFragment();
        fragmentList.add(friendVideoFragment);
        fragmentList.add(recommendVideoFragment);
        viewPager.setAdapter(new MyTabAdapter(getChildFragmentManager(),fragmentList));
        // Opens on the recommended page. The page listener is added after this call, so this first
        // selection sets no play flag.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected feed has play set, so only that feed resumes in its onResume.
                if (position == 0) {
                    friendVideoFragment.setPlay(true);
                    recommendVideoFragment.setPlay(false);
                    pyText.setTextColor(ContextCompat.getColor(HomeFragment.this.getContext(),R.color.white));
                    pyView.setVisibility(View.VISIBLE);
                    tjText.setTextColor(ContextCompat.getColor(HomeFragment.this.getContext(),R.color.tr_white));
                    tjView.setVisibility(View.GONE);
                } else {
                    friendVideoFragment.setPlay(false);
                    recommendVideoFragment.setPlay(true);
                    pyText.setTextColor(ContextCompat.getColor(HomeFragment.this.getContext(),R.color.tr_white));
                    pyView.setVisibility(View.GONE);
                    tjText.setTextColor(ContextCompat.getColor(HomeFragment.this.getContext(),R.color.white));
                    tjView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tjText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (viewPager != null) {
                if (viewPager.getCurrentItem() == 0) {
                  // Clearing play keeps this feed's onResume from resuming while hidden.
                  friendVideoFragment.setPlay(false);
                    friendVideoFragment.releaseVideo();
                } else {
                    recommendVideoFragment.setPlay(false);
                    recommendVideoFragment.releaseVideo();
                }
            }
        } else {
            if (viewPager != null) {
                if (viewPager.getCurrentItem() == 0) {
                    friendVideoFragment.setPlay(true);
                    friendVideoFragment.startPlay();
                } else {
                    recommendVideoFragment.setPlay(true);
                    recommendVideoFragment.startPlay();
                }
            }
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Serves the fragment list by index, with titles from two string resources in the same order
     * as the list.
     */
    class MyTabAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        List<String> listTitle = new ArrayList<>();

        MyTabAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.mFragments = fragmentList;
            listTitle.add(getString(R.string.peng_you));
            listTitle.add(getString(R.string.tuijian));
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            if (mFragments != null) {
                return mFragments.size();
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (listTitle != null) {
                return listTitle.get(position);
            }
            return "";
        }
    }
}
