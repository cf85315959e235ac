/*
 * Shows the signed-in user's profile and lets the user edit it: nickname, mobile, sex, birthday,
 * signature and avatar, all read from the user object held by MyApplication. Each row opens
 * another screen (nickname, signature), a dialog (sex, birthday) or the system image picker
 * (avatar). Sex and birthday edits post signed parameters through HttpConnect. When the reply code
 * is "2000", the new value is written back into the shared user object and the view. An avatar
 * change takes two OkHttp requests, first the compressed image upload and then the returned
 * address sent to the server, and their callbacks report to the UI thread through mHandler, with
 * the static headBitmap carrying the image between the steps.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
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
import com.brimerex.safetyx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrator.core.HttpConnect;
import com.elrator.core.HttpConnect.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements OnClickListener {
    private TextView tvNickname, tv_mobile, tv_sex, tv_birthday, tv_sign;
    /**
     * Profile bean taken from MyApplication.user. As this class reads it, label holds the
     * nickname, value the mobile, extra the sex code, description the birthday, channel the
     * signature, region the avatar address and kind the user id.
     */
    private OrderDetail mUserInfo;
    /**
     * oldSex is the sex code last shown or saved. selectSex is the code last tapped in the sex
     * dialog; it stays empty until a radio button is clicked and is not reset when a new dialog
     * opens.
     */
    private String oldSex, selectSex = "";

    /**
     * What mHandler does for each code: the UPDATE_ codes are the result of the avatar-address
     * request and UPLOAD_HEADER_FAIL a failed image upload. DOWNLOAD_HEADER_DONE expects a Bitmap
     * under the bundle key headBitmap.
     */
    private static final int UPDATE_HEADER_DONE = 1;
    private static final int UPDATE_HEADER_FAIL = 2;
    private static final int UPLOAD_HEADER_FAIL = 3;
    private static final int DOWNLOAD_HEADER_DONE = 4;

    /**
     * Sex codes as stored in the user's extra field and sent as the sex parameter.
     */
    private static final String SEX_BOY = "1";
    private static final String SEX_GIRL = "2";
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private static final int PIC_RESULT_CODE = 3;
    /**
     * Date chosen in the birthday dialog, with a 1-based month.
     */
    private int mYear, mMonth, mDay;
    private DisplayImageOptions imageOptions;
    private CircleImageView civHeadImg;
    /**
     * Static, so it lives outside any one instance. uri2requestBody sets it, UPDATE_HEADER_DONE
     * shows it, and both failure messages clear it.
     */
    public static Bitmap headBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);
        // Views must be bound before initData, which loads the avatar into civHeadImg.
        findView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("=============UserInfoActivity=onResume===================");
        // Read again on every resume, so values changed while another screen was in front are
        // shown when this one returns.
        mUserInfo = ((MyApplication) getApplication()).user;
        if (mUserInfo != null) {
            /**设置昵称*/
            tvNickname.setText(mUserInfo.getLabel());
            tv_mobile.setText(mUserInfo.getValue());
            oldSex = mUserInfo.getExtra();
            LogUtil.logInfo("=======onResume=================oldSex:" + oldSex + " Birthday:" + mUserInfo.getDescription());
            setSex(oldSex);
            tv_birthday.setText(mUserInfo.getDescription());
            String channel = mUserInfo.getChannel();
            String persionalSign = "";
            // The signature is cut to its first 12 characters, so a 20-character text shows
            // characters 0 to 11. Null, empty or short text is shown unchanged.
            if (!TextUtils.isEmpty(channel) && channel.length() > 12) {
                persionalSign = channel.substring(0, 12);
            } else {
                persionalSign = channel;
            }
            tv_sign.setText(persionalSign);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("=============UserInfoActivity=onPause===================");
    }

    /**
     * 初始化控件
     */
    public void findView() {
        ((ImageButton) findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.person_datum);

        /**头像*/
        findViewById(R.id.user_info_manager).setOnClickListener(this);

        /**昵称*/
        findViewById(R.id.ll_nick_set).setOnClickListener(this);

        /**性别*/
        findViewById(R.id.llSetSex).setOnClickListener(this);

        /**生日*/
        findViewById(R.id.llSetBirthday).setOnClickListener(this);

        /**个性签名*/
        findViewById(R.id.llSetSign).setOnClickListener(this);

        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        civHeadImg = (CircleImageView) findViewById(R.id.civHeadImg);
    }

    /**
     * Builds the sex dialog. The radio buttons start checked according to oldSex, but only a click
     * sets selectSex, so confirming without a tap sends nothing.
     */
    private void sexSingleChoice() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_popup_sex);

        final RadioButton rbSexboy = (RadioButton) window.findViewById(R.id.rbSexboy);
        final RadioButton rbSexGirl = (RadioButton) window.findViewById(R.id.rbSexGirl);
        if (oldSex != null) {
            if (oldSex.equals(SEX_BOY)) {
                rbSexboy.setChecked(true);
                rbSexGirl.setChecked(false);
            } else if (oldSex.equals(SEX_GIRL)) {
                rbSexGirl.setChecked(true);
                rbSexboy.setChecked(false);
            }
        }
        rbSexboy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex = SEX_BOY;
            }
        });
        rbSexGirl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex = SEX_GIRL;
            }
        });
        Button btnComfirm = (Button) window.findViewById(R.id.btnComfirm);
        btnComfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logInfo("=====six==" + selectSex);
                // Sends only when a choice was tapped and it differs from the saved code. For
                // example, oldSex "1" with selectSex "1" just closes the dialog. The user id is
                // kind turned into a string.
                if (!selectSex.equals("") && (oldSex == null || !oldSex.equals(selectSex))) {
                    requestSetSex(selectSex, mUserInfo.getKind() + "");
                }
                dialog.dismiss();
            }
        });
    }

    private void showBirthdayChoice() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_popup_birthday);
        DatePicker datePicker = (DatePicker) window.findViewById(R.id.dpBirthday);
        // The picker starts at today's date, so confirming without moving it submits today.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // mMonth holds the 1-based month that is submitted
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // DatePicker takes a 0-based month, so the 1-based mMonth is turned back by subtracting
        // one.
        datePicker.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                System.out.println("==========" + mYear + "====" + mMonth + "====" + mDay + "====");
            }
        });

        Button btnComfirm = (Button) window.findViewById(R.id.btnComfirm);
        btnComfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No zero padding is added: 5 March 2001 is sent as "2001-3-5".
                final String birthday = mYear + "-" + mMonth + "-" + mDay;
                requestSetBirthday(birthday, mUserInfo.getKind() + "");
                dialog.dismiss();
            }
        });
    }

    private void initData() {
        // Images are cached on disk and decoded as RGB_565, which takes half the memory of
        // ARGB_8888. A failed load shows the wallet_user_ic drawable.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.wallet_user_ic)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mUserInfo = ((MyApplication) getApplication()).user;
        if (mUserInfo != null) {
            // The avatar is requested only when "http" appears anywhere in region; otherwise the
            // view keeps its layout image.
            int indexOfHttp = mUserInfo.getRegion().indexOf("http");
            if (indexOfHttp != -1)
                ImageLoader.getInstance().displayImage(mUserInfo.getRegion(), civHeadImg, imageOptions);
        }
    }

    /**
     * Posts the new sex code. HttpConnect gets the two text arguments before the callback along
     * with the utf-8 charset, and calls result with the raw reply text.
     */
    private void requestSetSex(final String sex, String userId) {
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(String data) {
                // A reply that does not parse as a JSON object shows an error toast and closes
                // this screen.
                if (JsonUtils.parseJsonObject(data) != null) {
                    ResponseResult responseResult = new Gson().fromJson(data, new TypeToken<ResponseResult>() {
                    }.getType());
                    String code = responseResult.getCode();
                    // Code "2000" counts as success: the shared user object, the label and oldSex
                    // all change, so the next dialog compares against the saved value. Any other
                    // code shows the server's msg.
                    if ("2000".equals(code)) {
                        ((MyApplication) getApplication()).user.setExtra(sex);
                        setSex(sex);

                        oldSex = sex;
                        ToastUtil.showToast(UserInfoActivity.this, "性别修改成功");
                    } else {
                        ToastUtil.showToast(UserInfoActivity.this, responseResult.getMsg());
                    }
                } else {
                    ToastUtil.showToast(UserInfoActivity.this, "返回结果异常");
                    finish();
                }

            }
        };

        // reqTime goes through SignedParamBuilder along with the other fields, and toSignedPairs
        // gives the pairs that are posted.
        long reqTime = System.currentTimeMillis();
        SignedParamBuilder params = new SignedParamBuilder();
        params.put("reqTime", String.valueOf(reqTime));
        params.put("userId", userId);
        params.put("sex", sex);
        HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/setSex", this, params.toSignedPairs(), "修改", "修改提交中!", httpCallBack, "utf-8");
    }

    /**
     * Same flow as requestSetSex, but on success only the shared user's description and
     * tv_birthday change, and the "2000" check and the closing of the screen on unreadable JSON
     * are the same.
     */
    private void requestSetBirthday(final String birthday, String userId) {
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(String data) {
                if (JsonUtils.parseJsonObject(data) != null) {
                    ResponseResult responseResult = new Gson().fromJson(data, new TypeToken<ResponseResult>() {
                    }.getType());
                    String code = responseResult.getCode();
                    if ("2000".equals(code)) {
                        ((MyApplication) getApplication()).user.setDescription(birthday);

                        tv_birthday.setText(birthday);
                        ToastUtil.showToast(UserInfoActivity.this, "生日修改成功");
                    } else {
                        ToastUtil.showToast(UserInfoActivity.this, responseResult.getMsg());
                    }
                } else {
                    ToastUtil.showToast(UserInfoActivity.this, "返回结果异常");
                    finish();
                }
            }
        };

        long reqTime = System.currentTimeMillis();
        SignedParamBuilder params = new SignedParamBuilder();
        params.put("reqTime", String.valueOf(reqTime));
        params.put("userId", userId);
        params.put("birthday", birthday);
        HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/setBirthday", this, params.toSignedPairs(), "修改", "修改提交中!", httpCallBack, "utf-8");
    }

    private AlertDialog.Builder setPositiveButtion(AlertDialog.Builder builder) {
        return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(UserInfoActivity.this, "" + which);
                dialog.dismiss();
            }
        });
    }

    /**
     * 设置性别
     */
    private void setSex(String sex) {
        // A null code leaves the text as it was. A code other than the two known ones shows the
        // unset text, for example "0" or "".
        if (sex != null) {
            if (sex.equals(SEX_BOY))
                tv_sex.setText(getString(R.string.user_sex_boy));
            else if (sex.equals(SEX_GIRL)) {
                tv_sex.setText(getString(R.string.user_sex_girl));
            } else {
                tv_sex.setText(getString(R.string.user_unset_txt));
            }
        }
    }

    /**
     * Second step of the avatar change: it sends the uploaded image's address with the signed
     * reqTime and user id. The callbacks run on an OkHttp thread, so every UI effect goes through
     * mHandler.
     */
    private void requestSetHeader(final String rstHeadUrl) {
        long reqTime = System.currentTimeMillis();
        SignedParamBuilder builder = new SignedParamBuilder();
        builder.put("reqTime", "" + reqTime);
        builder.put("userId", "" + mUserInfo.getKind());
        builder.put("avatar", rstHeadUrl);
        FormBody.Builder formBody = builder.toFormBody();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/user/setAvatar")
                .post(formBody.build())
                .build();
        // enqueue does not block: this method returns before either callback runs.
        HttpClientUtil.enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(UPDATE_HEADER_FAIL);
                LogUtil.logInfo("===========头像设置失败=============");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body in one go and closes it, so it can only be
                // called once per response.
                String resultJson = response.body().string();
                LogUtil.logInfo("===========set head=============resultJson:" + resultJson);
                if (null != resultJson && !resultJson.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(resultJson);
                        String code = jo.getString("code");
                        // The shared user's region takes the new address before the handler shows
                        // the bitmap, so other screens that read the user object see it too.
                        if (code.equals("2000")) {
                            ((MyApplication) getApplication()).user.setRegion(rstHeadUrl);
                            mHandler.sendEmptyMessage(UPDATE_HEADER_DONE);
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_HEADER_FAIL);
                            LogUtil.logInfo("===========set head=============error:" + jo.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.logError(e);
                    }
                } else {
                    mHandler.sendEmptyMessage(UPDATE_HEADER_FAIL);
                }
            }
        });
    }

    /**
     * Built while the activity is being constructed on the main thread, so handleMessage runs
     * there and may touch views. Network callbacks send messages here to get back to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_HEADER_DONE:
                    // The image is set and BROAD_ACTION_UPDATE_HEAD is broadcast only while the
                    // compressed bitmap from uri2requestBody is still held. The success toast
                    // shows either way.
                    if (headBitmap != null) {
                        LogUtil.logInfo("======UPDATE_HEADER_DONE========");
                        civHeadImg.setImageBitmap(headBitmap);
                        /**发送广播*/
                        Intent broadIntent = new Intent();
                        broadIntent.setAction("BROAD_ACTION_UPDATE_HEAD");
                        sendBroadcast(broadIntent);
                    }
                    ToastUtil.showToast(UserInfoActivity.this, "头像设置成功");
                    break;
                case UPDATE_HEADER_FAIL:
                    // Dropping the bitmap means a later UPDATE_HEADER_DONE shows only its toast
                    // and sends no broadcast.
                    headBitmap = null;
                    ToastUtil.showToast(UserInfoActivity.this, "头像设置失败");
                    break;
                case UPLOAD_HEADER_FAIL:
                    headBitmap = null;
                    ToastUtil.showToast(UserInfoActivity.this, "头像上传失败");
                    break;
                case DOWNLOAD_HEADER_DONE:
                    LogUtil.logInfo("======  头像下载成功==========");
                    // This local headBitmap hides the static field; the static one is not changed
                    // here.
                    Bitmap headBitmap = msg.getData().getParcelable("headBitmap");
                    civHeadImg.setImageBitmap(headBitmap);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("=========requestCode:" + requestCode);
        // A cancelled picker or another request code goes straight to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PIC_RESULT_CODE:
                    // URI of the image the user picked.
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Log.e("uri", originalUri.toString());
                    // Turns the picked image into a PNG request body. Null means it could not be
                    // opened or decoded, and that is reported as an upload failure.
                    RequestBody requestBody = uri2requestBody(originalUri);
                    if (requestBody == null) {
                        mHandler.sendEmptyMessage(UPLOAD_HEADER_FAIL);
                        break;
                    }

                    // The upload URL carries reqTime, a sign made by ToastUtil.createSign over a
                    // map holding only reqTime, and fixed utype and ext values.
                    long reqTime = System.currentTimeMillis();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("reqTime", "" + reqTime);
                    String sign = ToastUtil.createSign(params);
                    String param = "&sign=" + sign;

                    String url = "http://upload.example/up.ios" + "?reqTime=" + reqTime + param
                            + "&utype=image" + "&ext=png";
                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    HttpClientUtil.enqueue(request, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mHandler.sendEmptyMessage(UPLOAD_HEADER_FAIL);
                            LogUtil.logInfo("===========加载失败=============");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.headers();
                            String resultJson = response.body().string();
                            LogUtil.logInfo("===========upload head=============resultJson:" + resultJson);
                            if (resultJson != null) {
                                JSONObject jo = JsonUtils.parseJsonObject(resultJson);
                                if (jo != null) {
                                    try {
                                        // getString throws JSONException when errno is missing,
                                        // which ends this path in the catch before any address is
                                        // read.
                                        jo.getString("errno");
                                        // The first entry of the rst array is URL-decoded and used
                                        // as the avatar address; for example an encoded "%2F"
                                        // becomes "/".
                                        JSONArray jsonArray = jo.getJSONArray("rst");
                                        String rstHeadUrl = URLDecoder.decode(jsonArray.get(0).toString(), "UTF-8");
                                        LogUtil.logInfo("================================rstHeadUrl:" + rstHeadUrl);
                                        // The second request starts straight from this OkHttp
                                        // callback thread, and its own callbacks then report
                                        // through mHandler.
                                        requestSetHeader(rstHeadUrl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogUtil.logError(e);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(UPLOAD_HEADER_FAIL);
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Content type given by the body that uri2requestBody returns.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Decodes the image at the URI, passes it through compressBitmap with 200 and 200, keeps the
     * result in headBitmap and encodes it as PNG into baos. The returned body holds those bytes.
     */
    private RequestBody uri2requestBody(Uri uri) {
        System.out.println("=========uri:" + uri.toString());
        ContentResolver resolver = getContentResolver();
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A missing file is logged and leaves bitmap null, which leads to the null return
            // below.
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
            BitmapUtils bitmapUtils = new BitmapUtils();
            bitmap = bitmapUtils.compressBitmap(bitmap, 200f, 200f);
            headBitmap = bitmap;
        } catch (FileNotFoundException e) {
            Log.e("Exception", e.getMessage(), e);
        }
        if (bitmap == null) {
            LogUtil.logInfo("======uri2requestBody====bitmap:null");
            return null;
        }
        LogUtil.logInfo("===========uri2requestBody============baos.size:" + baos.size());
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        LogUtil.logInfo("===========uri2requestBody============baos.size2:" + baos.size());
        // writeTo copies baos again on each call, so the same bytes are written every time the
        // body is sent.
        return new RequestBody() {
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
     * Asks any app that returns an image; its answer comes back in onActivityResult under
     * PIC_RESULT_CODE.
     */
    private void onStartActivityResult() {
        Intent innerIntent = new Intent();
        innerIntent.setType("image/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(innerIntent, PIC_RESULT_CODE);
    }

    @Override
    public void onClick(View v) {
        // With no user loaded every row, the back button included, only shows this toast.
        if (mUserInfo == null) {
            ToastUtil.showToast(this, getString(R.string.submit_modify_password_network));
        } else {
            switch (v.getId()) {
                case R.id.user_info_manager:
                    ToastUtil.showToast(this, "头像上传");
                    onStartActivityResult();
                    break;
                case R.id.ll_nick_set:
                    startActivity(new Intent(this, SetNickName.class));
                    break;
                case R.id.llSetSex:
                    ToastUtil.showToast(this, "性别");
                    sexSingleChoice();
                    break;
                case R.id.llSetBirthday:
                    ToastUtil.showToast(this, "生日");
                    showBirthdayChoice();
                    break;
                case R.id.llSetSign:
                    ToastUtil.showToast(this, "个性签名");
                    startActivity(new Intent(this, SetUserSign.class));
                    break;
                case R.id.top_bar_backBtn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gson target for the reply to the sex and birthday calls. Its fields are filled by name from
     * the reply's code and msg keys, and both stay null when a key is absent.
     */
    public class ResponseResult {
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

}
