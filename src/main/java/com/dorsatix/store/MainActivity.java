/*
 * Hosts the React Native screen "ysgg_store" and, before it loads, runs a first-run consent flow,
 * runtime permission requests and an optional update prompt. onCreate keeps the screen on, shows
 * the splash, publishes this activity as MainApplication.mContext, starts SimpleService if it is
 * not running, and registers MyReceiver for time-tick and screen on/off broadcasts. If the consent
 * flag in "sp_dialog" is unset, a chain of dialogs runs until the user confirms the permission
 * dialog. That confirmation stores the flag, requests permissions, sets up speech synthesis and
 * checks for updates; on later launches the last two steps run directly. The update check reads a
 * comma-separated record from "sp_Version". Static members such as the dialogs, mSharedPreferences
 * and mTts are shared with other classes and reassigned by several methods.
 */
package com.dorsatix.store;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.dorsatix.store.service.MyReceiver;
import com.dorsatix.store.service.SimpleService;
import com.dorsatix.store.util.AgreeAndContinueDialog;
import com.dorsatix.store.util.DisagreeAgreementDialog;
import com.dorsatix.store.util.DownLoadTipsDialog;
import com.dorsatix.store.util.DownloadTask;
import com.dorsatix.store.util.PermissionSetDialog;
import com.dorsatix.store.util.Voice;
import com.dorsatix.store.util.XupdateDialog;

import java.util.List;

import javax.annotation.Nullable;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
  Intent mServiceIntent;
  private SimpleService mSimpleService;
  private JobScheduler mJobScheduler;
  public static boolean isForeground = false;
  public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
  public static final String KEY_TITLE = "title";
  public static final String KEY_MESSAGE = "message";
  public static final String KEY_EXTRAS = "extras";
  private String[] mCloudVoicersEntries;
  private String[] mCloudVoicersValue;
  private final String TAG = "MainActivity";
  private static final int INSTALL_PERMISSION_CODE = 1;
  /**
   * Static so the anonymous click listeners can reach the current dialog; each call of the
   * matching builder method replaces the instance held here.
   */
  public static PermissionSetDialog permissionSetDialog;
  public static AgreeAndContinueDialog agreeAndContinueDialog;
  public static XupdateDialog xupdateDialog;
  public static DownLoadTipsDialog downLoadTipsDialog;
  /**
   * Reassigned to "sp_request" by the dialog methods and to "com.iflytek.setting" by iflytek(), so
   * the file it points at depends on which ran last; Voice keeps the reference it was handed in
   * iflytek().
   */
  public static SharedPreferences mSharedPreferences;
  public static DisagreeAgreementDialog disagreeAgreementDialog;
  private long exitTime = 0;
  /**
   * Null until iflytek() runs, which also copies it into Voice.mTts.
   */
  public static SpeechSynthesizer mTts;
  /**
   * 广播
   */
  MyReceiver myReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this activity's window is visible.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Shown before super.onCreate so it covers the window while the JS bundle loads; it stays up
    // until SplashScreen.hide is called.
    SplashScreen.show(this, true);
    super.onCreate(savedInstanceState);
    // Must be set before the calls below and before any use of deleteVersion,
    // setInstallPermission, requestRNPermissions or stopService, which all read it;
    // requestRNPermissions also needs it to be an Activity.
    MainApplication.mContext = this;
    startService();
    registerReceiver();
    getTipsDialogInfo();
  }

  public void startService() {
    mServiceIntent = new Intent(this, SimpleService.class);
    // Skipping startService when SimpleService already runs avoids delivering another
    // onStartCommand on every onCreate.
    if (!isServiceRunning(SimpleService.class.getName())) {
      startService(mServiceIntent);
    }
  }

  /**
   * 判断服务是否存在
   *
   * @param className 服务类名
   * @return 服务是否在运行
   */
  public boolean isServiceRunning(String className) {
    Context ctx = MainApplication.getContext();
    boolean isRunning = false;
    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every entry; since Android 8 the list holds only this app's own
    // services, which is all this check needs. The loop stops at the first class-name match, and
    // an empty list yields false.
    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

    for (int i = 0; i < serviceList.size(); i++) {

      if (className.equals(serviceList.get(i).service.getClassName())) {
        isRunning = true;
        break;
      }
    }
    return isRunning;
  }

  /**
   * 注册广播
   */
  public void registerReceiver() {
    myReceiver = new MyReceiver();
    IntentFilter filter = new IntentFilter();
    // These actions are delivered only to receivers registered at runtime, which is why the
    // registration is done in code; it is undone in onDestroy.
    filter.addAction(Intent.ACTION_TIME_TICK);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(myReceiver, filter);
  }


  /**
   * 清空下载版本号
   */
  public static void deleteVersion() {
    // commit() writes synchronously, so a setInstallPermission call right after sees the key gone
    // and returns early without showing the update dialog.
    MainApplication.mContext.getSharedPreferences("sp_Version", Context.MODE_PRIVATE).edit().remove("Version").commit();
  }

  // 检查安装权限并处理已保存的版本信息
  private void getVersion(final Activity context) {
    setInstallPermission(this);
  }


  /**
   * 检查和请求权限组件
   */
  private void checkAndroid11FilePermission() {
    // 判断手机版本是否是Android 11（API等级为30），
    // 是则使用高版本动态获取文件读写等权限的方式,
    // 否则使用原有的普通静态读写权限方式
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Log.e("ABCD", "此手机版本大于于Android 11，版本为：API ${Build.VERSION.SDK_INT}，不需要申请文件管理权限");

      requestPermission();
    } else {
      requestPermissions();
      Log.e("ABCD", "此手机版本小于Android 11，版本为：API ${Build.VERSION.SDK_INT}，不需要申请文件管理权限");
    }
  }

  // 获取数据
  private void getTipsDialogInfo() {
    // A missing "dialog" key (read as "defaultname") means the consent chain never completed.
    // saveTipsDialogInfo writes the key only when the permission dialog is confirmed, so the chain
    // is shown again on every launch until then.
    if (getSharedPreferences("sp_dialog", Context.MODE_PRIVATE).getString("dialog", "defaultname").equals("defaultname")) {
      downLoadTipsDialog(this);
    } else {
      getVersion(this);
      iflytek();
    }
  }

  // 保存弹窗状态
  private void saveTipsDialogInfo() {
    // Any value other than "defaultname" ends the first-run chain; see getTipsDialogInfo.
    getSharedPreferences("sp_dialog", Context.MODE_PRIVATE).edit().putString("dialog", "true").commit();
  }

  // 同意继续弹窗
  private void agreeAndContinueDialog(final Activity context) {
    // Reached from the disagreement dialog. Disagreeing here only closes it, so this launch ends
    // without the permission step; agreeing moves on to permissionSetDialog.
    agreeAndContinueDialog = new AgreeAndContinueDialog(context).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.main_btn_disagree:
            agreeAndContinueDialog.dismiss();
            break;
          case R.id.ll_update:
            permissionSetDialog(context);
            agreeAndContinueDialog.dismiss();
            break;
        }
      }
    });
    agreeAndContinueDialog.setContent("     您可再次查看<font color=#F80606><a href='https://app.shop.example/privacy_policy.html'>《示例商城隐私政策》</a></font>全文");
    agreeAndContinueDialog.show();
  }

  // 不同意弹窗
  private void disagreeAgreementDialog(final Activity context) {
    // Shown after the user declines the first consent dialog. Declining again leads to
    // agreeAndContinueDialog. Accepting opens permissionSetDialog and also runs getVersion at
    // once, so the update check can start before the permission dialog is answered.
    disagreeAgreementDialog = new DisagreeAgreementDialog(context).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.main_btn_disagree:
            agreeAndContinueDialog(context);
            disagreeAgreementDialog.dismiss();
            break;
          case R.id.ll_update:
            disagreeAgreementDialog.dismiss();
            permissionSetDialog(context);
            getVersion(context);
            break;
        }
      }
    });
    disagreeAgreementDialog.setContent("     您可再次查看<font color=#F80606><a href='https://app.shop.example/privacy_policy.html'>《示例商城隐私政策》</a></font>全文");
    disagreeAgreementDialog.show();
  }

  // 同意权限弹窗
  private void permissionSetDialog(final Activity context) {
    // Last step of the chain: refusing only dismisses, leaving the flag unset so the chain
    // restarts on the next launch.
    permissionSetDialog = new PermissionSetDialog(context).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.ll_refuse:
            permissionSetDialog.dismiss();
            break;
          case R.id.ll_update:
            // Confirming stores the "sp_dialog" and "sp_request" flags. It then requests
            // permissions and runs the synthesizer setup and update check that later launches
            // perform directly from getTipsDialogInfo.
            saveTipsDialogInfo();
            permissionSetDialog.dismiss();
            mSharedPreferences = getSharedPreferences("sp_request", Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString("request", "ture").commit();
            requestPermissions();
            iflytek();
            getVersion(context);
            break;
        }
      }
    });
    permissionSetDialog.show();
  }

  // 下载提示弹窗
  private void downLoadTipsDialog(final Activity context) {
    // Entry point of the first-run chain: declining leads to disagreeAgreementDialog, accepting to
    // permissionSetDialog.
    downLoadTipsDialog = new DownLoadTipsDialog(context).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.main_btn_nodisagree:
            disagreeAgreementDialog(context);
            downLoadTipsDialog.dismiss();
            break;
          case R.id.ll_update:
            permissionSetDialog(context);
            downLoadTipsDialog.dismiss();
            break;
        }
      }
    });
    downLoadTipsDialog.setContent("    请您了解，您需要注册成为示例商城用户后方可使用本软件的网上购物功能，在您注册前您仍然可以浏览本软件中的商品和服务内容（关于注册，您可以参考 <font color=#F80606><a href='https://app.shop.example/protocol.html'>《示例商城用户注册协议》</a></font>）。请您充分了解在使用本软件过程中我们可能收集、使用或共享您个人信息的情形，希望您着重关注:<br>");
    downLoadTipsDialog.setVersion("1.为了您便捷地浏览或搜索，我们可能会收集或使用您的购买记录、浏览记录等信息。<br>2.为了完成您订单的支付、配送或售后，我们可能会收集您订单中的信息，相关必要信息。<br>关于您个人信息的相关问题，详见<font color=#F80606><a href='https://app.shop.example/privacy_policy.html'>《示例商城隐私政策》</a></font>全文，请您认真阅读并充分理解，如您同意我们的政策内容，请同意并继续使用本软件。我们会不断完善技术和安全管理，保护您的个人信息。");
    mSharedPreferences = getSharedPreferences("sp_request", Context.MODE_PRIVATE);
    // request holds the value permissionSetDialog stores; here it only decides whether show() is
    // called a second time on the dialog already shown.
    String request = mSharedPreferences.getString("request", "defaultname");
    downLoadTipsDialog.show();
    if (!request.equals("ture")) {
      downLoadTipsDialog.show();
    }
  }

  // 版本更新弹窗/下载
  private static void updateDialog(final Context context, final String json) {
    // json needs at least three comma-separated fields, or split()[2] throws
    // ArrayIndexOutOfBoundsException, and a comma inside a field shifts the rest. Example: "a,b,c"
    // hands "a" to DownloadTask, shows "b" as content and "c" as version.
    xupdateDialog = new XupdateDialog(context)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            switch (view.getId()) {
              case R.id.iv_close:
                xupdateDialog.dismiss();
                break;
              case R.id.ll_update:
                // The dialog stays open after this tap; deleteVersion clears the stored record so
                // later checks do not rebuild the prompt.
                new DownloadTask(context).execute(json.split(",")[0]);
                deleteVersion();
                break;
            }
          }
        })
    ;
    xupdateDialog.setVersion(json.split(",")[2]);
    xupdateDialog.setContent(json.split(",")[1]);
    xupdateDialog.show();
  }

  // api 30
  // 申请文件管理权限，才能访问系统存储根目录
  private void requestPermission() {
    // 只有在Android 11（API等级为30）或其以上，才需要申请文件管理权限，否则可以无视此函数
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Request code 3 has no case in onActivityResult, so returning from this settings screen
      // triggers nothing further.
      if (!Environment.isExternalStorageManager()) {
        // 跳转到系统设置中打开文件管理权权限申请
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).setData(Uri.parse("package:" + getPackageName())), 3);
      }
    }
  }

  public void requestPermissions() {
    try {
      // Only WRITE_EXTERNAL_STORAGE is checked: once it is granted, no request is made even if
      // others in the array are not. Request code 16 is shared with requestRNPermissions, and
      // exceptions are only printed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
          && ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

        ActivityCompat.requestPermissions(this
            ,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.WRITE_SETTINGS
        },
            16);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Static so callers without this instance can use it. MainApplication.mContext is passed where
   * an Activity is required, so the method depends on onCreate having stored this activity there.
   */
  public static void requestRNPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && ActivityCompat.checkSelfPermission(MainApplication.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(MainApplication.mContext
          , new String[]{
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.CAMERA,
          Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.WRITE_SETTINGS,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.RECORD_AUDIO
      },
          16);
    }
  }

  /**
   * 科大讯飞
   */
  private void iflytek() {
    /**
     * 科大讯飞语音合成
     */
    mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
    // The synthesizer reports whether initialization succeeded later through
    // Voice.mTtsInitListener, not through this return value.
    mTts = SpeechSynthesizer.createSynthesizer(this, Voice.mTtsInitListener);
    mCloudVoicersEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
    mCloudVoicersValue = getResources().getStringArray(R.array.voicer_cloud_values);
    mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
    // Voice.setParam reads its own fields
    Voice.mTts = mTts;
    Voice.mSharedPreferences = mSharedPreferences;
  }

  // 未允许安装未知应用时弹窗提示手动开启，否则显示更新弹窗
  public void setInstallPermission(final Context context) {
    // The comparison is strictly greater than R: on API 30 and below, the install-permission check
    // is skipped and the stored update record is handled directly, as in the permitted branch.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
      if (!getPackageManager().canRequestPackageInstalls()) {
        // If installs from this app are not allowed, the prompt is shown from a new thread. Its
        // "确定" button opens the unknown-sources settings screen, and a RESULT_OK return from there
        // resumes in onActivityResult.
        new Thread(new Runnable() {
          @Override
          public void run() {
            // Looper.prepare gives this worker thread a message queue so the AlertDialog can be
            // built and shown from it. Looper.loop then serves that queue until "确定" quits it.
            Looper.prepare();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("安装权限");
            builder.setMessage("需要打开此应用允许安装未知应用的权限");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  toInstallPermissionSettingIntent();
                }
                // 点过确定弹窗即关闭，结束本线程的消息循环
                Looper.myLooper().quitSafely();
              }
            });
            // Not cancelable, so the positive button is the only way out and the only path that
            // ends this thread's looper.
            builder.setCancelable(false);
            builder.create().show();
            Looper.loop();
          }
        }).start();
      } else {
        // "defaultname" means no pending update record; otherwise storage access is requested
        // before the update dialog appears.
        String json = MainApplication.mContext.getSharedPreferences("sp_Version", Context.MODE_PRIVATE).getString("Version", "defaultname");
        Log.e("Versionjson", json);
        if (json.equals("defaultname")) {
          return;
        }
        checkAndroid11FilePermission();
        //检查更新弹窗
        updateDialog(MainApplication.mContext, json);
      }
    } else {
      String json = MainApplication.mContext.getSharedPreferences("sp_Version", Context.MODE_PRIVATE).getString("Version", "defaultname");
      Log.e("Versionjson", json);
      if (json.equals("defaultname")) {
        return;
      }
      checkAndroid11FilePermission();
      //检查更新弹窗
      updateDialog(MainApplication.mContext, json);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private void toInstallPermissionSettingIntent() {
    Uri packageURI = Uri.parse("package:" + this.getPackageName());
    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
    // This request code routes the return to the INSTALL_PERMISSION_CODE case in onActivityResult.
    startActivityForResult(intent, INSTALL_PERMISSION_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return from the install-sources screen re-runs the update check; cancelled
    // returns and other request codes are ignored.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case INSTALL_PERMISSION_CODE:
          String json = MainApplication.mContext.getSharedPreferences("sp_Version", Context.MODE_PRIVATE).getString("Version", "defaultname");
          Log.e("Versionjson", json);
          if (json.equals("defaultname")) {
            return;
          }
          checkAndroid11FilePermission();
          //检查更新弹窗
          updateDialog(MainApplication.mContext, json);
          break;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // setClass makes this an explicit broadcast addressed to MyReceiver, sent before the runtime
    // registration is removed.
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("restartservice");
    broadcastIntent.setClass(this, MyReceiver.class);
    this.sendBroadcast(broadcastIntent);
    // Pairs with registerReceiver in onCreate; without it the destroyed activity would leak the
    // receiver.
    unregisterReceiver(myReceiver);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  public static void stopService() {
    // Usable from any class, but needs MainApplication.mContext to be set.
    MainApplication.mContext.stopService(new Intent(MainApplication.mContext, SimpleService.class));
  }


  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    return "ysgg_store";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, which creates the gesture-handler
   * enabled root view.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }

    };
  }

}
