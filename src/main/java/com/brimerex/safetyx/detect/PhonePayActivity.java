/*
 * Lets the user top up a phone number. The user picks a recharge package from a grid, and the
 * screen then posts an order and hands the result to OnLinePay. Startup goes onCreate, findView,
 * initData and then getPayMoneyList, and the text watcher calls getPayMoneyList again whenever the
 * input reaches 11 valid digits. The chosen package (mBean), the views of the last tapped cell,
 * isSelectedSign and inputMobileFlag are shared between the grid, the server callbacks and the pay
 * button. An order goes out only when a valid number is entered, a package is chosen and
 * inputMobileFlag is true. UI changes that must come from callbacks or threads go through
 * MYHandler.
 */
package com.brimerex.safetyx.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.BaseActivity;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.elrator.core.HttpConnect;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

public class PhonePayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent when the package list for a specific mobile comes back empty; MYHandler shows the
	 * unsupported-number tip.
	 */
	public static final int NOTIFY_NOT_FIND_PRODUCT = 52;

	/**
	 * Sent after an empty result for the saved number on first entry; MYHandler reloads the
	 * general list with no mobile.
	 */
	public static final int NOTIFY_DEFAULT_NUMBER_LOAD_AGAIN = 53;

	/**
	 * Sent when a specific mobile has packages; MYHandler hides the tip.
	 */
	public static final int NOTIFY_FIND_PRODUCT = 54;

	private static final int CLOSE_DIALOG = 2;

	/**
	 * callBackOrderResult is rebuilt by callBackOrder on every pay-button tap, before the order
	 * request that uses it.
	 */
	HttpConnect.HttpCallBack callBackResult, callBackOrderResult;

	/**
	 * Number with dashes and spaces removed; it is sent as the order's mobile and passed on to
	 * OnLinePay.
	 */
	String chargePhone;

	private GridView gvMoney;

	/**
	 * Static, so it is shared by every instance of this screen. It becomes true only when a
	 * non-empty list came back for a specific mobile, and the pay button requires it.
	 */
	public static boolean inputMobileFlag = false;

	TextView lable;

	TextView phone_charge_tip;

	double mChargeMoney = 20; // 默认充20元

	double mAfterDisAmountoney = 20;
	
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that builds the
	 * activity.
	 */
	MYHandler mHandler = new MYHandler();
	
	boolean isChrageMonkey = false ;
	
	

	@SuppressLint("HandlerLeak")
	class MYHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CLOSE_DIALOG:// 停止 正在获取优惠体的动画
					closeProgressDialog();
					break;
				case NOTIFY_NOT_FIND_PRODUCT:
					phone_charge_tip.setVisibility(View.VISIBLE);
					phone_charge_tip.setText("暂不支持该号码");
					break;
				case NOTIFY_FIND_PRODUCT:
					phone_charge_tip.setVisibility(View.GONE);
					break;
				case NOTIFY_DEFAULT_NUMBER_LOAD_AGAIN:
					// The empty string makes getPayMoneyList omit the mobile parameter.
					getPayMoneyList(""); // 重新加载一次
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The last list from the server; grid positions index into it because the adapter is given
	 * this same list.
	 */
	private List<MoneyBean> rechargeListNum;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.phone_pay_main);
	    findView();
	    initData();
    }

	public void findView() {
		gvMoney = (GridView) findViewById(R.id.gvMoney);
		lable = (TextView) findViewById(R.id.top_bar_title);
		phone_charge_tip = (TextView) findViewById(R.id.phone_charge_tip);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
		findViewById(R.id.phone_charge_contact_button).setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.phone_charge_edittext);
		findViewById(R.id.phone_charge_btn).setOnClickListener(this);

	}

	public void initData() {
		// The grid stays disabled until a non-empty list for a specific valid number arrives.
		gvMoney.setEnabled(false);
		lable.setText("话费充值");
		// The saved number is set before the watcher is attached, so it triggers no lookup here;
		// the lookup below handles it.
		mPhoneNumber.setText(ToastUtil.getSavedPhone(this));
		mPhoneNumber.addTextChangedListener(mTextWatcher);
		mPhoneNumber.setOnClickListener(this);

		payAdapter = new PayListAdapter(this, null);

		gvMoney.setAdapter(payAdapter);
		gvMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pstion, long id) {
				// mBean is set before the toggle logic, which may clear it again if the same cell
				// is tapped a second time.
				mBean = rechargeListNum.get(pstion);
				setSelectedMoneyItem(view);

			}
		});
		String phoneNumber = mPhoneNumber.getText().toString().trim().replaceAll("-", "");

		inputMobileFlag = false;// 检查手机号码是否合法

		if (ToastUtil.isValidPhone(phoneNumber)) { // 按默认号码加载充值金额
			// Marks the first load with the saved number, so an empty answer triggers one fallback
			// load of the general list.
			defaulPhoneAndFirstIn = true;
			getPayMoneyList(phoneNumber);
		} else { // 加载默认所有的话费
			defaulPhoneAndFirstIn = false;
			getPayMoneyList("");
		}
	}
	
	/**
	 * 改变选中item风格, 设置点击过的item为选中状态 同时可以让其在全部是未选中的状态
	 */
	public void setSelectedMoneyItem(View view) {

		// The tapped cell is always painted as selected first; the branches below decide whether
		// that sticks. Example: tap A highlights it, a second tap on A restores normal style and
		// nulls mBean, and a third tap highlights A again.
		LinearLayout llPayBg = (LinearLayout) view.findViewById(R.id.ll_pay_adapter_bg);
		llPayBg.setBackgroundResource(R.drawable.pay_item_bg_press); // 设置为当前选择的数据状态

		TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
		tvMoney.setTextColor(getResources().getColor(R.color.white));

		TextView tvSaleMoney = (TextView) view.findViewById(R.id.tv_sale_money);
		tvSaleMoney.setTextColor(getResources().getColor(R.color.white));

		// First tap ever: just remember the cell's views so later taps can restore them.
		if (llPayBgLastTarge == null) {

			llPayBgLastTarge = llPayBg;

			tvMoneyLastTarge = tvMoney;

			tvSaleMoneyLastTarge = tvSaleMoney;

		} else {

			if (llPayBgLastTarge == llPayBg) {
				// 表示选择了 当前这个
				if (isSelectedSign) {
					llPayBgLastTarge.setBackgroundResource(R.drawable.pay_item_bg_press);
					tvMoneyLastTarge.setTextColor(getResources().getColor(R.color.white));
					tvSaleMoneyLastTarge.setTextColor(getResources().getColor(R.color.white));
					isSelectedSign = false;
				} else {
					setItemStatusNormal();
					mBean = null;
					isSelectedSign = true;

				}
			} else {

				// A different cell was tapped: restore the old cell's normal style, then track the
				// new one.
				isSelectedSign = false;
				setItemStatusNormal();
				llPayBgLastTarge = llPayBg;
				tvMoneyLastTarge = tvMoney;
				tvSaleMoneyLastTarge = tvSaleMoney;

			}
		}
	}

	/**
	 * 点击状态 默认状态
	 */
	private void setItemStatusNormal() {
		llPayBgLastTarge.setBackgroundResource(R.drawable.pay_item_style);
		tvMoneyLastTarge.setTextColor(getResources().getColor(R.color.black));
		tvSaleMoneyLastTarge.setTextColor(getResources().getColor(R.color.pay_sale_money_gray));
	}

	/**
	 * Builds the callback for the order request. On code "2000" with a package still selected, it
	 * opens OnLinePay with the order number, amount and mobile; any other code shows the server
	 * message.
	 */
	public void callBackOrder() {
		callBackOrderResult = new HttpConnect.HttpCallBack() {

			@Override
			public void result(String result) {
				if (JsonUtils.parseJsonObject(result) != null) {
					LogUtil.logInfo("========callBackOrderResult========result:" + result);
					Gson gson = new Gson();
					Type type = new TypeToken<ResponseResultOrder>() {
					}.getType();
					ResponseResultOrder responseResult = gson.fromJson(result, type);

					if (responseResult.getCode().equals("2000")) {
						if (null != mBean) {
							Intent intent = new Intent(PhonePayActivity.this, OnLinePay.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderNumber", responseResult.getRst());
							// The server's amount is preferred; the locally computed
							// realitePayMoney is used only when it is missing or empty.
							if(responseResult.getAmount()!=null && !responseResult.getAmount().equals("")){
								bundle.putString("payMoney", responseResult.getAmount());
							}else{
								bundle.putString("payMoney", realitePayMoney);
							}
							bundle.putString("mobile",chargePhone);
							intent.putExtras(bundle);
							startActivity(intent);
							Log.i("pay_info", "===PhonepayActivity callBackOrderResult orderNumber:"+responseResult.getRst());
						} else {
							System.out.println("===========mBean:" + mBean);
						}
					} else {
						ToastUtil.showToast(PhonePayActivity.this, responseResult.getMsg());
					}
				} else {
					ToastUtil.showToast(PhonePayActivity.this, "返回结果异常");
				}
			}
		};
	}

	/**
	 * True only while the first lookup for the saved number is outstanding.
	 */
	private boolean defaulPhoneAndFirstIn = false; 
	/**
	 * 获取可充值金额列表
	 */
	public void getPayMoneyList(final String mobile) {
		if (!ToastUtil.isNetworkAvailable(this)) {
			ToastUtil.showToast(this, this.getString(R.string.submit_modify_password_network));
		} else {
			callBackResult = new HttpConnect.HttpCallBack() {

				@Override
				public void result(String result) {
					if (JsonUtils.parseJsonObject(result) != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<ResponseResult>() {
						}.getType();
						ResponseResult responseResult = gson.fromJson(result, type);
						if (responseResult.getCode().equals("2000")) {
							rechargeListNum = responseResult.getRst();
							if (!mobile.equals("")) {
								if (rechargeListNum.size() <= 0) {
									mHandler.sendEmptyMessage(NOTIFY_NOT_FIND_PRODUCT);
									gvMoney.setEnabled(false);
									inputMobileFlag = false;// 不支持该号码, 原来的列表不能再选
									if (defaulPhoneAndFirstIn) { // 如果在第一次访问默认号码并且不支持那么应该加载默认号码的充值话费
										defaulPhoneAndFirstIn  = false ;
										mHandler.sendEmptyMessage(NOTIFY_DEFAULT_NUMBER_LOAD_AGAIN); // 通知重新获取一次全部的充值数额
									}
									// Returns early, leaving the adapter showing the previous list
									// while the grid is disabled.
									return;
								} else {
									mHandler.sendEmptyMessage(NOTIFY_FIND_PRODUCT);
								}
								gvMoney.setEnabled(true);
								inputMobileFlag = true;//找到对应的商品
							}
							// Any successful list clears the first-entry flag, so the fallback
							// reload happens at most once.
							defaulPhoneAndFirstIn = false ; // 此时那么表示设置为默认的充值价格
							// The new list replaces the cells, so the old highlight is reset.
							// isSelectedSign is set to true so that a tap on that same view counts
							// as a fresh selection.
							if (llPayBgLastTarge != null) { // 换了列表, 取消上次选中的金额
								setItemStatusNormal();
								isSelectedSign = true;
							}
							mBean = null;
							payAdapter.setMoneylist(rechargeListNum);
							payAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(PhonePayActivity.this, responseResult.getMsg());
						}
					} else {
						ToastUtil.showToast(PhonePayActivity.this, "返回结果异常");
					}
				}
			};
			// The request timestamp is part of the signed parameters, with mobile added only when
			// one is given.
			long reqTime = System.currentTimeMillis();

			SignedParamBuilder signBuilder = new SignedParamBuilder();
			signBuilder.put("reqTime", String.valueOf(reqTime));
			if (!mobile.equals("")) {
				signBuilder.put("mobile", mobile);
			}
			HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/cz/mobile/fee/selection", this, signBuilder.toSignedPairs(), "充值", "正在正加载!", callBackResult, "utf-8");
		}
	}
	
	/**
	 * Face value or discounted price of the chosen package, kept so the order callback can fall
	 * back to it.
	 */
	private String realitePayMoney = "" ;

	/**
	 * 创建充值订单2
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.top_bar_backBtn:
				this.finish();
				break;

			case R.id.phone_charge_contact_button: // 关联通讯录进行获取
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
				break;

			case R.id.phone_charge_edittext:
				// Tapping a field that already holds 11 or more characters clears it. The clear
				// runs the watcher, which disables the grid.
				if (mPhoneNumber.getText().length() >= 11) {
					inputMobileFlag = false;// 重新输入 , 手机输入错误
					mPhoneNumber.setText("");
					phone_charge_tip.setVisibility(View.GONE);
					payAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.phone_charge_btn:
				// Must run before the order request so that callBackOrderResult is not null when
				// passed in.
				callBackOrder();
				chargePhone = mPhoneNumber.getText().toString().trim();
				chargePhone = chargePhone.replaceAll("[- ]", "");
				if (ToastUtil.isValidPhone(chargePhone)) {
					if(null!=mBean&&inputMobileFlag){
						realitePayMoney = mBean.getFace() ;
						// A discount of 0 or less means the face value is paid as is. Example:
						// face "50" with discount 0.98 gives 49.0, formatted as "49.00".
						if(mBean.getDiscount()>0) {
							float saleMoney = Float.valueOf(mBean.getFace())* mBean.getDiscount() ;
							realitePayMoney =(new DecimalFormat("##0.00")).format(saleMoney);
						} 
						MyApplication myApp = (MyApplication) getApplication();
						OrderDetail userOrder = myApp.user;
						// A null user means nobody is logged in, and only a toast is shown.
						if (userOrder != null) {
							Log.i("pay_info", "==phonePayActivity==="+userOrder.getKind() + "==" + userOrder.getValue());
							long reqTime = System.currentTimeMillis();
							SignedParamBuilder signBuilder = new SignedParamBuilder();
							signBuilder.put("reqTime", reqTime + "");
							signBuilder.put("userId", userOrder.getKind()+"");
							String userName = userOrder.getLabel();
							// The label is used as the user name; the value is used when the label
							// is empty.
							signBuilder.put("userName", TextUtils.isEmpty(userName)?userOrder.getValue():userName);
							signBuilder.put("mobile", chargePhone + "");
							signBuilder.put("amount", "1");// 充值金额写死1
							signBuilder.put("pkgId", mBean.getId());
							HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/cz/mobile/fee/add", PhonePayActivity.this, signBuilder.toSignedPairs(), "创建订单", "正在购买话费", callBackOrderResult, "utf-8");
						} else {
							ToastUtil.showToast(this, "请先登录！！");
						}

					}else {
						ToastUtil.showToast(this, "请选择充值金额！");
					}
				} else {
					ToastUtil.showToast(this, "手机号码有误,请重新输入！");
				}

				break;
        
			default:
				break;
		}
	}

	/**
	 * 获取优惠价
	 * 
	 * @param mDiscount
	 *            , 折扣
	 * @param mLabel
	 *            , 顶部文字
	 */
	private void getDiscount(Double mDiscount, final String mLabel) {
		initProgressDialog("获取优惠值", "正在获取优惠值请等待");
		new Thread() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(CLOSE_DIALOG);
			}
		}.start();
	}

	static final int PICK_CONTACT = 1008;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT)
		{
			if (resultCode == Activity.RESULT_OK) {
				// For each row of the picked contact, its _ID is used to find the first phone
				// number, which is written into the field. That runs the watcher, which loads
				// packages only if 11 characters remain after stripping.
				Uri contactData = data.getData();
				if (contactData != null) {
					ContentResolver contentResolver = getContentResolver();
					Cursor cursor = contentResolver.query(contactData, null, null, null, null);
					while (cursor.moveToNext()) {
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						Cursor phone = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
						// Only the first number of each contact row is taken; a contact with no
						// numbers leaves the field unchanged.
						if (phone.moveToNext()) {
							String number = phone.getString(phone.getColumnIndex(Phone.NUMBER));
							System.out.println("number=" + number);
							mPhoneNumber.setText(number);
						}
						phone.close();
					}
					cursor.close();

				}
			} else {
				LogUtil.logInfo("===取联系人失败======");
			}
		}
	}

	MoneyBean mBean;

	/**
	 * Package entry filled by Gson. face is a numeric string parsed at the pay button, and
	 * discount is a multiplier applied only when above zero.
	 */
	class MoneyBean implements Serializable {

		float discount;
		String sellPrice;
		String face;
		String id;

		public String getSellPrice() {
			return sellPrice;
		}

		public void setSellPrice(String sellPrice) {
			this.sellPrice = sellPrice;
		}

		public float getDiscount() {
			return discount;
		}

		public void setDiscount(float discount) {
			this.discount = discount;
		}

		public String getFace() {
			return face;
		}

		public void setFace(String face) {
			this.face = face;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	/**
	 * Order reply: code "2000" means success, rst carries the order number and amount is an
	 * optional server price.
	 */
	class ResponseResultOrder {
		private String code;
		private String msg;
		private String rst; // 订单号
		private String amount ;

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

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

		public String getRst() {
			return rst;
		}

		public void setRst(String rst) {
			this.rst = rst;
		}

	}

	/**
	 * Package-list reply; rst holds the packages when code is "2000".
	 */
	public class ResponseResult {
		String code;
		String msg;
		List<MoneyBean> rst;

		public List<MoneyBean> getRst() {
			return rst;
		}

		public void setRst(List<MoneyBean> rst) {
			this.rst = rst;
		}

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

	static final String reType = "001";

	static final int TAG_PRIVILEGE = 2;
	private PayListAdapter payAdapter;
	/**
	 * These three views belong to the cell last tapped; setItemStatusNormal restores them, so they
	 * must be set before it runs.
	 */
	private LinearLayout llPayBgLastTarge;// 这个是当前选择的 item 上次的数据
	TextView tvMoneyLastTarge; // 选中的那个金额的Money View
	TextView tvSaleMoneyLastTarge; // 特价
	EditText mPhoneNumber;

	/**
	 * Set to true after a deselect or a list reload, so the next tap on the tracked cell selects
	 * it instead of clearing it.
	 */
	private boolean isSelectedSign = false; // 是否是选中标记，点第一次选中为true,点第二次选中,取消选中,为false。

	
	/**
	 * 数字输入框的监听事件
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		// Holds the full new text from onTextChanged for afterTextChanged to read.
		private CharSequence tempPhone;

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			this.tempPhone = cs;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Dashes and spaces are removed first, so "138-0013-8000" counts as 11 digits.
			String newPhone = this.tempPhone.toString().trim().replaceAll("[- ]", "");
			if (newPhone.length() == 11) {
				// An 11-digit number that fails validation only shows a toast and leaves the grid
				// state unchanged.
				if (!ToastUtil.isValidPhone(newPhone)) {
					ToastUtil.showToast(PhonePayActivity.this, "手机号码有误,请重新输入！");
				} else {
					// Each edit that yields a valid 11-digit number sends a new package lookup.
					getPayMoneyList(newPhone);
				}
			} else {
				// Any other length hides the tip, blocks ordering and disables the grid.
				phone_charge_tip.setVisibility(View.GONE);
				inputMobileFlag = false;// 不合法的电话
				gvMoney.setEnabled(false);
				payAdapter.notifyDataSetChanged();
			}
		}
	};
}
