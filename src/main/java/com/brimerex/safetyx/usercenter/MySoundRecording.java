/*
 * Lists a user's call recordings from the local esim_record_audio table, filling that table from
 * the server when a stored flag says it has not been loaded yet. When
 * ToastUtil.getSoundRecordingLoad returns "no", loadDataToService downloads up to 200 records and
 * inserts them in its callback. It then messages mHandler, which sets the flag and reads the table
 * through loadDataToDb. A RECORD_UPDATE_LIST broadcast that carries a RecordBean removes that
 * recording from the table, from the server and from storage. The receiver registered in initData
 * is unregistered in onDestroy.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.adapter.SoundRecordAdapter;
import com.brimerex.safetyx.bean.RecordBean;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.database.DbManager;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.LoadingProgress;
import com.elrator.core.Skull;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySoundRecording extends Activity implements View.OnClickListener {
    /**
     * Message codes for mHandler: server delete confirmed, server records stored, and server load
     * failed.
     */
    private static final int DELETE_RECORD_SUCCESS = 1;
    private static final int LOAD_SERVICE_DATA_DONE = 2;
    private static final int LOAD_SERVICE_DATA_FAIL = 3;
    private Dialog loading;
    /**
     * The user taken from MyApplication; its getKind value is sent as userId in both server
     * requests.
     */
    private OrderDetail mUserInfo;
    /**
     * Database handle from DbManager.createSkull, used to read, insert and delete recording rows.
     */
    private Skull skullDB;
    private ListView lvSoundRecord;
    private int userId;
    private SoundRecordAdapter recordAdapter;
    private List<RecordBean> soundRecordList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sound_recording);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The adapter only exists once loadDataToDb has read a non-null list, so it is checked
        // before release.
        if (recordAdapter != null) {
            recordAdapter.release();
        }
        // Matches the registration made in initData, which onCreate always runs.
        unregisterReceiver(updatePhoneListReceiver);
        super.onDestroy();
    }

    private void initView() {
        ImageButton goBackBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        goBackBtn.setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.sound_record_title);
    }

    private void initData() {

        IntentFilter recordFilter = new IntentFilter("RECORD_UPDATE_LIST");
        // From API 33 a receiver for an app-defined broadcast must declare its export state;
        // RECEIVER_NOT_EXPORTED limits delivery to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updatePhoneListReceiver, recordFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updatePhoneListReceiver, recordFilter);
        }

        skullDB = DbManager.createSkull(this);

        // Shown before the data source is chosen; the load paths below end in closeLoading.
        loading = new LoadingProgress(this, R.style.LoadDialog, "");
        loading.show();
        lvSoundRecord = (ListView) findViewById(R.id.lvSoundRecord);
        mUserInfo = ((MyApplication) getApplication()).user;
        if(mUserInfo != null){
            LogUtil.logInfo("===========================getSoundRecordingLoad:" + ToastUtil.getSoundRecordingLoad(this));
            // The flag "no" means the server copy has not been stored yet; any other value reads
            // only the local table.
            if (ToastUtil.getSoundRecordingLoad(this).equals("no")) {
                loadDataToService();
            } else {
                loadDataToDb();
            }
        } else {
            closeLoading();
        }
    }

    private void loadDataToDb() {
        // Reads every stored recording; the trailing comments give each column's position in the
        // result.
        String sql = "select id," //0
                + "uid,"      // 1
                + "audio_url,"      // 2
                + "record_time,"      // 3
                + "record_long,"      // 4
                + "call_type,"      // 5
                + "avatar,"      // 6
                + "caller,"         // 7
                + "called,"         // 8
                + "contact_name"   // 9
                + " from esim_record_audio";
        soundRecordList = skullDB.findAllBySql(RecordBean.class, sql);

        LogUtil.logInfo("============soundRecordList:" + soundRecordList);
        // A null result leaves the list without an adapter; the dialog closes either way.
        if (soundRecordList != null) {
            LogUtil.logInfo("===============soundRecordList.size:" + soundRecordList.size());
            recordAdapter = new SoundRecordAdapter(MySoundRecording.this, soundRecordList);
            lvSoundRecord.setAdapter(recordAdapter);
        }
        closeLoading();
    }

    private void closeLoading() {
        if (loading.isShowing()) {
            loading.cancel();
        }
    }

    private void loadDataToService() {
        long reqTime = System.currentTimeMillis();

        SignedParamBuilder paramBuilder = new SignedParamBuilder();
        paramBuilder.put("reqTime", "" + reqTime);
        paramBuilder.put("userId", "" + mUserInfo.getKind());
        // Asks only for page 1 with 200 entries, so at most 200 server records are stored.
        paramBuilder.put("p", "1");
        paramBuilder.put("each", "200");

        FormBody.Builder builder = paramBuilder.toFormBody();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/user/audio/list")
                .post(builder.build())
                .build();

        HttpClientUtil.enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logInfo("=========onFailure============");
                mHandler.sendEmptyMessage(LOAD_SERVICE_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty body, a code other than "2000" or a JSON error sends
                // LOAD_SERVICE_DATA_FAIL, which leaves the flag unchanged, so the download runs
                // again the next time the screen opens.
                String resultJson = response.body().string();
                JSONObject jsonObject = null;
                LogUtil.logInfo("===========loadDataToService=============resultJson:" + resultJson);
                if (resultJson != null && !resultJson.equals("")) {
                    try {
                        jsonObject = new JSONObject(resultJson);
                        String code = jsonObject.getString("code");
                        if (code.equals("2000")) {
                            JSONObject rstJson = jsonObject.getJSONObject("rst");
                            JSONArray soundRecordArray = rstJson.getJSONArray("list");
                            // Rows are inserted before the done message is posted, so loadDataToDb
                            // in the handler reads them.
                            serviceDataInsertDB(soundRecordArray);
                            mHandler.sendEmptyMessage(LOAD_SERVICE_DATA_DONE);
                        } else {
                            mHandler.sendEmptyMessage(LOAD_SERVICE_DATA_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logError(e);
                        mHandler.sendEmptyMessage(LOAD_SERVICE_DATA_FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_SERVICE_DATA_FAIL);
                }
            }
        });
    }

    /**
     * 将服务器获得的录音数据插入数据库
     *
     * @param soundRecordArray
     */
    private void serviceDataInsertDB(JSONArray soundRecordArray) {
        // Column names passed with contentV to skullDB.insert; they match the keys put below.
        String insertSql = "uid,audio_url,record_time,record_long,call_type,avatar,caller,called,contact_name";
        long insertNum;
        try {
            // Each array element becomes one row, with JSON names renamed to columns: userId to
            // uid, audioTimeBack to record_time, audioRec to record_long, direction to call_type
            // and realName to contact_name. A missing field throws JSONException, which ends the
            // loop; rows already inserted stay, and the caller still posts the done message.
            for (int i = 0; i < soundRecordArray.length(); i++) {
                ContentValues contentV = new ContentValues();
                JSONObject jsonObject = soundRecordArray.getJSONObject(i);
                contentV.put("uid", jsonObject.getInt("userId"));
                contentV.put("audio_url", jsonObject.getString("audioUrl"));
                contentV.put("record_time", jsonObject.getString("audioTimeBack"));
                contentV.put("record_long", jsonObject.getInt("audioRec"));
                contentV.put("call_type", jsonObject.getInt("direction"));
                contentV.put("avatar", jsonObject.getString("avatar"));
                contentV.put("caller", jsonObject.getString("caller"));
                contentV.put("called", jsonObject.getString("called"));
                contentV.put("contact_name", jsonObject.getString("realName"));

                insertNum = skullDB.insert("esim_record_audio", insertSql, contentV);
                LogUtil.logInfo("=============serviceDataInsertDB=======insertNum:" + insertNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.logError(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
            default:
                break;
        }
    }




    /**
     * Runs the UI side of both server calls; the done and fail codes come from loadDataToService,
     * and the delete code from deleteServiceData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_RECORD_SUCCESS:
                    ToastUtil.showToast(MySoundRecording.this, "删除成功");
                    break;
                case LOAD_SERVICE_DATA_DONE:
                    // The flag is set only after a download has been stored, then the table is
                    // read again.
                    ToastUtil.setSoundRecordingLoad(MySoundRecording.this);
                    loadDataToDb();
                    break;
                case LOAD_SERVICE_DATA_FAIL:
                    closeLoading();
                    ToastUtil.showToast(MySoundRecording.this, "数据加载失败");
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver updatePhoneListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RECORD_UPDATE_LIST")) {
                LogUtil.logInfo("=======receiveBroadcast=====");
                if (intent.getExtras() != null) {
                    // The recording to remove arrives as a Serializable extra under RECORD_BEAN.
                    RecordBean imPhoneBean = (RecordBean) intent.getSerializableExtra("RECORD_BEAN");

                    LogUtil.logInfo("============id:" + imPhoneBean.getId() + "  getAudio_url:" + imPhoneBean.getAudio_url());

                    // The local row is deleted by id and the server copy by record time; audio_url
                    // is then treated as a file path, and a failed file delete is only left
                    // unlogged.
                    deleteLocalData("" + imPhoneBean.getId());
                    deleteServiceData(imPhoneBean);
                    String audio_path = imPhoneBean.getAudio_url();
                    File fileDelete = new File(audio_path);
                    if (fileDelete.delete()) {
                        LogUtil.logInfo("===========本地文件删除=============");
                    }

                    recordAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void deleteLocalData(String id) {
        // The id is passed as a bound argument to the "id = ?" clause; the returned row count is
        // only logged.
        int deleteResult = skullDB.del("esim_record_audio", "id = ?", new String[]{id});
        LogUtil.logInfo("==============deleteResult:" + deleteResult);
    }

    /**
     * 删除服务器上录音
     *
     * @param imPhoneBean
     */
    private void deleteServiceData(RecordBean imPhoneBean) {

        // The server identifies the recording by userId and audio_time, taken from the bean's
        // record time, not by the local id.
        long reqTime = System.currentTimeMillis();
        SignedParamBuilder paramBuilder = new SignedParamBuilder();
        paramBuilder.put("reqTime", "" + reqTime);
        paramBuilder.put("userId", "" + mUserInfo.getKind());
        paramBuilder.put("audio_time", imPhoneBean.getRecord_time());

        FormBody.Builder builder = paramBuilder.toFormBody();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/user/audio/delete")
                .post(builder.build())
                .build();

        // The result is only logged, or shown as a toast through DELETE_RECORD_SUCCESS; the local
        // row and file are already gone whatever the server replies.
        HttpClientUtil.enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logInfo("===========录音删除失败=============");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject;
                String resultJson = response.body().string();
                LogUtil.logInfo("===========onResponse 录音============resultJson:" + resultJson);
                if (resultJson != null && !resultJson.equals("")) {
                    try {
                        jsonObject = new JSONObject(resultJson);
                        String code = jsonObject.getString("code");
                        if (code.equals("2000")) {
                            mHandler.sendEmptyMessage(DELETE_RECORD_SUCCESS);
                        } else {
                            LogUtil.logInfo("===========onResponse 录音=======error:" + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logError(e);
                    }
                } else {
                    LogUtil.logInfo("===========录音删除失败=============");
                }
            }
        });
    }
}
