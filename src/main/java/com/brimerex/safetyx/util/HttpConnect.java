/*
 * Sends GET, form-encoded POST and raw-string POST requests through the Apache HTTP client and
 * returns the response body as a string. The synchronous entry points return the body directly.
 * The async overloads run the same private request helpers inside an AsyncTask, show a progress
 * dialog around the call (except the NoDialog variant), and pass the result to a ResultCallback on
 * the main thread. Every request path escapes the URL with patchUrl, builds a new client with
 * getHttpClient, and shuts that client down in a finally block. Failures never throw to the
 * caller: they come back as the text "error" for a non-200 status, or as one of two sentinel
 * strings for exceptions.
 */
package com.brimerex.safetyx.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Static HTTP helpers over the Apache client. Context, dialog texts and charset live in static
 * fields shared by every call; each async task keeps its own URL and dialog.
 */
public class HttpConnect {
	/**
	 * Returned in place of a body after a protocol failure; a caller can only tell it apart from a
	 * real body by comparing strings.
	 */
	private static final String NET_EXCEPTION_PROTOCOL_ERROR = "errorProtocol";
	private static final String NET_EXCEPTION_NET_ERROR = "errorNetwork";
	private static String mUrl = null;
	private static Context mContext = null;
	/**
	 * initProgressDialog overwrites this on every call, but each task dismisses its own copy, so
	 * overlapping tasks still close their own dialogs.
	 */
	private static ProgressDialog dialog ;
	private static String mProgressDialogTitle = "联网中...";
	private static String mProgressDialogBody = "读取中...";
	/**
	 * Once any call passes a non-empty charset, later calls that pass null or "" keep using it,
	 * because nothing resets it to utf-8.
	 */
	private static String mcharset="utf-8";
	
	/**
	 * Blocks the calling thread until the request completes or times out.
	 */
	public static String apacheConGet(String pUrl,String charset){
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		return apacheGet(patchUrl(pUrl));	
	}
	
	/**
	 * Like the synchronous GET, but sends pParams as a form body encoded with the charset in
	 * effect.
	 */
	public static String apacheConPost(String pUrl,List <NameValuePair> pParams,String charset){
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		return apachePost(patchUrl(pUrl), pParams);	
	}
	
	/**
	 * Title and body go into the shared fields first because initProgressDialog reads them from
	 * there in onPreExecute, not from these arguments.
	 */
	public static void apacheConGet(String pUrl, Context pContext, String pProgressDialogTitle,
									final ResultCallback callback ,String pProgressDialogBody,String charset) {
		mUrl = pUrl; 
		mContext = pContext; 
		mProgressDialogTitle = pProgressDialogTitle; 
		mProgressDialogBody = pProgressDialogBody;
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		AsyncTask<Object, Integer, Object> aTask = new AsyncTask<Object, Integer, Object>() {
			ProgressDialog dialog;
			@Override protected void onPreExecute() {
				super.onPreExecute();
				// onPreExecute runs on the thread that called execute, before doInBackground, so
				// the dialog is up before the request starts.
				dialog = initProgressDialog();
			}
			
			@Override protected Object doInBackground(Object... params) {
				return apacheGet(patchUrl(pUrl)); 
			}
			
			@Override protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// result is never null, since apacheGet always returns a body, "error" or a
				// sentinel.
				callback.onResult(result.toString());
			}
		};
		// AsyncTask expects execute on the main thread, which also has to own the dialog that
		// onPreExecute creates.
		aTask.execute();
	}
	
	/**
	 * Leaves the dialog texts unchanged, so the dialog shows whatever texts the last caller
	 * stored, or the built-in defaults if no caller has.
	 */
	public static void apacheConGet(String pUrl, Context pContext, 
			final ResultCallback callback ,String charset) {
		mUrl = pUrl; 
		mContext = pContext; 
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		AsyncTask<Object, Integer, Object> aTask = new AsyncTask<Object, Integer, Object>() {
			ProgressDialog dialog;
			@Override protected void onPreExecute() {
				super.onPreExecute();
				dialog = initProgressDialog();
			}
			
			@Override protected Object doInBackground(Object... params) {
				return apacheGet(patchUrl(pUrl)); 
			}
			
			@Override protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dialog.dismiss();
				callback.onResult(result.toString());
			}
		};
		aTask.execute();
	}
	
	/**
	 * Form POST whose dialog keeps the current shared title and body texts.
	 */
	public static void apacheConPost(String pUrl, Context pContext, 
			final List <NameValuePair> pParams, 
			final ResultCallback callback ,String charset) {
		mUrl = pUrl; 
		mContext = pContext; 
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		AsyncTask<Object, Integer, Object> aTask = new AsyncTask<Object, Integer, Object>() {
			
			ProgressDialog dialog;
			@Override protected void onPreExecute() {
				super.onPreExecute();
				dialog = initProgressDialog();
			}
			
			@Override protected Object doInBackground(Object... params) {
				return apachePost(patchUrl(pUrl), pParams); 
			}
			
			@Override protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				dialog.dismiss();
				callback.onResult(result.toString());
			}
		};
		aTask.execute();
	}
	
	/**
	 * Form POST that first replaces the shared dialog texts; they persist for later calls that
	 * don't pass their own.
	 */
	public static void apacheConPost(String pUrl, Context pContext, 
			final List <NameValuePair> pParams, String pProgressDialogTitle, 
			String pProgressDialogBody, final ResultCallback callback,String charset) {
		mUrl = pUrl; 
		mContext = pContext; 
		mProgressDialogTitle = pProgressDialogTitle; 
		mProgressDialogBody = pProgressDialogBody;
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		AsyncTask<Object, Integer, Object> aTask = new AsyncTask<Object, Integer, Object>() {
			
			ProgressDialog dialog;
			@Override protected void onPreExecute() {
				super.onPreExecute();
				dialog = initProgressDialog();
			}
			
			@Override protected Object doInBackground(Object... params) {
				return apachePost(patchUrl(pUrl), pParams); 
			}
			
			@Override protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				dialog.dismiss();
				callback.onResult(result.toString());
			}
		};
		aTask.execute();
	}
	
	/**
	 * Sends json as the raw request body; no Content-Type header is set here.
	 */
	public static void apacheConPostByJson(String pUrl, Context pContext, 
			final String json, String pProgressDialogTitle, String pProgressDialogBody, 
			final ResultCallback callback,String charset) {
		mUrl = pUrl; 
		mContext = pContext; 
		mProgressDialogTitle = pProgressDialogTitle; 
		mProgressDialogBody = pProgressDialogBody;
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		AsyncTask<Object, Integer, Object> aTask = new AsyncTask<Object, Integer, Object>() {
			
			ProgressDialog dialog;
			@Override protected void onPreExecute() {
				super.onPreExecute();
				dialog = initProgressDialog();
			}
			
			@Override protected Object doInBackground(Object... params) {
				return apachePostByJson(patchUrl(pUrl),json); 
			}
			
			@Override protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dialog.dismiss();
				callback.onResult(result.toString());
			}
		};
		aTask.execute();
	}
	
	/**
	 * Starts no dialog and doesn't touch mContext, so it can run without a Context; the callback
	 * still runs on the main thread.
	 */
	public static void apacheConPostByJsonNoDialog(String pUrl,
			final String json, final ResultCallback callback,String charset) {
		mUrl = pUrl; 
		if(charset!=null&&!"".equals(charset)){
			mcharset=charset;
		}
		AsyncTask<Object, Integer, Object> aTask = new AsyncTask<Object, Integer, Object>() {
			
			@Override protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override protected Object doInBackground(Object... params) {
				return apachePostByJson(patchUrl(pUrl),json); 
			}
			
			@Override protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				callback.onResult(result.toString());
			}
		};
		aTask.execute();
	}	
	
	/**
	 * Returns null instead of throwing when the charset is unsupported. For example, encode("a
	 * b|c", "utf-8") gives "a+b%7Cc", with the space encoded as '+'.
	 */
	public static String encode(String s, String charset) {
		String result = null;
		try {
			result = URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		return result;
	}
	
	/**
	 * UTF-8 is supported on every Java platform, so the catch is not expected to run.
	 */
	public static String encode(String s) {
		String result = null;
		try {
			result = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();			
		}
		return result;
	}
	
	private static String apacheGet(String pUrl) {
		// Stays "error" when the server answers with any status other than 200, because the body
		// is then not read.
		String result = "error";
		
		HttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(pUrl);
		
		httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset="
				+ mcharset);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int httpRetCode = httpResponse.getStatusLine().getStatusCode();
			if (httpRetCode == HttpStatus.SC_OK) {
				// mcharset is only the fallback; a charset declared in the response's Content-Type
				// takes precedence.
				result = EntityUtils.toString(httpResponse.getEntity(), mcharset);
			}
		} catch (ClientProtocolException e) {
			Log.v("*******log*****", "协议出错");
			// Protocol failures get their own sentinel; every timeout and other I/O failure below
			// maps to the network sentinel.
			result = NET_EXCEPTION_PROTOCOL_ERROR;
			e.printStackTrace();
		} catch (ConnectionPoolTimeoutException e) {
			// ConnectionPoolTimeoutException extends ConnectTimeoutException, so this handler must
			// come before that one, or the later catch would not compile as unreachable.
			Log.v("*******log*****", "连接池中取出连接的超时时间");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.v("*******log*****", "Socket读数据的超时");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			Log.v("*******log*****", "网络与服务器建立连接的超时");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("*******log*****", "IO出错");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} finally {
			// Runs on success and on every failure path; the client was built for this call alone
			// and is not used again.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	private static String apachePost(String pUrl, List <NameValuePair> pParams) {
		String result = "error";
		
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(pUrl);
		
		try {
			// Built inside the try because an unknown charset makes this constructor throw
			// UnsupportedEncodingException, an IOException that yields the network sentinel.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pParams, mcharset);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// Logs every status, including the non-200 ones that leave result at "error".
			Log.v("http", "http StatusCode=" + httpResponse.getStatusLine().getStatusCode());
			int httpRetCode = httpResponse.getStatusLine().getStatusCode();
			if (httpRetCode == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), mcharset);
			}
		} catch (ClientProtocolException e) {
			Log.v("*******log*****", "协议出错");
			result = NET_EXCEPTION_PROTOCOL_ERROR;
			e.printStackTrace();
		} catch (ConnectionPoolTimeoutException e) {
			Log.v("*******log*****", "连接池中取出连接的超时时间");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.v("*******log*****", "Socket读数据的超时");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			Log.v("*******log*****", "网络与服务器建立连接的超时");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("*******log*****", "IO出错");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Same flow as apachePost, but the body is the json string sent as it is rather than encoded
	 * form fields.
	 */
	private static String apachePostByJson(String pUrl, String json) {
		String result = "error";
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(pUrl);
		try{
			// An unknown charset makes StringEntity throw UnsupportedEncodingException, which the
			// IOException handler turns into the network sentinel.
			httpPost.setEntity(new StringEntity(json,mcharset));
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			Log.v("http", "http StatusCode=" + httpResponse.getStatusLine().getStatusCode());
			int httpRetCode = httpResponse.getStatusLine().getStatusCode();
			if (httpRetCode == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity, mcharset);
			}
		} catch (ClientProtocolException e) {
			Log.v("*******log*****", "协议出错");
			result = NET_EXCEPTION_PROTOCOL_ERROR;
			e.printStackTrace();
		} catch (ConnectionPoolTimeoutException e) {
			Log.v("*******log*****", "连接池中取出连接的超时时间");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.v("*******log*****", "Socket读数据的超时");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			Log.v("*******log*****", "网络与服务器建立连接的超时");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("*******log*****", "IO出错");
			result = NET_EXCEPTION_NET_ERROR;
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	
	/**
	 * Builds a fresh client per call, with a 15 s connect and a 30 s read timeout.
	 */
	private static synchronized HttpClient getHttpClient() {
		// synchronized only serialises the construction; each caller gets its own client and shuts
		// it down itself.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		// 8192-byte socket buffer; redirects are followed automatically.
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setUserAgent(httpParams, null);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		
		// The manager's lifetime is one request: the request helper's finally block shuts it down.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry); 
		return new DefaultHttpClient(manager, httpParams);
	}
	
	// Escapes spaces and pipes, which HttpGet/HttpPost reject in a URI
	private static String patchUrl(String pUrl) {
		pUrl = pUrl.replaceAll(" ", "%20");
		// The pipe is escaped in the pattern because replaceAll takes a regex, in which a bare |
		// means alternation.
		pUrl = pUrl.replaceAll("\\|", "%7C");
		return pUrl;
	}
	
	/**
	 * Receives the body or one of the failure strings, on the main thread, because onPostExecute
	 * calls it.
	 */
	public interface ResultCallback {
		public void onResult(String result);
	}
	
	/**
	 * A network that exists but isn't available counts the same as no active network. Every false
	 * result also shows a toast, so call this on a thread with a Looper, normally the main thread.
	 */
	public static boolean isNetworkAvailable(Context context) { 
		boolean result = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo ni = cm.getActiveNetworkInfo(); 
		if (ni == null || !ni.isAvailable()) {
			result = false;
			Toast.makeText(context, "你的网络好像不给力,请重新设置网络！", Toast.LENGTH_SHORT).show();
					
		}
		return result;
	}
	
	/**
	 * Binds the dialog to the shared mContext, so it uses the Context of whichever async call set
	 * it last.
	 */
	private static ProgressDialog initProgressDialog() {
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		// Cancel only closes the dialog: the background request keeps running, and its callback
		// still fires.
		dialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setTitle(mProgressDialogTitle);
		dialog.setMessage(mProgressDialogBody);
		dialog.show();			
		return dialog;
	}
}
