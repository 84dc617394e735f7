/*
 * Gates entry to MainActivity behind a one-time consent dialog. initData reads the
 * "isAgreeAgreement" preference. When it is true, a timer opens MainActivity after 1500 ms and
 * closes this screen. When it is false, agreementDialog shows text with two tappable titles that
 * open WebInstructionsActivity. Agreeing stores true, so later launches skip the dialog. Refusing
 * closes the screen without storing anything, so the dialog shows again on the next launch.
 */
package com.draromex.banquan;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.draromex.banquan.base.BaseActivity;
import com.draromex.banquan.util.AppSharePreferenceMgr;
import com.draromex.banquan.view.SegmentTextView;

import java.util.Timer;
import java.util.TimerTask;

public class FlushActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return R.layout.activity_flush;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // A missing key yields the default false, so the first launch goes to the dialog.
        boolean isAgreeAgreement = (boolean) AppSharePreferenceMgr.get(this, "isAgreeAgreement", false);

        if (isAgreeAgreement) {
            // java.util.Timer runs the task once on its own thread, 1500 ms from now. finish
            // follows the hand-off so this screen does not stay behind MainActivity.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    setIntentClass(MainActivity.class);
                    finish();
                }
            }, 1500);
        } else {
            agreementDialog();
        }
    }

    protected void agreementDialog() {
        NiceDialog.init().setLayoutId(R.layout.pupop_agreement).setConvertListener(new ViewConvertListener() {
            // Each StringEditBean pairs a title found in text_agreement with the accent colour and
            // a click span. The two spans differ only in the "type" extra: 0 for the first title
            // and 1 for the second.
            @Override
            protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                ((SegmentTextView) holder.getView(R.id.tvContent)).setTextOnTextView(getString(R.string.text_agreement),
                    new SegmentTextView.StringEditBean("《用户协议》", ContextCompat.getColor(FlushActivity.this, R.color.colorAccent),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(FlushActivity.this, WebInstructionsActivity.class);
                                intent.putExtra("type", 0);
                                startActivity(intent);
                            }
                        }),
                    new SegmentTextView.StringEditBean("《隐私政策》", ContextCompat.getColor(FlushActivity.this, R.color.colorAccent),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(FlushActivity.this, WebInstructionsActivity.class);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                        }));
                holder.setOnClickListener(R.id.tvAgree, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The flag is stored before navigating, so it persists even though this
                        // activity finishes right after.
                        AppSharePreferenceMgr.put(FlushActivity.this, "isAgreeAgreement", true);
                        setIntentClass(MainActivity.class);
                        finish();
                    }
                });
                holder.setOnClickListener(R.id.rvRefuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is written on refusal, so the preference stays false and the
                        // next launch shows this dialog again.
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }).setMargin(getResources().getDimensionPixelSize(R.dimen.dp_10)).setOutCancel(false).show(getSupportFragmentManager());
    }

}
