/*
 * Stand-in for the NiceDialog library, which no registry here serves (see README): a DialogFragment that
 * inflates a layout, hands its views to a ViewConvertListener and applies a side margin and the outside-cancel flag.
 */
package com.othershe.nicedialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BaseNiceDialog extends DialogFragment {
    private int layoutId;
    private int margin;
    private boolean outCancel = true;
    private ViewConvertListener convertListener;

    public BaseNiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public BaseNiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public BaseNiceDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        convertListener.convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(outCancel);
        // This stub subtracts the margin as pixels, while NiceDialog takes it in dp and converts
        // it first.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - 2 * margin,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
