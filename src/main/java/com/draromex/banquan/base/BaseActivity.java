/*
 * Base screen that fixes the order of setup: onCreate sets the layout from initLayout, then calls
 * initView and then initData, so views found in initView are ready when initData uses them;
 * setIntentClass opens another activity.
 */
package com.draromex.banquan.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
        initView();
        initData();
    }

    public abstract int initLayout();

    public abstract void initView();

    public abstract void initData();

    public void setIntentClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
