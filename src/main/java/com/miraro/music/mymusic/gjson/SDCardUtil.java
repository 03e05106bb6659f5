/*
 * Reports whether external storage is mounted and where its root is, and writes a string to an
 * XML-named file in the sync directory. saveToSdcard creates that directory when it is absent and
 * hands the open stream to write, turning any failure into a false result.
 */
package com.miraro.music.mymusic.gjson;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SDCardUtil {

    /**
     * Returns null rather than a path when the storage state is anything other than mounted, so
     * callers must check for null.
     */
    public static String getSDCardPath(){
        String sdcardPath = null;
        boolean isSDCardExist = isSDCardExist();
        if(isSDCardExist){
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }

    public static String getSDCardState(){ //获取SD卡当前状态
        return Environment.getExternalStorageState();
    }

    public static boolean isSDCardExist(){ //判断SD卡是否存在
        return getSDCardState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean saveToSdcard(String Name, String Content){ //写入文件的方法
        boolean flag=false;
        /** 创建目录 */
        String path=NetUtil.SYNC_PATH; //存储路径
        try{
            File mFlie=new File(path);
            if(!mFlie.exists()){
                mFlie.mkdirs();
            }

            // The file name is the sync path, the given name and ".xml" joined as-is, and false
            // opens it to overwrite any earlier copy.
            FileOutputStream fos = new FileOutputStream(path+Name+".xml",false);
            flag =write(Content, fos);
        }catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * Returns true only after the text has been written and flushed; any IOException reaches the
     * caller, and the finally closes the writer either way.
     */
    private static boolean write(String fileContent, FileOutputStream fos) throws IOException {
        //这里写入成功返回true
        BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(fos));
        try{
            bw.write(fileContent);
            bw.flush();
        }finally{
            bw.close();
        }
        return true;
    }

}
