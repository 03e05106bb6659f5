/*
 * Runs one NetUtil request off the main thread and reports the outcome to a handler. The first
 * execute argument picks the request. Its response code becomes the message's what field, and the
 * text the call appended to the content buffer becomes its obj. An optional ProgressBar is made
 * visible before the work starts.
 */
package com.miraro.music.mymusic.gjson;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

public class FileUploadTask extends AsyncTask<Object, Integer, Integer>
{
	private ProgressBar dialog = null;
	private Handler mHandler = null;
	private StringBuffer content = new StringBuffer();
	String pathToOurFile = null;
	String urlServer = null;
	
	@Override
	protected void onPreExecute()
	{
		if (dialog != null)
			dialog.setVisibility(View.VISIBLE);
	}

	public FileUploadTask(Context context, String url, String path, SyncHandler mHandler2)
	{
		this.urlServer = url;
		this.pathToOurFile = path;
		this.mHandler = mHandler2;
	}

	public FileUploadTask(Context context, String url, String path,ProgressBar dialog, SyncHandler mHandler2)
	{
		this.pathToOurFile = path;
		this.dialog = dialog;
		this.urlServer = url;
		this.mHandler = mHandler2;
	}

	/**
	 * Leaves pathToOurFile null, so this constructor only suits requests that send no file.
	 */
	public FileUploadTask(Context context, String url, SyncHandler mHandler2) {
		this.urlServer = url;
		this.mHandler = mHandler2;
	}

	@Override
	protected Integer doInBackground(Object... params)
	{
		// null for an unknown request type; reported as 404 in onPostExecute
		Integer responseCode = null;
		// At least one non-null argument is required, because params[0].equals would throw on a
		// null or missing first argument.
		if (params[0].equals("file"))
		{
			responseCode = NetUtil.upMusicList(urlServer, pathToOurFile,content);
		} else if (params[0].equals("getMusicListUrl"))
		{
			responseCode = NetUtil.getMusicListUrl(urlServer,content);
		}else if (params[0].equals("downMusicList"))
		{
			// This call gets an empty string instead of content, so this request's message obj is
			// always empty.
			responseCode = NetUtil.downMusicList(urlServer,"");
		}else if (params[0].equals("AllMusicList"))
		{
			responseCode = NetUtil.getAllMusicList(urlServer,content);
		}else if (params[0].equals("upMusicList"))
		{
			responseCode = NetUtil.upMusicList(urlServer, pathToOurFile,content);
		}else if (params[0].equals("deleteMusicList"))
		{
			responseCode = NetUtil.deleteMusicList(urlServer,content);
		}
		return responseCode;
	}

	@Override
	protected void onProgressUpdate(Integer... PInt)
	{
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if(result == null)
			result = 404;
		Message msg = new Message();
		msg.what = result;
		msg.obj = content.toString();
		// Every constructor sets mHandler from its argument, so a null handler passed in makes
		// this line throw.
		mHandler.sendMessage(msg);
	}
}
