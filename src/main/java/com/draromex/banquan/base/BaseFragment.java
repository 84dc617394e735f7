/*
 * Base for fragments that builds each view in a fixed order. onCreateView inflates the subclass's
 * layout id, passes the view to initView, and then calls initData. Data loading can therefore use
 * views that initView has already looked up.
 */
package com.draromex.banquan.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局id
        View view = inflater.inflate(initLayout(), container, false);
        initView(view);
        //加载数据
        initData();
        // The inflate call passes false, so the parent container only supplies layout params and
        // the returned view is not yet attached to it.
        return view;
    }

    /**
     * 加载界面
     */
    public abstract void initView(View view);

    /**
     * 加载界面layout
     */
    public abstract int initLayout();

    /**
     * 加载数据
     */
    public abstract void initData();

}
