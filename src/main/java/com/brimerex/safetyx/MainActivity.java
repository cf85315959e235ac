/*
 * Main screen of the app: hosts three tab fragments inside one container, switches between them
 * from bottom-bar clicks or a broadcast, and at startup sends several signed form requests for
 * devices, server addresses, worn settings and the app version. Each HTTP callback parses a JSON
 * reply and writes results into MyApplication's walletInfo, AppConfig's static fields or ToastUtil
 * setters. The version check reaches the UI only through messageHandler, which shows an upgrade
 * dialog on the main thread. The static instance is set in onCreate and cleared in onDestroy, so
 * getInstance() works only between those two calls.
 */
package com.brimerex.safetyx;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimerex.safetyx.bean.account.SettingsItem;
import com.brimerex.safetyx.service.ContactLoadTask;
import com.brimerex.safetyx.service.PushService;
import com.brimerex.safetyx.service.VoiceVibratorService;
import com.brimerex.safetyx.util.AppConfig;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.RecentAverager;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the bottom tabs and the key-control views; tab
 * state lives in the three lazily created fragment fields.
 */
public class MainActivity extends Activity implements OnClickListener{

    /**
     * Each fragment stays null until its tab is first shown; showTab adds it once, and after that
     * it is only shown or hidden.
     */
    private LocalFragment localFragment;
    private DetectFragment detectFragment;
    private MeFragment meFragment;


    private SharedPreferences preferences;
    private FragmentManager fragmentManager;

    private View localLayout, detectLayout, meLayout;
    private ImageView localImage, detectImage, meImage;
    private ImageView localPopupImage;
    private TextView localText, detectText, meText;
    Context context;

    LinearLayout keyControlLayout;
    LinearLayout bottomTabLayout;
    private boolean paused;


    /**
     * Static handle to the live activity, set in onCreate and reset to null in onDestroy.
     */
    private static MainActivity instance;

    /**
     * Message.what value that messageHandler reacts to; requestAppVersion sends it with the
     * download URL and size in the Bundle.
     */
    public static final int MSG_UPGRADE = 19;

    private RecentAverager settingsStore;



    /**
     * Lets callers check first, because getInstance() throws instead of returning null.
     */
    public static final boolean isInstanceCreated(){
        return instance!=null;
    }
    public static final MainActivity getInstance(){
        if(instance == null) throw new RuntimeException("MainActivity not instantiated yet");
        return instance;
    }
    @Override
    public void onAttachFragment(Fragment fragment){
    	super.onAttachFragment(fragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Set before setUp so getInstance() already succeeds during startup work.
        instance = this;

        // Must run before setUp, because setUp calls showTab(0), which goes through resetTabColors
        // and uses the cached image and text views.
        bindViews();

		setUp();
	}

    private void setUp() {

        ((MyApplication) getApplication()).walletInfo = new SettingsItem();


        settingsStore = new RecentAverager();


        // The context field is used below for registering the receiver and reading the device id.
        context = this;
        ((MyApplication)getApplication()).currentActivity= this;

        // The only action jumpReceiver handles; receiving it switches to tab index 2.
        IntentFilter jmpFilter = new IntentFilter();
        jmpFilter.addAction("ACTION_JUMP_TO_CONTACTS_PAGE");


        // Paired with unregisterReceiver in onDestroy; registering twice without unregistering
        // would leak the receiver.
        context.registerReceiver(jumpReceiver, jmpFilter);


        // Has to be assigned before showTab, which begins a transaction on it.
        fragmentManager = getFragmentManager();

        // 第一次启动时选中第0个tab
        showTab(0);

        // All four requests are asynchronous, so their callbacks can finish in any order. The
        // device-list and server requests return at once when MyApplication has no user.
        requestUserDevices();
        requestServerSetting("sim_server");
        requestServerSetting("sip_server");
        requestWornSettings();
        // The version check waits 6000 ms on messageHandler. It then runs on the main thread and
        // only enqueues the request.
        messageHandler.postDelayed(new Runnable() {
            public void run() {
                requestAppVersion();
            }}, 6000);

        // The device id goes into the "PushService" preferences. commit() writes synchronously, so
        // the value is stored before PushService.start runs below.
        prefsEditor =
                getSharedPreferences("PushService", MODE_PRIVATE).edit();
        prefsEditor.putString("deviceID", ToastUtil.getDeviceId(context));
        prefsEditor.commit();

        PushService.start(getApplicationContext());

        // 加载手机通讯录（列的顺序与 ContactLoadTask 读取的一致）
        if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Only runs when READ_CONTACTS is granted; otherwise no contact cursor is created.
            // Rows are sorted by SORT_KEY_PRIMARY, and the cursor, handler and application are
            // passed to ContactLoadTask.
            Cursor contacts = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.HAS_PHONE_NUMBER, Phone.PHOTO_ID}, null, null, Phone.SORT_KEY_PRIMARY);
            ContactLoadTask.start(context, messageHandler, contacts, getApplication());
        }
    }



    @Override
    protected void onDestroy(){
        LogUtil.logInfo("=====MainActivity====onDestroy======");

        // After this, isInstanceCreated() returns false and getInstance() throws.
        instance = null;
        unregisterReceiver(jumpReceiver);

        super.onDestroy();

    }



    /**
     * Shows a Toast centered on screen, using the custom toast layout instead of the default view;
     * the text goes into its toastMessage TextView.
     */
    public void showToast(String text, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toastRoot));
	
	    TextView textView = (TextView) layout.findViewById(R.id.toastMessage);
		textView.setText(text);
		
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
    
    /**
     * Caches the tab views and wires their clicks to onClick. Must run after setContentView,
     * because every lookup uses findViewById.
     */
    private void bindViews() {

        keyControlLayout = (LinearLayout)findViewById(R.id.key_control);
        bottomTabLayout = (LinearLayout)findViewById(R.id.bottom_tab_layout);


		findViewById(R.id.main_key_control_show).setOnClickListener(this);

        LinearLayout keyControlDelLayout = (LinearLayout)findViewById(R.id.main_key_control_del);
        keyControlDelLayout.setOnClickListener(this);
        // Returning true consumes the long press, so no click is delivered after it.
        keyControlDelLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        localLayout = findViewById(R.id.local_layout);
        detectLayout = findViewById(R.id.detect_layout);
        meLayout = findViewById(R.id.me_layout);
        localImage = (ImageView) findViewById(R.id.local_image);
        localPopupImage = (ImageView) findViewById(R.id.ivPopuLocalImg);
        detectImage = (ImageView) findViewById(R.id.detect_image);
        meImage = (ImageView) findViewById(R.id.me_image);

        localText = (TextView) findViewById(R.id.local_text);
        detectText = (TextView) findViewById(R.id.detect_text);
        meText = (TextView) findViewById(R.id.me_text);

        localLayout.setOnClickListener(this);
        detectLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);

	}
    
    /**
     * Back sends the whole task to the background instead of finishing the activity, so instance
     * and the fragments stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键时将任务移到后台

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            moveTaskToBack(true);


        }
        return super.onKeyDown(keyCode, event);
    }

    @Override    
    public void onBackPressed() {
        // Same as the key handler: the activity is not finished on back.
        moveTaskToBack(true);
    }
    
    
    
    @Override
	public void onClick(View v) {
        // Maps each bottom-bar view id to a tab index: local 0, detect 1, me 2; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.main_key_control_show:
               toggleKeyControl();
                break;
                
            case R.id.local_layout:
                showTab(0);
                break;
            case R.id.detect_layout:
                showTab(1);
                break;
                
            case R.id.me_layout:
                showTab(2);
                break;
            default:
                break;
                
        }
    }


    /**
     * Resets every tab to the unselected look, hides every existing fragment, then adds or shows
     * the chosen one in a single transaction. Example: the first showTab(1) adds a new
     * DetectFragment; a later showTab(1) only shows it again.
     */
    private void showTab(int i) {
        // 重置颜色
        resetTabColors();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragments(transaction);
        switch (i) {
            case 0:


                // The first time, the fragment is added; later calls go to the else branch and
                // re-show it.
                if (localFragment == null) {
                    localFragment = new LocalFragment();

                    transaction.add(R.id.content, localFragment);

                } else {
                    transaction.show(localFragment);

                    // 发送 ACTION_UPDATE_LAST_LOCAL 广播
                    Intent intent = new Intent("ACTION_UPDATE_LAST_LOCAL");
                    sendBroadcast(intent);

                }
                break;
            case 1:
                // Marks the detect tab as selected after resetTabColors made it gray.
                detectImage.setImageResource(R.drawable.t_detect_select);
                detectText.setTextColor(getResources().getColor(com.brimerex.safetyx.R.color.color_tab_sel));
                if (detectFragment == null) {
                    detectFragment = new DetectFragment();

                    transaction.add(R.id.content, detectFragment);

                } else {
                    transaction.show(detectFragment);

                }
                break;

            // Handles every index other than 0 and 1, so tab 2 from onClick and from jumpReceiver
            // both end up here.
            default:
                meImage.setImageResource(R.drawable.t_me_select);
                meText.setTextColor(getResources().getColor(com.brimerex.safetyx.R.color.color_tab_sel));


                if (meFragment == null) {
                    meFragment = new MeFragment();

                    transaction.add(R.id.content, meFragment);

                } else {
                    transaction.show(meFragment);

                }

                // Sent every time this tab is shown, including the first time it is added.
                Intent msgIntent = new Intent();
                msgIntent.setAction("ACTION_UPDATE_BALANCE");
                sendBroadcast(msgIntent);

                break;
        }

        // Hiding and showing are committed together, so only the chosen fragment is visible once
        // the transaction runs.
        transaction.commit();

    }

    private void toggleKeyControl(){

    }

    /**
     * 清除掉所有的选中状态。
     */
    private void resetTabColors() {
        // Puts all three tabs back to the unselected icon and the same gray text color; showTab
        // then highlights one of them.
        localImage.setImageResource(R.drawable.t_local);
        localText.setTextColor(Color.parseColor("#82858b"));
        detectImage.setImageResource(R.drawable.t_detect);
        detectText.setTextColor(Color.parseColor("#82858b"));
        meImage.setImageResource(R.drawable.t_me);
        meText.setTextColor(Color.parseColor("#82858b"));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments that were never created are null and are skipped, so this is safe before every
        // tab has been opened.
        if (localFragment != null) {

            transaction.hide(localFragment);
        }
        if (detectFragment != null) {
            transaction.hide(detectFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }

    }





    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.logInfo("=====mainActiviry==onResume====");
    }

    @Override
    protected void onPause() {
        LogUtil.logInfo("=====mainActiviry==onPause====");
        // instance normally refers to this activity, so this call marks the current activity as
        // paused.
        if(MainActivity.isInstanceCreated()){
            LogUtil.logInfo("=====mainActiviry==onPause===isInstanciated=");
            MainActivity.getInstance().markPaused();
        }

        super.onPause();
    }

    public void markPaused(){
        paused = true;
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can call showTab
     * directly.
     */
    private BroadcastReceiver jumpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.logInfo("=======mainActivityBroadcast========action:" + action);
            // Any other action is only logged.
            if( action.equals("ACTION_JUMP_TO_CONTACTS_PAGE")) {
                showTab(2);
            }


        }
    };



    private boolean loaded = false;


    /**
     * Set to true inside the HTTP callbacks. deviceListLoaded becomes true only after a reply with
     * code "2000" has been parsed.
     */
    private Boolean deviceListLoaded  = false; //用户请求设备列表
    private Boolean simServerLoaded  = false; //sim ip,port
    private Boolean wornSetReady = false;
    /**
     * 从服务器获取设备佩戴信息
     */
    public void requestWornSettings(){

        SignedParamBuilder builder = new SignedParamBuilder();
        // Request time in epoch milliseconds, sent as a decimal string.
        builder.put("reqTime", System.currentTimeMillis() +"");
        builder.put("userId", ((MyApplication)getApplication()).user.getKind() + "");

        FormBody body = builder.toFormBody().build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/user/getWornSet")
                .post(body)
                .build();
        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logError("requestQueryWornSet failed");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string; OkHttp allows this only once per response.
                String result = response.body().string();
                LogUtil.logInfo("========requestAppVersion========result:" + result);
                if( result !=null && !result.equals("")) {
                    try {
                        JSONObject  resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        JSONObject rst = resultJson.getJSONObject("rst");
                        // getString also turns a numeric code into text, so both 2000 and "2000"
                        // match.
                        if( code.equals("2000") && rst != null ) {
                            JSONObject worn = rst.getJSONObject("worn");
                            if( worn !=null) {
                                ToastUtil.setVibrateSetting(MainActivity.this, worn.getInt("worn_vibrate"));
                                ToastUtil.setEnclosureSetting(MainActivity.this, worn.getInt("worn_enclosure"));
                                ToastUtil.setLoseSetting(MainActivity.this, worn.getInt("worn_theft"));
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.saveLogSafely("MainActiviry", "requestAppVersion error");
                    }
                }
            }
        });
    }

    /**
     * Asks for page 1 with up to 100 devices. It does nothing when MyApplication has no user.
     */
    public void requestUserDevices() {
        if( ((MyApplication)getApplication()).user == null){
            LogUtil.logError("requestUserDevice userInfo = null");
            return ;
        }
        SignedParamBuilder builder = new SignedParamBuilder();
        builder.put("reqTime", System.currentTimeMillis() +"");
        builder.put("userId", ((MyApplication)getApplication()).user.getKind() + "");

        builder.put("p", "1");
        builder.put("each", "100");

        FormBody body = builder.toFormBody().build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/user/device/list")
                .post(body)
                .build();


        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 错误回调
                LogUtil.logError("requestUserDevice failed");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 成功回调

                String result = response.body().string();
                // 结果含 puk，不写入日志
                LogUtil.logInfo("==========requestUserDevice=======result received");
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        // rst is read before the code check, so a reply without rst ends in the
                        // catch block whatever its code.
                        JSONObject rst = resultJson.getJSONObject("rst");
                        if (code.equals("2000")) {

                            JSONArray devicesListJSON;
                            // walletInfo is recreated here if it was cleared after setUp assigned
                            // it.
                            if( ((MyApplication) getApplication()) .walletInfo ==null ) {
                                ((MyApplication) getApplication()).walletInfo = new SettingsItem();
                            }
                            // The value is not kept, but getInt throws when num is missing or not
                            // a number, so such a reply is rejected before any device is stored.
                            rst.getInt("num");
                            devicesListJSON = rst.getJSONArray("list");
                            if(devicesListJSON!=null){


                                // Type "1" fills the wrist serial, id and puk; type "2" fills the
                                // phone number and id; other types are skipped. Example: with two
                                // type-"1" entries, the second overwrites the first one's values.
                                for(int i=0; i< devicesListJSON.length(); i++){
                                    JSONObject jsonDevice = devicesListJSON.getJSONObject(i);

                                    int deviceId = jsonDevice.getInt("id");
                                    String deviceSn = jsonDevice.getString("deviceSn");
                                    String deviceType = jsonDevice.getString("deviceType");
                                    if( deviceType.equals("1")){

                                        ((MyApplication) getApplication()) .walletInfo.setWristSn(deviceSn);
                                        ((MyApplication) getApplication()) .walletInfo.setWristId(deviceId);
                                        ((MyApplication) getApplication()) .walletInfo.setPuk( jsonDevice.getString("puk"));
                                    }else if( deviceType.equals("2")){


                                        ((MyApplication) getApplication()) .walletInfo.setPhoneNum(deviceSn);
                                        ((MyApplication) getApplication()) .walletInfo.setPhoneId(deviceId);

                                    }

                                }
                            }
                            // Reached only when the whole list parsed. If parsing fails partway,
                            // devices read before the error are already stored but the flag stays
                            // false.
                            deviceListLoaded = true;


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logException("MainActiviry", e);
                        LogUtil.saveLogSafely("MainActiviry", "requestUserDevice error");
                    }
                }
            }
        });
    }

    /**
     * 查询服务器地址
     * @param serverType
     */
    public void requestServerSetting(final String serverType) {
        if( ((MyApplication)getApplication()).user == null){
            LogUtil.logError("requestServerSetting userInfo = null");
            return ;
        }
        SignedParamBuilder builder = new SignedParamBuilder();
        builder.put("reqTime", System.currentTimeMillis() +"");
        builder.put("userId", ((MyApplication)getApplication()).user.getKind() + "");

        builder.put("serverType", serverType);

        FormBody body = builder.toFormBody().build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/util/server/get")
                .post(body)
                .build();

        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 错误回调
                LogUtil.logError("requestServerSetting failed");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 成功回调
                String result = response.body().string();
                LogUtil.logInfo("========requestServerSetting========result:" + result);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        JSONObject rst = resultJson.getJSONObject("rst");
                        if (code.equals("2000")) {

                            // For sim_server, port and IP replace the AppConfig values only when
                            // non-empty, but simServerLoaded is set either way. Example:
                            // serverPort "" with a non-empty serverIp updates only serverIp.
                            if( serverType.equals("sim_server") ){
                                String port = rst.getString("serverPort");
                                String host = rst.getString("serverIp");
                                if( !TextUtils.isEmpty(port)) {
                                    AppConfig.serverPort = port;
                                }
                                if( !TextUtils.isEmpty(host)) {
                                    AppConfig.serverIp = host;
                                }
                                simServerLoaded = true;
                            }else if( serverType.equals("sip_server") ) {

                                // For sip_server, only serverIp is read, and it goes into
                                // AppConfig.sipDomain.
                                String host = rst.getString("serverIp");
                                if (!TextUtils.isEmpty(host)) {
                                    AppConfig.sipDomain = host;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logException("MainActiviry", e);
                        LogUtil.saveLogSafely("MainActiviry", "requestServerSetting error");
                    }
                }
            }
        });
    }


    /**
     * Starts VoiceVibratorService with an explicit Intent through the application context, so the
     * start is not tied to this activity's context.
     */
    private void startVoiceService() {
        Intent intent = new Intent();

        intent.setClass(getApplicationContext(), VoiceVibratorService.class);
        getApplicationContext().startService(intent);
    }


    //异步消息处理为了处理单线程更新UI
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Only MSG_UPGRADE is handled; any other what value is ignored. Its Bundle keys must
            // match the ones requestAppVersion puts in.
            switch (msg.what){

                case MSG_UPGRADE:
                    Bundle data = msg.getData();
                    final String downloadUrl    = data.getString("downloadUrl");
                    final int totalSize    = data.getInt("size");

                    LogUtil.logInfo("====NOTIFY_APP_UPGRADE====downloadUrl:"+downloadUrl +"==size:"+totalSize);

                    showUpgradeDialog(downloadUrl, totalSize);
                    break;

            }
        }
    };

    /**
     * Sends reqTime and versionType "2" with no userId. Any difference between the local and
     * server version strings triggers the upgrade prompt, older or newer.
     */
    public void requestAppVersion() {
        SignedParamBuilder builder = new SignedParamBuilder();
        builder.put("reqTime", System.currentTimeMillis() +"");
        builder.put("versionType", "2");

        FormBody body = builder.toFormBody().build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/user/getVersion")
                .post(body)
                .build();
        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logError("requestAppVersion failed");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtil.logInfo("========requestAppVersion========result:" + result);
                if( result !=null && !result.equals("")) {
                    try {
                        JSONObject  resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        JSONObject rst = resultJson.getJSONObject("rst");
                        if( code.equals("2000") && rst != null ) {
                            JSONObject user = rst.getJSONObject("user");
                            if( user !=null) {

                                String versionNo    = user.getString("versionNo");
                                String downloadUrl    = user.getString("downloadUrl");
                                int size    = user.getInt("size");

                                String appVersion = ToastUtil.getAppVersion(MainActivity.this);

                                LogUtil.logInfo("======requestAppVersion=====appVersion:" + appVersion +"==versionNo:"+versionNo);
                                // Plain string equality. Example: local "1.3" and server "1.3"
                                // stop here, while "1.2" against "1.3" goes on to the dialog.
                                if(appVersion.equals(versionNo)) return;

                                // The dialog has to be shown on the main thread, so the data is
                                // handed to messageHandler, whose no-argument Handler is bound to
                                // the main looper where the activity was created.
                                Message message = new Message();
                                message.what = MSG_UPGRADE;
                                Bundle data = new Bundle();
                                data.putString("downloadUrl", downloadUrl);
                                data.putInt("size", size);
                                message.setData(data);
                                messageHandler.sendMessage(message);

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.saveLogSafely("MainActiviry", "requestAppVersion error");
                    }
                }
            }
        });
    }



    /**
     * Used only in setUp to write the device id into the "PushService" preferences.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Shows a two-button dialog through ToastUtil.showDialog. buttonTrue starts the upgrade with
     * the URL, the size and 0, then dismisses; buttonFalse only dismisses.
     */
    private void showUpgradeDialog(final String downloadUrl, final int totalSize) {
        ToastUtil.showDialog(this, 0,
                "在线升级",
                "发现新内容，是否要升级！",
                new String[]{"确定",
                        "取消"},
                new ToastUtil.ButtonCallback() {
                    @Override
                    public void buttonTrue(Dialog dialog, View v) {
                        LogUtil.logInfo("===ShowNewDialog true=======");
                        ToastUtil.startUpgrade(MainActivity.this, downloadUrl, totalSize, 0);
                        dialog.dismiss();
                    }

                    @Override
                    public void buttonFalse(Dialog dialog, View v) {
                        LogUtil.logInfo("===ShowNewDialog false=======");
                        dialog.dismiss();
                    }
                });
    }
}
