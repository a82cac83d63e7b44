package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.player.AGSignedInListener;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SocialManager
{
	// State Variables
	private static boolean enabled = false;
	/**
	 * Set by the "socinit" command; onResume only starts AGC, Skillz and Facebook resume work once
	 * this is true.
	 */
	protected static boolean mInitialised = false;
	protected static boolean mAppStarted = false;
	protected static boolean mAppResumed = false;
	private static SDLActivity activity;
	private static FrameLayout mainLayout;
	
	// Used to track status of GPG
	protected static GameHelper mHelper;
	/**
	 * Bit mask of the CLIENT_* flags below, passed to GameHelper when it is first created; the
	 * default 1 requests only the games client.
	 */
	protected static int mRequestedClients = 1;
	protected static boolean mDebugLog = false;
	protected static GPListener mGPListener;
	protected static boolean mGPGSignedIn = false;
	/**
	 * Command replayed through the queue after a successful Google Play sign-in, so a request made
	 * while signed out still runs; empty means none.
	 */
	protected static String mGPGSignInCommand;
	
	// Used for Amazon GameCircle
	static boolean agcInitialised = false;
	static AmazonGamesClient agsClient;
	
	// Configuration maps
	private static HashMap<String,String> configmap;
	
	// Used for Facebook
	private static UiLifecycleHelper facebookUiHelper = null;
	private static FacebookDialog.Callback facebookCallback = null;
	
	// Used for Skillz
	private static Class<?> skillzclass = null;	// If not null, this means the class exists!
	
	// Command id for queued social messages
	static final int COMMAND_SOCMANAGER_MESSAGE = 4;
	
	// Google Play client flags
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	/**
	 * CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE = 1 | 2 | 4 = 7.
	 */
	public static final int CLIENT_ALL = 7;
	
	/*
		Parses a string into an array of values.
	*/
	private static HashMap<String,String> gethashmap(String txt)
	{
		// Parses "a:1|b:2" into {a=1, b=2}. A part without a colon is dropped, and "a:1:2" keeps
		// only "1". With a repeated key the last one wins.
		HashMap<String,String> map = new HashMap<String,String>();
		String [] parts;
		
		parts = txt.split("\\|");
		for (String s : parts)
		{
			String [] elements = s.split(":");
			if (elements.length > 1)
			{
				map.put(elements[0],elements[1]);
			}
		}
		
		return map;
	}
	
	/*
	  This utility function calls simple static methods 
	*/
	private static void skillzCallSimpleMethod(String methodname,Class<?> activityclass)
	{
		if (skillzclass != null)
		{
			try
			{
				// The method is looked up with activityclass as its parameter type, but it is
				// always invoked with the stored activity.
				Method method = skillzclass.getMethod(methodname,activityclass);
				method.invoke(null,activity);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/*
	  This function is called by skillzHandleIntent to initialise Skillz.
	  Call it from your main activity class to initialise Skillz - it calls Skillz.init().
	*/
	public static void skillzInit()
	{
		// Runs at most once while it succeeds. With no activity the class stays null, so a later
		// call can try again.
		if (skillzclass == null)
		{
			if (activity == null)
			{
				skillzclass = null;
				return;
			}
			
			try
			{
				// Loaded by reflection so the app builds and runs without the Skillz library; a
				// missing class only leaves skillzclass null.
				skillzclass = Class.forName("com.skillz.android.client.Skillz");
				
				// Init Skillz
				Method method = skillzclass.getMethod("init",Activity.class);
				method.invoke(null,activity);
			}
			catch (ClassNotFoundException ex)
			{
				skillzclass = null;
			}
			catch (Exception ex)
			{
				skillzclass = null;
			}
		}
	}
	
	/*
	   Calling this function allows Skillz to access the final results of an 
	   online score based tournament. 
	  
	   metrics: will pass as a string containing any metrics
	*/
	public static void skillzReportScore(String metrics)
	{
		if (skillzclass != null)
		{
			try
			{
				Method method = skillzclass.getMethod("reportFinalScore",Context.class,HashMap.class);
				method.invoke(null,activity,gethashmap(metrics));
			}
			catch (Exception ex)
			{
			}
		}
	}

	/*
	   Calling this function allows Skillz to access final results and additional 
	   metrics related to offline tournaments. 
	  
	   score: The score from the tournament
	   metrics: will pass as a string containing any metrics
	*/
	public static void skillzReportStats(int score,String metrics)
	{
		if (skillzclass != null)
		{
			
			try
			{
				Method method = skillzclass.getMethod("reportStats",Context.class,int.class,HashMap.class);
				method.invoke(null,activity,score,gethashmap(metrics));
			}
			catch (Exception ex)
			{
			}
		}
	}

	/*
	   Calling this function stops the client and destroys the current activity 
	   context of any in progress Skillz tournaments.
	  
	   returntoskillz: Use this to signify activity needs to launch SkillzLobby again.
	*/
	public static void skillzAbortGame(boolean returntoskillz)
	{
		if (skillzclass != null)
		{
			try
			{
				Method method = skillzclass.getMethod("abortGame",Activity.class,boolean.class);
				method.invoke(null,activity,returntoskillz);
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	public static void skillzLaunchSkillz()
	{
		skillzCallSimpleMethod("startSkillzActivity",Context.class);
	}

	public static void skillzOnPause()
	{
		skillzCallSimpleMethod("onPause",Activity.class);
	}
	
	public static void skillzOnResume()
	{
		skillzCallSimpleMethod("onResume",Activity.class);
	}
	
	public static void skillzRegisterGCM()
	{
		if (skillzclass != null)
		{
			try
			{
				Method method = skillzclass.getMethod("isGCMRegistered",Context.class);
				Object ret = method.invoke(null,activity);
				if (ret != null)
				{
					// setRegisteredGCM is called only when isGCMRegistered returns Boolean false;
					// a null or non-Boolean result leaves things as they are.
					if ( (ret instanceof Boolean) && ((Boolean) ret) == false)
					{
						method = skillzclass.getMethod("setRegisteredGCM",Context.class);
						method.invoke(null,activity);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/** 
	   Returns the Random instance provided by Skillz, or null if Skillz is not
	   available or did not provide one.
	*/
	public static Random skillzGetRandom()
	{
		if (skillzclass == null)
		{
			return null;
		}
		
		try
		{
			Method method = skillzclass.getMethod("getRandom");
			Object ret = method.invoke(null);
			if (ret != null)
			{
				if (ret instanceof Random == true)
				{
					return (Random) ret;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	  This function takes an intent and tries to process the Skillz information
	  in it. You should call this function with the Intent in your main SDLActivity subclass.
	*/
	public static void skillzHandleIntent(Activity act)
	{
		try
		{
			// Constant names are read from the Skillz receiver class at run time; any lookup
			// failure lands in the catch blocks and nothing is sent.
			Class<?> brclass = Class.forName("com.skillz.android.client.BasicGameBroadcastReceiver");
			
			// Start game?
			String startgame_id = (String) brclass.getField("START_GAME").get(null);
			boolean shouldStartGame = act.getIntent().getBooleanExtra(startgame_id, false);
			
			// If we don't have to do anything
			if (!shouldStartGame) return;
			
			// Get the environment details
			String gamerules_id = (String) brclass.getField("GAME_RULES").get(null);
			Serializable mapobj = act.getIntent().getSerializableExtra(gamerules_id);
		
			// Any game rules ok?
			if (mapobj == null) return;
			if (!(mapobj instanceof HashMap<?, ?>)) return;
				
			// Init Skillz anyway
			skillzInit();
			
			// Get a random number
			Random rnd = skillzGetRandom();
			if (rnd == null) return;
			
			// Format the game environment as a string
			String gameEnvironment = "random->" + rnd.nextInt();
			
			if ( (mapobj != null) && (mapobj instanceof HashMap<?, ?>))
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> gameRules = (HashMap<String, String>) mapobj;
				for(Map.Entry<String, String> entry : gameRules.entrySet()) 
				{
				    gameEnvironment += "|" + entry.getKey() + "->" + entry.getValue();
				}
			}
			
			// Send the message to the native code
			messageToNative("startintent:" + gameEnvironment);
		}
		catch (ClassNotFoundException ex)
		{
			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/*
	   Processes authentication events from Amazon Game Circle
	*/
	static AGSignedInListener agsignedinlistener = new AGSignedInListener() 
	{
        @Override
		public void onSignedInStateChange(boolean flag) 
        {
        	if (flag == true)
        	{
        		// On sign-in the player id is fetched and sent asynchronously; on sign-out an
        		// empty id is sent at once.
        		queryPlayer();
        	}
        	else
        	{
        		messageToNative("AG:LoggedIn:");
        	}
        }
	};
	
	/*
	   Manages Amazon Games callbacks
	*/
	static AmazonGamesCallback callback = new AmazonGamesCallback() 
	{
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) 
        {
        	// Clearing the client makes all later AGC calls skip, since each one tests agsClient
        	// for null.
        	agsClient = null;
        	messageToNative("AG:AuthError");
        }

        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient) 
        {
        	agsClient = amazonGamesClient;
        	// A player already signed in gets no state-change event, so the id is queried here.
        	if (agsClient.getPlayerClient().isSignedIn() == true)
        	{
        		queryPlayer();
        	}
        	agsClient.getPlayerClient().setSignedInListener(agsignedinlistener);
        	messageToNative("AG:AuthComplete");
        }
	};
	
	/*
       Query the local player to get the player id
	*/
	static void queryPlayer()
	{
		agsClient
		.getPlayerClient()
		.getLocalPlayer("null")
		.setCallback(new AGResponseCallback<RequestPlayerResponse>() 
		{
			@Override
			public void onComplete(RequestPlayerResponse result) 
			{
				// Any error or missing player or id is reported as "AG:LoggedIn:" with an empty
				// id.
				if (result.isError() == false && result.getPlayer() != null && result.getPlayer().getPlayerId() != null)
				{
					messageToNative("AG:LoggedIn:" + result.getPlayer().getPlayerId());
				}
				else
				{
					messageToNative("AG:LoggedIn:");
				}
			}
		});
	}
	
	/*
	   Access to GPG functionality
	*/
    public static GameHelper getGameHelper() 
    {
        // Lazily creates one helper for the activity; mRequestedClients and mDebugLog must be set
        // before the first call to take effect.
        if (mHelper == null) 
        {
            mHelper = new GameHelper(activity, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
            mGPListener = new GPListener();
            mHelper.setup(mGPListener);
        }
        return mHelper;
    }
    
    /*
      Returns the Google API Client
    */
    public static GoogleApiClient getApiClient()
    {
    	return (mHelper != null) ? mHelper.getApiClient() : null;
    }
 
    /*
       Returns whether signed into Google Play Services
    */
    public static boolean isGPGSignedIn() 
    {
    	// Side effect: when the helper says signed out but the last sign-in succeeded,
    	// "GP:AuthError" is sent on every such call.
    	boolean ret = (mHelper != null) ? mHelper.isSignedIn() : false;
    	if ( (ret == false) && (mGPGSignedIn == true) )
    	{
    		messageToNative("GP:AuthError");
    	}
    	
    	return ret;
    }
 
    /*
      Used to force login
    */
    public static void beginUserInitiatedSignIn()
    {
    	if (mHelper != null)
    	{
    		mHelper.beginUserInitiatedSignIn();
    	}
    }
    
    /*
       Force logout
    */
    public static void signOut() 
    {
        if (mHelper != null) 
        {
            mHelper.signOut();
        }
    }
 
    /*
       Show simple alert to user
    */
    public static void showAlert(String message) {
        if (mHelper != null) 
        {
            mHelper.makeSimpleDialog(message).show();
        }
    }
 
    /*
       Show simple alert to user
    */
    public static void showAlert(String title, String message) 
    {
        if (mHelper != null) 
        {
            mHelper.makeSimpleDialog(title, message).show();
        }
    }
    
    /*
       Use GameHelper to login to Google Play Services
    */
    public static void loginGPG()
    {
		// Create a GPListener to manage authentication
		getGameHelper();
		
		// Force login
		beginUserInitiatedSignIn();
    }
    
    /* 
       Login to Google Play Services
    */
	public static void initLoginGPG()
	{
		if (activity == null) return;
		
		// Update configuration if Google Play services is not available
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS)
		{
			// Forcing the flag to "0" makes the check below and the show* commands skip Google
			// Play on devices without it.
			SocSetConfigParam("GooglePlayServicesSupport","0");
		}
		
		// Login if possible
		if ( (mHelper == null) && (SocGetConfigParam("GooglePlayServicesSupport").equals("1")) )
		{
			getGameHelper();
			
			// The helper may be created after onStart has already run, so onStart is forwarded
			// here when the app is started.
			if (mAppStarted == true)
			{
				mHelper.onStart(activity);
			}
		}
	}
    
	
    /* 
       Login to Amazon GameCircle
    */
	public static void initAGC()
	{
		if (enabled == false) return;
		if (activity == null) return;
		
        // Initialize AmazonGamesClient
        final EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
        
        // Set even when no feature is configured, so onResume keeps calling initAGC while login is
        // deferred.
        agcInitialised = true;
        // Feature list such as "ACHIEVEMENTS|LEADERBOARD"; unknown names are ignored. With an
        // empty config, no feature is added and the client is never initialized.
        String[] parts = SocGetConfigParam("AmazonGameCircleFeatures").split("\\|");
        Set<String> fSet = new HashSet<String>(Arrays.asList(parts));

        if (fSet.contains("ACHIEVEMENTS") == true)
        {
        	myGameFeatures.add(AmazonGamesFeature.Achievements);
        }
        
        if (fSet.contains("LEADERBOARD") == true)
        {
        	myGameFeatures.add(AmazonGamesFeature.Leaderboards);
        }
        
        if (fSet.contains("WHISPERSYNC") == true)
        {
        	myGameFeatures.add(AmazonGamesFeature.Whispersync);
        }
        
        if (myGameFeatures.size() > 0)
        {
        	AmazonGamesClient.initialize(activity, callback, myGameFeatures);
        }
	}
		
	/*
	   Send a request to the engine to start any social player commands
	*/
	public static void SocInit()
	{
		if (enabled == false) return;
		
		// Send any Facebook login request.
		sendCommand("fbinit",0);
		
		// Send a message to all Google Play, Amazon Game Circle to login
		// Note this can be overridden by "deferred" configuration
		sendCommand("socinit",0);
	}
	
	/*
	   Used to store login details both in the C++ and Java layers
	*/
	public static synchronized void SocSetConfigParam(String key, String val)
	{
		// Synchronized because native code and the handler thread can both reach the map.
		// initialise must have created the map first.
		configmap.put(key,val);
		
		if (key.equals("enable") == true)
		{
			// "enable" must be an integer string; anything else throws NumberFormatException after
			// the value is already stored.
			enabled = Integer.parseInt(val) != 0;
		}
	}
	
	/*
	   Used to read configuration details from C++
    */
	public static synchronized String SocGetConfigParam(String key)
	{
		String val = configmap.get(key);
		// Never returns null, so callers can call equals or split on the result directly.
		return (val == null) ? "" : val;
	}
	
	/*
	   Sends a message to Social libraries - called from C++ for any commands not recognised
	   from the Endgame Core.
	*/
	public static void AddCommand(String cmd)
	{
		if (enabled == false) return;
		
		sendCommand(cmd, 0);
	}

	/*
	   When app is paused, release the games client
	*/
	public static void onPause()
	{
    	mAppResumed = false;
    	if (agsClient != null)
    	{
        	// Releases the client on pause; onResume starts it again through initAGC.
        	AmazonGamesClient.release();
    	}
		skillzOnPause();
		if (facebookUiHelper != null)
		{
			facebookUiHelper.onPause();
		}
	}

	public static void onDestroy()
	{
		if (facebookUiHelper != null)
		{
			facebookUiHelper.onDestroy();
		}
	}

	/*
	   Process any save data - Facebook may send data back to app
	*/
	public static void onSaveInstanceState(Bundle outState) 
	{
	    if (facebookUiHelper != null)
	    {
	    	facebookUiHelper.onSaveInstanceState(outState);
	    }
	}
	
	/*
	   When resuming, initialise AGC logic if not deferred
	*/
	public static void onResume() 
	{
    	mAppResumed = true;
		if (mInitialised == true)
		{
	    	// With deferred login, AGC is started here only after a command has already started it
	    	// once.
	    	if ( (isDeferred() == false) || (agcInitialised == true) )
	    	{
	    		initAGC();
	    	}
			skillzOnResume();
			if (facebookUiHelper != null)
			{
				facebookUiHelper.onResume();
			}
		}	
	}
	
	/*
	   Store information about the app being started, so that Google Play game
	   services are only started once the app has started
	*/
	public static void onStart()
	{
		mAppStarted = true;
		if (mHelper != null)
		{
			mHelper.onStart(activity);
		}
	}
	
	public static void onStop()
	{
		mAppStarted = false;
		if (mHelper != null)
		{
			mHelper.onStop();
		}
	}

	/*
	   Pass activity results on to Google Play and Facebook
	*/
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper != null)
		{
			mHelper.onActivityResult(requestCode, resultCode, data);
		}
		
		Session fbactivesession = Session.getActiveSession();
		if ( (activity != null) && (fbactivesession != null) )
		{
			fbactivesession.onActivityResult(activity, requestCode, resultCode, data);
		}
		
		if (facebookUiHelper != null)
		{
			facebookUiHelper.onActivityResult(requestCode, resultCode, data, facebookCallback);
		}
	}

	/*
	   Simple function to store all state variables and initialise Android Specific Logic 
	*/
	public static void initialise(SDLActivity act,FrameLayout mainLay,Bundle savedInstanceState)
	{
		// Initialise all state variables
		enabled = true;
		// Resets all state, so calling this again discards any earlier helper, client and config.
		activity = act;
		mainLayout = mainLay;
		mInitialised = false;
		mAppStarted = false;
		mAppResumed = false;
		mHelper = null;
		mGPListener = null;
		mGPGSignedIn = false;
		mGPGSignInCommand = "";
		agsClient = null;
		agcInitialised = false;
		configmap = new HashMap<String,String>();
		facebookUiHelper = null;
		
		// Setup facebook logic if configured
		if (PlatformUtils.GetMetaData(activity,"com.facebook.sdk.ApplicationId").length() > 0)
		{
			facebookUiHelper = new UiLifecycleHelper(act, null);
			facebookUiHelper.onCreate(savedInstanceState);
		}
		
		// C++ code to store Java function pointers
		initSocialFunctionPointers();
	}
	
	/*
	   Clean up (on terminate)
	*/
	public static void terminate()
	{
		// Reset all references
		mHelper = null;
		mGPListener = null;
    	if (agsClient != null)
    	{
        	// Shutdown is only called when a client was obtained.
        	AmazonGamesClient.shutdown();
    	}
		agsClient = null;
		agcInitialised = false;
		mInitialised = false;
	}
	
	/*
	   Sends a message to the command queue
	*/
	static void sendCommand(String message, long delay) 
	{
	    Message msg = commandHandler.obtainMessage();
	    msg.arg1 = COMMAND_SOCMANAGER_MESSAGE;
	    msg.obj = message;
	    // delay is in milliseconds; zero or less posts at once, behind already queued messages.
	    if (delay > 0)
	    {
	    	commandHandler.sendMessageDelayed(msg, delay);
	    }
	    else
	    {
	    	commandHandler.sendMessage(msg);
	    }
	}
	
	/*
	   Java to C++ interface 
	*/
	public static native void messageToNative(String message);
	public static native void initSocialFunctionPointers();
	
	/*
	   Callback for command messages
	*/
	static Handler commandHandler = new Handler() 
	{
	   public void handleMessage(Message msg) 
	   {
		   // New message from command queue?
		   switch (msg.arg1)
		   {
		   		case COMMAND_SOCMANAGER_MESSAGE:
		   			{
		   				String str = (String)msg.obj;
		   				getMessage(str);
		   			}
		   			break;
		   }
	   }
	};
	
	/*
	  Get a string from a resource - id is the string id identifier
	*/
	public static String getStringFromResource(String id)
	{
		// Requires the activity to be set. Returns null when no string resource has this name.
		Resources res = activity.getResources();
		String pkgName = activity.getPackageName();
		
		if ( (res != null) && (pkgName != null) )
		{
			int res_id = res.getIdentifier(id,"string",pkgName);
			if (res_id != 0)
			{
				return res.getString(res_id);
			}
		}
		
		// Not found
		return null;
	}
	
	static class GPListener implements GameHelper.GameHelperListener 
	{
		@Override
		public void onSignInFailed() 
		{
			messageToNative("GP:AuthError");
			mGPGSignedIn = false;
			mGPGSignInCommand = "";
		}

		@Override
		public void onSignInSucceeded() 
		{
			String playerid = "";
			// Set before isGPGSignedIn is called, so a helper that reports signed out raises
			// "GP:AuthError" here.
			mGPGSignedIn = true;
			
			if (( isGPGSignedIn() == true) && (getApiClient() != null) )
			{
				playerid = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId();
			}
			
			messageToNative("GP:AuthComplete");
			messageToNative("GP:LoggedIn:" + playerid);
			
			// Do we need to process a command afterwards?
			if ( (mGPGSignInCommand.length() > 0) && (isGPGSignedIn() == true) )
			{
				// The pending command goes back through the queue and is cleared either way, so it
				// runs at most once.
				sendCommand(mGPGSignInCommand,0);
			}
			mGPGSignInCommand = "";
		}
	}
	
	/*
	   Are we going to defer logging into Google Play / AGC until a Social command has been sent to 
	   the platform layer?
	*/
	static boolean isDeferred()
	{
		// Either the GameCenter or the GameAPI flag being "1" defers both Google Play and AGC
		// login.
		return (SocGetConfigParam("GameCenterDeferredLogin").equals("1") || SocGetConfigParam("GameAPIDeferredLogin").equals("1"));
	}

    /*
       Converts key/value pairs of parameters, starting at index i0, into a bundle
    */
	static Bundle expandParams(String [] plist, int i0)
	{
		Bundle b = new Bundle();
		
		// Reads key/value pairs from i0. For ["feed","link","x","name","y"] with i0 = 1 this gives
		// link=x and name=y; a last key without a value is dropped.
		for (int i = i0;i < plist.length;i++)
		{
			if (i < (plist.length - 1))
			{
				String s = plist[i];
				b.putString(s,plist[++i]);
			}
		}
		
		return b;
	}
	
	/*
	  Authorize Facebook Login 
	*/
	static void fbAuthorize(boolean forcelogin,boolean allowgui)
	{
		// Skip if the application id is not present
		if (PlatformUtils.GetMetaData(activity,"com.facebook.sdk.ApplicationId").length() == 0) 
		{
			return;
		}
		
		// Check for an open Facebook session
		Session facebookSession = Session.getActiveSession();
		
		if ( (forcelogin == true) || (facebookSession == null) ||
			 (facebookSession.isOpened() == false)	)
		{
			facebookCallback = null;
			
			// create a permissions list, permissions are configurable
			String permstring = SocGetConfigParam("FBPermissions");
			// Config "email,public_profile" becomes two permissions. An empty value splits to
			// [""], so null is passed instead of a list.
			String[] permissions = new String[] {""};
			
			if (permstring != null)
			{
				permissions = permstring.split(",");
			}
			
			// Only pass permissions if some were configured
			boolean validperms = (permissions.length > 0) && (permissions[0].length() > 0);
			
			// Authorise the requested permissions
			Session.openActiveSession(activity,allowgui,validperms ? Arrays.asList(permissions) : null,
				new Session.StatusCallback() 
				{
					@Override
					public void call(Session session, SessionState state, Exception exception) 
					{
						Session facebookSession = Session.getActiveSession();
						
						// A state change with no exception and no open session sends no message.
						if ( (exception == null) && (facebookSession != null) && (facebookSession.isOpened() == true) )
						{
							SocSetConfigParam("FBAccessToken",facebookSession.getAccessToken());
							messageToNative("FB:LoggedIn");
						}
						else if ( (exception != null) && (exception instanceof FacebookOperationCanceledException) )
						{
							messageToNative("FB:AuthCancel");
						}
						else if ( (exception != null) && (exception instanceof FacebookDialogException) )
						{
							messageToNative("FB:AuthError");
						}
						else if (exception != null)
						{
							messageToNative("FB:AuthFBError");
						}
					}
				}
			);
		}
		else
		{
			if ( (facebookSession != null) && (facebookSession.isOpened() == true) )
			{
				SocSetConfigParam("FBAccessToken",facebookSession.getAccessToken());
			}
			messageToNative("FB:LoggedIn");
		}
	}
	
	public static void getMessage(String msg) 
	{
		if (msg.equals("fbauth") == true)
		{
			// The key is read exactly as spelled here; the config must use the same spelling.
			String val = SocGetConfigParam("FBForeceLogin");
			fbAuthorize(val.equals("1"),true);
		}
		else if (msg.equals("fblogout") == true)
		{
			Session facebookSession = Session.getActiveSession();
			if (facebookSession != null)
			{
				facebookSession.closeAndClearTokenInformation();
			}
		}
		else if (msg.equals("fbdialog") == true)
		{
			// Reset last dialog result
			SocSetConfigParam("FBLastDialogResult","");
            String request = SocGetConfigParam("FBDialogParams");
            if (request != null) 
            {
                // Format "method|key|value|..."; the first part names the dialog and the rest are
                // pairs for expandParams.
                String[] parts = request.split("\\|");
            	if (parts.length > 0)
            	{
            		// Create a callback to handle results
            		facebookCallback = new FacebookDialog.Callback()
            		{
					    @Override
					    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
					    {
							if (error instanceof FacebookOperationCanceledException) 
							{
						    	messageToNative("FB:DialogCancel");
							}
							else if (error instanceof FacebookDialogException)
							{
								messageToNative("FB:DialogError");
							}
							else
							{
								messageToNative("FB:DialogFBError");
							}
					    }

					    @Override
					    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
					    {
					    	String result = "";
					    	Iterator<String> it = data.keySet().iterator();

					    	// Format a string from the results
					    	while (it.hasNext() == true)
					    	{
					    		String key = it.next();
					    		Object o = data.get(key);
					    		// Results are joined as "k1=v1&k2=v2" in bundle key order.
					    		result += ((result.length() == 0) ? "" : "&") + key + "=" + o.toString();
					    	}

					    	// Store result and begin completion phase
					    	SocSetConfigParam("FBLastDialogResult", result);
					    	messageToNative("FB:DialogComplete");
					    }
            		};
            		
            		// Use the native share dialog for feeds if possible
            		if ( (parts[0].equalsIgnoreCase("feed") == true) && (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG) == true) )
            		{
            			// Extract the bundle
            			Bundle params = expandParams(parts,1);
            			
            			// Now show the dialog
            			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
    						.setLink(params.getString("link"))
    						.setPicture(params.getString("picture"))
    						.setCaption(params.getString("caption"))
    						.setDescription(params.getString("description"))
    						.setName(params.getString("name"))
    						.build();
            			
            			// Show facebook dialog
            			if (facebookUiHelper != null)
            			{
            				facebookUiHelper.trackPendingDialogCall(shareDialog.present());
            			}
            		}
            		else
            		{
            			// Otherwise use default web dialog
                		WebDialog requestsDialog;
                		Session facebookSession = Session.getActiveSession();
                		// An open session allows a signed-in web dialog; otherwise the dialog is
                		// built from the stored FBAppID.
                		if ( (facebookSession != null) && (facebookSession.isOpened() == true) )
                		{
                			requestsDialog = (
                		           new WebDialog.Builder(activity, facebookSession, parts[0], expandParams(parts,1))
                		           ).setOnCompleteListener(new WebDialog.OnCompleteListener() 
                		           		{
                		               public void onComplete(Bundle values, FacebookException error) 
                		               {
                		        		   if (error == null)
                		        		   {
                		        			   facebookCallback.onComplete(null,values);
                		        		   }
                		        		   else
                		        		   {
                		        			   facebookCallback.onError(null,error,values);
                		        		   }
                		               }
                		           })
                		           .build();
                		}
                		else
                		{
                			requestsDialog = (
               		           new WebDialog.Builder(activity, SocGetConfigParam("FBAppID"), parts[0], expandParams(parts,1))
               		           ).setOnCompleteListener(new WebDialog.OnCompleteListener() 
               		           		{
               		               public void onComplete(Bundle values, FacebookException error) 
               		               {
               		        		   if (error == null)
               		        		   {
               		        			   facebookCallback.onComplete(null,values);
               		        		   }
               		        		   else
               		        		   {
               		        			   facebookCallback.onError(null,error,values);
               		        		   }
               		               }
               		           })
               		           .build();
                		}
                		
                		// Show facebook dialog
                		requestsDialog.show();
            		}
            	}		
            	else
            	{
            		messageToNative("FB:InvalidDialogRequest");
            	}
            }		
            else
            {
        		messageToNative("FB:InvalidDialogRequest");
            }
		}
		else if (msg.equals("fbrequest") == true)
		{
			// Check the session is open
			Session facebookSession = Session.getActiveSession();
			if ( (facebookSession != null) && (facebookSession.isOpened() == true) )
			{
				// Get the request details
				String request = SocGetConfigParam("FBRequestParams");
				if (request != null) 
				{
                    // Format "path|GET or POST|key|value|..."; at least path and method are
                    // needed.
                    String[] parts = request.split("\\|");
                    if (parts.length >= 2)
                    {
                    	boolean getmethod = parts[1].equalsIgnoreCase("GET"); 
                    	if ( (getmethod == true) || (parts[1].equalsIgnoreCase("POST") == true) )
                    	{
                    		// Detect if we should have a valid API or not
                    		String url = parts[0].equals("null") ? null : parts[0];
                    		
                    		// Create a facebook request to send
                        	final Request req = new Request(facebookSession,url,expandParams(parts,2),
                        		   (getmethod == true) ? HttpMethod.GET : HttpMethod.POST,new Request.Callback() 
                        		   {
							       		@Override
							            public void onCompleted(Response response) 
							       		{
							       			if (response.getError() == null)
							       			{
							       				SocSetConfigParam("FBLastResult",response.getRawResponse());
							       				messageToNative("FB:RequestComplete");
							       			}
							       			else
							       			{
							       				messageToNative("FB:RequestFBError");
							       			}
							            }
                        		   });

                        	// start the request!
                        	req.setParameters(expandParams(parts,2));
                        	
                        	req.executeAsync();
                    	}
                    	else
                    	{
                        	messageToNative("FB:InvalidRequest");
                    	}
                    }
                    else
                    {
                    	messageToNative("FB:InvalidRequest");
                    }
				}
                else
                {
                	messageToNative("FB:InvalidRequest");
                }
			}
			else
			{
				messageToNative("FB:RequestError");
			}
		}
		else if (msg.equals("fbinit") == true)
		{
			// FBAppID is stored before the silent login attempt so the web dialog fallback can use
			// it.
			SocSetConfigParam("FBAppID",PlatformUtils.GetMetaData(activity,"com.facebook.sdk.ApplicationId").trim());
			fbAuthorize(false,false);
		}
		else if (msg.startsWith("reportach:") == true)
		{
			// 10 is the length of "reportach:". Format "id|progress", e.g. "lvl.one|100".
			String subst = msg.substring(10);
			String[] elements = subst.split("\\|");
			
			if (elements.length >= 2)
			{
				// Report to GPG
				if (isGPGSignedIn() == true)
				{
					String achid = getStringFromResource("achievement_" + elements[0]);
					
					if (achid != null)
					{
						// Set current steps if not zero
						int steps = Integer.parseInt(elements[1]);
						// Steps are sent only when positive, and 100 or more also unlocks. A
						// non-integer value throws NumberFormatException.
						if (steps > 0)
						{
							Games.Achievements.setSteps(getApiClient(), achid, steps);
						}
						
						// Unlock achievement?
						if (steps >= 100)
						{
							Games.Achievements.unlock(getApiClient(), achid);
						}
					}
					else
					{
						Log.e("SOCM","\"achievement_" + elements[0] + "\" not found in resources!");
					}
				}
				
				// Report to AGC
				if ( (agsClient != null) && (agsClient.getAchievementsClient() != null) )
				{
					// Update the GameCircle achievement identified by the passed in string.
					agsClient.getAchievementsClient().updateProgress(elements[0].replace('.', '_'),Float.parseFloat(elements[1]));				
				}
			}
		}
		else if (msg.startsWith("postscores:") == true)
		{
			// 11 is the length of "postscores:". Format "id,score|id,score"; rows with fewer than
			// two fields are skipped.
			String subst = msg.substring(11);
			String[] rows = subst.split("\\|");
			boolean gpg = isGPGSignedIn();
			boolean agc = (agsClient != null) && (agsClient.getLeaderboardsClient() != null);
			
			// Loop through each
			for (String row : rows)
			{
				// Get values
				String[] cols = row.split(",");
				
				// Are we valid?
				if (cols.length >= 2)
				{
					// Proceed through both scorelists
					if (gpg == true)
					{
						String lbid = getStringFromResource("leaderboard_" + cols[0]);
						if (lbid != null)
						{
							// Leaderboard ids come from string resources named "leaderboard_" +
							// id; a missing resource skips Google Play for that row.
							Games.Leaderboards.submitScore(getApiClient(), lbid, Long.parseLong(cols[1]));	
						}
					}
					
					if (agc == true)
					{
						agsClient.getLeaderboardsClient().submitScore(cols[0].replace('.', '_'),Long.parseLong(cols[1]));
					}
				}
			}						
		}
		else if (msg.equals("showleaderboards") == true)
		{
			if ( (isGPGSignedIn() == false) && (SocGetConfigParam("GooglePlayServicesSupport").equals("1") == true) )
			{
				// When signed out with Google Play enabled, sign-in starts and the command is
				// replayed from onSignInSucceeded.
				mGPGSignInCommand = "showleaderboards";
				loginGPG();
			}
			else
			{
				// Show games leaderboards
				if (isGPGSignedIn() == true)
				{
					if (activity != null)
					{
						// 1235 and 1234 are the request codes for the Google Play leaderboard and
						// achievement screens.
						activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 1235);
					}
				}
						
				// Show Amazon Game Circle leaderboards
				if ( (agsClient != null) && (agsClient.getLeaderboardsClient() != null) )
				{
					agsClient.getLeaderboardsClient().showLeaderboardsOverlay();	
				}
			}
		}
		else if (msg.equals("showachievements") == true)
		{
			if ( (isGPGSignedIn() == false) && (SocGetConfigParam("GooglePlayServicesSupport").equals("1") == true) )
			{
				mGPGSignInCommand = "showachievements";
				loginGPG();
			}
			else
			{
				// Show games achievements
				if (isGPGSignedIn() == true)
				{
					if (activity != null)
					{
						activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1234);
					}
				}
			
				// Show Amazon Game Circle achievements
				if ( (agsClient != null) && (agsClient.getAchievementsClient() != null) )
				{
					agsClient.getAchievementsClient().showAchievementsOverlay();	
				}
			}
		}
		else if (msg.equals("skillz_init"))
		{
			skillzInit();
		}
		else if (msg.startsWith("skillz_reportscore:"))
		{
			skillzReportScore(msg.substring(19));
		}
		else if (msg.startsWith("skillz_reportstats:"))
		{
	        // For "skillz_reportstats:42:a:1", the search starts after the prefix at 19, giving
	        // score 42 and metrics "a:1". With no second colon, nothing is reported.
	        int idx = msg.indexOf(':', 19);
	        if (idx > 0)
	        {
				skillzReportStats(Integer.parseInt(msg.substring(19, idx)),msg.substring(idx + 1));
	        }
		}
		else if (msg.startsWith("skillz_abortgame"))
		{
			// 16 is the length of "skillz_abortgame"; only the exact suffix ":returntoskillz"
			// passes true.
			skillzAbortGame(msg.substring(16).equals(":returntoskillz"));
		}
		else if (msg.startsWith("skillz_launch"))
		{
			skillzLaunchSkillz();
		}
		else if (msg.startsWith("skillz_registergcm"))
		{
			skillzRegisterGCM();
		}
		else if (msg.equals("initlogin") == true)
		{
			initLoginGPG();
			
			// If resumed, this is the correct time to init AGC
			if (mAppResumed == true)
			{
				initAGC();
			}
		}
		else if (msg.equals("socinit") == true)
		{
			// Marks social setup as started so later onResume calls can run AGC, Skillz and
			// Facebook resume work.
			mInitialised = true;
				
			// We should defer loading AGC/GPG until this stage
			if (isDeferred() == false)
			{
				initLoginGPG();
				
				// If resumed, this is the correct time to init AGC
				if ( (agcInitialised == false) && (mAppResumed == true) )
				{
					initAGC();
				}
			}
				
			// Initialise Skillz - note, only do this if skillz class not found
			if (skillzclass == null)
			{
				skillzInit();
				
				if (mAppResumed == true)
				{
					skillzOnResume();
				}
			}
		}	
	}
}
