/*
 * Builds a discovery screen with a top bar, a list header of service tiles and an ad carousel, and
 * a list of insurance policies below it. The ad list and the ad images are fetched with OkHttp
 * callbacks on background threads. These post messages to MYHandler, which tells each message's
 * kind by arg1 and updates views on the handler's looper. Once ads arrive, the pager and dots are
 * built and a background thread moves to the next page every three seconds through the shared
 * scrollPosition. Location updates are registered in onCreateView and removed in onDestroyView,
 * which also interrupts the carousel thread. getCurrentLocation reads last-known fixes to give
 * coordinates to the nearby-search tiles.
 */
package com.brimerex.safetyx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.adapter.InsurancePolicyAdapter;
import com.brimerex.safetyx.bean.InsurancePolicyBean;
import com.brimerex.safetyx.detect.FlowDataPayActivity;
import com.brimerex.safetyx.detect.GlobalFlowAtZhou;
import com.brimerex.safetyx.detect.PhonePayActivity;
import com.brimerex.safetyx.detect.PoiAroundSearchActivity;
import com.brimerex.safetyx.util.ImageLoader2;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class DetectFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Gson target for one ad entry. Gson maps JSON keys to these field names, so renaming a field
	 * breaks parsing. ad_image is the URL the pager image is loaded from, and ad_url is opened
	 * when the page is tapped.
	 */
	class AdvBean {
		String ad_image;
		String ad_url;

		public String getAd_image() {
			return ad_image;
		}

		public void setAd_image(String ad_image) {
			this.ad_image = ad_image;
		}

		public String getAd_url() {
			return ad_url;
		}

		public void setAd_url(String ad_url) {
			this.ad_url = ad_url;
		}

	}

	/**
	 * Gson fills the field from the JSON key "list". The getter and setter names play no part in
	 * parsing, because Gson reads fields directly.
	 */
	class Rstpackage {
		List<AdvBean> list;

		public List<AdvBean> getRstAdvList() {
			return list;
		}

		public void setRstAdvList(List<AdvBean> list) {
			this.list = list;
		}

	}

	/**
	 * Response envelope for the ad request. loadAdvList only uses rst when code equals "2000".
	 */
	class ResponseResult {
		private String code;
		private String msg;
		private Rstpackage rst;

		public Rstpackage getRst() {
			return rst;
		}

		public void setRst(Rstpackage rst) {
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

	/**
	 * Message kinds travel in arg1, not in what, because MSG_SHOW_AD_PAGE messages use what for
	 * the page index. MSG_AD_LIST_DONE has no case in handleMessage, so it reaches the default
	 * branch and changes nothing.
	 */
	private static final int MSG_AD_LIST_READY = 3;
	private static final int MSG_AD_LIST_DONE = 4;
	private static final int MSG_AD_IMAGE_LOADED = 5;
	final int flagOne = 1;
	final int MSG_SHOW_AD_PAGE = 2;
	Context context;
	View headerView;
	InsurancePolicyAdapter insuranceAdapter;
	ImageView[] dotImages;
	TextView titleText;
	ImageButton operatorButton;
	ImageButton backButton;
	/**
	 * Index of the next page the carousel shows. It is atomic because the carousel thread reads it
	 * and advances it.
	 */
	private AtomicInteger scrollPosition = new AtomicInteger(0);
	/**
	 * Created at field initialisation, so it dispatches on the looper of the thread that
	 * constructs the fragment. All view updates from the network callbacks and the carousel thread
	 * go through it.
	 */
	MYHandler messageHandler = new MYHandler();
	List<View> pageViews;
	@SuppressLint("HandlerLeak")
	class MYHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dispatches on arg1. For MSG_SHOW_AD_PAGE, what holds the target page index set by
			// the carousel thread.
			switch (msg.arg1) {
			case MSG_SHOW_AD_PAGE:
				viewPager.setCurrentItem(msg.what);
				break;
			case MSG_AD_LIST_READY:
				// advList was already set on the OkHttp thread before this message was sent, so
				// the pager can be built from it here.
				startAdvCarousel();
				break;
			case MSG_AD_IMAGE_LOADED:
				// The bitmap and its page index come in the message Bundle. pageViews is filled
				// before any image request is queued, so the index always points at an existing
				// view.
				Bundle extras = msg.getData();
				Bitmap bitmap = (Bitmap) extras.getParcelable("bitmap");
				int position = extras.getInt("position");
				LogUtil.logInfo("===LOADING_ADV_ITEM_DONE===position:" + position);
				ImageView iv = (ImageView) pageViews.get(position);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(bitmap);

				break;

			default:
				break;
			}
		}
	};
	ViewPager viewPager;
	ImageView currentPageImage;
	ImageView dotImage;
	LinearLayout dotContainer;
	int currentIndex = 0;
	/**
	 * Ad entries in the same order as pageViews. The OkHttp callback assigns it and the handler
	 * and page clicks read it.
	 */
	private List<AdvBean> advList;
	/**
	 * Read by the carousel thread on every pass of its loop. Only while it is true does the thread
	 * post page changes.
	 */
	Boolean autoScrollEnabled = true;
	private Thread carouselThread;
	private ImageLoader2 imageLoader;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initMiddleView runs before initData because it creates headerView. The ad callback later
		// builds the pager and dots inside headerView. The provider prefers GPS, then network.
		// When neither is enabled it still falls back to network.
		View view = inflater.inflate(R.layout.mvno_main, container, false);
		context = getActivity();
		initTopBar(view);
		initMiddleView(view);
		initData();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);

		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		}

		// Without location permission the request throws SecurityException, which is swallowed.
		// The view is still returned and no updates are registered.
		try {
			// Updates at most once every 1000 ms, with no minimum distance. The listener only logs
			// them.
			locationManager.requestLocationUpdates(locationProvider, 1000, 0, locationListener);
		} catch (SecurityException e) {
		}
		return view;
	}

	private void initTopBar(View view) {
		titleText = (TextView) view.findViewById(R.id.top_bar_title);
		titleText.setText("发现");
		operatorButton = (ImageButton) view.findViewById(R.id.top_bar_operator_btn);
		operatorButton.setVisibility(View.GONE);
		backButton = (ImageButton) view.findViewById(R.id.top_bar_backBtn);
		backButton.setVisibility(View.GONE);
	}

	private void initData() {
		imageLoader = new ImageLoader2();
		loadAdvList();
	}

	private void loadAdvList() {

		// Sends a signed form with the request time in milliseconds and each=5. The response
		// arrives on an OkHttp thread.
		long timeStamp = System.currentTimeMillis();
		SignedParamBuilder paramBuilder = new SignedParamBuilder();
		paramBuilder.put("reqTime", timeStamp + "");
		paramBuilder.put("each", "5");
		FormBody.Builder formBody = paramBuilder.toFormBody();
		HttpClientUtil.enqueue(new Request.Builder().url("http://203.0.113.10:8090/cztsrv/api/user/ad/list").post(formBody.build()).build(), new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = new Message();
				msg.arg1 = MSG_AD_LIST_DONE;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, final Response response)
					throws IOException {

				// The done message is sent before the body is read, whatever the outcome.
				Message msg = new Message();
				msg.arg1 = MSG_AD_LIST_DONE;
				messageHandler.sendMessage(msg);

				String result = "";
				try {
					result = response.body().string();
					LogUtil.logInfo("============================result:"
							+ result);
					// A null or empty body ends the callback with no ads and no error shown.
					if (result == null)
						return;
					if (result.equals(""))
						return;
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logError(e);
					return;
				}
				Gson gson = new Gson();
				ResponseResult responseResult;
				try {
					responseResult = gson.fromJson(result,
							new TypeToken<ResponseResult>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					LogUtil.logError(e);
					return;
				}

				// Only code "2000" with a non-empty list stores the ads and posts
				// MSG_AD_LIST_READY. Any other code leaves the carousel unbuilt.
				if ("2000".equals(responseResult.getCode())) {
					if (responseResult.getRst().getRstAdvList().size() > 0) {
						advList = responseResult.getRst().getRstAdvList();
						msg = new Message();
						msg.arg1 = MSG_AD_LIST_READY;
						messageHandler.sendMessage(msg);
					}
				}
			}
		});

	}

	/**
	 * lunbotu play
	 */
	private void startAdvCarousel() {
		// Builds the pages and dots inside headerView, then starts the auto-scroll thread. It runs
		// on the handler thread after advList is set.
		LogUtil.logInfo("=================initLunBoImageView===================");
		initAdvPager(headerView);
		initDots(headerView);

		// Each pass posts the current index and then advances and sleeps three seconds. With three
		// pages the shown order is 0, 1, 2, 0, and so on. An interrupt during the sleep sets the
		// flag again, so the loop ends.
		carouselThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (autoScrollEnabled) {
						Message msg = Message.obtain();
						msg.arg1 = MSG_SHOW_AD_PAGE;
						msg.what = scrollPosition.get();
						messageHandler.sendMessage(msg);
						advanceScrollPosition();
					}
				}
			}
		});
		carouselThread.start();
	}

	/**
	 * Backing list for InsurancePolicyAdapter. Each initSamplePolicies call appends to it.
	 */
	ArrayList<InsurancePolicyBean> policyList = new ArrayList<InsurancePolicyBean>();

	private void initSamplePolicies() {
		// Adds one fixed sample policy with display strings already formatted for the adapter.
		InsurancePolicyBean p = new InsurancePolicyBean();
		p.setName("第三者责任险");
		p.setDes("第三者责任险");
		p.setProvider("平安保险");
		p.setDiscount_price("折扣价格：￥20.00");
		p.setPrice("原价：￥50.00");
		p.setSales_amount("销售5000份");
		policyList.add(p);
	}

	private void initPurchaseList(View view) {
		ListView list = (ListView) view
				.findViewById(R.id.group_purchase_list);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		list.addHeaderView(headerView);
		initSamplePolicies();
		insuranceAdapter = new InsurancePolicyAdapter(context, policyList);
		list.setAdapter(insuranceAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the mvno_function_class_list array directly. The entry "call" opens the
		// dialer with ACTION_CALL_BUTTON in a new task. Any other entry must be a fully qualified
		// Activity class name, and an unknown name is only logged.
		TypedArray ta = getResources().obtainTypedArray(R.array.mvno_function_class_list);
		try {
			String str = ta.getString(position);
			Log.v("DetectFragment", "跳转的类名为: " + str);
			if (str.equalsIgnoreCase("call")) {
				Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				startActivity(new Intent(view.getContext(), Class.forName(str)));
			}
		} catch (ClassNotFoundException e) {
			Log.v("MainActivity", "选择页面跳转未找到类" + e);
		}
	}

	private void initAdvPager(View view) {
		// Builds one ImageView per ad, showing a loading background until the image arrives. Each
		// image is requested twice: by loadAdvImage, whose bitmap comes back through the handler,
		// and by ImageLoader2, whose URI callback sets it directly.
		pageViews = new ArrayList<View>();
		if (advList != null && advList.size() > 0) {
			for (int i = 0; i < advList.size(); i++) {
				currentPageImage = new ImageView(context);

				currentPageImage.setBackgroundResource(R.drawable.img_loading);
				AdvBean advBean = advList.get(i);
				// Added to pageViews before loadAdvImage is queued, so the index carried in the
				// image message resolves to this view.
				pageViews.add(currentPageImage);
				//需要从advBean中取得图片Url
				loadAdvImage(i, advBean.getAd_image());

				LogUtil.logInfo("========initViewPager=======getAd_image:"
						+ advBean.getAd_image());
				// The tag holds the image URL. In the loader callback, findViewWithTag on the page
				// view matches the view itself only while its tag still equals the loaded URL.
				currentPageImage.setTag(advBean.getAd_image());
				final int imageIndex = i;

				Uri uri = imageLoader.load(advBean.getAd_image(), new ImageLoader2.ImageLoadListener() {
					@Override
					public void imageLoaded(Uri uri, String url) {
						ImageView imageView = (ImageView) pageViews.get(imageIndex).findViewWithTag(url);
						if (imageView != null) {
							imageView.setImageURI(uri);
						}
					}
				});
				// A non-null URI means the loader can supply the image at once, so it is set
				// without waiting for the callback.
				if(uri != null){
					currentPageImage.setImageURI(uri);
				}
			}
		}
		// The adapter is set only after pageViews is filled, because getCount reads
		// pageViews.size().
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);
	}

	private void loadAdvImage(final int position, String url) {
		// Fetches the raw image and decodes it on the OkHttp thread. Failures are only logged, and
		// the page keeps its loading background.
		HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.logInfo("=====loadHttpImageData======" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				LogUtil.logInfo("=====loadHttpImageData======ok");
				Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
				// The bitmap goes to the handler in a Bundle because the ImageView must be updated
				// on the handler's thread, not on the network thread.
				Message msg = new Message();
				Bundle extras = new Bundle();
				extras.putParcelable("bitmap", bitmap);
				extras.putInt("position", position);
				msg.setData(extras);
				msg.arg1 = MSG_AD_IMAGE_LOADED;
				messageHandler.sendMessage(msg);
			}
		});
	}

	private void initDots(View view) {
		// Creates one 16x16 pixel dot per page with 4 px side margins and 1 px vertical margins.
		// Each dot's tag is its page index for dotClickListener, and the first dot starts active.
		dotImages = new ImageView[pageViews.size()];
		dotContainer = (LinearLayout) view.findViewById(R.id.viewGroup);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16,
				16);
		params.setMargins(4, 1, 4, 1);

		for (int i = 0; i < pageViews.size(); i++) {
			dotImage = new ImageView(context);
			dotImage.setLayoutParams(params);
			dotImages[i] = dotImage;
			dotImages[i].setTag(i);
			dotImages[i].setOnClickListener(dotClickListener);

			if (i == 0) {
				dotImages[i].setBackgroundResource(R.drawable.dotc);
			} else {
				dotImages[i].setBackgroundResource(R.drawable.dotn);
			}

			dotContainer.addView(dotImages[i]);
		}
	}

	private void setCurrentPage(int currentPageIndex) {
		// Indexes outside pageViews are ignored and leave currentIndex unchanged.
		if (currentPageIndex < 0 || currentPageIndex >= pageViews.size()) {
			return;
		}
		viewPager.setCurrentItem(currentPageIndex);
		currentIndex = currentPageIndex;
	}

	private void highlightDot(int currentPageIndex) {
		// Marks only the given dot active. Resetting the other dots is left to onPageSelected.
		if (currentPageIndex < 0 || currentPageIndex > pageViews.size() - 1) {
			return;
		}
		dotImages[currentPageIndex].setBackgroundResource(R.drawable.dotc);
		currentIndex = currentPageIndex;
	}

	private LocationManager locationManager;
	private String locationProvider;

	public String reverseGeocode(double lat, double lon) {
		// Asks for at most one result. An IOException or an empty result gives "".
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		List<Address> addresses = null;
		try {
			// 这个返回结果个数，0～N个，由于一个坐标解析可能得到多个结果，所以，最终通过Address的一个list返回给用户
			addresses = geocoder.getFromLocation(lat, lon, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (addresses == null || addresses.isEmpty()) {
			return "";
		}

		Address addr = addresses.get(0);
		// Builds "country locality line0 line1 ..." with a space after each part. A null country
		// or locality is appended as the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append(addr.getCountryName() + " ");
		sb.append(addr.getLocality() + " ");

		int i = 0;
		// getAddressLine returns null past the last line, which ends the loop.
		while (addr.getAddressLine(i) != null) {
			sb.append(addr.getAddressLine(i) + " ");
			i++;
		}

		return sb.toString();
	}

	private String pickProvider(LocationManager locationManager) {
		// Prefers the network provider, the reverse of the order in onCreateView. It returns null
		// when neither provider is enabled.
		List<String> providers = locationManager.getProviders(true);
		// 优先使用网络提供位置信息。
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return null;
	}

	/**
	 * Request code passed with the location permission request.
	 */
	private final int locationPermissionRequestCode = 123;

	public LatLng getCurrentLocation() throws SecurityException {
		// Coordinates stay 0 until a fix is read, and 0 serves as "not found". A fix with latitude
		// or longitude exactly 0 also triggers the fallback below.
		Location location = null;
		double mLatitude = 0;
		double mLongitude = 0;
		try {
			// On API 23 and above a missing permission is requested, but the request is
			// asynchronous. This call goes on at once, and any resulting SecurityException is
			// caught below.
			if (Build.VERSION.SDK_INT >= 23) {
				int locPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				if (locPermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							locationPermissionRequestCode);
				}
			}
			// With GPS enabled, it registers GPS updates and reads the last GPS fix, then falls
			// back to the last network fix. Otherwise it reads the network fix alone.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, locationListener);
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
				} else {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (location != null) {
						mLatitude = location.getLatitude();
						mLongitude = location.getLongitude();
					}
				}
			} else {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


				if (location != null) {
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
				}
			}

		} catch (SecurityException se) {
			Log.d("excpetion", se.getMessage());
		}

		// Fallback when either coordinate is still 0. It asks for the best enabled provider with
		// fine accuracy and no cost, reads its last fix, and uses the network fix when that is
		// empty.
		if (mLatitude == 0 || mLongitude == 0) {
			try {
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
						locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				}
				// Define a criteria for the best provider match
				Criteria criteria = new Criteria();

				criteria.setCostAllowed(false);
				criteria.setAccuracy(Criteria.ACCURACY_FINE);

				// Get the name of the best provider.
				locationProvider = locationManager.getBestProvider(criteria, true);

				if (locationProvider != null) {
					try {
						location = locationManager.getLastKnownLocation(locationProvider);
						if (location != null) {
							mLatitude = location.getLatitude();
							mLongitude = location.getLongitude();
						} else {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
									locationListener);
							location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							if (location != null) {
								mLatitude = location.getLatitude();
								mLongitude = location.getLongitude();
							}
						}
					} catch (SecurityException se) {
						Log.d("excpetion", se.getMessage());
					}
				} else {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (location != null) {
						mLatitude = location.getLatitude();
						mLongitude = location.getLongitude();
					}
				}

			} catch (Exception e) {
				// Any failure here is only logged, and the coordinates found so far are returned.
				// The result can be (0, 0).
				Log.d("excpetion", e.getMessage());
			}

		}

		return new LatLng(mLatitude, mLongitude);

	}

	/**
	 * Shared by all requestLocationUpdates calls and removed in onDestroyView. It only logs fixes
	 * and stores nothing, so getCurrentLocation depends on last-known locations.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Log.e("Map", "Location changed : Lat: " + location.getLatitude()
						+ " Lng: " + location.getLongitude());
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Marks the selected dot active and resets every other dot to inactive.
		for (int i = 0; i < dotImages.length; i++) {
			dotImages[position].setBackgroundResource(R.drawable.dotc);

			if (position != i) {
				dotImages[i].setBackgroundResource(R.drawable.dotn);
			}

		}
	}

	private void advanceScrollPosition() {
		// Advances and wraps the index. With three pages, 2 becomes 3, and because 3 > 2 it drops
		// back to 0.
		scrollPosition.incrementAndGet();
		if (scrollPosition.get() > pageViews.size() - 1) {
			scrollPosition.getAndAdd(-pageViews.size());
		}
		try {
			// Runs on the carousel thread and sets the three-second interval. The interrupt flag
			// is set again so the while condition sees it.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

	}

	/**
	 * Pages are the pageViews entries themselves. instantiateItem returns the view, which is why
	 * isViewFromObject compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {

			return pageViews.size();

		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			((ViewPager) container).addView(pageViews.get(position), 0);
			// Tapping a page opens its ad_url with ACTION_VIEW. The guard skips pages with no
			// matching ad entry.
			pageViews.get(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (advList != null && position < advList.size()) {
								AdvBean advBean = advList.get(position);
								LogUtil.logInfo("======instantiateItem=======getAd_url:"
									+ advBean.getAd_image());
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(advBean
										.getAd_url());
								intent.setData(content_url);
								startActivity(intent);
							}
						}
					});

			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	};

	// Switches the pager to the clicked dot and highlights it
	View.OnClickListener dotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Integer page index was stored as the tag in initDots.
			int position = (Integer) v.getTag();
			setCurrentPage(position);
			highlightDot(position);
		}
	};

	@Override
	public void onClick(View v) {
		// The wallet token is read on every tile click. Only the international data tile uses it,
		// and that tile does nothing when the token is null or empty.
		MyApplication app = (MyApplication) getActivity().getApplication();
		String token = app.walletInfo.getToken();
		switch (v.getId()) {
		case R.id.llPhoneCharge:
			startActivity(new Intent(context, PhonePayActivity.class));
			break;
		case R.id.llFlowCharge:
			startActivity(new Intent(context, FlowDataPayActivity.class));
			break;
		case R.id.llFlowInternationalCharge:
			if (token != null && !token.equals(""))
				startActivity(new Intent(context, GlobalFlowAtZhou.class));
			break;
		case R.id.rlBatteryCharge:
			// The location tiles pass the current coordinates, which are (0, 0) when no fix is
			// found, and a search keyword to PoiAroundSearchActivity.
			LatLng location4 = getCurrentLocation();
			Intent intent4 = new Intent(context, PoiAroundSearchActivity.class);
			intent4.putExtra("lat", location4.latitude);
			intent4.putExtra("lng", location4.longitude);
			intent4.putExtra("key", "充电桩");
			startActivity(intent4);
			break;
		case R.id.rlPark:
			LatLng location = getCurrentLocation();
			Intent intent = new Intent(context, PoiAroundSearchActivity.class);
			intent.putExtra("lat", location.latitude);
			intent.putExtra("lng", location.longitude);
			intent.putExtra("key", "停车场");
			startActivity(intent);
			break;
		case R.id.rlGasStation:
			LatLng loca = getCurrentLocation();
			Intent in = new Intent(context, PoiAroundSearchActivity.class);
			in.putExtra("lat", loca.latitude);
			in.putExtra("lng", loca.longitude);
			in.putExtra("key", "加油站");
			startActivity(in);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.logInfo("=====onPause======");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the updates started in onCreateView and getCurrentLocation. The carousel thread
		// ends at its next loop check or during its sleep.
		locationManager.removeUpdates(locationListener);
		if (carouselThread != null) {
			carouselThread.interrupt();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logInfo("=====onResume======");
		// Hides the battery status label when the stored travel status is "over" and shows it
		// otherwise.
		if (ToastUtil.getTravelStatus(context).equals("over")) {
			batteryStatusLabel.setVisibility(View.GONE);
		} else {
			batteryStatusLabel.setVisibility(View.VISIBLE);
		}
	}
	
	private TextView batteryStatusLabel;
	private void initMiddleView(final View view) {
		// The header is inflated with a null parent, so the root's layout parameters from XML are
		// not applied. The service tiles are routed to this fragment's onClick, and
		// initPurchaseList then attaches the header to the list.
		headerView = LayoutInflater
		.from(context)
		.inflate(R.layout.mvno_middle, null);
		LinearLayout llPhoneCharge = (LinearLayout) headerView.findViewById(R.id.llPhoneCharge);
		llPhoneCharge.setOnClickListener(this);
		LinearLayout llFlowCharge = (LinearLayout) headerView.findViewById(R.id.llFlowCharge);
		llFlowCharge.setOnClickListener(this);
		LinearLayout llFlowInternationalCharge = (LinearLayout) headerView.findViewById(R.id.llFlowInternationalCharge);
		llFlowInternationalCharge.setOnClickListener(this);
		View rlPark = headerView.findViewById(R.id.rlPark);
		rlPark.setOnClickListener(this);
		View rlGasStation = headerView.findViewById(R.id.rlGasStation);
		rlGasStation.setOnClickListener(this);
		View rlBatteryCharge = headerView.findViewById(R.id.rlBatteryCharge);
		rlBatteryCharge.setOnClickListener(this);
		
		batteryStatusLabel = (TextView) headerView.findViewById(R.id.batterycharge_status_label);

		initPurchaseList(view);
	}
	
	/**
	 * Builds a SimpleAdapter from two parallel typed arrays: item names and icon resource IDs.
	 */
	public class GridViewAdapter {

		private Context context;

		public GridViewAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 从资源文件里面获取数据
		 * @param arrayName 名称
		 * @param picArray 图片
		 */
		public SimpleAdapter getGridViewAdapter(int arrayName, int picArray){
			TypedArray typedArrayName = context.getResources().obtainTypedArray(arrayName); // 获取名称
			TypedArray typedArrayPic = context.getResources().obtainTypedArray(picArray);   // 获取图标
			// The length comes from the names array. A missing icon at the same index gives
			// resource ID 0.
			final int length = typedArrayName.length();
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>(length);
			Map<String,Object> map = null;
			for(int i = 0; i < length; i++){
				map = new HashMap<String, Object>();
				map.put("name", typedArrayName.getString(i));
				map.put("pic", typedArrayPic.getResourceId(i, 0));
				data.add(map);
			}
			// Both typed arrays are recycled once their values are copied into the maps.
			typedArrayName.recycle();
			typedArrayPic.recycle();
			//定义SimpleAdapter的参数
			String[] from = { "pic","name"};
			int[] to = { R.id.gridview_item_img, R.id.gridview_item_name };
			return new SimpleAdapter(context, data,
					R.layout.mvno_gridview_item, from, to);
		}
	}
	
}
