/*
 * Shows the add-device menu. The back button closes the screen, and each of the two entries opens
 * AddDeviceActivity with a local_device_type extra of "bike" or "car". On start the screen also
 * reads the application's user record. When none is present it shows a toast, but the entries
 * still work.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.ToastUtil;

/**
 * @ClassName MyEquipment
 * @Description 我的设备页面:添加设备
 */
public class MyEquipment extends Activity implements View.OnClickListener{
    /**
     * Filled from the user record's getKind() in initView; stays 0 when the application holds no
     * user.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_equipment);
        initView();
    }
    private void initView() {
        ((ImageButton)findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
        ((TextView)findViewById(R.id.top_bar_title)).setText(R.string.add_device_txt);
        findViewById(R.id.llTripBike).setOnClickListener(this);
        findViewById(R.id.llTripCar).setOnClickListener(this);

        // The record lives on MyApplication. A null value means no user is loaded, and the toast
        // is the only reaction.
        OrderDetail orderDetail = ((MyApplication) this.getApplication()).user;
        if(orderDetail!=null){
            userId=orderDetail.getKind();
        }else{
            ToastUtil.showToast(MyEquipment.this, getString(R.string.submit_modify_password_network));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
            case R.id.llTripBike:
                Intent intent_bike = new Intent(MyEquipment.this,AddDeviceActivity.class);
                intent_bike.putExtra("local_device_type","bike");
                startActivity(intent_bike);
                break;
            case R.id.llTripCar:
                Intent intent_car = new Intent(MyEquipment.this,AddDeviceActivity.class);
                intent_car.putExtra("local_device_type","car");
                startActivity(intent_car);
                break;
            default:
                break;
        }
    }


}
