/*
 * Shows the signed-in user's nickname, mobile number and avatar, and opens one screen for each row
 * tapped. onCreateView builds the views, wires each row to onClick and registers a receiver on the
 * host activity. That receiver, and onResume, both call showUser, which reads the user held by
 * MyApplication. The receiver must be unregistered in onDestroyView, on the same context, or the
 * activity leaks it.
 */
package com.brimerex.safetyx;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.detect.GlobalFlowBuyed;
import com.brimerex.safetyx.detect.RechargeBill;
import com.brimerex.safetyx.detect.travelmap.OrbitShow;
import com.brimerex.safetyx.usercenter.MyInsurancePolicyListActivity;
import com.brimerex.safetyx.usercenter.MyPhoneBillMonth;
import com.brimerex.safetyx.usercenter.MySoundRecording;
import com.brimerex.safetyx.usercenter.UserInfoActivity;
import com.brimerex.safetyx.usercenter.UserSetMainActivity;
import com.brimerex.safetyx.usercenter.WalletBill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The "me" tab (MainActivity's third): the logged-in user's avatar, nickname and mobile from
 * MyApplication.user, shown again on resume and on the ACTION_UPDATE_BALANCE and
 * BROAD_ACTION_UPDATE_HEAD broadcasts, and one row each opening the user-centre and history screens.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	/**
	 * The host activity, captured in onCreateView; showUser, onClick and onDestroyView all depend
	 * on it having been set there first.
	 */
	Context context;
	private ImageView avatarView; //用户头像
	private TextView nicknameView;
	private TextView mobileView;
	private DisplayImageOptions imageOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_me, container, false);
		context = getActivity();

		avatarView = (ImageView) v.findViewById(R.id.me_avatar);
		nicknameView = (TextView) v.findViewById(R.id.me_nickname);
		mobileView = (TextView) v.findViewById(R.id.me_mobile);
		// Every id here must be in onClick's switch; a row listed here without a case there does
		// nothing when tapped.
		int[] rows = {R.id.me_user_info, R.id.me_settings, R.id.me_wallet_bill, R.id.me_phone_bill,
				R.id.me_sound_recording, R.id.me_insurance_policy, R.id.me_global_flow_buyed,
				R.id.me_recharge_bill, R.id.me_orbit_show};
		for (int row : rows) {
			v.findViewById(row).setOnClickListener(this);
		}
		// A failed load shows the default user icon. The disk cache avoids downloading the avatar
		// again, and RGB_565 uses two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.wallet_user_ic)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		IntentFilter filter = new IntentFilter();
		// 切换到本页
		filter.addAction("ACTION_UPDATE_BALANCE");
		// 修改头像成功广播
		filter.addAction("BROAD_ACTION_UPDATE_HEAD");
		// From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the
		// app. Older releases lack the flag and use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView. A second registration without this call
		// would deliver each broadcast twice.
		context.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUser();
		}
	};

	/**
	 * Before login the user is null, so the views keep whatever they last showed.
	 */
	private void showUser() {
		OrderDetail user = ((MyApplication) context.getApplicationContext()).user;
		if (user == null) {
			return;
		}
		// The label, value and region fields of OrderDetail hold the nickname, mobile number and
		// avatar URL.
		nicknameView.setText(user.getLabel());
		mobileView.setText(user.getValue());
		// The avatar is only loaded when region holds something like a URL; otherwise the current
		// image is left in place.
		if (user.getRegion() != null && user.getRegion().contains("http")) {
			ImageLoader.getInstance().displayImage(user.getRegion(), avatarView, imageOptions);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for any id the switch does not handle, so no activity is started.
		Class<?> screen = null;
		switch (v.getId()) {
			case R.id.me_user_info:
				screen = UserInfoActivity.class;
				break;
			case R.id.me_settings:
				screen = UserSetMainActivity.class;
				break;
			case R.id.me_wallet_bill:
				screen = WalletBill.class;
				break;
			case R.id.me_phone_bill:
				screen = MyPhoneBillMonth.class;
				break;
			case R.id.me_sound_recording:
				screen = MySoundRecording.class;
				break;
			case R.id.me_insurance_policy:
				screen = MyInsurancePolicyListActivity.class;
				break;
			case R.id.me_global_flow_buyed:
				screen = GlobalFlowBuyed.class;
				break;
			case R.id.me_recharge_bill:
				screen = RechargeBill.class;
				break;
			case R.id.me_orbit_show:
				screen = OrbitShow.class;
				break;
		}
		if (screen != null) {
			startActivity(new Intent(context, screen));
		}
	}
}
