/*
 * Drives a playlist sync with a server by acting on message codes posted to this Handler. Code
 * 10002 carries the server's reply to the list request: it either uploads the local list or
 * downloads the cloud copy on a worker thread. The cloud copy is then merged with the local
 * playlist (flag 3) or replaces it (flag 2). Code 10001 carries the upload reply, and code 10007
 * asks for a refresh. Worker threads post 10007 back through this handler, so the refresh runs on
 * the looper of the thread that built it. The mSyncHandler self-reference lets nested runnables
 * pass this handler to NetUtil.
 */
package com.miraro.music.mymusic.gjson;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miraro.music.database.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncHandler extends Handler {

    /**
     * mAllListItem supplies the playlist id through getT() and the sync mode through its flag
     * field. updata is set only by the three-argument constructor and is null-checked before use.
     */
    Context mContext;
    SyncHandler mSyncHandler;
    AllListItem mAllListItem;
    MusicList mMusicList;
    Updata updata;
    public SyncHandler( Context mContext,AllListItem mAllListItem,Updata updata) {
        this.mSyncHandler=this;
        this.mContext = mContext;
        this.mAllListItem = mAllListItem;
        this.updata=updata;
    }

    public SyncHandler( Context mContext,AllListItem mAllListItem) {
        this.mSyncHandler=this;
        this.mContext = mContext;
        this.mAllListItem = mAllListItem;
    }
    public SyncHandler( Context mContext) {
        this.mSyncHandler=this;
        this.mContext = mContext;
    }
    @Override
    protected void finalize() throws Throwable {
        deleteFile();
        super.finalize();
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Upload reply. The refresh is posted whether or not isOK returns true or throws.
            case 10001://上传
               final Object responseObj = msg.obj;
                        boolean flag = false;
                        try {
                            flag = NetUtil.isOK(responseObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendEmptyMessage(10007);
                break;
            case 10002:
                Object responseObj2= msg.obj;
               try {
                   String jsonStr= responseObj2.toString();
                   // If there is no status, the message is dropped. A "0" status leads to the
                   // download path for getMusicList, and any other status uploads the local list
                   // instead.
                   String status=(String) JsonUtil.getJsonValue(jsonStr, "status");
                    if (status!=null){
                        if(status.equals("0")){
                            final String method=(String) JsonUtil.getJsonValue(jsonStr, "method");
                            // If method is absent, this call throws, and the catch at the end of
                            // the case swallows it.
                            if(method.equals("getMusicList")) {
                                final String downloadurl = (String) JsonUtil.getJsonValue(jsonStr, "downloadurl");
                                // An empty download address means no cloud copy exists, so the
                                // local list is uploaded instead.
                                if (!downloadurl.equals("")){//有下载地址，下载云端清单
                                        // This handler is created while handleMessage runs on this
                                        // handler's looper thread, so it posts to that same
                                        // looper. It is used only when the playlist IDs do not
                                        // match.
                                        final SyncHandler deleteHandler = new SyncHandler(mContext);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This gives the worker thread a Looper, which is
                                                // quit at the end so the thread can finish.
                                                Looper.prepare();
                                                // For an id of "list1", the download is stored as
                                                // "list1B", which is the same name getLocalList
                                                // reads below. Only a 10003 result leads to the
                                                // merge or replace steps.
                                                int inFlag1 = NetUtil.downMusicList(downloadurl, mAllListItem.getT().replace(".xml","")+"B");//下载并将下载到的清单存至本地
                                                if (inFlag1 == 10003) {
                                                    if (mAllListItem.flag == 3) {//合并本地和远程的
                                                        List<JsonMusic> mOnLineList = NetUtil.getLocalList(mAllListItem.getT()+"B");//解析下载到本地的云端清单
                                                       final List<JsonMusic> mLocalList = new MyDatabaseUtils(mContext).
                                                                getPlaylistMusic(mAllListItem.getT());
                                                        // The local database rows and the parsed cloud rows
                                                        // are merged into one song list. That list becomes
                                                        // the music of the stored playlist info and is then
                                                        // saved and inserted.
                                                        final List<JsonMusic> combineList = JsonUtil.combine(mContext,mLocalList, mOnLineList);
                                                        mMusicList = new MyDatabaseUtils(mContext).getMusicListInfos(mAllListItem.getT());
                                                        if (mMusicList != null) {
                                                            // Stamps the merged list with the current time in
                                                            // the pattern year-month-day-hour-minute-second,
                                                            // separated by dashes.
                                                            mMusicList.setDate(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
                                                            mMusicList.setMusic(combineList);
                                                            String mjson = JsonUtil.listToJson(mMusicList);
                                                            // The upload runs only if the JSON file was written.
                                                            // Its reply returns here as 10001, which posts a
                                                            // second 10007 alongside the one from the database
                                                            // thread below.
                                                            if (SDCardUtil.saveToSdcard(mAllListItem.getT(), mjson)) {//保存json文件
                                                                NetUtil.upList(mContext, mAllListItem, mSyncHandler);//上传清单，结果返回10001
                                                            }
                                                            //将合并后的歌曲添加到本地清单
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The nested thread needs its own Looper for the
                                                                    // same reason as the outer one, and it quits that
                                                                    // Looper after posting the refresh.
                                                                    Looper.prepare();
                                                                    // The playlist rows are written in parallel with the
                                                                    // upload. Each song is also inserted as a music record;
                                                                    // null statements are skipped, and the rest run as one
                                                                    // batch before the refresh.
                                                                    String sql = null;
                                                                    List<String> sqls = new ArrayList<>();
                                                                    for (int i = 0; i < combineList.size(); i++) {
                                                                        sql =  new MyDatabaseUtils(mContext).addPlaylistDatas("" + combineList.get(i).getmId(),mAllListItem.getT());
                                                                        if(sql!=null)
                                                                            sqls.add(sql);
                                                                        new MyDatabaseUtils(mContext).insertMusics(combineList.get(i));
                                                                    }
                                                                    new MyDatabaseUtils(mContext).execSqlBatch(sqls);
                                                                    // The refresh is posted only after the batch has
                                                                    // finished, so observers see the full set of
                                                                    // playlist rows.
                                                                    sendEmptyMessage(10007);
                                                                    Looper.myLooper().quit();
                                                                }
                                                            }).start();//完成后请求ui更新
                                                        }
                                                    } else if (mAllListItem.flag == 2) {//将云端的清单id1和歌曲信息  覆盖本地的id1和歌曲
                                                        mMusicList = NetUtil.getList(mAllListItem.getT()+"B");
                                                        if (mMusicList != null) {
                                                            // The cloud list is applied only when its ID equals
                                                            // the local playlist id. A null or different ID
                                                            // sends a delete request for the local id through
                                                            // deleteHandler.
                                                            if(mMusicList.getID()!=null&&mMusicList.getID().equals(mAllListItem.getT()))
                                                            {
                                                                // Songs are inserted only after addPlaylist reports
                                                                // success. If it fails, nothing is written and no
                                                                // refresh is posted from this branch.
                                                                if (new MyDatabaseUtils(mContext).addPlaylist(mMusicList)) {
                                                                    final List<JsonMusic> combineList1 = mMusicList.getMusic();
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Looper.prepare();
                                                                            String sql = null;
                                                                            List<String> sqls = new ArrayList<>();
                                                                            // The per-song steps match the merge path: collect
                                                                            // the non-null playlist-row statements, insert each
                                                                            // song record, run the batch, then post 10007.
                                                                            for (int i = 0; i < combineList1.size(); i++) {
                                                                                sql =  new MyDatabaseUtils(mContext).addPlaylistDatas("" + combineList1.get(i).getmId(),mAllListItem.getT());
                                                                                if(sql!=null)
                                                                                    sqls.add(sql);
                                                                                new MyDatabaseUtils(mContext).insertMusics(combineList1.get(i));
                                                                            }
                                                                            new MyDatabaseUtils(mContext).execSqlBatch(sqls);
                                                                            sendEmptyMessage(10007);
                                                                            Looper.myLooper().quit();
                                                                        }
                                                                    }).start();//清单内的歌曲添加到本地清单
                                                                }
                                                            }else
                                                                NetUtil.deleteList(mContext, mAllListItem.getT(),deleteHandler);//清单ID不一致，删除该清单
                                                        }
                                                    }

                                                }
                                                // The outer worker's Looper is quit on every path,
                                                // including a failed download or an unknown flag, so
                                                // the thread can end.
                                                Looper.myLooper().quit();
                                            }
                                        }).start();
                                }else
                                    NetUtil.upList(mContext, mAllListItem, mSyncHandler);//无下载地址，上传
                            }
                        }else
                            NetUtil.upList(mContext, mAllListItem, mSyncHandler);//status不为0时上传清单
                    }
               }catch (Exception e){e.printStackTrace();}
                break;
            // Observers of the playlist-data URI are notified first, then the optional Updata
            // callback runs. The case then falls into default, which only breaks.
            case 10007:
                deleteFile();
                mContext.getContentResolver().notifyChange(
                        Constants.CONTENT_PLAYLISTDATAS_URI,null);
                if(updata!=null)updata.UpdataMS();
            default:
                break;
        }
    }

   void deleteFile(){
        if(mAllListItem!=null) {
            try {
                String path = NetUtil.SYNC_PATH + mAllListItem.getT() + ".xml"; //存储路径
                String path1 = NetUtil.SYNC_PATH + mAllListItem.getT() + "A" + ".xml"; //存储路径
                String path2 = NetUtil.SYNC_PATH + mAllListItem.getT() + "B" + ".xml"; //存储路径
                File mfile = new File(path);
                if (mfile.exists()) {
                }
                File mfile1 = new File(path1);
                if (mfile1.exists()) {
                }
                File mfile2 = new File(path2);
                if (mfile2.exists()) {
                }
            } catch (Exception e) {
            }
        }
    }
}
