// Stand-in for android-upload-service 3.x (net.gotev.uploadservice, names as the app calls them),
// which no registry serves (only the 4.x API is published): the multipart upload request.
// b() starts a real multipart/form-data POST with OkHttp to the given URL, with the given headers
// and files, on a background thread, and returns an upload id. The delegate then hears, on the
// main thread: a(context, k(body)) for a 2xx answer, a(context) for any other answer or failure.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class g {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final String url;
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();
    private r delegate;

    public g(Context context, String url, byte unused) {
        this.context = context;
        this.url = url;
    }

    /** Notification settings; no notification is shown. */
    public g a(o notificationConfig) {
        return this;
    }

    /** UTF-8 for parameter and file names; OkHttp always writes them as UTF-8. */
    public g c() {
        return this;
    }

    /** Adds a request header. */
    public g a(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    public g a(r delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Adds the file at path as form part parameterName. */
    public g b(String path, String parameterName) {
        files.add(new String[]{path, parameterName});
        return this;
    }

    /** Starts the upload on a background thread; returns its id. */
    public String b() {
        String uploadId = UUID.randomUUID().toString();
        new Thread(this::upload, "upload-" + uploadId).start();
        return uploadId;
    }

    private void upload() {
        String body = null;
        try {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] file : files) {
                File f = new File(file[0]);
                if (!f.isFile()) {
                    throw new FileNotFoundException(file[0]);
                }
                String type = URLConnection.guessContentTypeFromName(f.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                form.addFormDataPart(file[1], f.getName(), RequestBody.create(mediaType, f));
            }
            if (files.isEmpty()) {
                throw new IllegalStateException("no file to upload");
            }
            Request.Builder request = new Request.Builder().url(url).post(form.build());
            for (String[] header : headers) {
                request.addHeader(header[0], header[1]);
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                ResponseBody responseBody = response.body();
                String text = responseBody != null ? responseBody.string() : "";
                if (response.isSuccessful()) {
                    body = text;
                }
            }
        } catch (Exception e) {
            body = null;
        }
        final String result = body;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate == null) {
                return;
            }
            if (result != null) {
                delegate.a(context, new k(result));
            } else {
                delegate.a(context);
            }
        });
    }
}
