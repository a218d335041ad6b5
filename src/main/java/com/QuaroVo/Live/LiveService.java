/*
 * A background service that loads the live resource list. Each GET_LIVE_DATA start intent is
 * queued to a HandlerThread, which posts device, package and install info to the given URL, saves
 * the reply to KooLive.dat and rebuilds the in-memory list. Items whose package is already
 * installed are left out and their ids are added to KooLive.ins, which goes back to the server on
 * the next request. Other items get their icon downloaded on a four-thread pool. mLockObj guards
 * the rebuild so that getDatas and getOpenFlag never see a half-built list.
 */
package com.QuaroVo.Live;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LiveService extends Service {
	private static final int THREAD_POOL_SIZE = 4;
	/**
	 * Set in onCreate; it is how LiveApi and ListAdapter reach the running instance, by casting it
	 * back to LiveService.
	 */
	private static Context mServiceContext = null;
	private ServiceHandler mServiceHandler = null;
	private Looper mServiceLooper = null;
	private ExecutorService mThreadPool;
	/**
	 * Rebuilt only by setResourceListDatas, and both of its callers hold mLockObj while it runs.
	 */
	private List<ListItemData> mDatas;
	private boolean mOpenFlag = false;

	/**
	 * Both fields are set in getLiveInfoData and read after the request in getLiveData, all on the
	 * service thread.
	 */
	private String existsPackagesName;
	private String packagesName;
	
	private final class ServiceHandler extends Handler {
		private ServiceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// This repeats onStart's action check, so only GET_LIVE_DATA intents reach
			// getLiveData.
			Intent i = (Intent)msg.obj;
			
			/**
			 * 加载频道列表
			 */
			if(i.getAction().equals(LiveApi.GET_LIVE_DATA)){
				getLiveData(i);
			}
		}
	}

	public static Context getServiceContext(){
		return mServiceContext;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// A single background-priority thread, so requests run one at a time in the order they
		// arrive.
		HandlerThread thread = new HandlerThread(LiveApi.TAG,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		mDatas = new ArrayList<ListItemData>();
		
		mServiceContext = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, such as after a restart, or an intent with no action is ignored.
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		
		Message msg = mServiceHandler.obtainMessage();
		
		// 获取频道数据
		if(action.equals(LiveApi.GET_LIVE_DATA)){
			msg.obj = intent;
			mServiceHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Quitting the looper drops queued requests; shutdown lets running icon downloads finish
		// but accepts no new ones.
		mServiceLooper.quit();
		
		mThreadPool.shutdown();
	}
	
	private Object mLockObj = new Object();
	
	/**
	 * 获取频道、广告数据
	 * 
	 * @param context
	 */
	private JSONObject getLiveInfoData(Context context) {
		// Example request body: {"liveInfo":{...},"appInfo":{"packName":...},"install":[12,34]}.
		// appInfo and install are added only when they are non-empty.
		JSONObject result = new JSONObject();
		
		try {
			JSONObject liveInfo = new JSONObject();
			liveInfo.put("imei", LiveApi.getLiveInfo(LiveApi.IMEI));
			liveInfo.put("imsi", LiveApi.getLiveInfo(LiveApi.IMSI));
			liveInfo.put("model", LiveApi.getLiveInfo(LiveApi.MODEL));
			liveInfo.put("os", LiveApi.getLiveInfo(LiveApi.SYS_OS));
			
			liveInfo.put("osVbn", LiveApi.getLiveInfo(LiveApi.SYS_VBN));
			liveInfo.put("title", LiveApi.getLiveInfo(LiveApi.GAME_ID));
			liveInfo.put("gameVbn", LiveApi.getLiveInfo(LiveApi.GAME_VBN));
			liveInfo.put("type", LiveApi.getLiveInfo(LiveApi.GAME_TYPE));
			
			liveInfo.put("chid", LiveApi.getLiveInfo(LiveApi.CHID));
			liveInfo.put("vbn", LiveApi.getLiveInfo(LiveApi.LIVE_VBN));
			result.put("liveInfo", liveInfo);
			
			//原自身存在的包名列表
			existsPackagesName = LiveApi.loadPackageName();
			// The result is kept in a field so that getLiveData can save it once the request has
			// succeeded.
			packagesName = LiveApi.getPackage(existsPackagesName);
			if(packagesName.length()>0){
				JSONObject appInfo = new JSONObject();
				appInfo.put("packName", packagesName);
				result.put("appInfo", appInfo);
			}
			
			//数组存放已安装游戏id
			String installTable = LiveApi.readData("KooLive.ins");
			if(installTable.length()>0){
				JSONArray idList = new JSONArray();
				// Example: the text "12,34" becomes the JSON array [12,34].
				String[] idArray = installTable.split(",");
				for(int i=0; i<idArray.length; i++){
					int id = Integer.parseInt(idArray[i]);
					idList.put(id);
				}
				result.put("install", idList);
			}
			
		} catch (JSONException je) {
			System.out.print(je);
		}
		
		return result;
	}
		
	/**
	 * 成功信息的json字符串格式
	 * 
	 * {"liveOpen":{"open":1},
		"resourceList":[{"iconUrl":"xxx.jpg","downUrl":"...","resourceId":"12","sort":"1","resourceName":"...","resourceType":"pkg","packName":"...","size":"12B","intro":"...","typeId":"1","dt":"..."}]}
		
		开关：open，属性值：0、-1（关闭）
		数据：resourceList
		图片：iconUrl
		下载：downUrl
		id：resourceId
		类型：resourceType（pkg:应用游戏，lv:图片剧，web:网址转道，app:推荐应用）
		名字：resourceName
		大小：size	
	 */
	private void getLiveData(Intent i){
		String result = null;
		
		// When offline, result stays null, so the list and KooLive.dat keep their earlier
		// contents.
		if(LiveApi.getNetState()) {
			String url = i.getStringExtra(LiveApi.URL);
			JSONObject param = getLiveInfoData(this);
			
			try {
				result = Utils.httpRequest(url, param);
				// The package list is saved only if httpRequest returned without throwing.
				LiveApi.savePackageName(packagesName, existsPackagesName);
			}
			catch (Exception e) {
				System.out.print(e);
			}
		}
		
		if(result != null && result.length() > 0) {
			//置入安全区域 防止错乱
			synchronized(mLockObj) {
				LiveApi.writeData(result, "KooLive.dat");
				//设置远程服务器下发的频道数据
				setResourceListDatas(result);
			}
		}
	}
	
	private void setResourceListDatas(String result) {
		try {
			JSONObject root = new JSONObject(result);
			JSONObject liveOpen = root.getJSONObject("liveOpen");
			
			int open = liveOpen.getInt("open");
			
			// An open value of 0 or less, such as -1, turns the feature off and leaves the
			// previous list untouched.
			mOpenFlag = open > 0;
			if(mOpenFlag) {
				JSONArray resourceList = root.getJSONArray("resourceList");
				int length = resourceList.length();

				// Cleared only after resourceList is found; a parse error later in the loop leaves
				// the list partly filled.
				mDatas.clear();
				
				String installTable = LiveApi.readData("KooLive.ins");
				boolean isModify = false;
				
				for(int i=0; i < length; i++) {
					JSONObject item = resourceList.getJSONObject(i);
					ListItemData tempItem = new ListItemData(item);
					if(tempItem != null) {
						String packName = tempItem.getString(tempItem.PACKNAME);
						
						//判断是否已经安装
						if(!LiveApi.isInstall(packName)){
							mDatas.add(tempItem);
							
							//更新列表图标
							String uri = tempItem.getString(tempItem.ICON_URL);
							downloadIcon(uri);
						}else{
							// Read as an int, so "12" and 12 compare the same; an unreadable id
							// becomes "-1".
							String rId = tempItem.getInt(tempItem.RESOURCE_ID)+"";
							//id未存在表中，插入（按逗号分隔的整项比较）
							if(!("," + installTable + ",").contains("," + rId + ",")){
								if(installTable.length()>0){
									installTable += ",";
								}
								installTable += rId;
								isModify = true;
							}
						}
					}
				}
				// Written once after the loop, and only if a new id was added.
				if(isModify){
					LiveApi.writeData(installTable, "KooLive.ins");
				}
			}
		} catch (JSONException je) {
			System.out.print(je);
		}
	}

	private void downloadIcon(final String uri) {
		// Icons already saved locally are not downloaded again.
		if (!LiveApi.isExistsFile(uri)) {
			mThreadPool.submit(new Runnable() {
				public void run() {
					LiveApi.loadAndSaveImage(uri);
				}
			});
		}
	}
	
	/**
	 * Returns a copy of the live list, taken under the lock that guards its rebuild.
	 */
	public List<ListItemData> getDatas() {
		synchronized(mLockObj) {
			return new ArrayList<ListItemData>(mDatas);
		}
	}
	
	public boolean getOpenFlag() {
		
		boolean result = false;
		
		synchronized(mLockObj) {
			// Reloads from the saved KooLive.dat, not the network. An open flag with no
			// uninstalled items still returns false, because the list must be non-empty.
			if(LiveApi.getNetState()) {
				String rs = LiveApi.readData("KooLive.dat");
				setResourceListDatas(rs);
				if(mDatas.size() > 0) {
					result = mOpenFlag;
				}
			}
		}
		
		return result;
	}
}
