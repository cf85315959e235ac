/*
 * Screen for adding a local device: it collects name, kind, modul, number, IMEI and ICCID, and can
 * also set the device's avatar image. Tapping the avatar opens an image picker. The chosen image
 * is compressed and uploaded as PNG, and the returned URL is then posted to the setAvatar
 * endpoint. Network callbacks report back through mHandler, which updates the view and shows
 * toasts. The add button posts a signed form through HttpConnect; on code "2000" it broadcasts an
 * update and closes the screen.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.BitmapUtils;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elrator.core.HttpConnect;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends Activity implements View.OnClickListener
{
	//load header request code
	private static final int PIC_RESULT_CODE = 3;
	/**
	 * Message codes for mHandler. UPLOAD_HEADER_FAIL has the value 3, the same as PIC_RESULT_CODE,
	 * but one is a message code and the other a request code, so they never collide.
	 */
	private static final int UPDATE_HEADER_DONE = 1;
	private static final int UPDATE_HEADER_FAIL = 2;
	private static final int UPLOAD_HEADER_FAIL = 3;
	private static final int DOWNLOAD_HEADER_DONE = 4;
	/**
	 * Static, so the last picked image is shared by all instances and outlives the activity. It is
	 * set when a pick is decoded and cleared by either failure message.
	 */
	public static Bitmap headBitmap;
	
	private TextView lable;
	private ImageButton backBtn;
	private ImageButton operatorBtn;
	private Button mBtnAdd;
	
    private ClearEditText mNumber;
    private ClearEditText mName;
    private ClearEditText mModul;
    private ClearEditText mKind;
    private ClearEditText mIMEI;
    private ClearEditText mICCID;
    private DisplayImageOptions imageOptions;
    
	private ImageView civHeadImg;
    /**
     * Set by the number watcher; the watcher enables the button only when both flags are true.
     */
    private boolean cid_format_ok;
    private boolean iccid_format_ok;
    
	public static final MediaType MEDIA_TYPE_MARKDOWN 
			= MediaType.parse("text/x-markdown; charset=utf-8");
	
	private String local_device_type;
	private OrderDetail mUserInfo;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_tripdevice);
    	
        civHeadImg = (ImageView)findViewById(R.id.civHeadImg);
        civHeadImg.setOnClickListener(this);
        mBtnAdd = (Button)findViewById(R.id.add_device);
        mName = (ClearEditText)findViewById(R.id.ename);
        mModul = (ClearEditText)findViewById(R.id.eModul);
        mKind = (ClearEditText)findViewById(R.id.eKind);
        mNumber = (ClearEditText)findViewById(R.id.eNumber);
        mIMEI = (ClearEditText)findViewById(R.id.eIMEI);
        mICCID = (ClearEditText)findViewById(R.id.eICCID);
        
        // Sent to the server as deviceType; it is null if the starting intent lacks this extra.
        local_device_type = getIntent().getStringExtra("local_device_type");
        // Requests below use mUserInfo.getKind() as userId, so this user must already be set when
        // the screen opens.
        mUserInfo = ((MyApplication)getApplication()).user;
        //验证edittext文本变化
        mNumber.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Six or more characters, counted before trimming, mark the number as acceptable.
                if(s.length()>=6){
                    String cid = mNumber.getText().toString().trim();
                    cid_format_ok = true;
                }else{
                    cid_format_ok = false;
                }
                
                if(cid_format_ok && iccid_format_ok){
                    mBtnAdd.setEnabled(true);
                }
            }
        });
        mBtnAdd.setOnClickListener(this);
        // The button starts enabled and the watcher only ever enables it, so taps are accepted
        // whatever the fields hold.
        mBtnAdd.setEnabled(true);

        lable = (TextView)findViewById(R.id.top_bar_title);
        lable.setText("添加");
        operatorBtn = (ImageButton)findViewById(R.id.top_bar_operator_btn);
        operatorBtn.setVisibility(View.GONE);
        backBtn = (ImageButton)findViewById(R.id.top_bar_backBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
	}
	
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Second step of the avatar flow: posts the uploaded image URL with reqTime and userId through
     * SignedParamBuilder. Code "2000" is reported as UPDATE_HEADER_DONE. Any other code, an empty
     * body or a network failure is reported as UPDATE_HEADER_FAIL.
     */
    private void requestLocalDeviceHeader(String headUrl)
    {
        long reqTime = System.currentTimeMillis();
        SignedParamBuilder paramsBuilder = new SignedParamBuilder();
        paramsBuilder.put("reqTime", ""+reqTime);
        paramsBuilder.put("userId", ""+mUserInfo.getKind());
        paramsBuilder.put("avatar", headUrl);
        String url = "http://203.0.113.10:8090/cztsrv/api/user/localdevice/setAvatar";
        FormBody.Builder formBuilder =  paramsBuilder.toFormBody();
        Request request = new Request.Builder()
                              .url(url)
                              .post(formBuilder.build())
                              .build();
        HttpClientUtil.enqueue(request, new okhttp3.Callback(){
            @Override
            public void onFailure(Call arg0, IOException arg1) {
                mHandler.sendEmptyMessage(UPDATE_HEADER_FAIL);
                LogUtil.logInfo("===========头像设置失败=============");
            }
            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                // Results go through mHandler so that view changes happen on the handler's thread,
                // not in this callback.
                String resultJson = response.body().string();
                LogUtil.logInfo("===========set head=============resultJson:"+resultJson);

                if(resultJson == null||resultJson.equals("")){
                    mHandler.sendEmptyMessage(UPDATE_HEADER_FAIL);
                }else{
                    try {
                        JSONObject json= new JSONObject(resultJson);
                        if(json.getString("code").equals("2000")){
                            mHandler.sendEmptyMessage(UPDATE_HEADER_DONE);
                        }else{
                            mHandler.sendEmptyMessage(UPDATE_HEADER_FAIL);
                            LogUtil.logInfo("===========set head=============error:"+json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logError(e);
                    }
                }
            }});
    }
    
    /**
     * Created along with the activity on the main thread, so it handles messages there. The
     * network callbacks post to it to change views and show toasts.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case UPDATE_HEADER_DONE:
                    // On success the picked image is shown and BROAD_ACTION_UPDATE_HEAD is
                    // broadcast. The success toast shows even when no image is held.
                    if(headBitmap!=null){
                        LogUtil.logInfo("======UPDATE_HEADER_DONE========");
                        civHeadImg.setImageBitmap(headBitmap);
                        Intent intent = new Intent();
                        intent.setAction("BROAD_ACTION_UPDATE_HEAD");
                        sendBroadcast(intent);
                    }
                    ToastUtil.showToast(AddDeviceActivity.this, "设置成功");

                    break;
                case UPDATE_HEADER_FAIL:
                    // Clearing the image stops a failed pick from being shown by a later success
                    // message.
                    headBitmap = null;
                    ToastUtil.showToast(AddDeviceActivity.this, "设置失败");

                    break;
                //load image 
                case DOWNLOAD_HEADER_DONE:
                    LogUtil.logInfo("======  下载成功==========");
                    // Expects the sender to put the image under the "headBitmap" key of the
                    // message data.
                    Bitmap bitmap = msg.getData().getParcelable("headBitmap");
                    civHeadImg.setImageBitmap(bitmap);
                    break;
                case UPLOAD_HEADER_FAIL:
                    headBitmap = null;
                    ToastUtil.showToast(AddDeviceActivity.this, "上传失败");
                    break;
                default:
                    break;
            }
        };
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        System.out.println("=========requestCode:"+requestCode);
        // Only a successful pick for PIC_RESULT_CODE starts the upload; any other result goes
        // straight to super.
        if (resultCode == RESULT_OK && requestCode == PIC_RESULT_CODE) {
            Uri uri =  data.getData();
            Log.e("uri", uri.toString());
            String url = "http://upload.example/up.ios?";
            RequestBody requestBody = uri2requestBody(uri);
            // A null body means the image could not be opened or decoded, so it is reported as an
            // upload failure.
            if(requestBody==null){
                mHandler.sendEmptyMessage(UPLOAD_HEADER_FAIL);
                return;
            }
            long reqTime = System.currentTimeMillis();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("reqTime", ""+reqTime);
            // The sign covers only reqTime; utype and ext are appended after it.
            String sign = ToastUtil.createSign(params);
            String suffix="&utype=image&ext=png";
            url = url+"reqTime="+reqTime +"&sign="+sign+suffix;
            Request request = new Request.Builder()
                                  .url(url)
                                  .post(requestBody)
                                  .build();
            HttpClientUtil.enqueue(request, new okhttp3.Callback(){
                @Override
                public void onFailure(Call arg0, IOException arg1) {
                    mHandler.sendEmptyMessage(UPLOAD_HEADER_FAIL);
                    LogUtil.logInfo("===========加载失败=============");
                }

                @Override
                public void onResponse(Call arg0, Response response) throws IOException {
                    response.headers();
                    String resultJson = response.body().string();
                    LogUtil.logInfo("===========upload head=============resultJson:"+resultJson);
                    // A body JsonUtils cannot parse is reported as an upload failure. Otherwise
                    // the first entry of "rst" is URL-decoded as UTF-8 and passed to
                    // requestLocalDeviceHeader. A missing "errno" or "rst" is only logged.
                    if(resultJson!=null){
                        JSONObject jsonObj= JsonUtils.parseJsonObject(resultJson);
                        if(jsonObj==null){
                            mHandler.sendEmptyMessage(UPLOAD_HEADER_FAIL);
                        }else{
                            try {
                                String errno = jsonObj.getString("errno");
                                String rstHeadUrl = jsonObj.getJSONArray("rst").get(0).toString();
                                rstHeadUrl = URLDecoder.decode(rstHeadUrl, "UTF-8");
                                LogUtil.logInfo("================================rstHeadUrl:"+rstHeadUrl);
                                requestLocalDeviceHeader(rstHeadUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.logError(e);
                            }
                        }
                    }
                }});
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Decodes the picked image, passes it to BitmapUtils.compressBitmap with 200 and 200, stores
     * the result in headBitmap, and encodes it as PNG into a byte buffer. Returns null when the
     * stream cannot be opened or the bitmap is null after compressing. The returned body writes
     * the whole buffer on every writeTo call.
     */
    private RequestBody uri2requestBody(Uri uri){
        System.out.println("=========uri:"+uri.toString());
        ContentResolver mResolver = getContentResolver();
        Bitmap bitmap = null;
        // Final so the anonymous body can read it later, when the request is written.
        final ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        try {
            bitmap = BitmapFactory.decodeStream(mResolver.openInputStream(uri));
            bitmap = new BitmapUtils().compressBitmap(bitmap, 200, 200);
            headBitmap = bitmap;

        } catch (FileNotFoundException e) {
            Log.e("Exception", e.getMessage(),e);
        }
        if(bitmap==null){
            LogUtil.logInfo("======uri2requestBody====bitmap:null");
            return null;
        }
        LogUtil.logInfo("===========uri2requestBody============baos.size:"+baos.size());
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        LogUtil.logInfo("===========uri2requestBody============baos.size2:"+baos.size());
        return new RequestBody(){

            @Override
            public MediaType contentType() {
                return MEDIA_TYPE_MARKDOWN;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(baos.toByteArray());
            }
            
        };
        
    }
    
	
	/**
	 * Asks for any app that can return an image; the result arrives in onActivityResult under
	 * PIC_RESULT_CODE.
	 */
	private void onStartActivityResult(){
	    Intent intent = new Intent();  
	    intent.setType("image/*");  
	    intent.setAction(Intent.ACTION_GET_CONTENT);  
	    startActivityForResult(intent, PIC_RESULT_CODE);  
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.civHeadImg:
		    ToastUtil.showToast(AddDeviceActivity.this, "照片上传");
			onStartActivityResult();
			break;
		case R.id.add_device:
            // The fields are trimmed but not checked here, so empty fields are sent as empty
            // strings.
            String name = mName.getText().toString().trim();
            String kind = mKind.getText().toString().trim();
            String modul = mModul.getText().toString().trim();
            String number = mNumber.getText().toString().trim();
            String imei = mIMEI.getText().toString().trim();
            String iccid = mICCID.getText().toString().trim();
            requestAddLocalDevice(name, kind, modul, number, imei, iccid);
			break;
		
		case R.id.top_bar_backBtn:
			finish();
			break;
		default:
			break;
		}
	}
	//添加设备接口返回数据bean
	   public class ResponseResult{
	       /**
	        * Filled by Gson from the add response; requestAddLocalDevice treats code "2000" as
	        * success.
	        */
	       String code;
	       String msg;
        public String getCode() {
            return code;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public String getMsg() {
            return msg;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
	   }
	
	   /**添加本地设备
	    */
	   private void requestAddLocalDevice(String name, String kind, String modul, String number, String imei, String iccid)
       {
           // Assigned before the post so HttpConnect can call it with the response body, and each
           // tap replaces it. On "2000" it shows a toast, broadcasts BROAD_ACTION_UPDATE_HEAD and
           // closes the screen. Any other code shows the server's msg. A body JsonUtils cannot
           // parse gives a generic error toast.
           callBackResult = new HttpConnect.HttpCallBack()
           {
               public void result(String json)
               {
                   LogUtil.logInfo("====requestAddDevice===result:"+json);
                   if(JsonUtils.parseJsonObject(json) == null){
                       ToastUtil.showToast(AddDeviceActivity.this, "返回结果异常");
                       return;
                   }else{
                       Gson gson = new Gson();
                       ResponseResult result = gson.fromJson(json,new TypeToken<ResponseResult>() {}.getType());
                       if ("2000".equals(result.getCode()))
                       {
                           ToastUtil.showToast(AddDeviceActivity.this,"添加成功");
                           sendBroadcast(new Intent("BROAD_ACTION_UPDATE_HEAD"));
                           finish();
                       }else{
                           ToastUtil.showToast(AddDeviceActivity.this,result.getMsg());
                           return;
                       }
                   }
               }
           };
           String url = "http://203.0.113.10:8090/cztsrv/api/user/localdevice/add";
           long reqTime = System.currentTimeMillis();
           // The sign is computed from this map, while parmas below is what gets posted. Both hold
           // the same nine fields with the same values, so a field changed in one must change in
           // the other.
           HashMap<String, String> urlParams = new HashMap<String, String>();
           urlParams.put("reqTime", String.valueOf(reqTime));
           urlParams.put("deviceType", local_device_type);
           urlParams.put("name", name);
           urlParams.put("userId", ""+mUserInfo.getKind());
           urlParams.put("modul", modul);
           urlParams.put("kind", kind);
           urlParams.put("number", number);
           urlParams.put("imei", imei);
           urlParams.put("iccid", iccid);
           String sign = ToastUtil.createSign(urlParams);
     
           List<NameValuePair> parmas = new ArrayList<NameValuePair>();
           parmas.add(new BasicNameValuePair("reqTime",""+reqTime ));
           parmas.add(new BasicNameValuePair("deviceType", local_device_type));
           parmas.add(new BasicNameValuePair("name", name));
           parmas.add(new BasicNameValuePair("userId", ""+mUserInfo.getKind()));
           parmas.add(new BasicNameValuePair("modul", modul));
           parmas.add(new BasicNameValuePair("kind", kind));
           parmas.add(new BasicNameValuePair("number", number));
           parmas.add(new BasicNameValuePair("imei", imei));//imei
           parmas.add(new BasicNameValuePair("iccid", iccid));
           parmas.add(new BasicNameValuePair("sign", sign));

           // Posts the list with "utf-8" encoding; the reply reaches callBackResult.result.
           HttpConnect.apacheConPost(url,AddDeviceActivity.this,
               parmas,"添加","添加设备",callBackResult, "utf-8");
       }
       
       /**
        * Holds the callback of the latest add request.
        */
       private HttpConnect.HttpCallBack callBackResult;
}
