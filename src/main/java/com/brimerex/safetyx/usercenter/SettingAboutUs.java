/*
 * An About screen. It shows the app name with its version and underlines the website and mail
 * lines as clickable links. The targets of the website and mail clicks come from the text shown in
 * those views, not from separate constants.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.util.ToastUtil;

public class SettingAboutUs extends Activity implements View.OnClickListener {

    TextView tvVersion;// 软件版本
    TextView tvWeb;// 官网
    TextView tvServerPhone;// 服务热线
    TextView tvAuthorityMail;// 官方邮箱

    ImageButton operatorBtn;
    ImageButton backBtn;
    TextView lable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_about_us);

        findView();

        initData();
    }

    public void findView() {
        lable = (TextView) findViewById(R.id.top_bar_title);
        lable.setText(getString(R.string.about_us));
        operatorBtn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
        operatorBtn.setVisibility(View.GONE);
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        tvVersion = (TextView) findViewById(R.id.tvVersion);

        tvWeb = (TextView) findViewById(R.id.tvWeb);
        tvWeb.setOnClickListener(this);
        paintUnderline(tvWeb);

        tvServerPhone = (TextView) findViewById(R.id.tvServerPhone);
        tvServerPhone.setOnClickListener(this);
        paintUnderline(tvServerPhone);

        tvAuthorityMail = (TextView) findViewById(R.id.tvAuthorityMail);
        tvAuthorityMail.setOnClickListener(this);
        paintUnderline(tvAuthorityMail);
    }

    private void paintUnderline(TextView textView) {
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing must
        // be turned on afterward; reversing the two calls would clear it.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

        textView.getPaint().setAntiAlias(true);// 抗锯齿
    }

    public void initData() {
        // The name and version are joined with no separator. For example, a name "X" and version
        // "1.2" display as "X1.2".
        tvVersion.setText(getString(R.string.app_name)
                + ToastUtil.getAppVersion(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks on views that match no case are ignored.
        switch (v.getId()) {
        case R.id.top_bar_backBtn:
            finish();
            break;
        case R.id.tvWeb:
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            // The displayed text must be a full URI that includes its scheme for a viewing app to
            // accept it.
            it.setData(Uri.parse(tvWeb.getText().toString()));
            startActivity(it);
            break;
        case R.id.tvAuthorityMail:
            Intent email = new Intent();
            email.setAction(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with mailto data addressed to the shown text directs the intent to
            // mail apps.
            email.setData(Uri.parse("mailto:"
                    + tvAuthorityMail.getText().toString()));
            startActivity(email);
            break;
        }
    }
}
