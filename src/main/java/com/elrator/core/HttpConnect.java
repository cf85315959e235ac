/*
 * Wraps Apache HttpClient to run GET, form POST and raw-string POST requests, each returning the
 * response body or a short failure string. Every request goes through patchUrl and then apacheGet,
 * apachePost or apachePostByJson; each of these builds its own client with getHttpClient and shuts
 * it down afterwards. The async overloads first write the context, dialog texts and charset into
 * static fields, then start an AsyncTask. That task shows a ProgressDialog in onPreExecute, runs
 * the request in doInBackground, and passes the result to HttpCallBack.result from onPostExecute.
 * Because mcharset and the dialog texts are static, a value set by one call stays in force for
 * later calls that pass none.
 */
package com.elrator.core;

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
 * connectHttpByApache
 */
public class HttpConnect {
    /**
     * Returned instead of a body when execution throws ClientProtocolException; callers tell
     * failures apart only by comparing the result with these strings and with the literal "error".
     */
    private static final String NET_EXCEPTION_PROTOCOL_ERROR = "errorProtocol";// 协议出错
    private static final String NET_EXCEPTION_NET_ERROR = "errorNetwork";// 网络出错
    private static String mUrl = null;
    private static Context mContext = null;
    private static String mProgressDialogTitle = "联网中...";
    private static String mProgressDialogBody = "读取中...";
    /**
     * Used by every request for form and body encoding and for decoding responses; it is replaced
     * only when a caller passes a non-empty charset, so the new value persists into later calls.
     */
    private static String mcharset = "utf-8";
    /**
     * Holds the most recently built dialog; each AsyncTask also keeps its own reference, and that
     * reference is the one it dismisses.
     */
    private static ProgressDialog dialog;

    /**
     * Called from onPostExecute with the body or one of the failure strings.
     */
    public interface HttpCallBack {
        void result(String r);
    }

    /**
     * Blocks the calling thread for the whole request; a null or empty charset leaves the shared
     * mcharset unchanged.
     */
    public static String apacheConGet(String url, String charset) {
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        // patchUrl runs first, so the given URL may still contain spaces or pipes.
        return apacheGet(patchUrl(url));
    }

    public static String apacheConPost(final String url,
            final List<NameValuePair> params, String charset) {
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        return apachePost(patchUrl(url), params);
    }

    /**
     * Shows a dialog with the given title and message while the GET runs; hcb receives the result
     * after the dialog is dismissed.
     */
    public static void apacheConGet(final String url, final Context context,
            final String title, final HttpCallBack hcb, String message,
            String charset) {
        // The context and dialog texts live in static fields, read only by onPreExecute, which
        // execute() runs at once; the task itself keeps its URL and its dialog.
        mUrl = url;
        mContext = context;
        mProgressDialogTitle = title;
        mProgressDialogBody = message;
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        new AsyncTask() {
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs before doInBackground, so the dialog is already on screen when
                // the request starts.
                dialog = initProgressDialog();
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Uses the url parameter captured from the enclosing method, not mUrl, so a later
                // call that rewrites the static fields does not change this request.
                return apacheGet(patchUrl(url));
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // This runs even if the user pressed the dialog's cancel button, so hcb still
                // receives the finished request's result.
                dialog.dismiss();
                hcb.result(result.toString());
            }
        }.execute();
    }

    /**
     * Works like the titled overload, but leaves the dialog title and body as the last caller set
     * them, or at the field defaults if no caller has set them.
     */
    public static void apacheConGet(String url, Context context,
            HttpCallBack hcb, String charset) {
        mUrl = url;
        mContext = context;
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        new AsyncTask() {
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = initProgressDialog();
            }

            @Override
            protected Object doInBackground(Object... params) {
                return apacheGet(patchUrl(url));
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                dialog.dismiss();
                hcb.result(result.toString());
            }
        }.execute();
    }

    /**
     * Sends params as a url-encoded form body; like the untitled GET, it reuses whatever dialog
     * texts are currently stored.
     */
    public static void apacheConPost(final String url,
            final Context context, final List<NameValuePair> params,
            HttpCallBack hcb, String charset) {
        mUrl = url;
        mContext = context;
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        new AsyncTask() {
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = initProgressDialog();
            }

            @Override
            protected Object doInBackground(Object... uris) {
                return apachePost(patchUrl(url), params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                dialog.dismiss();
                hcb.result(result.toString());
            }
        }.execute();
    }

    /**
     * Stores the title and message before execute(), because initProgressDialog reads them from
     * the static fields.
     */
    public static void apacheConPost(final String url,
            final Context context, final List<NameValuePair> params,
            String title, String message, HttpCallBack hcb, String charset) {
        mUrl = url;
        mContext = context;
        mProgressDialogTitle = title;
        mProgressDialogBody = message;
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        new AsyncTask() {
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = initProgressDialog();
            }

            @Override
            protected Object doInBackground(Object... uris) {
                return apachePost(patchUrl(url), params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                dialog.dismiss();
                hcb.result(result.toString());
            }
        }.execute();
    }

    /**
     * Posts jsonObjStr as the body exactly as given, encoded with mcharset; the string is not
     * parsed or checked here.
     */
    public static void apacheConPostByJson(final String url,
            final Context context, final String jsonObjStr, String title,
            String message, HttpCallBack hcb, String charset) {
        mUrl = url;
        mContext = context;
        mProgressDialogTitle = title;
        mProgressDialogBody = message;
        if (charset != null && !"".equals(charset)) {
            mcharset = charset;
        }
        new AsyncTask() {
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = initProgressDialog();
            }

            @Override
            protected Object doInBackground(Object... uris) {
                return apachePostByJson(patchUrl(url), jsonObjStr);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                dialog.dismiss();
                hcb.result(result.toString());
            }
        }.execute();
    }

    /**
     * 参数按指定编码进行URL编码
     *
     * @param format
     * @param charset
     * @return
     */
    public static String encode(String format, String charset) {
        // URLEncoder form-encodes, so "a b&c" becomes "a+b%26c"; an unsupported charset name
        // leaves str null, and null is returned.
        String str = null;
        try {
            str = URLEncoder.encode(format, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Always uses UTF-8 and ignores both the shared mcharset and any charset set by earlier calls.
     */
    public static String encode(String format) {
        String str = null;
        try {
            str = URLEncoder.encode(format, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Starts from "error", replaces it with the decoded body on success, and replaces it with
     * errorProtocol or errorNetwork when execution throws.
     */
    private static String apacheGet(String url) {
        String result = "error";
        HttpClient client = getHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + mcharset);
        try {
            HttpResponse resp = client.execute(get);
            // Only status 200 counts as success; a 201, 204 or 404 leaves the result as "error".
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = resp.getEntity();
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
            // Each call owns its client, so shutting down the manager here closes its connections,
            // and the client is never reused.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    private static String apachePost(String url, List<NameValuePair> params) {
        String result = "error";
        HttpClient client = getHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            // Encodes params with mcharset, for example name "a b" becomes name=a+b; an
            // unsupported charset throws UnsupportedEncodingException, which the IOException
            // branch turns into errorNetwork.
            UrlEncodedFormEntity e = new UrlEncodedFormEntity(params, mcharset);
            post.setEntity(e);
            HttpResponse resp = client.execute(post);
            // Logs every status code, including non-200 codes that fall through to the "error"
            // result.
            Log.v("http", "http StatusCode="
                    + resp.getStatusLine().getStatusCode());
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = resp.getEntity();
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
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Follows the same flow as apachePost but sends content as a StringEntity; an unsupported
     * mcharset is likewise reported as errorNetwork.
     */
    private static String apachePostByJson(String url, String content) {
        String result = "error";
        HttpClient client = getHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            StringEntity e = new StringEntity(content, mcharset);
            post.setEntity(e);
            HttpResponse resp = client.execute(post);
            Log.v("http", "http StatusCode="
                    + resp.getStatusLine().getStatusCode());
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = resp.getEntity();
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
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * The lock only covers building the client. Each call gets a separate instance, with a 15 s
     * connect and a 30 s read timeout.
     */
    private synchronized static HttpClient getHttpClient() {
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // Redirects are followed automatically, so the status checked by callers is that of the
        // final response.
        HttpClientParams.setRedirecting(httpParams, true);
        HttpProtocolParams.setUserAgent(httpParams, null);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the http and https schemes are registered, with default ports 80 and 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // A thread-safe manager is created for every client, since getHttpClient builds a new one
        // on each call.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);
        return new DefaultHttpClient(manager, httpParams);
    }

    private static String patchUrl(String url) {
        // replaceAll takes a regex, so the pipe must be escaped; for example "a b|c" becomes
        // "a%20b%7Cc". Other characters pass through unchanged.
        url = url.replaceAll(" ", "%20");
        url = url.replaceAll("\\|", "%7C");
        // The escaped URL is passed to AppConfig.applyServer, and its return value is what gets
        // requested.
        url = com.brimerex.safetyx.util.AppConfig.applyServer(url);
        return url;
    }

    /**
     * @param context
     * @return boolean 判断网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null active network means nothing is connected; in that case, or when the network is
        // unavailable, a toast is shown before returning false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            Toast.makeText(context, "你的网络好像不给力,请重新设置网络！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reads mContext and the static dialog texts, so those fields must be set before execute();
     * the new dialog is also stored in the static dialog field.
     */
    private static ProgressDialog initProgressDialog() {
        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        // The button cancels only the dialog, not the AsyncTask that showed it.
        dialog.setButton("取消", new DialogInterface.OnClickListener() {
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
