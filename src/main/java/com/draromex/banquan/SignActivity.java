/*
 * Captures a handwritten signature and saves it to the server in two requests for the record id
 * passed in the "id" extra. OK renders TrackView into a bitmap, FileUtils turns it into a file,
 * and uploadImageFile posts it with the id. When the upload answers errcode "200", the returned
 * src goes to saveSign, which posts the id and path. A "200" code there sets result 101 and closes
 * the screen. Re-sign resets the drawing, and any title-bar action closes without a result.
 */
package com.draromex.banquan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draromex.banquan.Config.Configure;
import com.draromex.banquan.Config.MyUrl;
import com.draromex.banquan.base.BaseActivity;
import com.draromex.banquan.bean.UploadBean;
import com.draromex.banquan.util.FileUtils;
import com.draromex.banquan.view.TrackView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class SignActivity extends BaseActivity {
    private CommonTitleBar titlebar;
    TrackView mTrackView;
    Button btnReSign;
    Button btnOK;
    /**
     * Sent with both requests. It is null when the launching intent has no "id" extra.
     */
    String id;



    @Override
    public void initView() {
        id=getIntent().getStringExtra("id");
        titlebar= findViewById(R.id.banquan_titlebar);
        mTrackView= findViewById(R.id.mTrackView);
        btnReSign=findViewById(R.id.btnReSign);
        btnOK=findViewById(R.id.btnOK);


    }

    @Override
    public void initData() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the view as currently drawn at its current size, then converts the
                // bitmap to a file before uploading.
                final Bitmap finalBitmap = convertViewToBitmap(mTrackView);
                File outputFile = FileUtils.bitmapConversionFile(SignActivity.this, finalBitmap);
                uploadImageFile(outputFile);
            }
        });
        // Every title-bar action closes the screen and sets no result.
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                finish();
            }
        });
        btnReSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrackView.reset();
            }
        });

    }

    @Override
    public int initLayout() {
        return R.layout.activity_sign;
    }

    /**
     * The view must already be laid out. A zero width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException. ARGB_8888 takes 4 bytes per pixel, so a 1080 by 600 view needs
     * about 2.6 MB.
     */
    private Bitmap convertViewToBitmap(View mTrackView) {
        // 利用bitmap生成画布
        Bitmap bitmap = Bitmap.createBitmap(mTrackView.getWidth(), mTrackView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 把view中的内容绘制在当前画布
        mTrackView.draw(canvas);
        return bitmap;
    }

    private void uploadImageFile(final File file) {
        // Multipart POST with form field id and a file part "file" named signImage.jpg, whatever
        // format FileUtils wrote.
        OkHttpUtils.post()
                .url(MyUrl.uploadSignFile)
                .addParams("id", id)
                .addFile("file", "signImage.jpg", file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("uploadImageFile.onErrorerr:" + e.toString() + " id=" + id);
                        Toast.makeText(SignActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UploadBean result = JSON.parseObject(response, UploadBean.class);
                        // errcode is compared as the string "200". On success the returned src is
                        // passed on; otherwise errmsg is shown and nothing is saved.
                        if (result.getErrcode().equals("200")) {
                            String filePath = result.getSrc();
                            saveSign(filePath);
                        } else {
                            String errmsg = result.getErrmsg();
                            Toast.makeText(SignActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    private void saveSign(final String imgUrl) {
        if (Configure.isDebug) {
            System.out.println("SignActivity.saveSign imgUrl=" + imgUrl + "  id=" + id);
        }

        // The second request links the uploaded image path to the record id.
        OkHttpUtils.post().url(MyUrl.saveSign).addParams("id", id).addParams("img", imgUrl).build().execute(new StringCallback() {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("saveSign.onErrorerr:" + e.toString() + " id=" + id);
                Toast.makeText(SignActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonData = JSONObject.parseObject(response);
                    // This reply is checked on its "code" field rather than errcode. Using
                    // "200".equals means a missing code falls to the else branch and shows the raw
                    // response.
                    String resultCode = jsonData.getString("code");
                    if ("200".equals(resultCode)) {
                        Toast.makeText(SignActivity.this, "签名成功", Toast.LENGTH_SHORT).show();
                        // 101 is the result code the launching screen receives before this one
                        // closes.
                        setResult(101);
                        finish();
                    } else {
                        Toast.makeText(SignActivity.this, "" + response, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SignActivity.this, "" + response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
