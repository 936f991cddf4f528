/*
 * Hosts the Unity player as a full-screen activity and connects it to SFOnlineHelper. On API 23
 * and up, onCreate first checks runtime permissions, and every path ends in startGame. startGame
 * creates the UnityPlayer, makes it the content view and initialises the SDK. Lifecycle callbacks
 * go to both the player and the helper, and input events are injected into the player. A static
 * m_instance reference is shared with the SDK listeners and the exit handler, and a set of static
 * reflective checks detects a screen notch by manufacturer.
 */
package com.cydedex.monsterbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineInitListener;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivity extends Activity {
    /**
     * Stays null until startGame runs, which on the permission path is only after the user answers
     * the dialog. That is why onPause, onResume and onConfigurationChanged check it for null
     * first.
     */
    protected UnityPlayer mUnityPlayer;

	/**
	 * Read by the SDK listeners to finish the activity or focus the player; assigned in startGame
	 * and again at the end of onCreate.
	 */
	public static UnityPlayerActivity m_instance;
    
    /**
     * Millisecond timestamps used by the handler below to detect a second exit request within 2000
     * ms.
     */
    private long currentBackTime = 0;
    private long lastBackTime = 0;
    /**
     * The handler is built while the activity is constructed on the main thread, so it is bound to
     * the main looper. showEndGameDialog can therefore post from a worker thread, and the toast
     * and exit still run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
	private Handler mBackButtonClickedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            currentBackTime = System.currentTimeMillis();
            // Example: with lastBackTime 0, a request at 10000 gives 10000 > 2000, so a toast is
            // shown and lastBackTime becomes 10000. A second request at 11500 gives 1500, which
            // takes the exit branch.
            if (currentBackTime - lastBackTime > 2000) {
                Toast.makeText(UnityPlayerActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackTime = currentBackTime;
            } else {
                // The activity finishes when the SDK supplies no exit screen, or when its exit
                // callback reports true. A false callback leaves the game running.
                SFOnlineHelper.exit(m_instance, new SFOnlineExitListener() {
					@Override
					public void onNoExiterProvide() {
						m_instance.finish();
					}

					@Override
					public void onSDKExit(boolean callBack) {
						if(callBack)
							m_instance.finish();
					}
                });
            }
        }
    };
    
	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermission() {
		// Collects whichever of the three permissions are not yet granted. If none are missing,
		// the game starts at once. Otherwise it requests them with code 1024, and startGame waits
		// for onRequestPermissionsResult.
		List<String> lackedPermission = new ArrayList<String>();
		if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if(lackedPermission.size()==0){
			startGame();
		}
		else{
			  String[] requestPermissions = new String[lackedPermission.size()];
			  lackedPermission.toArray(requestPermissions);
			  requestPermissions(requestPermissions, 1024);
		}
	
	}
	/**
	 * Any single denial returns false. An empty results array returns true.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
   //------------刘海屏适配api 开始----------------------------
	private static boolean hasNotchHw(Activity activity) {
		boolean ret = false;
		try {
		    // Loads the vendor utility class by reflection. Any exception, such as the class being
		    // absent on other builds, yields false.
		    ClassLoader cl = activity.getClassLoader();
		    Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
		    Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
		    ret = (boolean) get.invoke(HwNotchSizeUtil);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	
	
	@SuppressLint("NewApi")
	public static boolean hasNotchInScreen(Activity activity) {
	
		// Dispatches on Build.MANUFACTURER, ignoring case, and logs it on every call.
		// Manufacturers not listed fall through to false.
		String manufacturer=android.os.Build.MANUFACTURER;
		
		Log.i("Unity", "SSTest Eclipse manufacturer:" + manufacturer);
		
		if(manufacturer.equalsIgnoreCase("HUAWEI")){
			return hasNotchHw(activity);
		}
		else if(manufacturer.equalsIgnoreCase("xiaomi")){
			return hasNotchXiaoMi(activity);
		}
		else if(manufacturer.equalsIgnoreCase("oppo")){
			return hasNotchOPPO(activity);
		}
		else if(manufacturer.equalsIgnoreCase("vivo")){
			return hasNotchVIVO(activity);
		}
		else if(manufacturer.equalsIgnoreCase("Meizu")){
			return hasNotchMeizu(activity);
		}

		// 其他厂商默认没有刘海屏
		return false;
	}



	private static boolean hasNotchMeizu(Activity activity) {

		boolean ret = false;
	    try {
	        // Reads a static boolean field reflectively, so get receives null. Exceptions are
	        // logged and the result stays false.
	        Class<?> FlymeFeature = Class.forName("flyme.config.FlymeFeature");
	        Field isFringeDevice=FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
	        ret=(boolean)isFringeDevice.get(null);
	    } catch (Exception e) {
	        Log.e("ERROR",e.toString());
	    }
	    return ret;
	}

	private static boolean hasNotchOPPO(Activity activity){
		// A null activity returns false. Otherwise the answer comes from a package-manager system
		// feature flag.
		if (activity == null) {
			return false;
		}
		return activity.getPackageManager().hasSystemFeature(
				"com.oppo.feature.screen.heteromorphism");
	}

	private static boolean hasNotchVIVO(Activity activity) {
		boolean ret = false;
		try {
			// Calls a static support query reflectively with a fixed flag argument. Failures print
			// a stack trace and return false.
			Class clazz = Class.forName("android.util.FtFeature");
			Method isFeatureSupportMethod = clazz.getMethod("isFeatureSupport", int.class);
			ret = (boolean)isFeatureSupportMethod.invoke(clazz, 0x00000020);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	//小米 厂商 刘海屏 适配
	private static boolean hasNotchXiaoMi(Activity activity)
	{
		boolean ret = false;
	    try {
	        // Reads the system property ro.miui.notch with a default of 0. Only the value 1 counts
	        // as a notch.
	        Class<?> propClass = Class.forName("android.os.SystemProperties");
	        Method getInt = propClass.getMethod("getInt", String.class, int.class);
	        int result = (int)getInt.invoke(propClass,"ro.miui.notch", 0);
	        ret = result == 1;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return ret;
		
	}
	//------------刘海屏适配api 结束----------------------------
    
	private void startGame(){
		// The player must exist before SDK initialisation, because the success callback calls
		// requestFocus on m_instance.mUnityPlayer. The notch result here is only logged.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		
		//初始化SDK
    	m_instance = this;
    	SFOnlineHelper.onCreate(this, new SFOnlineInitListener() {
			@Override
			public void onResponse(String response, String msg) {
				if (response.equalsIgnoreCase("success")) {
					m_instance.mUnityPlayer.requestFocus();
				} else if (response.equalsIgnoreCase("fail")) {
					Log.e("MonsterBook","Yijie SDK Initialization fail. " + msg);
				}
			}
		});
    	
    	//Notch Screen Test
    	if(hasNotchInScreen(this)){
    		Log.i("Unity", "SSTestEclipse 81 has notch");
    	}
    	else{
    		Log.i("Unity", "SSTestEclipse 85 general");
    	}
	}
    @Override protected void onCreate(Bundle savedInstanceState)
    {
    	// Window features have to be requested before any content view is set, so this runs ahead
    	// of super.onCreate and startGame.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

		// 判断版本号
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermission();
		} else {
			startGame();
		}
		
    	m_instance = this;
    }
    
	@TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both branches call startGame. A different request code or any denial only adds a long
		// warning toast first.
		if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
			startGame();
		} else {
			Toast.makeText(this, "应用缺少必要的权限！可能会导致游戏黑屏！", Toast.LENGTH_LONG).show();
			startGame();
		}
    }
    
    /**
     * Instance form of the static notch check, for callers that hold the activity.
     */
    public boolean hasNotch(){
    	return UnityPlayerActivity.hasNotchInScreen(this);
    }
    
    @Override protected void onPause()
    {
    	super.onPause();
    	if (mUnityPlayer != null)
    		mUnityPlayer.pause();
    	SFOnlineHelper.onPause(this);
    }
    
    @Override protected void onResume()
    {
        super.onResume();
        if (mUnityPlayer != null)
            mUnityPlayer.resume();
        SFOnlineHelper.onResume(this);
        
    }
    
    @Override protected void onDestroy ()
    {
    	// Shuts down the player before the base class and the SDK handle destruction.
    	mUnityPlayer.quit();
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }

	@Override
	protected void onStop(){
		super.onStop();
		SFOnlineHelper.onStop(this);
	}
	
	@Override protected void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events are sent straight to the player. All others take normal dispatch,
        // which reaches onKeyDown and onKeyUp above when unhandled.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }
    
    public void showEndGameDialog()
    {
    	// Sends an empty Message from a new thread, so the method can be called from any thread.
    	// The double-press logic runs in the handler.
    	new Thread(new Runnable(){
    		@Override
    		public void run() {
    			Message msg = new Message();
    			mBackButtonClickedHandler.sendMessage(msg);
    		}	
    	}).start();
    }
    
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	// Keeps the player's focus state in step with the window.
    	mUnityPlayer.windowFocusChanged(hasFocus);
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mUnityPlayer != null)
    		mUnityPlayer.configurationChanged(newConfig);
    }
    
    
    public int getManifestVersionCode(){
    	// Returns 0 when the package lookup throws NameNotFoundException.
    	int versionCode = 0;
    	try{
    		PackageManager manager = this.getPackageManager();
    	    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
    	    versionCode = info.versionCode;
    	}catch(NameNotFoundException e){
    		e.printStackTrace();
    	}
    	return versionCode;
    }
    
    public String getManifestVersionName(){
    	// Falls back to "1.0" when the package lookup throws.
    	String versionName = "1.0";
    	try{
    		PackageManager manager = this.getPackageManager();
    	    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
    	    versionName = info.versionName;
    	}catch(NameNotFoundException e){
    		e.printStackTrace();
    	}
    	return versionName;
    }
    
    public String refresh3rdPlatformLoginInfo(int type)
    {
    	return "";
    }
}
