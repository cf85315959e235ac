/*
 * Runs the settings screen. It wires click and toggle listeners onto the layout and keeps three
 * alert switches in step with values stored through ToastUtil. It also offers cache clearing, a
 * password change, an about page, an update check and logout. Toggling a switch stores the new
 * value locally first, then posts all three values to the server through requestUpdateWornSet.
 * Both network replies arrive in OkHttp callbacks, which hand their outcome to mHandler as a
 * message code, so toasts, switch updates and the upgrade dialog run on the thread that created
 * the handler.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brimerex.safetyx.LoginActivity;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.database.DbManager;
import com.brimerex.safetyx.bean.RecordBean;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.FileManager;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.elrator.core.Skull;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetMainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Message codes sent to mHandler; each value selects one branch of handleMessage, so the five
     * values must stay distinct.
     */
    public static final int NOTIFY_APP_UPGRADE = 1;
    public static final int NOTIFY_CURRENT_APP_IS_NEW = 2;
    public static final int NOTIFY_WORN_SET = 3;
    public static final int NOTIFY_SET_OK = 4;
    public static final int NOTIFY_SET_ERROR = 5;
    ImageButton backBtn;
    ImageButton operatorBtn;
    TextView lable;
    Skull skullDB;
    String Tag = "UserSetMainActivity";
    private OrderDetail mUserInfo;
    /**
     * Time in milliseconds of the last accepted update-check click; starting at 0 means the first
     * click always passes the two-second guard.
     */
    private long btn_push_time = 0;

    ToggleButton swVibrate;
    ToggleButton swEnclosure;
    ToggleButton swLose;
    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * binds to the main looper and handleMessage runs there, which is where view and toast calls
     * coming from network callbacks have to land.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_APP_UPGRADE:
                    Bundle bundle = msg.getData();
                    String downloadUrl = bundle.getString("downloadUrl");
                    int size = bundle.getInt("size");
                    LogUtil.logInfo("====NOTIFY_APP_UPGRADE====downloadUrl:" + downloadUrl + "==size:" + size);
                    // The reply can arrive after the user has left the screen, so the dialog is
                    // skipped once the activity is finishing.
                    if (!isFinishing()) {
                        showDialogUpgrade(downloadUrl, size);
                    }
                    break;
                case NOTIFY_CURRENT_APP_IS_NEW:
                    ToastUtil.showToast(UserSetMainActivity.this, "您的APP已是最新版本");
                    break;
                case NOTIFY_WORN_SET:
                    // Reloads each switch from its stored flag, where 1 means on. The change
                    // listener is already attached here, so any switch whose state actually
                    // changes fires onCheckedChanged and with it another server update.
                    swVibrate.setChecked((ToastUtil.getVibrateSetting(UserSetMainActivity.this) == 1));
                    swEnclosure.setChecked((ToastUtil.getEnclosureSetting(UserSetMainActivity.this) == 1));
                    swLose.setChecked((ToastUtil.getLoseSetting(UserSetMainActivity.this) == 1));
                    swVibrate.invalidate();
                    swEnclosure.invalidate();
                    swLose.invalidate();
                    break;
                case NOTIFY_SET_OK:
                    ToastUtil.showToast(UserSetMainActivity.this, "设置成功");
                    break;
                case NOTIFY_SET_ERROR:
                    ToastUtil.showToast(UserSetMainActivity.this, "设置失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_main);
        // The shared user object is read once here; requestUpdateWornSet later calls getKind on
        // it, so it has to be present by the time a switch is toggled.
        mUserInfo = ((MyApplication) this.getApplication()).user;
        skullDB = DbManager.createSkull(this);
        findView();
        initData();
    }

    public void findView() {
        findViewById(R.id.exit_system_btn).setOnClickListener(this);
        findViewById(R.id.llAntiLose).setOnClickListener(this);
        findViewById(R.id.llClearCache).setOnClickListener(this);
        findViewById(R.id.set_user_passwd_view).setOnClickListener(this);
        findViewById(R.id.client_check_update).setOnClickListener(this);
        findViewById(R.id.llAboutUs).setOnClickListener(this);
        swVibrate = (ToggleButton) findViewById(R.id.swVibrate);
        // Each switch receives its stored value before its listener is attached, so restoring
        // state at startup triggers neither onCheckedChanged nor a network request.
        swVibrate.setChecked((ToastUtil.getVibrateSetting(this) == 1));
        swVibrate.setOnCheckedChangeListener(this);
        swEnclosure = (ToggleButton) findViewById(R.id.swEnclosure);
        swEnclosure.setChecked((ToastUtil.getEnclosureSetting(this) == 1));
        swEnclosure.setOnCheckedChangeListener(this);
        swLose = (ToggleButton) findViewById(R.id.swLose);
        swLose.setChecked((ToastUtil.getLoseSetting(this) == 1));
        swLose.setOnCheckedChangeListener(this);
        lable = (TextView) this.findViewById(R.id.top_bar_title);
        lable.setText("设置");
        operatorBtn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
        operatorBtn.setVisibility(View.GONE);/*设置右边操作按钮显示*/
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    public void initData() {
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the switch's new state as 1 or 0 under the matching setting; an id not listed
        // stores nothing but still reaches the request below.
        switch (buttonView.getId()) {
            case R.id.swVibrate:
                ToastUtil.setVibrateSetting(this, isChecked ? 1 : 0);
                break;
            case R.id.swEnclosure:
                ToastUtil.setEnclosureSetting(this, isChecked ? 1 : 0);
                break;
            case R.id.swLose:
                ToastUtil.setLoseSetting(this, isChecked ? 1 : 0);
                break;
        }
        // Sends all three current settings, not only the one that changed, so the server receives
        // the full state each time.
        requestUpdateWornSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
            case R.id.llClearCache://清除缓存
                deleteCacheFileDialog();
                break;
            case R.id.set_user_passwd_view:
                Intent intent = new Intent(this, EditPasswdActivity.class);
                startActivity(intent);
                break;
            case R.id.client_check_update:
                // Worked example: a click 1500 ms after the last accepted one only gets the toast
                // and leaves the timer unchanged, while a click 2100 ms after it resets the timer
                // and starts a new check.
                if ((System.currentTimeMillis() - btn_push_time) < 2000) {
                    ToastUtil.showToast(this, "正在检查更新，主人别急嘛！");  //2秒之内连续点击按钮不提交
                } else {
                    btn_push_time = System.currentTimeMillis();
                    requestAppVersion();
                }
                break;
            case R.id.llAboutUs:
                intent = new Intent(this, SettingAboutUs.class);
                startActivity(intent);
                break;
            case R.id.exit_system_btn:
                // Logging out sets the stored login flag to no and empties the saved token before
                // navigating away.
                ToastUtil.saveLoginFlag(this, "no");
                ToastUtil.saveToken(this, "");

                Intent loginIntent = new Intent(this, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in
                // the task; the application's currentActivity and this screen are then finished
                // explicitly as well.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                MyApplication application = (MyApplication) getApplication();
                application.currentActivity.finish();
                finish();
                break;

        }
    }

    /**
     * 提示清空缓存目录
     */
    private void deleteCacheFileDialog() {
        //OKHTTP清缓存
        final String fileCache = FileManager.getModuleDirPath("OkHttpCache");
        // The cache size is measured once, when the dialog is built, so the figure in the message
        // is the size at the moment of the click.
        String fileLen = FileManager.formatFileSize(FileManager.getFolderSize(new File(fileCache)));

        AlertDialog.Builder mDialog = new AlertDialog.Builder(this).setMessage("缓存大小是:" + fileLen + "，确定要清空吗？");
        mDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int i) {
                        // On confirm, the whole cache folder is deleted, and the toast reports
                        // whether deleteRecursively returned true.
                        if (FileManager.deleteRecursively(new File(fileCache))) {
                            ToastUtil.showToast(UserSetMainActivity.this, "清除成功");
                        } else {
                            ToastUtil.showToast(UserSetMainActivity.this, "清除失败");
                        }
                        pDialog.dismiss();
                    }
                });
        mDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int i) {
                        pDialog.dismiss();
                    }
                });
        mDialog.create().show();
    }


    private void insertTable() {

        ContentValues values = new ContentValues();
        values.put("uid", 718);
        values.put("audio_url", "http://sdfs/saf/sdf/");
        values.put("record_time", ToastUtil.getRecordTime());
        values.put("record_long", 59);
        values.put("call_type", 1);
        values.put("avatar", "http://asd");
        values.put("caller", "13800000001");
        values.put("called", "13800000002");
        values.put("contact_name", "测试联系人");
        long insertNum = skullDB.insert("esim_record_audio", "uid,audio_url,record_time,record_long," +
                "call_type,avatar,caller,called,contact_name", values);
        LogUtil.logInfo("====================insertNum:" + insertNum);
    }

    private void selectTable() {
        String selectSql = "select id," + "uid,audio_url,record_time,record_long," +
                "call_type,avatar,caller,called,contact_name from " + "esim_record_audio";
        List<RecordBean> lstFound = skullDB.findAllBySql(RecordBean.class, selectSql);
        for (int i = 0; i < lstFound.size(); i++) {
            RecordBean bean = lstFound.get(i);
            LogUtil.logInfo("========================bean:" + bean.getRecord_time() + " id:" + bean.getId() + " called:" + bean.getCalled());
        }
    }

    private void updateTable() {
        ContentValues cv = new ContentValues();
        cv.put("called", "13800000003");
        long updateResult = skullDB.update("esim_record_audio", cv, " caller = ?", new String[]{"13800000001"});
        LogUtil.logInfo("=============updateTable==========updateResult:" + updateResult);
    }

    private void deleteTableLine() {
        long deleteResult = skullDB.del("esim_record_audio", "called = ?", new String[]{"13800000003"});
        LogUtil.logInfo("=============deleteTableLine==========deleteResult:" + deleteResult);
    }

    /**
     * Builds a signed form holding the request time, the user's kind value as userId and the three
     * stored flags as 0 or 1, then hands it to HttpClientUtil.enqueue. A reply whose code is 2000
     * gives the success toast and any other code gives the failure toast. A network failure, an
     * empty body or a JSON error only writes a log.
     */
    public void requestUpdateWornSet() {

        SignedParamBuilder paramBuilder = new SignedParamBuilder();
        paramBuilder.put("reqTime", "" + System.currentTimeMillis());
        paramBuilder.put("userId", "" + mUserInfo.getKind());
        paramBuilder.put("worn_vibrate", "" + ToastUtil.getVibrateSetting(this));
        paramBuilder.put("worn_enclosure", "" + ToastUtil.getEnclosureSetting(this));
        paramBuilder.put("worn_theft", "" + ToastUtil.getLoseSetting(this));
        FormBody build = paramBuilder.toFormBody().build();

        Request request = new Request.Builder().url("http://203.0.113.10:8090/cztsrv/api/user/updateWornSet").post(build).build();
        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logError("requestQueryWornSet failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, so the outcome goes back through
                // mHandler instead of touching views here.
                String result = response.body().string();
                LogUtil.logInfo("========requestAppVersion========result:" + result);
                if (result == null || result.equals("")) {
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(result);
                    String code = responseJson.getString("code");
                    // The reply must contain an rst object. If it is absent or not an object, the
                    // resulting JSONException skips both toasts and lands in the catch block.
                    responseJson.getJSONObject("rst");
                    if (code.equals("2000")) {
                        Message msg = new Message();
                        msg.what = NOTIFY_SET_OK;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = NOTIFY_SET_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.saveLogSafely("MainActiviry", "requestAppVersion error");
                }
            }
        });
    }

    /**
     * Asks the server for the latest version with versionType set to 2 and compares its versionNo
     * with the installed version string. Any difference sends NOTIFY_APP_UPGRADE with the download
     * URL and size, and a match sends NOTIFY_CURRENT_APP_IS_NEW. A missing rst, user, versionNo,
     * downloadUrl or size throws JSONException, which is logged, and no message is sent.
     */
    public void requestAppVersion() {

        SignedParamBuilder paramBuilder = new SignedParamBuilder();

        paramBuilder.put("reqTime", "" + System.currentTimeMillis());
        paramBuilder.put("versionType", "2");
        FormBody build = paramBuilder.toFormBody().build();

        Request request = new Request.Builder().url("http://203.0.113.10:8090/cztsrv/api/user/getVersion").post(build).build();
        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logError("requestAppVersion failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtil.logInfo("========requestAppVersion========result:" + result);
                // An empty body ends handling without any message, so the user sees no toast.
                if (result == null || result.equals("")) {
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(result);
                    String code = responseJson.getString("code");
                    JSONObject rst = responseJson.getJSONObject("rst");
                    if (code.equals("2000") && rst != null) {
                        JSONObject user = rst.getJSONObject("user");
                        if (user != null) {
                            String versionNo = user.getString("versionNo");
                            String downloadUrl = user.getString("downloadUrl");
                            int size = user.getInt("size");
                            String appVersion = ToastUtil.getAppVersion(UserSetMainActivity.this);
                            //比较版本号
                            LogUtil.logInfo("======requestAppVersion=====appVersion:" + appVersion + "==versionNo:" + versionNo);
                            // Plain string equality: installed 1.0 against server 1.0.1 counts as
                            // different and offers an upgrade, and only identical strings produce
                            // the up-to-date toast.
                            if (!(appVersion.equals(versionNo))) {
                                Message testopen = new Message();
                                testopen.what = NOTIFY_APP_UPGRADE;
                                // The URL and size travel in the message's Bundle under the keys
                                // downloadUrl and size, the same keys handleMessage reads back.
                                Bundle data = new Bundle();
                                data.putString("downloadUrl", downloadUrl);
                                data.putInt("size", size);
                                testopen.setData(data);
                                mHandler.sendMessage(testopen);
                            } else {
                                mHandler.sendEmptyMessage(NOTIFY_CURRENT_APP_IS_NEW);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.saveLogSafely("MainActiviry", "requestAppVersion error");
                }
            }
        });
    }

    /**
     * 显示在线升级对话框
     */
    private void showDialogUpgrade(final String url, final int totalSize) {
        // Two-button dialog. The first button starts the download with the URL and total size from
        // the server reply, passing 0 as the last argument. Both buttons dismiss the dialog.
        ToastUtil.showDialog(this, 0, "在线升级", "发现新内容，是否要升级！",
                new String[]{"确定", "取消"}, new ToastUtil.ButtonCallback() {

                    @Override
                    public void buttonTrue(final Dialog dialog, View view) {
                        LogUtil.logInfo("===ShowNewDialog true=======");
                        ToastUtil.startUpgrade(UserSetMainActivity.this, url, totalSize, 0);
                        dialog.dismiss();
                    }

                    @Override
                    public void buttonFalse(Dialog dialog, View view) {
                        LogUtil.logInfo("===ShowNewDialog false=======");
                        dialog.dismiss();
                    }
                });
    }
}
