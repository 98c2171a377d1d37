/*
 * Fetches a URL with a blocking HTTP GET on its own thread and leaves the response body in
 * sResult. Each request gets 20-second connect and read timeouts. When the active network is
 * mobile with a system default proxy, the request goes through that proxy. Callers start the
 * thread and join it before reading sResult, because the field is written from the worker thread.
 */
package talvevan.android.lbs;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class MyHTTPGETThread extends Thread
{
	/**
	 * Stays an empty string unless a 200 response body is read, so a failed or non-200 request
	 * gives "" rather than null.
	 */
	public String sResult = new String("");
	
	public String url = null;
	public Context ctx = null;
	
	public HttpUriRequest httpGet = null;
	public BasicHttpParams httpParams = null;
	public HttpClient httpClient = null;
	public HttpResponse httpResponse = null;
	
	public MyHTTPGETThread(Context ctx,String url)
	{
		this.url = url;
		this.ctx = ctx;
	}
	
	private void HTTPGet()
	{
		try {
			httpGet = new HttpGet(url);
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,20000);
			HttpConnectionParams.setSoTimeout(httpParams,20000);
			httpClient = new DefaultHttpClient(httpParams);
			// A failure while looking up the proxy is logged and ignored, so the request still
			// goes out without a proxy.
			try
			{
	            NetType netType = NetworkControl.getNetType(ctx);
	            if (netType != null && netType.isWap() ) {
	                HttpHost httphost = new HttpHost(netType.getProxy(),
	                  netType.getPort());
	                httpClient.getParams().setParameter(
	                  "http.route.default-proxy", httphost);
	            }
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If building the request or the client threw, httpClient is null or the request is
		// unusable, execute throws, and httpResponse stays null.
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (httpResponse != null) {
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					sResult = EntityUtils.toString(entity);
					Log.v("HttpGet", sResult);
				} else {
					Log.v("HttpGet", "HttpGet has exception.");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A new client is built on every call, so its connection manager is shut down here to
		// release its connections.
		try
		{
			if(httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	public void run()
	{
		HTTPGet();
	}
}
