/*
 * Static entry point shared by the host app and LiveService. initLiveData must run first, because
 * every helper that touches files, packages, network state, intents or device ids uses the context
 * it stores. Starting the service, opening LiveActivity and opening a URL are posted to a Handler
 * and run later on its thread, not inside the caller. getLiveInfo gathers device and game fields,
 * either one at a time or as the query string appended to download links. Icons and saved data
 * live under the app's private data folder.
 */
package com.QuaroVo.Live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

public class LiveApi {
	// live的地址
	public static final String LIVE_PATH = "http://live.example/weblive/live/live.do?";
	
	// intent 消息，连接服务器更新内容
	public static final String GET_LIVE_DATA = "com.quarovo.GET_LIVE_DATA";
	
	// 消息内容，连接live的地址
	public static final String URL = "URL";
	
	// log tag
	public static final String TAG = "LIVE";
	
	// LiveInfo Index
	public static final int IMEI = 0;
	public static final int IMSI = 1;
	public static final int MODEL = 2;
	public static final int SYS_OS = 3;
	public static final int SYS_VBN = 4;
	public static final int GAME_ID = 5;
	public static final int GAME_VBN = 6;
	public static final int GAME_TYPE = 7;
	public static final int CHID = 8;
	public static final int LIVE_VBN = 9;

	/**
	 * Read once through getLiveInfo and then cached; only a null value is fetched again on a later
	 * call.
	 */
	private static String mIMEI = null;
	private static String mIMSI = null;
	private static String mLiveVbn = null;

	public static LiveEvent getLiveEvent() {
		return mLiveEvent;
	}
	
	/**
	 * Exit callback passed to initLiveData; callers get it back through getLiveEvent.
	 */
	private static LiveEvent mLiveEvent = null;
	private static Context mContext = null;
	
	private static final int MSG_OPEN_SERVER 		= 0;
	private static final int MSG_OPEN_LIVE 			= 1;
	private static final int MSG_OPEN_URL			= 2;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * that thread needs a Looper; all three message kinds are handled there in the order they were
	 * posted.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_OPEN_SERVER:
				String url = (String) msg.obj;
				startService(url);
				break;
			case MSG_OPEN_LIVE:
				Context context = (Context) msg.obj;
				startLive(context);
				break;
			case MSG_OPEN_URL:
				String gameUrl = (String) msg.obj;
				startBrowser(gameUrl);
				break;
			}
		}
	};

	public interface LiveEvent {
		void exit();
	}
	
	/**
	 * The context is stored before getLiveData posts its message, because startService reads
	 * mContext when that message runs.
	 */
	public static void initLiveData(final Context context, final String url, final LiveEvent liveEvent) {
		mLiveEvent = liveEvent;
		mContext = context;
		getLiveData(url);
	}
	
	/**
	 * This reparses the saved KooLive.dat on the caller's thread and needs LiveService to be
	 * created; it returns false when offline.
	 */
	public static boolean getOpenFlag() {
		return ((LiveService)LiveService.getServiceContext()).getOpenFlag();
	}
	
	public static void openLive(final Context context) {
		sendMessage(MSG_OPEN_LIVE, context);
	}
	
	/**
	 * 获取游戏的信息
	 * 
	 * @param whichFlag 信息类型
	 * @return null表示参数非法
	 */
	@SuppressWarnings("deprecation")
	public static Object getLiveInfo(int whichFlag) {
		Object result = null;
		switch(whichFlag) {
		case IMEI:
			if(mIMEI == null) {
				mIMEI = Utils.getIMEI(mContext);
			}
			result = mIMEI;
			break;
		case IMSI:
			if(mIMSI == null) {
				mIMSI = Utils.getIMSI(mContext);
			}
			result = mIMSI;
			break;
		case MODEL:
			// Spaces are removed, so "Pixel 7" becomes "Pixel7"; no other character is changed.
			result = Build.MODEL.replace(" ", "");
			break;
		case SYS_OS:
			result = "android";
			break;
		case SYS_VBN:   //系统版本号
			result = Build.VERSION.RELEASE;
			break;
		case GAME_ID:
			result = "34";
			break;
		case GAME_VBN:
			result = "1.0.5";
			break;
		case GAME_TYPE:
			result = "2";
			break;
		case CHID:
			result = Utils.getAppInterMeta(mContext, "TD_CHANNEL_ID");
			break;
		case LIVE_VBN:
			if(mLiveVbn == null) {
				mLiveVbn = "3.0";
			}
			result = mLiveVbn;
			break;
		}
		return result;
	}
	
	/**
	 * 获取游戏的信息
	 * 
	 * 生成的信息格式如下：
	 * "imei=...&imsi=...&model=...&os=android&osVbn=...&
	 * gameVbn=1.0.5&title=34&type=2&chid=...&vbn=3.0"
	 */
	public static String getLiveInfo() {
		// Values are joined without URL encoding, and a null field appears as the text "null", for
		// example "imsi=null".
		String result = "";
		Object imei = getLiveInfo(IMEI);
		Object imsi = getLiveInfo(IMSI);
		Object model = getLiveInfo(MODEL);
		Object os = getLiveInfo(SYS_OS);
		Object osVbn = getLiveInfo(SYS_VBN);
		Object title = getLiveInfo(GAME_ID);
		Object gameVbn = getLiveInfo(GAME_VBN);
		Object type = getLiveInfo(GAME_TYPE);
		Object chid = getLiveInfo(CHID);
		Object vbn = getLiveInfo(LIVE_VBN);
		
		result = "imei=" + imei + "&imsi=" + imsi;
		result += "&model=" + model + "&os=" + os + "&osVbn=" + osVbn;
		result += "&gameVbn=" + gameVbn + "&title=" + title + "&type=" + type;
		result += "&chid=" + chid + "&vbn=" + vbn;
		
		return result;
	}
	
	/**
	 * 加载远程服务器的图片，存放到本地
	 * 
	 * @param uri 图片的url
	 */
	public static void loadAndSaveImage(final String uri) {
		String path = getFilePathFromUrl(uri);
		Utils.loadAndSaveImage(uri, path);
	}
	
	/**
	 * 获取图片的Drawable
	 * 
	 * @param uri 图片的url
	 */
	public static Drawable getImageDrawable(final String uri) {
		String path = getFilePathFromUrl(uri);
		return Utils.getImageDrawable(mContext, path);
	}
	
	/**
	 * 获取网络状态
	 * 
	 */
	public static boolean getNetState() {
		return Utils.getNetState(mContext);
	}
	
	/**
	 * 判断图片是否存在
	 * 
	 * @param uri 图片的url
	 * @return true表示存在，false表示不存在
	 */
	public static boolean isExistsFile(final String uri){
		String path = getFilePathFromUrl(uri);
		return Utils.isExistsFile(path);
	}
	
	/**
	 * 写数据
	 * 
	 * @param data 要写入文件的数据
	 * @param filename 文件名
	 */
	public static void writeData(final String data, final String filename) {
		Utils.writeData(mContext, data, filename);
	}
	
	/**
	 * 读取数据
	 * 
	 * @param filename 文件名
	 */
	public static String readData(final String filename) {
		return Utils.readData(mContext, filename);
	}
	
	/**
	 * 获取游戏包名
	 * @param existsPackages
	 */
	public static String getPackage(String existsPackages){
		return Utils.getPackage(mContext, existsPackages);
	}
	
	/**
	 * 读取包名列表
	 */
	public static String loadPackageName(){
		// KooLive.sav holds the comma-joined package list that savePackageName writes.
		return readData("KooLive.sav");
	}
	
	/**
	 * 保存包名列表
	 * @param packagesName
	 * @param existsPackagesName
	 */
	public static void savePackageName(final String packagesName, final String existsPackagesName) {
		// Example: existing "a.b" and new "c.d" give "a.b,c.d". When packagesName is empty nothing
		// is written and the old file stays as it is.
		String allPackages = (existsPackagesName !=null && existsPackagesName.length()>0)?(existsPackagesName+","):"";
		if(packagesName.length()>0){
			allPackages += packagesName;
			writeData(allPackages, "KooLive.sav");
		}
	}
	
	/**
	 * 判断游戏是否已经安装
	 * @param packageName
	 */
	public static boolean isInstall(final String packageName) {
		return Utils.isInstall(mContext, packageName);
	}
	
	public static void browserInterface(final String gameUrl) {
		sendMessage(MSG_OPEN_URL, gameUrl);
	}
	
	// 关闭服务事件
	public static void closeService(){
		// Stopping the service runs its onDestroy, which drops queued requests.
		Intent i = new Intent(mContext, LiveService.class);
		mContext.stopService(i);
	}
	
	@SuppressLint("SdCardPath")
	private static String getLivePath() {
		// Root of every local file path built from a URL, under the package's internal data
		// folder.
		return "/data/data/"
				+ Utils.getPackageName(mContext)
				+ "/";
	}
	
	private static void startService(String url) {
		Intent i = new Intent(mContext, LiveService.class);
		// The action is required, because LiveService.onStart ignores intents with no action or a
		// different one.
		i.setAction(GET_LIVE_DATA);
		i.putExtra(URL, url);
		mContext.startService(i);
	}
	
	/**
	 * 更新频道列表数据
	 * 
	 */
	private static void getLiveData(final String url) {
		sendMessage(MSG_OPEN_SERVER, url);
	}
	
	/**
	 * 把默认的文件路径字符串转换成本地的路径字符串
	 * @param uri 外网服务器的url
	 */
	private static String getFilePathFromUrl(final String uri) {
		return getLivePath() + getFilenameFromUrl(uri);
	}
	
	/**
	 * 获得文件名
	 * @param uri 文件url
	 */
	private static String getFilenameFromUrl(final String uri) {
		int pos = uri.lastIndexOf("/");
		return uri.substring(pos+1);
	}
	
	private static void startLive(Context context) {
		// Uses the context passed to openLive, not the one stored by initLiveData.
		Intent intent = new Intent(context, LiveActivity.class);	
		context.startActivity(intent);
	}
	
	private static void startBrowser(String gameUrl) {
		Utils.browserInterface(mContext, gameUrl);
	}
	
	private static void sendMessage(int what, Object obj) {
		// The message is only queued, so the caller returns before the service, activity or
		// browser is started.
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		handler.sendMessage(msg);
	}
}
