/*
 * Installs an app update package from external storage, downloading it first when needed.
 * onStartCommand reads the download address and target path from the Intent. If a valid package
 * already sits at the path it opens the installer at once; otherwise it shows a progress
 * notification and downloads on a worker thread. The worker reports through the Handler, which
 * installs and stops the service on success or shows a failure toast on error. The file field is
 * shared by the worker thread and the Handler.
 */
package cn.ixtato.icctv.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.ixtato.icctv.R;

import java.io.File;

/**
 * 更新APP 后台服务线程 
 */
public class UpdateService extends Service {
    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    private File file;

    /**
     * Created with the service on the main thread, so messages run there: what 1 means the
     * download finished, what 2 means it failed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    installApk(file);
                    stopSelf();
                    break;

                case 2:
                    Toast.makeText(getApplicationContext(),
                            R.string.app_upgrade_download_fail, Toast.LENGTH_LONG)
                            .show();
                    stopSelf();
                    // Notification id 0 is the one posted in onStartCommand.
                    manager.cancel(0);

                break;
                default:
                break;
            }
        };
    };


    @Override
    public void onCreate() {
        builder = new NotificationCompat.Builder(this.getApplicationContext());
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null Intent carries no extras, so the command is left to the default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // DOWNLOAD holds the address to fetch and PATH the full local file path; PATH is used as
        // given, not joined with the storage directory.
        final String down_path = intent.getStringExtra("DOWNLOAD");
        final String filepath = intent.getStringExtra("PATH");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           
            System.out.println("外置"+Environment.getExternalStorageDirectory().getPath() + filepath);
            file = new File(filepath);
            // An existing file is reused only if the package manager can parse it as a package
            // archive; an unparseable file is downloaded again.
            if (file.exists() && file.isFile() && checkApkFile(file.getPath())) {
                installApk(file);
                stopSelf();

                return super.onStartCommand(intent, flags, startId);
            } else {
                if (intent != null) {
                    System.out.println("地址"+down_path+filepath);
                    builder.setTicker("正在下载更新");
                    builder.setContentTitle("央视悦动");
                    builder.setContentText("0%");
                    builder.setSmallIcon(R.drawable.icon);
                    manager.notify(0, builder.build());

                    new Thread(){

                        public void run() {
                            try {
                                file = DownloadNotify.getFileFromServer(down_path, builder, manager,
                                        filepath, getApplicationContext());
                                if (file.exists()) {

                                    builder.setTicker("下载已完成");
                                    builder.setContentText("完成");
                                    manager.notify(0, builder.build());

                                    // Installation is handed to the main thread through the
                                    // Handler; the notification is cancelled right after.
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                    manager.cancel(0);
                                }
                            } catch (Exception e) {
                                // Any failure, including a null file from the download, lands here
                                // and sends what 2.
                                e.printStackTrace();
                                Log.d("UpdateService", String.valueOf(e.getMessage()));
                                Message msg = Message.obtain();
                                msg.what = 2;
                                handler.sendMessage(msg);

                            }
                        }

                    }.start();
                }
                return super.onStartCommand(intent, flags, startId);
            }
        } else {
            Toast.makeText(this.getApplicationContext(), "请确保手机外置存储卡可用",
                    Toast.LENGTH_LONG).show();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 自动安装app
     * 
     * @param file
     *            app文件
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        // NEW_TASK is required because the installer is started from a Service, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * 通过apk路径判断apk文件可用否
     * 
     * @return 可用true 不可用false
     */
    public boolean checkApkFile(String apkFilePath) {
        boolean result = false;
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be read as a package, which
            // maps to false.
            PackageInfo pInfo = pm.getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES);
            if (pInfo == null) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
}
