/*
 * Base activity that sets the shared context and a database handle on create, offers a GPS check,
 * and shows progress dialogs. The timed dialog variant schedules CancelDialogTask on a one-thread
 * executor, and the task cancels whichever dialog pg refers to when it fires. closeProgressDialog
 * dismisses pg directly. Subclasses may override timerTasks and netOperator, which do nothing
 * here.
 */
package com.brimerex.safetyx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brimerex.safetyx.database.DbManager;
import com.elrator.core.Skull;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	protected ProgressDialog pg = null;
	protected ScheduledThreadPoolExecutor mCancelDialog;
	CancelDialogTask task = new CancelDialogTask();
	protected Skull db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hasLocationGPS and both initProgressDialog methods read mContext, so they need onCreate
		// to have run first.
		mContext = this;
		// The database handle is created only if none exists yet.
		if (db == null){
			db = DbManager.createSkull(mContext);
		}
	}

	/**
	 * 判断是否打开GPS位置定位
	 */
	public boolean hasLocationGPS() {
		boolean gpsFlag = true;
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (gps) {
			gpsFlag = true;
		} else {
			gpsFlag = false;
		}
		return gpsFlag;
	}

	/**
	 * 继承该方法，指定任务
	 */
	public void timerTasks() {
	}

	/**
	 * 继承该方法，指定网络操作任务
	 */
	public void netOperator() {
	}

	/**
	 * 显示进度对话框，并在指定秒数后自动取消
	 */
	public void initProgressDialog(String title, String message, int time) {
		// Starts a one-thread executor that runs the cancel task once after the given number of
		// seconds, then ends its thread.
		mCancelDialog = new ScheduledThreadPoolExecutor(1);
		// All calls schedule the same task instance, which reads pg only when it runs.
		mCancelDialog.schedule(task, time, TimeUnit.SECONDS);
		mCancelDialog.shutdown();
		pg = new ProgressDialog(mContext);
		pg.setCanceledOnTouchOutside(false);
		pg.setTitle(title);
		pg.setMessage(message);
		pg.show();
	}

	public void initProgressDialog(String title, String message) {
		pg = new ProgressDialog(mContext);
		pg.setCanceledOnTouchOutside(false);
		pg.setTitle(title);
		pg.setMessage(message);
		pg.show();
	}

	public void closeProgressDialog() {
		// Needs an earlier initProgressDialog call, since pg starts as null.
		pg.dismiss();
	}

	private class CancelDialogTask implements Runnable {

		@Override
		public void run() {
			// If the dialog was already dismissed, only the log line below runs.
			if (pg != null && pg.isShowing()) {
				pg.cancel();
				Log.i("info", "dialog.cancel()....");
			} else {
				Log.i("info", "dialog=null....");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
