package cn.ixtato.player.core;

import android.content.Context;
import android.os.Environment;

public class CBoxFileUtil {
 
    private final static String  APP_FILE_DIRECTORY = "ixtato.cn";
	/**
	 * @info 获取data根目录
	 */
	public static String getDataPath(){
		// Returns the data directory followed by "/data/", for example "/data/data/".
		return Environment.getDataDirectory().getAbsolutePath()+"/data/";
	}
	 
	/**
	 *
	 * @info 判断是否包含sdcard
	 */
	public static  boolean hasSDCard(){
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}
	 
	 /**
	 * @info 获取数据根目录
	 */
	public static String getRootFilePath(){
    	 return hasSDCard()? Environment.getExternalStorageDirectory().getAbsolutePath()+"/": getDataPath();
    }
	
	/**
	 * @info 获取数据根目录
	 */
	public static String getRootFilePath(Context context){
    	 // getExternalFilesDir can return null even when storage is mounted, and then the data
    	 // path is used instead. Every branch ends in "/".
    	 return hasSDCard()&&(context.getExternalFilesDir(null)!= null)? context.getExternalFilesDir(null).getAbsolutePath()+"/": getDataPath();
    }
    
	
	/**
	 * @info 获客户端存放目录 cntv.cn
	 */
	public static String   getAppFilePath(){
		// No separator is added here, because the root path already ends with "/", giving
		// ".../ixtato.cn".
		return    getRootFilePath()+APP_FILE_DIRECTORY;
	}
	
	
	/**
	 * @info 获客户端存放目录  cntv.cn
	 */
	public static String   getAppFilePath(Context context){
		return    getRootFilePath(context)+APP_FILE_DIRECTORY;
	}
}
