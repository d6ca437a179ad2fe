/*
 * Downloads a URL to a file with one shared OkHttpClient and reports back through
 * OnDownloadListener. get() builds the single instance on its first call. download() enqueues the
 * request, so the network read and the file write happen on OkHttp's background thread, and every
 * listener call comes from that thread. The listener gets progress percentages while bytes are
 * copied, then either the finished File or the exception.
 */
package com.evdavan.william.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();

    }


    /**
     * @param url 下载连接
     * @param destFileDir 下载的目录
     * @param destFileName 文件名称*/

    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        final Request request = new Request.Builder().url(url).build();
        final Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and OkHttp later runs either onFailure or onResponse.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;

                // The target directory is created before the status check, so it can exist even
                // when the download then fails.
                File dir = new File(destFileDir);
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, destFileName);
                try {
                    // A non-2xx status closes the response and throws into the catch below, so it
                    // reaches the listener as onDownloadFailed.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response.code());
                    }
                    is = response.body().byteStream();
                    final long total = response.body().contentLength();
                    long sum = 0;
                    // FileOutputStream without append truncates any existing file of that name.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // contentLength is -1 when the size is unknown, and then no progress is
                        // reported. With a total of 4096 bytes, after 1024 bytes the value is
                        // (int) 25.0 = 25; several chunks can report the same percent.
                        if (total > 0) {
                            listener.onDownloading((int) (sum * 1.0f / total * 100));
                        }
                    }
                    fos.flush();
                    // Success fires after the flush but before the finally block closes both
                    // streams.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
