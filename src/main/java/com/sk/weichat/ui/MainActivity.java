/*
 * Places HomeFragment directly in the window's content view, with no layout of its own.
 */
package com.sk.weichat.ui;

import android.os.Bundle;

import com.sk.weichat.fragment.HomeFragment;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The program's start: the home screen with its two video tabs.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after re-creation the fragment manager restores HomeFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        }
    }
}
