/* Stand-in for the AllenVersionChecker library (see AllenVersionChecker): the version request and the download. */
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String requestUrl;
    private HttpRequestMethod requestMethod;
    private RequestVersionListener requestVersionListener;
    private boolean forceRedownload;
    private ForceUpdateListener forceUpdateListener;
    private APKDownloadListener apkDownloadListener;

    public DownloadBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder setRequestMethod(HttpRequestMethod requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener requestVersionListener) {
        this.requestVersionListener = requestVersionListener;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener apkDownloadListener) {
        this.apkDownloadListener = apkDownloadListener;
        return this;
    }

    /**
     * This stub sends the request itself through okhttp and posts every callback to the main
     * looper, whereas the AllenVersionChecker library runs the mission from its own background
     * service.
     */
    public void executeMission(Context context) {
        Request request = new Request.Builder().url(requestUrl).method(requestMethod.name(), null).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> requestVersionListener.onRequestVersionFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                mainHandler.post(() -> {
                    UIData uiData = requestVersionListener.onRequestVersionSuccess(DownloadBuilder.this, result);
                    if (uiData != null) {
                        showDialog(context, uiData);
                    }
                });
            }
        });
    }

    /**
     * This stub shows a plain AlertDialog in the given context, while the library shows its own
     * dialog activity.
     */
    private void showDialog(Context context, UIData uiData) {
        new AlertDialog.Builder(context)
                .setTitle(uiData.title)
                .setMessage(uiData.content)
                .setPositiveButton("立即升级", (dialog, which) -> download(context, uiData.downloadUrl))
                .setNegativeButton("以后再说", (dialog, which) -> {
                    if (forceUpdateListener != null) {
                        forceUpdateListener.onShouldForceUpdate();
                    }
                })
                .show();
    }

    private void download(Context context, String url) {
        File file = new File(context.getFilesDir(), "update.apk");
        if (!forceRedownload && file.exists()) {
            apkDownloadListener.onDownloadSuccess(file);
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(apkDownloadListener::onDownloadFail);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body(); OutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = (int) (done * 100 / Math.max(total, done));
                        mainHandler.post(() -> apkDownloadListener.onDownloading(progress));
                    }
                } catch (IOException e) {
                    file.delete();
                    onFailure(call, e);
                    return;
                }
                // Here only the listener is told of success; by default, the library also opens
                // the package installer for the downloaded APK.
                mainHandler.post(() -> apkDownloadListener.onDownloadSuccess(file));
            }
        });
    }
}
