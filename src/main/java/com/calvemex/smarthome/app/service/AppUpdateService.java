/*
 * Downloads a file over HTTP in the background and shows its progress in a status-bar
 * notification. onStartCommand copies the source URL and target path from the starting intent into
 * fields, prepares one notification builder and calls createThread, whose worker thread runs
 * pullApk. pullApk streams the response into the target file and updates notification 1 at each
 * fifth percent. It then swaps in a finish text and an install intent, and its finally block stops
 * the service whatever the outcome.
 */
package com.calvemex.smarthome.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdateService extends Service {
    //apk下载路径
    private String path;
    /**
     * The local path to write to, from EXTRA_FILE_PATH. This field and path are set on the main
     * thread, then read by the worker thread.
     */
    private String fileName;

    /**
     * The manager and builder are shared with the worker thread, which keeps editing the same
     * builder and reposting it under id 1.
     */
    private NotificationManager manager;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, which has no URL; stop that start and ask
        // not to be recreated.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        path = intent.getStringExtra(Constants.EXTRA_APK_URL);
        fileName = intent.getStringExtra(Constants.EXTRA_FILE_PATH);

        manager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        //设置提示信息
        builder.setContentTitle(getResources().getString(R.string
                .download_notification));
        builder.setContentText(getResources().getString(R.string
                .download_progress));
        builder.setSmallIcon(R.drawable.logo);
        // Network I/O must stay off the main thread, so this returns at once while the download
        // runs on its own thread.
        createThread();

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * @return void
     * @Description 創建多线程获取网络文件
     */
    public void createThread() {
        // Runs on the caller's thread, before the worker starts.
        Toast.makeText(getApplicationContext(), R.string.download_background,
                Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            public void run() {
                pullApk(path, fileName);
            }
        }).start();
    }

    /**
     * @param path     文件下载路径
     * @param fileName 文件保存路径
     * @return void
     * @Description 拉取网络文件
     */
    private void pullApk(String path, String fileName) {

        URL url;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;

        try {
            url = new URL(path);
            conn = (HttpURLConnection) url
                    .openConnection();
            // Bounds only the connect phase, to 10 000 ms.
            conn.setConnectTimeout(10 * 1000);

            conn.connect();

            // Any status other than 200 skips both the write and the notifications; finally still
            // stops the service.
            if (conn.getResponseCode() == 200) {

                is = conn.getInputStream();
                int total = conn.getContentLength();
                float percent = 0;

                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
                boolean isCreate = file.createNewFile();
                // Returning here still runs finally, which closes the stream and connection and
                // stops the service.
                if (!isCreate) return;

                fos = new FileOutputStream(file);
                byte[] b = new byte[1024];
                int len = -1;
                // The last percentage reported. Starting at 1 rather than 0 lets the first 0% pass
                // the check below.
                int nums = 1;
                while ((len = is.read(b)) != -1) {
                    //写入文件内容
                    fos.write(b, 0, len);
                    percent += len;
                    // Bytes so far over the content length, truncated. With total 200 000, 9 216
                    // bytes gives 4 and 10 240 bytes gives 5.
                    int num = (int) ((percent) / total * 100);
                    Log.e("will", "num:" + num + "");
                    // Only multiples of 5 count, and the inner check drops repeats. With 1 KiB
                    // reads, 5% first appears at 10 240 bytes and is posted once; 11 264 bytes,
                    // still 5, is skipped.
                    if (num == 0 || num == 5 || num == 10 || num == 15 ||
                            num == 20 || num == 25 || num == 30 || num == 35 ||
                            num == 40 || num == 45 || num == 50 || num == 55 ||
                            num == 60 || num == 65 || num == 70 || num == 75 ||
                            num == 80 || num == 85 || num == 90 || num == 95
                            || num == 100) {
                        if (nums != num) {
                            nums = num;
                            builder.setProgress(100, (int) (percent / total * 100), false);
                            builder.setContentText(getResources().getString(R.string
                                    .download_progress) + "    " + nums + "%");
                            // Reusing id 1 replaces the earlier notification instead of stacking
                            // new ones.
                            manager.notify(1, builder.build());
                        }
                    }
                }
                //更改提示信息
                builder.setContentText(getResources().getString(R
                        .string.download_finish));
                //创建意图
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The install path is the external storage root with the apk_name resource
                // appended directly, with no separator added here.
                String APK_NAME = getString(R.string.apk_name);
                intent.setDataAndType(
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath() + APK_NAME)),
                        "application/vnd.android" +
                                ".package-archive");
                //创建延期意图
                PendingIntent pendingIntent = PendingIntent.getActivity
                        (this, 0, intent,
                                PendingIntent.FLAG_ONE_SHOT);
                //设置点击通知时候操作的内容
                builder.setContentIntent(pendingIntent);
                // Replaces the progress notification. FLAG_ONE_SHOT lets its install intent fire
                // only once.
                manager.notify(1, builder.build());
            }

        } catch (MalformedURLException e) {
            // Failures are only printed; no notification reports them.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Runs after success, a non-200 reply, a failed file creation or an exception alike.
            stopSelf();
        }

    }
}
