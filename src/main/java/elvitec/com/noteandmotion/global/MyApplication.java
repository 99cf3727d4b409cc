/*
 * Application subclass that keeps static handles to itself and to its application context. At
 * process start it sets up Bugly crash reporting, the default Realm database and the OkGo HTTP
 * client. Other code reaches these handles through getInstance and getContext. getInstance is set
 * earlier, in attachBaseContext, while getContext returns null until onCreate has run.
 */
package elvitec.com.noteandmotion.global;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static MyApplication application;
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initBugly();
        initRelam();
        initOkgo();
        // A builder with nothing enabled installs a VM policy with no checks or penalties,
        // replacing any earlier VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public static MyApplication getInstance() {
        return application;
    }

    private void initOkgo() {
        // The connect timeout set below is 8 × 15000 ms = 120000 ms, that is 120 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间设置,默认60秒
        builder.connectTimeout(8 * 15000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(this)               //必须调用初始化
                .setOkHttpClient(builder.build());  //建议设置OkHttpClient，不设置会使用默认的
    }

    private void initRelam() {
        Realm.init(this);
        // deleteRealmIfMigrationNeeded makes a schema change wipe the local database file instead
        // of migrating it, so stored records such as tags are lost on such an upgrade.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().
                name("myPhoto.realm").deleteRealmIfMigrationNeeded().build());
    }

    private void initBugly() {
        Context mContext = getApplicationContext();
        // 获取当前包名
        String packageName = mContext.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        // Reporting is enabled when the process name equals the package name, which is the main
        // process, or when the name could not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        //bugly初始化平台
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static Context getContext() {
        return context;
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes; trim strips them because
            // String.trim removes every character up to U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception; an empty file already returns null from readLine above.
        return null;
    }

}
