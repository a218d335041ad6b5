/*
 * Static helpers for an Android app. They cover HTTP calls, image download and caching, device and
 * package queries, private-file storage and launching a browser. Most methods are independent, but
 * two groups work together. loadAndSaveImage runs downloadByte, decodes the bytes, and passes the
 * bitmap to saveImageFile. writeData and readData share a chunked record format on the same
 * private file. Most methods catch their errors and print them instead of throwing; httpRequest
 * and downloadByte rethrow.
 */
package com.QuaroVo.Live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Utils
{
	/**
	 * Posts data to url and returns the response body as a String, or null when the entity has no
	 * content stream. The JSON text is URL-encoded and sent as a plain string entity. The reply is
	 * decoded with the platform default charset. Any failure is printed and rethrown to the
	 * caller.
	 */
	public static String httpRequest(String url,JSONObject data)throws Exception
	{
		String result = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpparams = httpclient.getParams(); 
        try
        {
        	HttpPost request = new HttpPost(url);
        	if(data != null)
        	{
	        	String body = URLEncoder.encode(data.toString(),"utf-8");
	        	request.setEntity(new StringEntity(body));
        	}
            // Connect and read timeouts of 30 seconds each must be set before execute to apply to
            // this request.
            HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
            HttpConnectionParams.setSoTimeout(httpparams, 30000);
            HttpResponse response = httpclient.execute(request);
            is = response.getEntity().getContent();
            if(is != null)
            {
            	baos = new ByteArrayOutputStream();
            	byte[] buffer = new byte[1024];
            	int readsize;
            	while((readsize = is.read(buffer)) != -1)
            	{
            		baos.write(buffer, 0, readsize);
            	}
            	result = new String(baos.toByteArray());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
        	try
        	{
        		if(baos != null)
        			baos.close();
        		if(is != null)
        			is.close();
        	}
        	catch (IOException e) {
        		throw e;
			}
        }
		return result;
	}
	
	/**
	 * Silently does nothing when the download gives no bytes, for example on a non-200 reply, or
	 * when the bytes do not decode. IO errors are printed only.
	 */
	public static void loadAndSaveImage(String imagePath, String filePath) {
		Bitmap bitmap;
		try {
			byte[] data = downloadByte(imagePath);
			if(data != null){
				bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
				// null when the bytes are no image; nothing is saved, so a later call tries again.
				if(bitmap != null){
					saveImageFile(bitmap, filePath);
				}
			}
		} catch (IOException ioe) {
    		System.out.print(ioe);
		}
	}

	/**
	 * Returns the whole body only for HTTP 200; any other status yields null, with no exception.
	 */
	private static byte[] downloadByte(String strUri) throws IOException
	{
		byte[] result = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
        try
        {
        	URL url = new URL(strUri);
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				 int readsize;
				 // Reading stops when read returns 0 or less, so end of stream (-1) ends the loop.
				 while ((readsize=is.read(buf))>0) {
					 baos.write(buf, 0, readsize);
				 }
				 result = baos.toByteArray();
			}
        }
        catch (IOException e)
        {
        	throw e;
        }
        finally
        {
        	try
        	{
        		if(is != null)
        			is.close();
        		if(baos != null)
        			baos.close();
        	}
        	catch (IOException e) {
        		throw e;
			}
        }
		return result;
	}

	/**
	 * Overwrites any existing file with a JPEG at quality 100. JPEG keeps no alpha channel, so
	 * transparent areas are not preserved. Failures are printed, not thrown.
	 */
	private static void saveImageFile(Bitmap bitmap, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bitmap is decoded from the file path alone; context is not used.
	 */
	public static Drawable getImageDrawable(Context context,String filePath){
		return new BitmapDrawable(filePath);
	}
	
	/**
	 * True only when there is an active network and it reports itself available.
	 */
	public static boolean getNetState(Context context) 
	{
		 ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = manager.getActiveNetworkInfo();
		 return (info != null && info.isAvailable());
	}
	
	public static String getIMEI(Context context)
	{
		TelephonyManager phoneManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneManager.getDeviceId(); //取出IMEI
	}
	
	/**
	 * Returns the fifteen-zero default unless the SIM state is READY.
	 */
	public static String getIMSI(Context context)
	{
		String imsi="000000000000000";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		if(tm.getSimState()==TelephonyManager.SIM_STATE_READY)
			imsi=tm.getSubscriberId();//取出IMSI
		return imsi;
	}
	
	/**
	 * Falls back to "1.0" when the package lookup throws.
	 */
	public static String getVersionName(Context context)
	{
		String version="1.0";
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionName;
		}
		catch(Exception e)
		{
			System.out.print(e);
		}
		return version;
	}
	
	/**
	 * Reads an integer meta-data entry from the manifest. Bundle.getInt gives 0 when the key is
	 * absent, and 0 is also returned when the package is not found.
	 */
	public static int getAppInterMeta(Context ctx,String metaName)
	{
		int value = 0;
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getInt(metaName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
	
	public static boolean isExistsFile(String filename)
	{
		File f = new File(filename);
		return f.exists();
	}
	
	/**
	 * Writes into the app's private files directory, replacing earlier contents. An empty info
	 * still writes one empty record, because the do-while runs at least once.
	 */
	public static void writeData(Context ctx,String info,String filename)
	{
		FileOutputStream fOs;
		try
		{
			fOs= ctx.openFileOutput(filename,Context.MODE_PRIVATE);
			try
			{
				DataOutputStream dOs= new DataOutputStream(fOs);
				dOs.flush();
				// writeUTF stores a two-byte length and then modified UTF-8, at most 65535 bytes, so
				// info is written as records of at most 21845 chars (3 bytes each at most), and
				// readData joins the records back.
				int pos = 0;
				// For 50000 chars the records cover 0-21845, 21845-43690 and 43690-50000.
				do {
					dOs.writeUTF(info.substring(pos, Math.min(info.length(), pos + 21845)));
					pos += 21845;
				} while(pos < info.length());
				dOs.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fOs.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" when the file is missing or empty. On an empty file the first readUTF throws
	 * EOFException, which is caught.
	 */
	public static String readData(Context ctx,String filename)
	{
		String str="";
		FileInputStream fIs;
		try
		{
			fIs= ctx.openFileInput(filename);
			try
			{
				DataInputStream dIs= new DataInputStream(fIs);
				str = dIs.readUTF();
				// available() is used as the end-of-records test for the local file.
				while(dIs.available() > 0) {
					str += dIs.readUTF();
				}
				dIs.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fIs.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Returns a comma-separated list of installed packages, skipping any name found by substring
	 * test in existsPackages. For example, "com.a.b,com.c" skips both "com.a.b" and "com.a". A
	 * null or empty existsPackages keeps every package.
	 */
	public static String getPackage(Context context,String existsPackages)
	{
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		String packagesName = "";
		for (PackageInfo pi : packs)
		{
			if(existsPackages == null || existsPackages.length() == 0 || existsPackages.indexOf(pi.packageName) == -1)
			{
				if(packagesName.length() > 0)
					packagesName += ",";
				packagesName += pi.packageName;
			}
		}
		return packagesName;
	}
	
	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for an unknown name, which leaves
	 * packageinfo null.
	 */
	public static boolean isInstall(Context context,String packageName)
	{
		PackageInfo packageinfo = null;  
	    try
	    {  
	        packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
	    } 
	    catch (PackageManager.NameNotFoundException e) {} 
	    if (packageinfo == null)
	    {  
	        return false;  
	    } 
	    return true;  
	}
	
	/**
	 * Works only when external storage is mounted. A path ending in "/" is created as a directory,
	 * and the result stays false. For a file path, true means the file already exists. Otherwise,
	 * its parent directories are created and false is returned.
	 */
	public static boolean isExistsOrMkdir(String path)
	{
		boolean result = false;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在   
		if (sdCardExist)
		{
			File f = new File(path);
			if(path.endsWith("/"))//新增文件夹
			{
				if (!f.exists())
					f.mkdirs();
			}
			else//新增文件
			{
				if(f.exists())
					result = true;
				else
				{
					// A path with no "/" gives index -1, and substring then throws
					// StringIndexOutOfBoundsException.
					int index = path.lastIndexOf("/");
					String sub = path.substring(0, index);
					File fDir = new File(sub);
					if (!fDir.exists())
						fDir.mkdirs();
				}
			}
		}
		return result;
	}
	
	/**
	 * Uses ARGB_8888 when the drawable may have transparency and RGB_565 when it is opaque.
	 * createBitmap throws when the intrinsic width or height is not positive, which includes
	 * drawables with no intrinsic size.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable)
	{
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 :Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Opens url with whatever app handles ACTION_VIEW for it.
	 */
	public static void browserInterface(Context context,String url)
	{
		Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		context.startActivity(it);
	}

}
