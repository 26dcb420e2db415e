/*
 * Static facade that lets screens drive the MediaService playback service through its
 * PlayerAidlInterface binder, and that stores user, topic and paging settings in ACache.
 * bindToService starts and binds the service, and the ServiceBinder it registers stores the binder
 * in the shared mService field when the connection arrives. Every playback wrapper checks that
 * field first, and while it is null the wrapper does nothing or returns a fallback. A
 * RemoteException is logged and swallowed, so callers get false, 0, an empty string, 10 or null
 * instead of an exception. The playlist and the current item cross the binder as JSON strings and
 * are parsed into Mp3Item objects with fastjson. The settings accessors read and write ACache
 * string entries under the key constants at the top, and turn a missing entry into an empty
 * string, zero or a default URL.
 */
package com.ixtavex.ycxf.audio2.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public class MusicPlayer {
    /**
     * Default endpoints, built from one shared prefix; the item-list, praise and learn getters
     * fall back to these when ACache holds no entry of its own.
     */
    public static final String YLXF_URL_PRE = "https://api.audio-app.example/app/apiv1/audio";
	public static final String YLXF_ITEM_LIST_URL = YLXF_URL_PRE + "/mp3/item/list";
	public static final String YLXF_PARAISE_URL = YLXF_URL_PRE + "/mp3/item/praise";
	public static final String YLXF_LEARN_URL = YLXF_URL_PRE + "/mp3/item/learn";
	/**
	 * Keys under which the settings accessors below store their values in ACache; each is a cache
	 * key, not the value itself.
	 */
	public static final String ITEM_LIST_URL = "itemListUrl";
	public static final String PARAISE_URL = "paraiseUrl";
	public static final String LEARN_URL = "learnUrl";
	public static final String PSNSAPIURL = "psnsapiurl";
	public static final String USER_TOKEN = "userToken";
	public static final String TOPIC_TITLE = "topicTitle";
	public static final String TOPIC_THEME = "topicTheme";
	public static final String TOPIC_ID = "topicId";
	public static final String ORDER_TYPE = "orderType";
	public static final String PAGE_INDEX = "pageIndex";
	public static final String PAGE_SIZE = "pageSize";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String USER_PHOTO = "userPhoto";
	public static final String ONEKY_PLAY = "oneKeyPlay";
    public static final String NETWORK_TIPS = "network_tip";// 检查网络连接

    /**
     * Handle returned by bindToService. The wrapped context is the exact key used in
     * mConnectionMap, so unbindFromService must receive this same token to find and release its
     * binder.
     */
    public static final class ServiceToken {
        public ContextWrapper mWrappedContext;
        public ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }


    public static final String TAG = MusicPlayer.class.getSimpleName();
    /**
     * Maps each bound ContextWrapper to its ServiceBinder. Keys are held weakly, and a
     * ServiceToken that is still held keeps its wrapper reachable.
     */
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap;

    /**
     * Binder proxy shared by all callers. It is set in ServiceBinder.onServiceConnected and
     * cleared on disconnect or when the last binding is removed, so it is null before the first
     * connection.
     */
    public static PlayerAidlInterface mService = null;
    private static ContentValues[] mContentValuesCache = null;
 
    public static final int NETWORK_DONTKNOW_CAN_MOBILE = 0;
    public static final int NETWORK_CAN_MOBILE = 1;
    public static final int NETWORK_CANNOT_MOBILE = 2;

    static {
        mConnectionMap = new WeakHashMap<Context, ServiceBinder>();
    }
    
    /**
     * Returns whether something is currently playing
     * 
     * @return true if something is playing, false if not or if no player exists.
     */
    public static final boolean isPlaying() {
        // Asks the service whether a player exists before asking whether it is playing, which
        // costs two remote calls; with no player the answer is false without the second call.
        if (mService != null) {
        	if (!playerIsExist()) {
        		return false;
        	}
            try {       	
                return mService.isPlaying();
            } catch (final RemoteException ex) {
            	L.d(TAG, "isPlaying error - " + ex.getMessage());
            }
        }
        return false;
    }
    
    /**
     * Returns whether playback is currently paused
     */
    public static final boolean isPause() {
        // Unlike isPlaying, no player-existence check is made here, so the answer comes straight
        // from the service.
        if (mService != null) {
            try {
                return mService.isPause();
            } catch (final RemoteException ex) {
            	L.d(TAG, "isPause error - " + ex.getMessage());
            }
        }
        return false;
    }
    
    public static final int getNeedStudyTime() {
    	if (mService != null) {
            try {
                return mService.getNeedStudyTime();
            } catch (final RemoteException ex) {
            	L.d(TAG, "getNeedStudyTime error - " + ex.getMessage());
            }
        }
    	// 0 is returned both when unbound and when the remote call fails.
    	return 0;
    }

    /**
     * Asks the service to play the given path
     */
    public static final void play(String path, int startPosition) {
        // No playerIsExist check is made here, unlike start and seek; the path and start position
        // go to the service as given.
        if (mService != null) {
            try {
                mService.play(path, startPosition);
            } catch (final RemoteException ex) {
            	L.d(TAG, "play error - " + ex.getMessage());
            }
        }
    }
    
    /**
     * 开始播放
     * 
     */
    public static final void start() {
        if (mService != null) {
            try {
            	// Does nothing when the service reports no player.
            	if (playerIsExist()) {
            		mService.start();
            	}
            } catch (final RemoteException ex) {
            	L.d(TAG, "start error - " + ex.getMessage());
            }
        }
    }
    
    /**
     * Returns true if we're playing from the "last play" duration
     */
    public static final boolean isFromLastDuration() {
        if (mService != null) {
            try {
                return mService.isFromLastDuration();
            } catch (final RemoteException ex) {
            	L.d(TAG, "isFromLastDuration error - " + ex.getMessage());
            }
        }
        return false;
    }

    // Seeks only while a player exists
    public static final void seek(long position) {
        if (mService != null) {
            try {
            	if (playerIsExist()) {
            		mService.seekTo(position);
            	}
            } catch (final RemoteException ex) {
            	L.d(TAG, "seek error - " + ex.getMessage());
            }
        }
    }
    
    // Seeks to the last play duration while a player exists
    public static final void seekToLastDuration() {
        if (mService != null) {
            try {
            	if (playerIsExist()) {
            		mService.seekToLastDuration();
            	}
            } catch (final RemoteException ex) {
            	L.d(TAG, "seekToLastDuration error - " + ex.getMessage());
            }
        }
    }
    
    /**
     * 当前媒体的文本是否为lrc歌词文件
     */
    public static boolean isLrcFile() {
    	if (mService != null) {
    		// Fetches and parses the whole current item over the binder only to read its text URL.
    		Mp3Item mp3Item = getPlayingMp3();
        	if (mp3Item != null) {
        		String mp3TextUrl = mp3Item.getItemMp3TextUrl();
        		if (!TextUtils.isEmpty(mp3TextUrl)) {
        			// Takes whatever follows the last dot: for "a/song.LRC" that is "LRC", which
        			// is lowercased to "lrc" and gives true. With no dot, lastIndexOf returns -1
        			// and substring(0) yields the whole URL.
        			String prefix = mp3TextUrl.substring(mp3TextUrl.lastIndexOf(".") + 1);
        			return prefix.toLowerCase().equals("lrc");
        		}
        	}
    	}
    	return false;
    }
    
    public static String getNowLrcContent() {
    	if (mService != null) {
    		try {
    			return mService.getNowLrcContent();
    		} catch (final RemoteException ex) {
            	L.d(TAG, "getNowLrcContent error - " + ex.getMessage());
            }
    	}
		// An empty string is returned when unbound or when the call fails.
		return "";
    }

    /**
     * 获取当前播放位置
     */
    public static final int getCurrentPosition() {
        if (mService != null) {
            try {
            	// 0 with no player, which stringForTime renders as 00:00.
            	if (playerIsExist()) {
                    return mService.getCurrentPosition();
                }
            } catch (final RemoteException ex) {
                L.d(TAG, "getCurrentPosition error - " + ex.getMessage());
            }
        }
        return 0;
    }
    
    /**
     * Duration of the currently playing track, 10 if no player exists
     */
    public static int getDuration() {
        if (mService != null) {
            try {
            	if (playerIsExist()) {
            		return mService.getDuration();
            	}
            } catch (final RemoteException ex) {
            	L.d(TAG, "getDuration error - " + ex.getMessage());
            }
        }
        // Also returned when unbound or when the remote call fails, so this fallback is never
        // zero.
        return 10;
    }

    /**
     * 重新加载最新播放队列信息
     */
    public static void loadPlayList() {
    	try {
    		if (mService != null) {
    			// Only triggers the reload on the service; the refreshed list is then read with
    			// getPlayList.
    			mService.loadPlayList();
    		}
    	} catch (final RemoteException e) {
    		L.d(TAG, "loadPlayList error - " + e.getMessage());
    	}
    }
    
    /**
     * 获取播放队列列表的媒体数据
     */
    public static List<Mp3Item> getPlayList() {
    	// Starts as an empty list, so an unbound call yields an empty result rather than null.
    	List<Mp3Item> items = new ArrayList<Mp3Item>();
    	String playListContent = "";
    	try {
    		if (mService != null) {
    			playListContent = mService.getPlayListContent();
				// The list crosses the binder as one JSON array string. Only RemoteException is
				// caught here, so a fastjson parse error reaches the caller, unlike getPlayingMp3,
				// which catches every Exception.
				items = JSONArray.parseArray(playListContent, Mp3Item.class);
    		}
    	} catch (final RemoteException e) {
    		L.d(TAG, "解析列表数据异常---" + e.getMessage());
    	}
    	return items;
    }

    /**
     * 获取当前播放媒体在列表中的索引
     *
     */
    public static int getNowIndex() {
    	try {
    		if (mService != null) {
    			return mService.getNowIndex();
    		}
    	} catch (final RemoteException e) {
    		L.d(TAG, "getPlayList error - " + e.getMessage());
    	}
    	// 0 is returned when unbound or on failure, the same value as a real first index.
    	return 0;
    }
    
    /**
     * 获取当前播放的媒体数据，可能为null
     */
    public static Mp3Item getPlayingMp3() {
        Mp3Item mp3Item = null;
        try {
        	if (mService != null) {
        		// The current item also crosses as a JSON string; any exception, including a parse
        		// error, leaves mp3Item null.
        		mp3Item = JSON.parseObject(mService.getPlayingMp3JsonStr(), Mp3Item.class);
        	}
        } catch (final Exception e) {
        	L.d(TAG, "获取当前mp3数据异常---" + e.getMessage());
        }
        return mp3Item;
    }
    
    /**
     * Passes the new praise count for the current item to the service; failures are only logged.
     */
    public static void setPlayingMp3Praise(int praiseCt) {
    	try {
    		if (mService != null) {
    			mService.setPlayingMp3Praise(praiseCt);
    		}
    	} catch (final Exception e) {
    		L.d(TAG, "获取当前mp3数据异常---" + e.getMessage());
    	}
    }

    /**
     * 播放下一个
     */
    public static void next() {
    	try {
    		// With no player, next does nothing.
    		if (mService != null && playerIsExist()) {
            	mService.next();
            }
    	} catch (final RemoteException e) {
    		L.d(TAG, "getNowItem error - " + e.getMessage());
    	}
    }

    /**
     * 播放上一个
     */
    public static void prev() {
    	try {
    		if (mService != null && playerIsExist()) {
            	mService.prev();
            }
    	} catch (final RemoteException e) {
    		L.d(TAG, "prev error - " + e.getMessage());
    	}
    }

    /**
     * Pauses if playing, otherwise starts
     */
    public static void playOrPause() {
    	try {
    		if (mService != null) {
    			// isPlaying is false when no player exists, so this falls through to start(),
    			// which then also does nothing; toggling needs an existing player. Exception is
    			// caught broadly here, while the helpers already swallow remote errors.
    			if (isPlaying()) {
    				mService.pause();
    			} else {
    				start();
    			}
    		}
    	} catch (Exception e) {
    		L.d(TAG, "playOrPause error - " + e.getMessage());
    	}
    }
    
    /*
     * 给定索引，切换资源
     */
    public static void switchResource(int index) {
    	if (mService != null) {
            try {
            	// No bounds check is made here; the index goes to the service as given.
            	mService.switchResourceByIndex(index);
            } catch (final RemoteException ex) {
            	L.d(TAG, "switchResource error - " + ex.getMessage());
            }
        }
    }
    
    public static final void setNowIndex(int nowIndex) {
    	if (mService != null) {
            try {
            	// The index is sent to the service without a bounds check.
            	mService.setNowIndex(nowIndex);
            } catch (final RemoteException ex) {
            	L.d(TAG, "setNowIndex error - " + ex.getMessage());
            }
        }
    }
    
    /**
     * 停止播放
     */
    public static void stop() {
    	if (mService != null) {
            try {
            	if (playerIsExist()) {
            		mService.stop();
            	}
            } catch (final RemoteException ex) {
            	L.d(TAG, "stop error - " + ex.getMessage());
            }
        }
    }

    /**
     * 释放Player的资源
     */
    public static void release() {
    	if (mService != null) {
            try {
            	// Unlike stop, this is sent without a playerIsExist check, so it reaches the
            	// service even when no player exists.
            	mService.releasePlayer();
            } catch (final RemoteException ex) {
            	L.d(TAG, "release error - " + ex.getMessage());
            }
        }
    }
    
    /**
     * 当前Player资源是否存在
     */
    public static boolean playerIsExist() {
    	try {
    		if (mService != null) {
    			// The base check used by most playback wrappers. False covers three cases alike:
    			// unbound, no player, and a remote failure.
    			return mService.playerIsExist();
            }
    	} catch (RemoteException e) {
    		L.d(TAG, "playerIsExist error - " + e.getMessage());
		} 
    	return false;
    }

    public static final ServiceToken bindToService(final Context context, final ServiceConnection callback) {
    	
        // The cast requires an Activity, and any other Context throws ClassCastException. For an
        // activity embedded in a parent, the parent is used, so the binding is made through the
        // outer activity.
        Activity realActivity = ((Activity) context).getParent();
        if (realActivity == null) {
            realActivity = (Activity) context;
        }
        final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // Starting the service before binding keeps it running after the last unbind. bindService
        // is then called with flags 0, which does not create the service by itself.
        contextWrapper.startService(new Intent(contextWrapper, MediaService.class));
        // The binder is given the application context, not the activity.
        final ServiceBinder binder = new ServiceBinder(callback, contextWrapper.getApplicationContext());
        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, MediaService.class), binder,
                0)) {
            // Registered only on a successful bind. On failure null is returned and nothing is
            // stored, and unbindFromService returns at once for that null token.
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }
    
    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper contextWrapper = token.mWrappedContext;
        // Removing the entry first means a second unbind with the same token finds no binder and
        // returns early instead of unbinding twice.
        final ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        // The shared proxy is dropped only when no bindings remain, so other screens that are
        // still bound keep working.
        if (mConnectionMap.isEmpty()) {
            mService = null;
        }
    }
    
    /**
     * Connection passed to bindService; it publishes the binder into mService and then forwards
     * each event to the caller's callback.
     */
    public static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;
        private final Context mContext;
        
        public ServiceBinder(final ServiceConnection callback, final Context context) {
            mCallback = callback;
            mContext = context;
        }
        
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
        	// Set before forwarding, so the callback can already call MusicPlayer methods.
        	mService = PlayerAidlInterface.Stub.asInterface(service);
        	if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }
        
        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // Cleared after forwarding, so the callback still sees the old proxy during
            // onServiceDisconnected.
            mService = null;
        }
    }
    
    private static final long[] sEmptyList = new long[0];
    
    public static String stringForTime(long max) {
    	// milliseconds, rounded to the nearest second
    	double time = max;
    	// Example: 61,500 ms gives 61.5 + 0.5 = 62.0, truncated to 62 seconds, which prints 01:02.
    	// 61,499 ms gives 61.999, which becomes 61 and prints 01:01.
    	time = time / 1000 + 0.5;
    	int totalSeconds = (int) time; 
    	int minute = totalSeconds / 60;
    	int seconds = totalSeconds % 60;
    	// minute % 60 drops whole hours: 3,661,000 ms is 3661 seconds, or 61 minutes, which prints
    	// 01:01.
    	return String.format(Locale.US, "%02d:%02d", minute % 60, seconds);
    }
    
    /**
     * Takes seconds, not milliseconds, and does not round: 125 prints 02:05. The long is cast to
     * int, and minutes wrap at 60 as in stringForTime.
     */
    public static String stringForTime2(long max) {
    	int totalSeconds = (int) max;
    	int minute = totalSeconds / 60;
    	int second = totalSeconds % 60;
    	return String.format(Locale.US, "%02d:%02d", minute % 60, second);
    }
    
    /**
     * 获取主题ID
     */
    public static String getTopicId(Context context) {
    	String topicId = ACache.get(context).getAsString(TOPIC_ID);
    	L.d("musicPlayer", "get-" + topicId);
    	// null means the key was never set; it becomes "" so callers need no null check, as in the
    	// other string getters.
    	if (topicId == null) {
    		topicId = "";
    	}
    	return topicId;
    }
    
    /**
     * 设置主题ID
     */
    public static void setTopicId(Context context, String topicId) {
    	L.d("musicPlayer", "set-" + topicId);
    	ACache.get(context).put(MusicPlayer.TOPIC_ID, topicId);
    }
    
    /**
     * 获取互动排序类型,默认为空
     */
    public static String getOrderType(Context context) {
    	String orderType = ACache.get(context).getAsString(ORDER_TYPE);
    	if (orderType == null) {
    		orderType = "";
    	}
    	return orderType;
    }
    
    /**
     * 设置互动排序类型
     */
    public static void setOrderType(Context context, String orderType) {
    	ACache.get(context).put(MusicPlayer.ORDER_TYPE, orderType);
    }
    
    /**
     * 获取页码
     */
    public static int getPageIndex(Context context) {
    	int pageIndex = 0;
    	String pageIndexStr = ACache.get(context).getAsString(PAGE_INDEX);
    	if (pageIndexStr != null) {
    		// A missing entry gives 0. A stored value that is not a whole number makes parseInt
    		// throw NumberFormatException, which is not caught here.
    		pageIndex = Integer.parseInt(pageIndexStr);
    	}
    	return pageIndex;
    }
    
    /**
     * 设置页码
     */
    public static void setPageIndex(Context context, int pageIndex) {
    	// Stored as a decimal string, which getPageIndex parses back.
    	ACache.get(context).put(MusicPlayer.PAGE_INDEX, "" + pageIndex);
    }
    
    /**
     * 获取pageSize
     */
    public static int getPageSize(Context context) {
    	int pageSize = 0;
    	String pageSizeStr = ACache.get(context).getAsString(PAGE_SIZE);
    	if (pageSizeStr != null) {
    		// Same parsing as getPageIndex: a missing entry gives 0, and non-numeric text throws
    		// NumberFormatException.
    		pageSize = Integer.parseInt(pageSizeStr);
    	}
    	return pageSize;
    }
    
    /**
     * 设置pageSize
     */
    public static void setPageSize(Context context, int pageSize) {
    	ACache.get(context).put(MusicPlayer.PAGE_SIZE, "" + pageSize);
    }
    
    /**
     * 获取主题背景图Url
     */
    public static String getTopicThemeImgUrl(Context context) {
    	String imgUrl = ACache.get(context).getAsString(TOPIC_THEME);
    	if (imgUrl == null) {
    		imgUrl = "";
    	}
    	return imgUrl;
    }
    
    /**
     * 设置主题背景图Url
     */
    public static void setTopicThemeImgUrl(Context context, String topicThemeImgUrl) {
    	ACache.get(context).put(MusicPlayer.TOPIC_THEME, topicThemeImgUrl);
    }
    
    /**
     * 获取用户ID
     */
    public static String getUserId(Context context) {
    	String userId = ACache.get(context).getAsString(USER_ID);
    	if (userId == null) {
    		userId = "";
    	}
    	return userId;
    }
    
    /**
     * 设置用户ID
     */
    public static void setUserId(Context context, String userId) {
    	ACache.get(context).put(MusicPlayer.USER_ID, userId);
    }
    
    /**
     * 获取用户名称
     */
    public static String getUserName(Context context) {
    	String userName = ACache.get(context).getAsString(USER_NAME);
    	if (userName == null) {
    		userName = "";
    	}
    	return userName;
    }
    
    /**
     * 设置用户名称
     */
    public static void setUserName(Context context, String userName) {
    	ACache.get(context).put(MusicPlayer.USER_NAME, userName);
    }
    
    /**
     * 获取用户头像Url
     */
    public static String getUserPhoto(Context context) {
    	String userPhoto = ACache.get(context).getAsString(USER_PHOTO);
    	if (userPhoto == null) {
    		userPhoto = "";
    	}
    	return userPhoto;
    }
    
    /**
     * 设置用户头像Url
     */
    public static void setUserPhoto(Context context, String userPhoto) {
    	ACache.get(context).put(MusicPlayer.USER_PHOTO, userPhoto);
    }
    
    /**
     * 设置用户Token
     */
    public static void setUserToken(Context context, String userToken) {
    	ACache.get(context).put(MusicPlayer.USER_TOKEN, userToken);
    }
    
    /**
     * 获取用户Token
     */
    public static String getUserToken(Context context) {
    	String userToken = ACache.get(context).getAsString(USER_TOKEN);
    	if (userToken == null) {
    		userToken = "";
    	}
    	return userToken;
    }
    
    /**
     * 设置psnsapiurl
     */
    public static void setPsnsapiurl(Context context, String psnsapiurl) {
    	ACache.get(context).put(MusicPlayer.PSNSAPIURL, psnsapiurl);
    }
    
    /**
     * 获取psnsapiurl
     */
    public static String getPsnsapiurl(Context context) {
    	String psnsapiurl = ACache.get(context).getAsString(MusicPlayer.PSNSAPIURL);
    	if (psnsapiurl == null) {
    		psnsapiurl = "";
    	}
    	return psnsapiurl;
    }
    
	/**
	 * 获取paraiseUrl
	 */
	public static String getParaiseUrl(Context context) {
		String paraiseUrl = ACache.get(context).getAsString(MusicPlayer.PARAISE_URL);
		if (paraiseUrl == null) {
			// Unlike the other string getters, a missing entry falls back to the built-in endpoint
			// rather than "".
			paraiseUrl = YLXF_PARAISE_URL;
		}
		return paraiseUrl;
	}

	/**
	 * 设置paraiseUrl
	 */
	public static void setParaiseUrl(Context context, String paraiseUrl) {
		ACache.get(context).put(MusicPlayer.PARAISE_URL, paraiseUrl);
	}
	
	/**
	 * 获取learnUrl
	 */
	public static String getLearnUrl(Context context) {
		String learnUrl = ACache.get(context).getAsString(LEARN_URL);
		if (learnUrl == null) {
			// Same fallback as getParaiseUrl, here to YLXF_LEARN_URL.
			learnUrl = YLXF_LEARN_URL;
		}
		return learnUrl;
	}

	/**
	 * 设置learnUrl
	 */
	public static void setLearnUrl(Context context, String learnUrl) {
		ACache.get(context).put(MusicPlayer.LEARN_URL, learnUrl);
	}
	
	/**
	 * 获取itemListUrl
	 */
	public static String getItemListUrl(Context context) {
		String itemListUrl = ACache.get(context).getAsString(ITEM_LIST_URL);
		if (itemListUrl == null) {
			// Same fallback as getParaiseUrl, here to YLXF_ITEM_LIST_URL.
			itemListUrl = YLXF_ITEM_LIST_URL;
		}
		return itemListUrl;
	}
	
	/**
	 * 设置itemListUrl
	 */
	public static void setItemListUrl(Context context, String url) {
		ACache.get(context).put(ITEM_LIST_URL, url);
	}
    
	/**
	 * 获取主题title
	 */
	public static String getTopicTitle(Context context) {
		String topicTitle = ACache.get(context).getAsString(TOPIC_TITLE);
		if (topicTitle == null) {
			topicTitle = "";
		}
		return topicTitle;
	}

	/**
	 * 设置主题title
	 */
	public static void setTopicTitle(Context context, String topicTitle) {
		ACache.get(context).put(MusicPlayer.TOPIC_TITLE, topicTitle);
	}
	 
	public static void setOneKey(Context context, boolean b) {
	   	// Stored as a Boolean object, unlike the string values the other setters store.
	   	ACache.get(context).put(MusicPlayer.ONEKY_PLAY, Boolean.valueOf(b));
	}
}
