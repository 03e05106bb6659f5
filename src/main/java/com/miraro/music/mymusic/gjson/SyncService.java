/*
 * Syncs playlists between the local database and the server each time the service is started.
 * onStartCommand asks NetUtil to delete the MediaApplication.RECENTPLAYLIST list, loads the local
 * playlists into local_NO and requests the online list, whose reply reaches mHandler. The handler
 * sorts every online id into sameID (also local) or online_NL (online only), which leaves local_NO
 * with ids found only locally. Each map is then passed to NetUtil.Synchronization one entry at a
 * time, each map on its own three-thread pool, with codes 3, 1 and 2 respectively. Binding is not
 * offered, since onBind returns null.
 */
package com.miraro.music.mymusic.gjson;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.miraro.music.main.application.MediaApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends Service implements Updata{
	String[] Playlists;
	private List<AllListItem> myAllListItem = new ArrayList<AllListItem>();
	/**
	 * Ids present both locally and online, mapped to the local value taken from local_NO.
	 */
	HashMap<String, String> sameID = new HashMap<String, String>();
	HashMap<String, String> alllist = new HashMap<String, String>();
	/**
	 * Online-only ids, each mapped to itself.
	 */
	HashMap<String, String> online_NL = new HashMap<String, String>();
	/**
	 * Local playlists keyed by id; after the split it holds only ids with no online match.
	 */
	HashMap<String, String> local_NO = new HashMap<String, String>();
	private AllList mobjList;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NetUtil.deleteList(getBaseContext(), MediaApplication.RECENTPLAYLIST,new SyncHandler(getBaseContext()));
		MyDatabaseUtils ml = new MyDatabaseUtils(getBaseContext());
		local_NO = ml.getAllPlaylists();
		// Cleared on each start so ids from an earlier run are not synced again; local_NO is
		// replaced from the database just above.
		sameID = new HashMap<String, String>();
		online_NL = new HashMap<String, String>();
		NetUtil.getAllT(getBaseContext(), mHandler);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private SyncHandler mHandler = new SyncHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 10000 is acted on; any other code is ignored.
			switch (msg.what) {
			case 10000:
				String jsonStr = msg.obj.toString();
				String status = (String) JsonUtil.getJsonValue(jsonStr,"status");
				// Only a reply whose status is "0" is parsed; otherwise the maps keep what
				// onStartCommand set and the blocks below still run, so every local playlist goes
				// out with code 1.
				if (status != null && status.equals("0")) {
					mobjList = new Gson().fromJson(jsonStr, AllList.class);
					myAllListItem = mobjList.getData();
					if(myAllListItem != null && myAllListItem.size() > 0)
					{
						// Split the online playlists into ones also present locally and ones only online
						for (int i = 0; i < myAllListItem.size(); i++)
						{
							MyDatabaseUtils ml = new MyDatabaseUtils(getBaseContext());
							if (ml.isPlaylistIDExist(myAllListItem.get(i).getT())) {
								// The local value is read before the remove; in the reverse order
								// null would be stored. Example: local_NO {a:x, b:y} and online
								// ids a and c give sameID {a:x}, local_NO {b:y}, online_NL {c:c}.
								sameID.put(myAllListItem.get(i).getT(), local_NO.get(myAllListItem.get(i).getT()));
								local_NO.remove(myAllListItem.get(i).getT());
							} else {
								online_NL.put(myAllListItem.get(i).getT(),myAllListItem.get(i).getT());
							}
						}
					}
				}
				
				if(sameID != null && sameID.size() > 0)
				{
					Set<Map.Entry<String, String>> setSameID = sameID.entrySet();
					ExecutorService fixedThreadPool3 = Executors.newFixedThreadPool(3);
					for (final Map.Entry<String, String> entry : setSameID)
					{
						fixedThreadPool3.execute(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Each task builds its SyncHandler on this pool thread, so the
									// thread needs its own Looper first; loop then keeps the
									// thread serving that handler until the looper quits, so at
									// most three entries of a map are in flight at once.
									Looper.prepare();
									AllListItem mAllListItem = new AllListItem(entry.getKey(),entry.getValue());
									NetUtil.Synchronization(getBaseContext(),mAllListItem, 3,new SyncHandler(getBaseContext(), mAllListItem, SyncService.this));
									Looper.loop();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					// shutdown lets queued tasks still run but accepts no new ones and does not
					// wait for them.
					fixedThreadPool3.shutdown();
				}
				
				if(local_NO != null && local_NO.size() > 0)
				{
					ExecutorService fixedThreadPool1 = Executors.newFixedThreadPool(3);
					Set<Map.Entry<String, String>> setlocal_NO = local_NO.entrySet();
					for (final Map.Entry<String, String> entry : setlocal_NO)
					{
						fixedThreadPool1.execute(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Looper.prepare();
									AllListItem mAllListItem = new AllListItem(entry.getKey(),entry.getValue());
									NetUtil.Synchronization(getBaseContext(),mAllListItem, 1,new SyncHandler(getBaseContext(), mAllListItem, SyncService.this));
									Looper.loop();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					fixedThreadPool1.shutdown();
				}
				if(online_NL != null && online_NL.size() > 0)
				{
					Set<Map.Entry<String, String>> setonline_NL = online_NL.entrySet();
					ExecutorService fixedThreadPool2 = Executors.newFixedThreadPool(3);
					for (final Map.Entry<String, String> entry : setonline_NL)
					{
						fixedThreadPool2.execute(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Looper.prepare();
									AllListItem mAllListItem = new AllListItem(entry.getKey(),entry.getValue());
									NetUtil.Synchronization(getBaseContext(),mAllListItem, 2,new SyncHandler(getBaseContext(), mAllListItem, SyncService.this));
									Looper.loop();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					fixedThreadPool2.shutdown();
				}
				break;
			}
		}
	};

	@Override
	public void UpdataMS() {
	}
}
