/*
 * Builds request URLs for a remote playlist-sync service, runs the HTTP calls, and keeps playlists
 * as files under SYNC_PATH. The entry points that take a Context and SyncHandler put a string tag
 * in params[0] and start a FileUploadTask. The overloads that take a StringBuffer do the blocking
 * POST or download themselves and return a numeric code, 404 on failure. Synchronization and
 * deleteList act only with a non-empty access token, a Wi-Fi connection from getAPNType and
 * database setting 5 on. Synchronization either writes the local playlist to disk as JSON and
 * uploads it on a background thread, or asks for the online list's download URL.
 */
package com.miraro.music.mymusic.gjson;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miraro.music.common.YLMusic;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	/**
	 * Computed once at class load. Playlist files are named SYNC_PATH + T + ".xml" by
	 * downMusicList, getLocalList, getList and upList.
	 */
	public static String SYNC_PATH = SDCardUtil.getSDCardPath()+"/Coolpad/music/playlist/";
	/**
	 * Read from the system property "miraro.server", with a fallback address; every URL builder
	 * here starts with this base.
	 */
	public static String SYNC_url = System.getProperty("miraro.server", "https://sync.example");
	/**
	 * 上传本地list
	 * 
	 * @param mContext
	 * @param url
	 * @param mHandler
	 */
	public static void uplaod(Context mContext, String url, SyncHandler mHandler) {
		// Only slot 0 is filled, with the tag the task is given; slot 1 stays null. The same
		// pattern repeats in the other task launchers.
		Object[] params = new Object[2];
		params[0] = "data";
		FileUploadTask fileuploadtask = new FileUploadTask(mContext, url,
				mHandler);
		fileuploadtask.execute(params);
	}

	/**
	 * 获取平台list列表
	 * 
	 * @param mContext
	 * @param url
	 * @param mHandler
	 */
	public static void getMusicListUrl(Context mContext, String url,
			SyncHandler mHandler) {
		Object[] params = new Object[2];
		params[0] = "getMusicListUrl";
		FileUploadTask fileuploadtask = new FileUploadTask(mContext, url,
				mHandler);
		fileuploadtask.execute(params);
	}

	/**
	 * 获得所有的list t
	 * 
	 * @param context
	 * @param url
	 * @param handler
	 */
	public static void getAllMusicList(Context context, String url,
			SyncHandler handler) {
		Object[] params = new Object[2];
		params[0] = "AllMusicList";
		FileUploadTask fileuploadtask = new FileUploadTask(context, url,
				handler);
		fileuploadtask.execute(params);
	}

	/**
	 * 上传到平台，/上传本地json，保存平台下载地址
	 * 
	 * @param context
	 * @param url
	 * @param localPath
	 * @param handler
	 */
	public static void upMusicList(Context context, String url,
			String localPath, SyncHandler handler) {
		File mFile = new File(localPath);
		// If the file does not exist, no task starts and the handler is never called.
		if (mFile.exists())
			{
			Object[] params = new Object[2];
			params[0] = "upMusicList";
			FileUploadTask fileuploadtask = new FileUploadTask(context, url,
					localPath, handler);
			fileuploadtask.execute(params);
			}
	}

	/**
	 * @param context
	 * @param url
	 * @param localPath
	 * @param handler
	 */
	public static void downMusicList(Context context, String url,
			String localPath, SyncHandler handler) {
		Object[] params = new Object[2];
		params[0] = "downMusicList";
		FileUploadTask fileuploadtask = new FileUploadTask(context, url,
				localPath, handler);
		fileuploadtask.execute(params);
	}

	/*---------------------------打包的    function--------------------------*/
	/**
	 * 生产信息
	 * 
	 * @param account
	 * @param access_token
	 * @param source
	 * @param t
	 * @param bizCode
	 * @return
	 */
	public static String getUrl(String account, String access_token,
			String source, String t, String bizCode) {
		// All values are concatenated unencoded, so callers must pass URL-safe text; name is fixed
		// to "1.xml".
		String url = SYNC_url + "/funambol/NewSyncApp/SyncAppService/baidumusic?"
				+ "account=" + account + "&access_token=" + access_token
				+ "&source=" + source + "&t=" + t
				+ "&proVer=1.0&device=7295&bizCode=" + bizCode
				+ "&procCode=1001&name=1.xml";
		return url;
	}

	public static String getUrl(String t, String bizCode) {
		String url = null;
		try {
			// The access token and t are UTF-8 URL-encoded, and t is sent both as t and as name.
			// String.valueOf turns a null into the text "null". If encoding throws, null is
			// returned.
			url = SYNC_url + "/funambol/NewSyncApp/SyncAppService/baidumusic?"
					+ "account=" + MediaApplication.USER_ID + "&access_token="
					+ URLEncoder.encode(String.valueOf(MediaApplication.APP_ACCESSTOKEN), "UTF-8") + "&source=" + "1010008"
					+ "&t=" + URLEncoder.encode(String.valueOf(t), "UTF-8") + "&proVer=1.0" + "&device=7295&bizCode="
					+ bizCode + "&procCode=1001&name=" + URLEncoder.encode(String.valueOf(t), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getUrl(String t, String name, String bizCode) {
		String url = null;
		try {
			// Only name is encoded here; the token and t go in as given. Any exception leaves url
			// null.
			url = SYNC_url + "/funambol/NewSyncApp/SyncAppService/baidumusic?"
					+ "account=" + MediaApplication.USER_ID + "&access_token="
					+ MediaApplication.APP_ACCESSTOKEN + "&source="
					+ "1010008" + "&t=" + t + "&proVer=1.0" + "&device=7295&"
					+ "bizCode=" + bizCode + "&procCode=1001&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8")
					;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 解析 个人平台list 下载地址 的json
	 * 
	 * @param jsonString
	 * @return 下载地址
	 * @throws JSONException
	 */
	public static String getDownLoad(String jsonString) throws JSONException {
		String loginNames = null;
		JSONObject jsonObj = new JSONObject(jsonString);
		// get throws JSONException when "downloadurl" is absent, and the cast requires its value
		// to be a string.
		loginNames = (String) jsonObj.get("downloadurl");
		System.out.print(loginNames);
		return loginNames;
	}

	/**
	 * 解析json，判断处理结果是否ok
	 * 
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	public static Boolean isOK(String jsonString) throws JSONException {
		String msg = null;
		JSONObject jsonObj = new JSONObject(jsonString);
		msg = (String) jsonObj.get("msg");
		System.out.print(msg);
		// The comparison is exact and case-sensitive, so "OK" yields false; a missing "msg" key
		// throws instead.
		if ("ok".equals(msg)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * net获得网络文件
	 * 
	 * @param mUrl
	 * @return
	 * 
	 * */
	public static String getNetFile(String mUrl) {
		StringBuffer strBuffer = new StringBuffer();
		try {
			URL url = new URL(mUrl);
			URLConnection conn = url.openConnection();
			InputStream inStream = conn.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inStream,
					"UTF-8");
			BufferedReader bufferReader = new BufferedReader(inputReader);
			try {
				String line = null;
				// readLine drops line breaks, so a multi-line body is joined with no separators.
				while ((line = bufferReader.readLine()) != null) {
					strBuffer.append(line);
				}
			} finally {
				bufferReader.close();
			}
			System.out.println(strBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null lets callers tell any failure (bad URL, I/O error) apart from an
			// empty body, which returns "".
			return null;
		}
		return strBuffer.toString();
	}

	public static int downMusicList(String mUrl, String T) {
		// T names the target file; FileOutputStream replaces any existing file at that path.
		String path =  SYNC_PATH + T + ".xml";
		try {
			URL url = new URL(mUrl);
			URLConnection conn = url.openConnection();
			InputStream inStream = conn.getInputStream();
			try {
				// Creates the playlist folder if needed. Its boolean result is ignored; if the
				// folder cannot be made, opening the stream throws and the method returns 404.
				new File(SYNC_PATH).mkdirs();
				FileOutputStream fout = new FileOutputStream(path);
				try {
					byte[] buffer = new byte[1204];
					int length;
					int bytesum = 0;
					while ((length = inStream.read(buffer)) != -1) {
						bytesum += length;
						System.out.println(bytesum);
						fout.write(buffer, 0, length);
					}
				} finally {
					fout.close();
				}
			} finally {
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 404;
		}
		// 10003 means the whole stream was copied; any exception before that gives 404.
		return 10003;
	}

	public static Integer getAllMusicList(String url, StringBuffer content) {
		HttpClient httpclient = new DefaultHttpClient();
		int statusCode;
		try {
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 reads the body. Lines are appended to content without clearing it
			// first, so callers pass an empty buffer.
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					content.append(line);
				}
				// 10000 is this method's success code; the other blocking calls use 10001, 10002,
				// 10003 and 10004.
				return 10000;
			} else {
				return 404;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 404;
		} finally {
			try {
				// Shutting down the connection manager releases the client's connections on both
				// success and failure paths; errors during shutdown are ignored.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {

			}

		}

	}

	public static Integer upMusicList(String url, String filePath,
			StringBuffer content) {
		HttpClient httpclient = new DefaultHttpClient();
		int statusCode;
		try {
			HttpPost httppost = new HttpPost(url);
			// The file is sent as a multipart part named "file1".
			FileBody bin = new FileBody(new File(filePath), "UTF-8");
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("file1", bin);// file1为请求后台的File upload;属性
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));
				String line = "";
				while ((line = rd.readLine()) != null) {
					content.append(line);
				}
				return 10001;
			} else {
				return 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 404;
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}

	}

	public static Integer getMusicListUrl(String url, StringBuffer content) {
		HttpClient httpclient = new DefaultHttpClient();
		int statusCode;
		try {
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "utf-8"));
				String line = "";
				while ((line = rd.readLine()) != null) {
					content.append(line);
				}
				System.out.println("json:" + content);
				// 10002 marks success here; the body is the JSON that getDownLoad can parse.
				return 10002;
			} else {
				return 404;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 404;
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {

			}

		}

	}
	
	public static void deleteMusicList(Context context,String url,SyncHandler handler){
		Object[] params = new Object[2];
		params[0] = "deleteMusicList";
		FileUploadTask fileuploadtask = new FileUploadTask(context, url,
				handler);
		fileuploadtask.execute(params);
	}
	public static Integer deleteMusicList(String url, StringBuffer content) {
		HttpClient httpclient = new DefaultHttpClient();
		int statusCode;
		try {
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					content.append(line);
				}
				// Success needs both HTTP 200 and a "msg" of "ok". A parse error is caught, and
				// every other path falls through to the final 404.
				if(isOK(content.toString())){
					return 10004;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {

			}

		}return 404;
	}
	/**
	 * 获得本地播放列表
	 * @param name
	 * @return
	 */
	public static List<JsonMusic> getLocalList(String name) {
		String path = SYNC_PATH + name + ".xml";
		// A null read (no file) and an unparsable list both return null.
		String LocalJson = ReadFromFile.readFile(path);
		if (LocalJson != null) {
			MusicList mMusicList = JsonUtil.jsonToMusicList(LocalJson);
			if (mMusicList != null) {
				List<JsonMusic> mMmusicsList = new ArrayList<JsonMusic>();
				mMmusicsList = mMusicList.getMusic();
				return mMmusicsList;
			} else {
				return null;
			}
		}
		return null;
	}
	public static MusicList getList(String name) {
		MusicList mMusicList = null;
		String path = SYNC_PATH + name + ".xml";
		String LocalJson = ReadFromFile.readFile(path);
		if (LocalJson != null) {
			// Unlike getLocalList, this returns the whole MusicList, not just its tracks.
			mMusicList = JsonUtil.jsonToMusicList(LocalJson);
			
		}
		return mMusicList ;
	}
	/**
	 *  获得当前播放列表
	 * 转换成JsonMusic格式的List
	 * @param mLovedMusicsList
	 * @return
	 */
	public static List<JsonMusic> getLocalList(List<YLMusic> mLovedMusicsList) {
		List<JsonMusic> mLocalLovedList = new ArrayList<JsonMusic>();
		// Each YLMusic becomes a JsonMusic with the audio ID as a decimal string, the song name
		// and the artist name. An empty input gives an empty list.
		for (int i = 0; i < mLovedMusicsList.size(); i++) {
			YLMusic myMusic = mLovedMusicsList.get(i);
			JsonMusic myJMusic = new JsonMusic();
			myJMusic.setmId(myMusic.getAudioID() + "");
			myJMusic.setmTitle(myMusic.getSongName());
			myJMusic.setmArtist(myMusic.getArtistNameEx());
			mLocalLovedList.add(myJMusic);
		}
		return mLocalLovedList;
	}

	/**
	 * 获得个人账号下面的play-list 列表
	 * @param mContext
	 * @param ID
	 * @param mHandler
	 */
	public static void getOnLineList(Context mContext, String ID,
			SyncHandler mHandler) {
		// ID is used as both t and name, with bizCode "010002".
		String url = NetUtil.getUrl(ID, "010002");
		NetUtil.getMusicListUrl(mContext, url, mHandler);
	}
	public static List<AllListItem> getAllListT(String string) {
		Gson mGson = new Gson();
		AllList mobjList = mGson.fromJson(string, AllList.class);
		List<AllListItem> mAllListItem = mobjList.getData();
		return mAllListItem;
	}

	public static void getAllT(Context context, SyncHandler mHandler) {
		// This URL has no t, name or device parameter and is sent with bizCode "010003".
		String url = SYNC_url + "/funambol/NewSyncApp/SyncAppService/baidumusic?"
				+ "account=" + MediaApplication.USER_ID + "&access_token="
				+ MediaApplication.APP_ACCESSTOKEN + "&source=" + "1010008"
				+ "&proVer=1.0" + "&bizCode=" + "010003"
				+ "&procCode=1001";
NetUtil.getAllMusicList(context, url, mHandler);
	}

	public static void Synchronization(final Context context,
			final AllListItem mAllListItem, final int flag,
			final SyncHandler mHandler) {

		// flag is stored on the item before any check, so it is set even when sync is skipped.
		mAllListItem.flag = flag;
		if (!MediaApplication.APP_ACCESSTOKEN.equals("") && getAPNType(context)==NetUtil.WIFI_NET) {
			if (DatabaseUtils.getBooleanSetting(context, 5)) {
				if (flag == 1) {
					// If the database has no tracks for T, no file is written, but the upload
					// below still runs with whatever file is already on disk.
					List<JsonMusic> mLovedList = new MyDatabaseUtils(context)
							.getPlaylistMusic(mAllListItem.getT());
					if (mLovedList != null) {
						MusicList mMusicList = new MyDatabaseUtils(context)
								.getMusicListInfos(mAllListItem.getT());
						// The date is stamped with hyphens between year, month, day, hour, minute
						// and second, then the list is serialized and saved under T.
						mMusicList.setDate(new SimpleDateFormat(
								"yyyy-MM-dd-HH-mm-ss").format(new Date()));
						mMusicList.setMusic(mLovedList);
						String mjson = JsonUtil.listToJson(mMusicList);
						SDCardUtil.saveToSdcard(mAllListItem.getT(), mjson);
					}
					// upList reads the file that saveToSdcard just wrote when tracks were found.
					NetUtil.upList(context, mAllListItem, mHandler);

				} else {
					// Any flag other than 1 fetches the online list's download URL instead of
					// uploading.
					NetUtil.getOnLineList(context, mAllListItem.getT(),
							mHandler);
				}
			}
		}

	}
	/**
	* 交集集合类
	* @param local
	* @param online
	* @return map
	*/
	public static HashMap<String, String> findSame(String[] local,
			String[] online) {
		// The intersection is built by indexing local in a map and keeping each online value found
		// there. Example: local {a,b} and online {b,c} give {b=b}. Duplicates collapse to one key.
		HashMap<String, String> result = new HashMap<String, String>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (int i = 0; i < local.length; i++) {
			hashMap.put(local[i], local[i]);
		}
		for (int i = 0; i < online.length; i++) {
			String temp = online[i];
			if (hashMap.get(temp) != null) {
				result.put(temp, temp);
			}
		}
		return result;
	}
	public static final int WIFI_NET =1; 
	public static final int CMWAP_NET =2; 
	public static final int CMNET_NET = 3;
	 // 获得当前网络类型
	public static int getAPNType(Context context){
		// -1 is returned when there is no active network or its type is neither mobile nor Wi-Fi.
		int netType=-1;
		ConnectivityManager connMgr = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo==null){
			return netType;
		}
		int nType = networkInfo.getType();
		System.out.println("networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo());
		if(nType==ConnectivityManager.TYPE_MOBILE){
			String extraInfo = networkInfo.getExtraInfo();
			// A mobile network whose extra info is "cmnet" in any case gives CMNET_NET; any other
			// mobile network, including null extra info, gives CMWAP_NET.
			if(extraInfo != null && extraInfo.toLowerCase().equals("cmnet")){
				netType = CMNET_NET;
			}
			else{
				netType = CMWAP_NET;
			}
		}
		else if(nType==ConnectivityManager.TYPE_WIFI){
			netType = WIFI_NET;
		}
		return netType;
	}

	public static void upList(final Context mContext, final AllListItem mAllListItem, final SyncHandler mSyncHandler) {
		// URL building and the file check run on a new thread, so the caller does not wait.
		// Exceptions there are swallowed without reaching the handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					String url = NetUtil.getUrl(mAllListItem.getT(),
							mAllListItem.getFilename(), "010001");
					String path =NetUtil.SYNC_PATH + mAllListItem.getT() + ".xml";
					NetUtil.upMusicList(mContext, url,
							path, mSyncHandler);
				} catch (Exception e) {

				}

			}
		});
		thread.start();
	}
	public static void deleteList(Context context,String T,SyncHandler handler){
		// Same gate as Synchronization: token present, Wi-Fi, and setting 5 on; otherwise nothing
		// is sent.
		if (!MediaApplication.APP_ACCESSTOKEN.equals("") && getAPNType(context)==NetUtil.WIFI_NET) {
			if (DatabaseUtils.getBooleanSetting(context, 5)) {
				// T supplies both t and name, with bizCode "010004"; the task tagged
				// "deleteMusicList" is started.
				String url =NetUtil.getUrl(T, "010004");
				NetUtil.deleteMusicList(context, url, handler);
			}
		}
	}
}
