/*
 * Hosts an H5 game in a full-screen WebView and links it to an optional native SDK. onCreate reads
 * the properties bundle to build the game base URL and launch query, shows a splash and starts
 * InitNetWork, which reports back through mainActivityHandler. A NETWORK_OK message carries the
 * game version and triggers initGameWebView. Later messages hide the splash, request permissions,
 * switch accounts or call into the page through toClientData. After the permission request
 * returns, SdkManager initialises the SDK, and the lifecycle callbacks are forwarded to
 * sdkNativeJs whenever it is set.
 */
package com.welvivel.tafang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.welvivel.tafang.sdk.SdkManager;
import com.welvivel.tafang.sdk.SdkNativeJs;
import com.welvivel.tafang.ulit.DeviceInfoModel;
import com.welvivel.tafang.ulit.InitNetWork;
import com.welvivel.tafang.ulit.NotchScreenUtil1;
import com.welvivel.tafang.ulit.ProperTies;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends Activity {

	private long mExitTime;
	private static final String TAG = "MainActivity";
	public  static SplashDialog mSplashDialog;
	WebView webview;				 
	boolean isLoad = false;			 //recognition load
	boolean isExit = false; 		 //recognition exit
	/**
	 * True only when the isSdk property equals "true" ignoring case; it picks the module query
	 * value and which ISP is sent, and makes permission requests wait for agreement.
	 */
	boolean isSdk;           
	public  Properties proper;			     //global properties
	public  SdkNativeJs sdkNativeJs;	     //sdk 
	SdkManager sdkManager = new SdkManager();
	private static final int ST_PERMISSION_REQUEST_NETWORK	= 1;
	InitNetWork initNetWork;				//collect information
	Thread netWorkThread;					//collection thread
	public static final int AR_CHECK_UPDATE=1;
	/**
	 * The handler reads these codes from the "what" int in the message Bundle, not from
	 * Message.what. Some codes share a value: AR_CHECK_UPDATE and NETWORK_ERROR are 1, and
	 * VERSION_ERROR and SDK_INIT_OK are 5.
	 */
	public static final int NETWORK_ERROR = 1;             //Network error
	public static final int NETWORK_OK = 2;		           //The network is normal.
	public static final int VERSION_ERROR = 5;             //version error
	public static final int NETWORK_NOT_LINK = 3;          //Disconnected
	public static final int SDK_INIT_OK = 5;			   //SDK initialization is complete
    public static final int GAME_START_OK = 4;             //Game started, hide splash
    public static final int START_MBOX_APP= 6;			   //Starting Sandbox Application
    public static final int TO_CLIENT_DATA= 7;             //Send data to the H5 page
	public static final int GAME_MD5_OK =8;
	public static final int SELECT_SHOP = 9;			   //Self-selected shop
	public static final int SWITCH_ACCOUNT = 10;			// Sandbox switch account
	public static final int AGREE_PROTO = 11; 
	public Handler mainActivityHandler	;
	/**
	 * Passed to the splash when a NETWORK_ERROR message arrives.
	 */
	String[] tips = new String[]{"网络链接失败"}; //reconnect
	public DeviceInfoModel deviceInfoModel=new DeviceInfoModel();
	public String deviceParameter;                         //Mobile machine information
    String gameUrl;							               //H5 game address
    String gameUrlFile = "index.js";					   //game entry file
    /**
     * Set from the NETWORK_OK message and used to name the versioned entry script.
     */
    public static int GAME_VERSION_NUMBER;
	public  AtomicInteger count=new AtomicInteger(0);      //counter
    String gameUrlParam;								   //H5 launch query parameters
	/**
	 * Filled on SWITCH_ACCOUNT under the keys token, userId and platformId.
	 */
	public HashMap<String, String> loginInfo=new HashMap<String, String>();
    boolean agreeProto;
    public String token;
    /**
     * Used inside the anonymous Handler, where this would name the Handler rather than the
     * activity.
     */
    MainActivity self;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


			// Window features and flags are set before setContentView, since requestFeature throws
			// once content has been added.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Set direction
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// Hide notification bar
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// params is applied again by setAttributes after the cutout block, carrying FULLSCREEN and
		// the immersive, hidden-navigation visibility.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
			// On Android 9 and later, content may extend into the short-edge display cutout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				//  Android 9.0 Setting display avoidance area
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				ApiHelper.setLayoutInDisplayCutoutMode(lp,WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
				getWindow().setAttributes(lp);
			}
			getWindow().setAttributes(params);
			// addExtraFlags is looked up by reflection and called with a combined flag value;
			// where the method does not exist, the exception is swallowed and startup continues.
			try {
				Method method = Window.class.getMethod("addExtraFlags", int.class);
				method.invoke(getWindow(), 0x00000400 | 0x00000200 | 0x00000100);
			} catch (Exception e) {
			}
            setContentView(R.layout.activity_main);
            self=this;

        //Get Deeplink
		Intent intent = getIntent();

		// The deep-link query supplies token; token stays null when the intent has no data or no
		// such parameter.
		Uri uri = intent.getData();
		if (null != uri) {
			this.token = uri.getQueryParameter("token");
		}

            // The status bar height is sent to the page as the top query value.
            int top = NotchScreenUtil1.getStatusBarHeight(this);
            deviceParameter = deviceInfoModel.showSystemParameter(this);
            proper = ProperTies.getProperties(this.getApplicationContext());
			isSdk = proper.getProperty("isSdk").toLowerCase().equals("true");

            // {version} is removed here, and the raw appUrl is checked again in initGameWebView to
            // choose versioned loading.
            String url = proper.getProperty("appUrl").replace("{version}", "");
            //Judging whether it is html
            String suffix = url.substring(url.lastIndexOf("."));

            // A URL whose last dot begins .html is split into directory and file: one ending in
            // /game/index.html gives gameUrlFile index.html and a url ending in /game/. Other URLs
            // keep the default index.js and get a trailing slash if they lack one.
            if (suffix.equals(".html")) {
                gameUrlFile = url.substring(url.lastIndexOf("/") + 1);
                url = url.substring(0, url.lastIndexOf("/")) + "/";
            } else if (!url.substring(url.length() - 1).equals("/")) {
                url += "/";
            }
            gameUrl = url;
            // With isSdk true, ISP "3" and top 24 this gives ?module=1&ISP=3&top=24; with isSdk
            // false it gives ?module=0&ISP=0&top=24.
            gameUrlParam = (isSdk ? "?module=1" : "?module=0") + "&ISP=" + (isSdk ? proper.getProperty("ISP") : 0) + "&top=" + top;

            ResourcesManager.RES_PATH=getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
			// gameUrl always ends in "/", so this passes the base without its trailing slash.
			ResourcesManager.setResIp(gameUrl.substring(0, gameUrl.lastIndexOf("/")));
			ResourcesManager.mainActivity=this;
			Log.i("TAG","isSdk="+isSdk+",appKey:"+ proper.getProperty("appKey")+",RES_PATH:"+ResourcesManager.RES_PATH);
        //show splash dialog
		mSplashDialog = new SplashDialog(this);
		mSplashDialog.showSplash(isSdk);

			//Handling information inside
			mainActivityHandler= new Handler() {
				// A message with no "what" key reads as 0 and matches no case.
				public void handleMessage(android.os.Message msg) {
					int what=msg.getData().getInt("what");
					switch (what){
						case NETWORK_ERROR:
							if(mSplashDialog!=null) {
								mSplashDialog.setTips(tips);
							}
							break;
						case NETWORK_OK:
							// value must be a decimal string. It is stored before initGameWebView
							// because that method builds the versioned script name from it.
							GAME_VERSION_NUMBER=Integer.parseInt(msg.getData().getString("value"));
							initGameWebView();
							break;
						case NETWORK_NOT_LINK:
							networkDisconnectedDialog();
							break;
						case START_MBOX_APP:
							startMboxApp(msg.getData().getInt("type"));
							break;
						case SELECT_SHOP:Log.i("TAG","启动自选商城");
							break;
						case GAME_START_OK:
							//Load sdk
							agreeProto = msg.getData().getBoolean("agreeProto");
							// Permissions are requested when there is no SDK, or when there is one
							// and agreement is given and the SDK is not yet initialised;
							// sdkNativeJs.sdkInit is read only when isSdk is true. The splash is
							// dismissed in every case.
							if(!isSdk || (isSdk&&agreeProto&&!sdkNativeJs.sdkInit)){

							self.checkPermission();}
							if (mSplashDialog != null) {
								mSplashDialog.dismissSplash();
							}
							break;
						case SWITCH_ACCOUNT:
							String Token=msg.getData().getString("Token");
							String UserID=msg.getData().getString("UserID");
							// The page is told to refresh with an empty argument; loginInfo then
							// takes the new token, the user id and the ISP property as platformId.
							toClientData("appRefresh","");
							 loginInfo.put("token", Token);
							 loginInfo.put("userId", UserID);
							 loginInfo.put("platformId", proper.getProperty("ISP"));
							break;
						case TO_CLIENT_DATA:
							toClientData(msg.getData().getString("fun"),msg.getData().getString("param"));
							break;
						case AGREE_PROTO:
							agreeProto = msg.getData().getBoolean("agreeProto");
							// The GAME_START_OK test in inverted form. With isSdk true and
							// agreeProto false, or the SDK already initialised, it breaks.
							// Otherwise, including every non-SDK case, it requests permissions.
							if(isSdk&&(!isSdk||!agreeProto||sdkNativeJs.sdkInit)){
								break;
							}
							self.checkPermission();

					}
				};

			};
             //All the network of the collection process
            initNetWork=new InitNetWork(mainActivityHandler,this);
			// init returns the collection thread, which is kept so the reconnect button can
			// interrupt it before starting another.
			netWorkThread=initNetWork.init();
			sdkManager.startUp(self);
		// This check runs after sdkManager.startUp, so a value assigned during startUp receives
		// onCreate here.
		if (sdkNativeJs != null) {
			sdkNativeJs.onCreate();
		}

	}
	
	  /**
	   * Types 1 to 4 map to sandbox-app deep links for login, bindwallet, openPay and openFarm;
	   * any other type returns without action. The intent starts only when queryIntentActivities
	   * finds a handler; otherwise notMboxApp shows a prompt. Exceptions are printed and dropped.
	   */
	  private void startMboxApp(int type){
	    	Intent intent=null;
		  switch (type){
			  case 1:
				  try {
					  intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mobox://login?app=MOLandDefense"));
				  } catch (Exception e) {
					  e.printStackTrace();
					  return;
				  }
				  break;
			  case 2:
				  try {
					  intent = new Intent(
							  Intent.ACTION_VIEW,
							  Uri.parse("mobox://callMethod?method=bindwallet&app=MOLandDefense"));
				  } catch (Exception e) {
					  e.printStackTrace();
					  return;
				  }
				  break;
			  case 3:
				  try {
					  intent = new Intent(
							  Intent.ACTION_VIEW,
							  Uri.parse("mobox://callMethod?method=openPay&app=MOLandDefense"));
				  } catch (Exception e) {
					  e.printStackTrace();
					  return;
				  }
				  break;
			  case 4:
				  try {
					  intent = new Intent(
							  Intent.ACTION_VIEW,
							  Uri.parse("mobox://callMethod?method=openFarm&app=MOLandDefense"));
				  } catch (Exception e) {
					  e.printStackTrace();
					  return;
				  }
				  break;
			  default:
				  return;
		  }
			try {
				 List<android.content.pm.ResolveInfo> localList = getPackageManager().queryIntentActivities(intent, 0);
				if (!(localList.isEmpty())) {
					startActivity(intent);
				}else{
					notMboxApp();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	    }

	/**
	 * Calls PlatformManager.fun(param) in the game page
	 * @work exchange game data
	 * */
	public void toClientData(String fun,String param){
		Log.i("toClientData=========","javascript:PlatformManager."+fun+"('"+param+"')");
		// param is embedded inside single quotes in the script. webview is assigned only in
		// initGameWebView, which must have run first.
		webview.loadUrl("javascript:PlatformManager."+fun+"('"+param+"')");
	}



    /**
     * network disconnected prompt
     *
     * @work offers to restart the network check
     *
     * */
    private  void networkDisconnectedDialog() {

		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		// Not cancelable, so the reconnect button is the only way out. It interrupts the previous
		// collection thread, if any, and starts a fresh one through initNetWork.init.
		normalDialog.setCancelable(false);
		normalDialog.setPositiveButton("重连",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(netWorkThread!=null) {
							netWorkThread.interrupt();
						}
						netWorkThread=initNetWork.init();
					}
				});



		normalDialog.setMessage("您的网络已断开连接。是否要尝试重新建立链接。");
		normalDialog.setTitle("网络断开");

		normalDialog.show();
	}
  /**
     * SandboxApp prompt
     *
     * @work SandboxApp prompt
     *
     * */
    private  void notMboxApp() {
		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		// Cancelable; the confirm button only closes the dialog.
		normalDialog.setCancelable(true);
		normalDialog.setPositiveButton("confirm",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDialog.setMessage("You have not installed mbox App.");
		normalDialog.setTitle("Tips");

		normalDialog.show();
	}
    /**
     * Game Page Initiation
     *
     * @work Game Page Initiation
     *
     * */
    public  void initGameWebView(){
            String FullUrl;
            // Versioned mode applies when the raw appUrl contains {version}, and it swaps index.js
            // for index_v<version>.js: version 12 gives index_v12.js. An .html entry file has no
            // index.js to replace and stays as is. t carries the current millis, so each load has
            // a distinct URL.
            if (proper.getProperty("appUrl").indexOf("{version}") > -1) {
                FullUrl = gameUrl + gameUrlFile.replace("index.js", "index_v" + GAME_VERSION_NUMBER + ".js") + "?t=" + System.currentTimeMillis() + "&ISP=" + proper.getProperty("ISP");
            } else {
                FullUrl = gameUrl + gameUrlFile + "?t=" + System.currentTimeMillis() + "&ISP=" + proper.getProperty("ISP");
            }
			Log.i("GameUrl===========:",FullUrl);
			webview = this.findViewById(R.id.webview);

			//Transparent initialization
			webview.setBackgroundColor(Color.TRANSPARENT);
			// The interface object is exposed to page scripts under the name towerDefenseApp.
			webview.addJavascriptInterface(new MyJavaScriptInterface(this,webview), "towerDefenseApp");

            // The client receives FullUrl and the versioned flag. In versioned mode the WebView
            // itself loads loadLib.html rather than FullUrl.
            webview.setWebViewClient(new MyWebViewClient(FullUrl, proper.getProperty("appUrl").indexOf("{version}") > -1));


			final WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAllowFileAccess(true);
			settings.setDomStorageEnabled(true);
			// No-cache mode together with clearCache(true) discards cached content each time the
			// game view is set up.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webview.setWebChromeClient(new WebChromeClient());
			webview.clearCache(true);

			//Chrome DevTool breakpoint debugging dependency
			WebView.setWebContentsDebuggingEnabled(true);
			// isSdkTest defaults to false; when it is true, the bundled quicktest.html asset is
			// loaded instead of the game.
			if ("true".equalsIgnoreCase(proper.getProperty("isSdkTest", "false"))) {
				webview.loadUrl("file:///android_asset/quicktest.html");
			} else {
                if (proper.getProperty("appUrl").indexOf("{version}") > -1) {
                    webview.loadUrl(gameUrl + "loadLib.html" + gameUrlParam);

                } else {
                    webview.loadUrl(FullUrl);
                }
            }
			isLoad = true;
	}
    /**
     *
     * @work Permission inquiry
     */
    private  void checkPermission() {
		//The execution of permission requests is different between low API versions and newer ones
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//Query for network status
			ApiHelper.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, ST_PERMISSION_REQUEST_NETWORK);
		} else {
			// Below API 23 ActivityCompat is used. Either way, the same three permissions go out
			// with request code 1, and the reply arrives in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, ST_PERMISSION_REQUEST_NETWORK);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode and grantResults are ignored: SDK init runs once the request returns,
		// whichever permissions were granted. It runs only when sdkNativeJs is set and the no-SDK,
		// or agreed-and-uninitialised, test passes; deviceParameter is then collected again.
		if(sdkNativeJs ==null) return;
        if(!isSdk || (isSdk&&agreeProto&&!sdkNativeJs.sdkInit)){
		sdkManager.init(self);
		deviceParameter = deviceInfoModel.showSystemParameter(self);}
    }

    //********* 生命周期*********
    @Override
    protected void onStart() {
		// Each lifecycle callback below calls super first and then forwards to sdkNativeJs when it
		// is non-null.
		super.onStart();
		if (sdkNativeJs != null) {
			sdkNativeJs.onStart();
		}
    }

    @Override
    protected void onPause() {
		super.onPause();
		if (sdkNativeJs != null) {
			sdkNativeJs.onPause();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
		if (sdkNativeJs != null) {
			sdkNativeJs.onResume();
		}
    }


    @Override
    protected void onStop() {
		super.onStop();
		if (sdkNativeJs != null) {
			sdkNativeJs.onStop();
		}
    }

    @Override
    protected void onRestart() {
		super.onRestart();
		if (sdkNativeJs != null) {
			sdkNativeJs.onRestart();
		}
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		if (sdkNativeJs != null) {
			sdkNativeJs.onDestroy();
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (sdkNativeJs != null) {
			sdkNativeJs.onNewIntent(intent);
		}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (sdkNativeJs != null) {
				sdkNativeJs.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		if (sdkNativeJs != null) {
			sdkNativeJs.onConfigurationChanged(newConfig);
		}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		if (sdkNativeJs != null){
		   sdkNativeJs.onWindowFocusChanged(hasFocus);
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (sdkNativeJs != null) {
			sdkNativeJs.onSaveInstanceState(outState);
		}
    }

    @Override
	public void onBackPressed() {
		// When an SDK bridge is present, back is handed to it alone and super is not called, so
		// the activity does not finish here.
		if (sdkNativeJs != null) {
			sdkNativeJs.onBackPressed();
		} else {
				super.onBackPressed();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back and Home are consumed by returning true without calling super; other keys get
			// the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public String getGameUrl(){
		// Returns the base directory URL, ending in "/", without the entry file or query; it is
		// null until onCreate has set it.
		return this.gameUrl;
	}


	public Properties getProper() {
		return proper;
	}
}
