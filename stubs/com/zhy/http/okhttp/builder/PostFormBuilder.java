/* Stand-in for the okhttputils library (see OkHttpUtils): a form POST, sent as multipart once a file is added. */
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostFormBuilder {
    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();
    private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFile;

    public PostFormBuilder url(String url) {
        request.url(url);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        form.add(key, value);
        multipart.addFormDataPart(key, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        hasFile = true;
        // This stub gives the part no media type, where okhttputils guesses one from the file
        // name, and it never reports upload progress to inProgress.
        multipart.addFormDataPart(name, filename, RequestBody.create(file, null));
        return this;
    }

    /** Fixes the body; the builder is then ready to execute. */
    public PostFormBuilder build() {
        // okhttputils returns a RequestCall from build, but this stub returns the builder itself.
        request.post(hasFile ? multipart.build() : form.build());
        return this;
    }

    public void execute(StringCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String body = response.body().string();
                mainHandler.post(() -> callback.onResponse(body, 0));
            }
        });
    }
}
