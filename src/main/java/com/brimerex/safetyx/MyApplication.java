package com.brimerex.safetyx;

import android.app.Activity;
import android.app.Application;

import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.bean.account.SettingsItem;
import com.brimerex.safetyx.chat.Contact;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The app's session state: the logged-in user (user, filled by LoginActivity),
 * the user's bound devices (walletInfo), the main screen (currentActivity) and the phone's contacts
 * loaded by ContactLoadTask. Sets up Universal Image Loader for the screens that show avatars.
 */
public class MyApplication extends Application {

	/**
	 * This field is public and mutable and is shared by every screen. It stays null until a login
	 * sets it, and readers such as MeFragment check for that.
	 */
	public OrderDetail user;
	public SettingsItem walletInfo;
	public Activity currentActivity;
	/**
	 * Stays null until setCachedItems is first called.
	 */
	private ArrayList<Contact> cachedItems;

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader has to be initialised once before any displayImage call. Doing it here
		// covers every screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public ArrayList<Contact> getCachedItems() {
		return cachedItems;
	}

	public void setCachedItems(ArrayList<Contact> cachedItems) {
		this.cachedItems = cachedItems;
	}
}
