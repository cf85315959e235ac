/*
 * Turns the rows of a contacts cursor into a list of Contact objects on a background thread and
 * puts that list in the app's shared cache. start() creates a task and runs it with the cursor.
 * onPreExecute posts MSG_START, doInBackground runs buildContacts, and onPostExecute stores the
 * list in MyApplication before posting MSG_END. The messages carry only a code, so receivers read
 * the list from the application cache. Each contact also gets a pinyin spelling and a keypad-digit
 * key built from its display name.
 */
package com.brimerex.safetyx.service;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.chat.Contact;

import java.util.ArrayList;

public class ContactLoadTask extends AsyncTask 
{
	private static final String TAG = ContactLoadTask.class.getSimpleName();
    private Context context = null;
	private Handler handler = null;
	private Application application;
	
    /**
     * Codes posted to the handler; each message sets only what and carries no payload.
     */
    public static final int MSG_START = 7;
    public static final int MSG_END = 17;
    
	@Override
	protected Object doInBackground(Object[] params) 
    {
		// The cast needs the params array's runtime type to be Cursor[]. start() passes one, and
		// Java uses it as the varargs array itself instead of wrapping it.
		return buildContacts((Cursor[]) params);
	}

	@Override
	protected void onPostExecute(Object result) 
    {
		// Runs on the UI thread after doInBackground, so the cache write and MSG_END happen there.
		sendContacts((ArrayList<Contact>) result);
	}
	
    protected ContactLoadTask(Context context, Handler handler, Application application)
    {
        this.context = context;
    	this.handler = handler;
		this.application = application;
    }

    @Override
	protected void onPreExecute() 
    {
		sendMessage(MSG_START);
	}	
    
    /**
     * Reads each row by column index: 1 display name, 2 phone, 3 sort key, 4 contact id, 5 phone
     * count, 6 photo id. Column 0 is not read, so the cursor's projection must keep this order. A
     * null or empty cursor yields an empty list. A pinyin format error ends the loop early and
     * returns the contacts built so far.
     */
    protected ArrayList<Contact> buildContacts(Cursor... params)
    {
        Cursor cursor = params[0];
        ArrayList<Contact> result = new ArrayList<Contact>();
        String phone_num;
        String display_name;
        String sort_key;
        int contact_id;
        int phoneCount;
        long photoId;
        if(cursor != null && cursor.getCount() > 0)
        {
            try
            {
                cursor.moveToFirst();
                for(int i = 0; i < cursor.getCount(); i++)
                {
                    cursor.moveToPosition(i);
                    display_name = cursor.getString(1);
                    phone_num = cursor.getString(2);
                    sort_key = cursor.getString(3);
                    contact_id = cursor.getInt(4);
                    phoneCount = cursor.getInt(5);
                        photoId = cursor.getLong(6);
                    Contact contact = new Contact();
            
                    // Strips spaces and hyphens, so "010 1234-5678" is stored as "01012345678".
                    contact.setPhoneNum(phone_num.replaceAll(" ", "").replaceAll("-", ""));
                    contact.setSortKey(sort_key);
                    contact.setContactId(contact_id);
                    contact.setPhoneCount(phoneCount);
                        contact.setPhotoId(photoId);
                    contact.setDisplayName(display_name);
                    // Contacts without a name fall back to their cleaned number, so the name-based
                    // keys below still get text.
                    if (contact.getDisplayName() == null)
                    {
                        contact.setDisplayName(contact.getPhoneNum());
                    }
                    contact.setFormattedNumber(toDigitKey("" + contact.getDisplayName()));
                    contact.setPinyin(PinyinConverter.toPinyin("" + contact.getDisplayName()));
                    result.add(contact);
                }
            } 
            catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) 
            {
                 e.printStackTrace();
            }
        }
        
        return result;
    }

    protected void sendContacts(ArrayList<Contact> result)
    {
        sendEndMessage(MSG_END, result);
    }
    
    public static void start(Context context, Handler handler,  Cursor cursor, Application application)
    {
        new ContactLoadTask(context, handler, application).execute(new Cursor[]{cursor});
    }
    
    private void sendMessage(int what) 
    {
        Message msg = new Message();
        msg.what = what;
        if (this.handler != null) 
        {
            this.handler.sendMessage(msg);
        }
    }
    
    private void sendEndMessage(int what, ArrayList<Contact> result)
    {
    	// The application must be a MyApplication, or this cast throws ClassCastException.
    	MyApplication apps = (MyApplication) application;
    	System.out.println("===MAsyncTask sendEndMessage===="+result.size());
    	apps.setCachedItems(result);
    	sendMessage(what);
    }
    
    // Maps each character to the phone keypad digit of its pinyin initial
    private String toDigitKey(String key)
    {
        try
        {
            if (key == null || key.length() == 0)
            {
                return null;
            }
            // At each position i the rest of the string from i is converted, and only its first
            // letter is kept, which is the initial of character i; the output is as long as the
            // input. For "北京", i=0 gives "beijing" → 'b' → '2' and i=1 gives "jing" → 'j' → '5',
            // so the key is "25". Null, empty input or a format error returns null.
            int size = key.length();
            char[] ret = new char[size];
            for (int i = 0; i < size; ++i)
            {
                String py  = PinyinConverter.toPinyin(key.substring(i));
                // Non-Chinese characters come back from toPinyin unchanged, so lowercasing makes
                // 'B' map the same as 'b'.
                py = py.toLowerCase();
                char digitKey = letterToDigit(py.charAt(0));
                ret[i] = digitKey;
            }
            return new String(ret);

        }catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) 
        {
             e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Follows the phone keypad letter groups; for example 'p' through 's' give '7'. Digits,
     * spaces, punctuation and any other character give '0'.
     */
    private char letterToDigit(char py)
    {
        char digit;
        switch(py)
        {
        case 'a':
        case 'b':
        case 'c':
            digit = '2';
            break;
        case 'd':
        case 'e':
        case 'f':
            digit = '3';
            break;
        case 'g':
        case 'h':
        case 'i':
            digit = '4';
            break;
        case 'j':
        case 'k':
        case 'l':
            digit = '5';
            break;
        case 'm':
        case 'n':
        case 'o':
            digit = '6';
            break;
        case 'p':
        case 'q':
        case 'r':
        case 's':
            digit = '7';
            break;
        case 't':
        case 'u':
        case 'v':
            digit = '8';
            break;
        case 'w':
        case 'x':
        case 'y':
        case 'z':
            digit = '9';
            break;
        default:
            digit = '0';
            break;
        }
        return digit;
    }

}
