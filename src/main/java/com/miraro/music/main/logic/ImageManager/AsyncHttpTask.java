/*
 * Background task that fetches a list of picture URL strings and hands them to a listener on the
 * UI thread. doInBackground keeps the first request parameter in mHttpRequestParam. It then calls
 * CoolyunServer.OnLineGetPicture with that parameter's context, its request name and the fixed
 * arguments 0 and 5. onPostExecute stores the returned list back into the same parameter object
 * through setResult, then passes the object to HttpListener.handle when a listener was supplied.
 * The one parameter object therefore carries both the request and its result.
 */
package com.miraro.music.main.logic.ImageManager;

import android.os.AsyncTask;

import com.miraro.music.main.logic.ImageManager.listener.HttpListener;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;

public class AsyncHttpTask extends AsyncTask<CoolyunHttpRequestParam, Integer, ArrayList<String>> {

	private String TAG = LogHelper.__FILE__();

	private HttpListener mHttpListener = null;
	private CoolyunHttpRequestParam mHttpRequestParam = null;

	public AsyncHttpTask(HttpListener listener) {
		this.mHttpListener = listener;
	}

	@Override
	protected void onPreExecute() {

	}

	private void printInfo(CoolyunHttpRequestParam param) {

		if (null == param) {

			CoolLog.d(TAG, "params is null");

		} else {

			String url = param.getUrl();
			String nameSpace = param.getNameSpace();
			String requestName = param.getRequestName();
			String json = param.getJson();

			String SOAP_GETUSERINFOACTION = param.getSoapGetuserInfoAction();
			String soapAction = param.getSoapAction();

			CoolLog.d(TAG, "---------------------------------");

			if (null != url && !url.isEmpty()) {
				CoolLog.d(TAG, "url:" + url);
			} else {
				CoolLog.d(TAG, "url is null");
			}
			if (null != nameSpace && !nameSpace.isEmpty()) {
				CoolLog.d(TAG, "nameSpace:" + nameSpace);
			} else {
				CoolLog.d(TAG, "nameSpace is null");
			}
			if (null != requestName && !requestName.isEmpty()) {
				CoolLog.d(TAG, "requestName:" + requestName);

				if (null != json && !json.isEmpty()) {
					CoolLog.d(TAG, "json:" + json);

					if (null != SOAP_GETUSERINFOACTION && !SOAP_GETUSERINFOACTION.isEmpty()) {
						CoolLog.d(TAG, "SOAP_GETUSERINFOACTION:" + SOAP_GETUSERINFOACTION);

						if (null != soapAction && !soapAction.isEmpty()) {
							CoolLog.d(TAG, "soapAction:" + soapAction);

							CoolLog.d(TAG, "============================");
						} else {
							CoolLog.d(TAG, "soapAction is null");
						}
					} else {
						CoolLog.d(TAG, "SOAP_GETUSERINFOACTION is null");
					}
				} else {
					CoolLog.d(TAG, "json is null");
				}
			} else {
				CoolLog.d(TAG, "requestName is null");
			}
		}
	}

	@Override
	protected ArrayList<String> doInBackground(CoolyunHttpRequestParam... params) {
		CoolLog.d(TAG, "enter doInBackground...");
		// Only the first parameter is read; any further ones passed to execute are ignored.
		this.mHttpRequestParam = params[0];
		
		ArrayList<String> urls = CoolyunServer.OnLineGetPicture(mHttpRequestParam.getContext(),0,5,mHttpRequestParam.getRequestName());

		return urls;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {

		// mHttpRequestParam was set in doInBackground, which runs before this on normal
		// completion. A cancelled task goes to onCancelled instead, so the listener gets no
		// result.
		mHttpRequestParam.setResult(result);

		if (null != mHttpListener) {
			mHttpListener.handle(mHttpRequestParam);
		}
	}

	@Override
	protected void onCancelled() {

	}

}
