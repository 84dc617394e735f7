/*
 * Hosts five bottom tabs, each backed by a HeadFragment that loads one entry of urls. initView
 * measures the status bar, starts the update check, offsets the fragment container, builds the URL
 * list and wires the five tab rows to changeFrag. initData then adds tab 0 and, if any entry of
 * perms is missing, explains and requests them. changeFrag creates fragments lazily, shows one and
 * hides the last, with dqfrag holding the visible tab. onRestart acts on the shared
 * Configure.webFlag and JUMPURL, and back presses go first to the registered BackHandledFragment.
 */
package com.draromex.banquan;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.draromex.banquan.Config.Configure;
import com.draromex.banquan.base.BackHandledFragment;
import com.draromex.banquan.base.BaseActivity;
import com.draromex.banquan.bean.VersionCheckResult;
import com.draromex.banquan.fragment.HeadFragment;
import com.draromex.banquan.interfac.BackHandledInterface;
import com.draromex.banquan.util.DeviceYUtils;
import com.tsy.sdk.social.PlatformConfig;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, BackHandledInterface {

    private static final int REQUEST_CODE_PERMISSION_CHOOSE_PHOTO = 1;
    /**
     * Set through setSelectedFragment under the BackHandledInterface contract. onBackPressed
     * offers each back press to it first.
     */
    private BackHandledFragment mBackHandedFragment;
    FrameLayout fragfre;
    /**
     * Five URLs indexed like the tabs 0 to 4. They are filled in initView and read by initData and
     * changeFrag.
     */
    String[] urls;
    RelativeLayout li1;
    RelativeLayout li2;
    RelativeLayout li3;
    RelativeLayout li4;
    RelativeLayout li5;

    ImageView im1;
    public ImageView getIm3() {
        return im3;
    }

    public void setIm3(ImageView im3) {
        this.im3 = im3;
    }

    public LinearLayout getMain_daohang() {
        return main_daohang;
    }

    public void setMain_daohang(LinearLayout main_daohang) {
        this.main_daohang = main_daohang;
    }

    ImageView im2;
    ImageView im3;
    ImageView im4;
    ImageView im5;

    TextView te1;
    TextView te2;
    TextView te3;
    TextView te4;
    TextView te5;

    LinearLayout main_daohang;

    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    HeadFragment hf1, hf2, hf3, hf4, hf5;

    /**
     * Index of the visible tab. changeFrag reads it as the previous tab before overwriting it.
     */
    int dqfrag = 0;
    /**
     * hf1 to hf5 are still null when this initializer runs, so all five slots start null. initData
     * and changeFrag fill a slot on first use, and the handler skips null slots.
     */
    HeadFragment[] fragments = new HeadFragment[]{hf1, hf2, hf3, hf4, hf5};
    private ImageView[] imageViews;
    private TextView[] textViews;
    /**
     * change holds the selected icons and unchange the unselected ones, in tab order. Slot 2 has
     * the same image in both, so the middle tab's icon does not change.
     */
    private final int[] change = new int[]{R.mipmap.shouyelan, R.mipmap.zixunlan, R.mipmap.banquan, R.mipmap.jiaoyilan, R.mipmap.wodelan};
    private final int[] unchange = new int[]{R.mipmap.shouyehui, R.mipmap.zixunhui, R.mipmap.banquan, R.mipmap.jiaoyihui, R.mipmap.wodehui};

    /**
     * Message 1 returns to tab 0 and reloads every fragment created so far. changeFrag sends 2 for
     * tabs 1 to 3 and 3 for tabs 0 and 4.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    changeFrag(0);
                    for (int i = 0; i < 5; i++) {
                        if (fragments[i] != null) {
                            fragments[i].shuaXin();
                        }
                    }
                    break;
                case 2:
                    bu_show();
                    break;
                case 3:
                    show();
                    break;
            }
        }

    };

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void initView() {
        Resources resources = this.getResources();
        // Looks up the platform's status_bar_height dimension. The pixel value is used twice
        // below: as a top margin and as the header query parameter.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = resources.getDimensionPixelSize(statusBarHeightId);
        Log.e("状态栏高度原始", "" + statusHeight);

        // Starts the update check here. Results come back through the listeners set up in
        // versionCheck.
        versionCheck();

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID");

        fragfre = findViewById(R.id.fragfre);

        // The cast requires fragfre's parent to be a ConstraintLayout. The top margin is
        // statusHeight plus 10 px, so a 72 px bar gives 82.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fragfre.getLayoutParams();
        params.setMargins(0, statusHeight + 10, 0, 0);
        fragfre.setLayoutParams(params);

        // Index i is the page for tab i. Only the first URL carries the bar height, e.g.
        // "/?header=72".
        urls = new String[]{Configure.MAIN_WEB_URL + "/?header=" + statusHeight, "http://copyright.example/propagate.html", "http://copyright.example/my/addapplycopy.html", "http://samples.example/", "http://copyright.example/my/home.html"};

        im1 = findViewById(R.id.im1);
        te1 = findViewById(R.id.te1);
        li1 = findViewById(R.id.li1);
        im2 = findViewById(R.id.im2);
        te2 = findViewById(R.id.te2);
        li2 = findViewById(R.id.li2);
        im3 = findViewById(R.id.im3);
        te3 = findViewById(R.id.te3);
        li3 = findViewById(R.id.li3);
        im4 = findViewById(R.id.im4);
        te4 = findViewById(R.id.te4);
        li4 = findViewById(R.id.li4);
        im5 = findViewById(R.id.im5);
        te5 = findViewById(R.id.te5);
        li5 = findViewById(R.id.li5);

        main_daohang = findViewById(R.id.main_daohang);

        // These arrays are built after the lookups above so they hold the views rather than nulls.
        // Index i matches tab i and urls[i].
        imageViews = new ImageView[]{im1, im2, im3, im4, im5};
        textViews = new TextView[]{te1, te2, te3, te4, te5};

        // One listener serves all five rows, mapping li1 to li5 onto tabs 0 to 4 by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.li1:
                        changeFrag(0);
                        break;
                    case R.id.li2:
                        changeFrag(1);
                        break;
                    case R.id.li3:
                        changeFrag(2);
                        break;
                    case R.id.li4:
                        changeFrag(3);
                        break;
                    case R.id.li5:
                        changeFrag(4);
                        break;
                }
            }
        };
        li1.setOnClickListener(onClickListener);
        li2.setOnClickListener(onClickListener);
        li3.setOnClickListener(onClickListener);
        li4.setOnClickListener(onClickListener);
        li5.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // The manager is kept for changeFrag, which fetches it again only if it is still null.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Tab 0 is the only fragment created eagerly, and it needs urls from initView. Setting
        // dqfrag to 0 lets the first changeFrag hide it.
        fragments[0] = HeadFragment.getFragment(urls[0], 0);
        transaction.add(R.id.fragfre, fragments[0]).commitAllowingStateLoss();
        dqfrag = 0;
        // All four permissions must be held for hasPermissions to return true. Otherwise the
        // explanation dialog appears before any request.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            agreementDialog();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("CHOUMEIMEI", "url" + Configure.JUMPURL + "hahaha" + Configure.webFlag);
        // webFlag is reset to 0 before acting, so each value is handled once. A value of 1 reloads
        // the current tab, any other nonzero value (e.g. 2) opens JUMPURL in it, and 0 does
        // nothing.
        if (Configure.webFlag == 1) {
            Configure.webFlag = 0;
            fragments[dqfrag].shuaXin();
        } else if (Configure.webFlag != 0) {
            Configure.webFlag = 0;
            fragments[dqfrag].tiaoZhuan(Configure.JUMPURL);
        }
    }

    /*
     * 底部菜单切换的方法
     * */
    public void changeFrag(int index) {
        // The message is queued rather than handled here, so on the main thread it runs after this
        // method returns.
        if (index == 1 || index == 2 || index == 3) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(3);
        }
        // Reselecting the visible tab changes neither fragments nor icons.
        if (index != dqfrag) {
            Log.e("main.changeFrag", "zoule0000");
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            transaction = fragmentManager.beginTransaction();
            // A first visit creates and adds the fragment. Later visits reload it with shuaXin and
            // then show it. Both paths hide the previous tab in the same transaction.
            if (fragments[index] == null) {
                Log.e("main.changeFrag", "zoule1111");
                fragments[index] = HeadFragment.getFragment(urls[index], index);
                transaction.add(R.id.fragfre, fragments[index]).hide(fragments[dqfrag]).commit();

            } else {
                Log.e("main.changeFrag", "zoule2222");
                fragments[index].shuaXin();
                transaction.show(fragments[index]).hide(fragments[dqfrag]).commit();
            }

            // Swaps the highlight before dqfrag moves, because the old index is still needed. For
            // example, going from 0 to 3 gives im4 change[3] and im1 unchange[0], then sets dqfrag
            // to 3.
            imageViews[index].setImageResource(change[index]);
            textViews[index].setTextColor(getResources().getColor(R.color.change));
            imageViews[dqfrag].setImageResource(unchange[dqfrag]);
            textViews[dqfrag].setTextColor(getResources().getColor(R.color.unchange));
            dqfrag = index;
        }
    }

    private void bu_show() {

    }

    private void show() {

    }


    /**
     * Time of the last back press that only showed the warning. It starts at 0, so the first press
     * after launch always just warns.
     */
    private long lastTime;

    /**
     * Explains the permissions before asking. Agree calls choosePhoto, which triggers the system
     * request, and Refuse only dismisses.
     */
    protected void agreementDialog() {
        NiceDialog.init().setLayoutId(R.layout.pupop_shuoming).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                holder.setOnClickListener(R.id.tvAgree, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosePhoto();
                        dialog.dismiss();
                    }
                });
                holder.setOnClickListener(R.id.rvRefuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }).setMargin(getResources().getDimensionPixelSize(R.dimen.dp_10)).show(getSupportFragmentManager());
    }

    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET", "android.permission.CAMERA"};

    /**
     * Requests only when something is missing, so when EasyPermissions calls this again after all
     * are granted it does nothing.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_CHOOSE_PHOTO)
    public void choosePhoto() {
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "请开起存储空间权限，以正常使用上传图片功能！", REQUEST_CODE_PERMISSION_CHOOSE_PHOTO, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions route it to the callbacks below and to the
        // annotated choosePhoto.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Static, so it is shared by all instances. The first press sets it, and a timer clears it
     * 2000 ms later. A second press inside that window finishes the activity.
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        //没有任何异步操作什么的，直接exit
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            // 2秒后重置退出标记
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A true return from the selected fragment consumes the press. Otherwise, a non-empty back
        // stack is popped, and only with an empty stack does the double-press exit apply.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Example: a press at 10,000 ms sets lastTime and warns. A press at 11,500 ms is
                // 1,500 ms later, not over 2000, so the activity closes.
                if (System.currentTimeMillis() - lastTime > 2000) {
                    lastTime = System.currentTimeMillis();
                    Toast.makeText(getApplicationContext(), "再点击一次退出程序", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void versionCheck() {
        // Sends a GET to CHECK_VERSION_URL, and the response body arrives as result in
        // onRequestVersionSuccess.
        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(Configure.CHECK_VERSION_URL)
                .setRequestMethod(HttpRequestMethod.GET)
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        try {
                            System.out.println("MainGalleryActivity.onRequestVersionSuccess result=" + result);
                            // Compares the server's ver with the installed version code. A server
                            // value of 15 against an installed 14 builds the update dialog data.
                            // An equal or lower value, or a null parse, falls through to null.
                            int currVersionCode = DeviceYUtils.getVersionCode(MainActivity.this);
                            VersionCheckResult versionCheckResult = JSON.parseObject(result, VersionCheckResult.class);
                            if (versionCheckResult != null && versionCheckResult.getVer() > currVersionCode) {
                                String message = versionCheckResult.getMessage();
                                // An empty or missing server message is replaced with a default
                                // two-line notice.
                                if (TextUtils.isEmpty(message)) {
                                    message = "1:有新版本了，现在去更新！\n2:修改了部分bug";
                                }

                                return UIData
                                        .create()
                                        .setDownloadUrl(versionCheckResult.getUrl())
                                        .setTitle("发现新版本")
                                        .setContent(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when no newer version exists or parsing threw. Exceptions are
                        // caught and printed rather than passed to the checker.
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        Log.i(TAG, "onRequestVersionFailure: message=" + message);
                    }
                })

                .setForceRedownload(true)
                .setForceUpdateListener(new ForceUpdateListener() {
                    @Override
                    public void onShouldForceUpdate() {
                        System.out.println("MainActivity.onShouldForceUpdate");
                    }
                })
                .setApkDownloadListener(new APKDownloadListener() {
                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        // After the package downloads, every WebView cookie is removed.
                        // CookieSyncManager is created before CookieManager is used.
                        CookieSyncManager.createInstance(MainActivity.this);
                        CookieManager.getInstance().removeAllCookie();
                    }

                    @Override
                    public void onDownloadFail() {

                    }
                })
                .executeMission(this);
    }

}
