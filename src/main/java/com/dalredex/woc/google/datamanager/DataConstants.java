/*
 * Holds the integer and string constants shared across this package, with no logic of its own:
 * numbered HANDLER_ codes grouped by feature, two request codes, a STATUS_GS_ set, three storage
 * names and a two-value server enum. A value here matters only when it is compared with the same
 * field, so two codes that must be told apart need different numbers. Every HANDLER_ value is
 * distinct from every other HANDLER_ value. The groups are not in numeric order and leave gaps, so
 * adding a code means checking the whole list, not just its neighbours.
 */
package com.dalredex.woc.google.datamanager;

/**
 * The int and String fields are compile-time constants, so Java inlines them into any class that
 * reads them; a changed value reaches that class only when it is recompiled too.
 */
public class DataConstants {

	/**
	 * Codes 0 to 38 run without gaps through the next blocks; 39 is the first unused value before
	 * the chat group at 40.
	 */
	public static final int HANDLER_SHOW_TOAST		 	= 0;
    public static final int HANDLER_SHOW_DIALOG 		= 1;
    public static final int HANDLER_SHOW_PROGRESS 		= 2;
    public static final int HANDLER_DISMISS_PROGRESS 	= 3;
    public static final int HANDLER_SHOW_EXIT		 	= 4;
    public static final int HANDLER_SOCKET_CONNECT		= 5;
    public static final int HANDLER_SOCKET_LOGIN		= 6;
    public static final int HANDLER_SOCKET_EXTENSION_REQUEST = 7;
    public static final int HANDLER_SOCKET_DISCONNECT	= 8;
    public static final int HANDLER_SOCKET_MESSAGE_REQUEST = 9;
    public static final int HANDLER_NETWORK_CHANGE		= 10;
    
    public static final int HANDLER_PROUDNET_OnJoinServerComplete = 11;
    public static final int HANDLER_PROUDNET_OnLeaveServer		= 12;
    public static final int HANDLER_PROUDNET_OnError			= 13;
    public static final int HANDLER_PROUDNET_OnWarning			= 14;
    public static final int HANDLER_PROUDNET_OnInformation		= 15;
    public static final int HANDLER_PROUDNET_OnException		= 16;
    public static final int HANDLER_PROUDNET_OnResponse			= 17;
    
    public static final int HANDLER_SHOW_WEB_VIEW				= 18;
    public static final int HANDLER_HIDE_WEB_VIEW				= 19;
    
    /**
     * Purchase codes continue in order from 20 to 30; HANDLER_VERIFY_PURCHASE2 at 24 is its own
     * code and does not compare equal to HANDLER_VERIFY_PURCHASE at 23.
     */
    public static final int HANDLER_PURCHASE					= 20;
    public static final int HANDLER_ON_PURCHASED_START			= 21;
    public static final int HANDLER_ON_PURCHASED_TRANSACTION	= 22;
    public static final int HANDLER_VERIFY_PURCHASE				= 23;
    public static final int HANDLER_VERIFY_PURCHASE2				= 24;
    public static final int HANDLER_ON_PURCHASED_FAILED			= 25;
    public static final int HANDLER_VERIFY_PURCHASE_FAILED		= 26;
    public static final int HANDLER_VERIFY_PURCHASE_COMPLETE	= 27;
    public static final int HANDLER_SEND_PURCHASED_RESULT = 28;
    public static final int HANDLER_SEND_IAP_LOG = 29;
    public static final int HANDLER_SEND_NEW_LOG = 30;
    
    public static final int HANDLER_NETWORK_SET_TYPE_STATE		= 31;
    public static final int HANDLER_SHOW_TEXT_VIEW_STATUS		= 32;
    public static final int HANDLER_HIDE_TEXT_VIEW_STATUS		= 33;
    public static final int HANDLER_ON_DOWNLOAD_STATUS			= 34;
    public static final int HANDLER_ON_DOWNLOAD_ERROR			= 35;
    public static final int HANDLER_ON_DOWNLOAD_DIDFINISH		= 36;
    
    public static final int HANDLER_SHOW_DIALOG_OK				= 37;
    public static final int HANDLER_OPEN_URL_BROWSER				= 38;
    
    /**
     * Chat codes start at 40, skipping 39, and the run continues unbroken to 49; no HANDLER_ field
     * uses 50 to 59.
     */
    public static final int HANDLER_SEND_CHAT_URL        = 40;
    public static final int HANDLER_SEND_CHAT_URL_DATA   = 41;
    public static final int HANDLER_SEND_CHAT_URL_ERROR  = 42;
    public static final int HANDLER_SEND_CHAT_URL_FINISH = 43;
    public static final int HANDLER_GCM_DEVICE_TOKEN		= 44;
    public static final int HANDLER_GCM_DEVICE_TOKEN_ERROR	= 45;
    public static final int HANDLER_SEND_PUSH_URL = 46;
    
    public static final int HANDLER_IAP_QUERY_INVENTORY	= 47;
    public static final int HANDLER_IAP_REQUEST_CONSUME_ASYNC = 48;
    
    public static final int HANDLER_GET_SKU_DETAILS = 49;
    
    // For Social Network
    public static final int HANDLER_KAKAO_LOGIN = 66;
    /**
     * The social block runs 66 to 85 straight on from HANDLER_SHOW_FORUM_FOR_WEB_VIEW at 65, which
     * is declared further down, so 60 to 85 form one contiguous range split across two places in
     * this class.
     */
    public static final int HANDLER_KAKAO_LOGOUT = 67;
    public static final int HANDLER_KAKAO_UNREGISTER = 68;
    /**
     * HANDLER_KAKAO_LOGOIN (69) is a separate code from HANDLER_KAKAO_LOGIN (66), so matching one
     * will never catch the other.
     */
    public static final int HANDLER_KAKAO_LOGOIN = 69;
    public static final int HANDLER_KAKAO_LOGIN_RESULT = 70;
    public static final int HANDLER_KAKAO_USER_INFO = 71;
    public static final int HANDLER_KAKAO_USER_INFO_RESULT = 72;
    public static final int HANDLER_KAKAO_LOGOUT_RESULT = 73;
    public static final int HANDLER_REMOVE_URL = 74;
    public static final int HANDLER_KAKAO_FRIENDS = 75;
    public static final int HANDLER_KAKAO_FRIENDS_REULST = 76;
    public static final int HANDLER_KAKAO_LOAD_THUMBNAIL_IMAGE = 77;
    public static final int HANDLER_KAKAO_LOAD_ALL_THUMBNAIL_IMAGE = 78;
    public static final int HANDLER_KAKAO_LOAD_THUMBNAIL_IMAGE_RESULT = 79;
    public static final int HANDLER_KAKAO_SEND_MESSAGE = 80;
    public static final int HANDLER_KAKAO_SEND_MESSAGE_RESULT_INVITE = 81;
    public static final int HANDLER_KAKAO_SEND_MESSAGE_RESULT_GIFT = 82;
    public static final int HANDLER_KAKAO_SEND_MESSAGE_RESULT_NORMAL = 83;
    public static final int HANDLER_KAKAO_SEND_PAYMENT_INFO = 84;
    public static final int HANDLER_KAKAO_UNREGISTER_RESULT = 85;
    
    // Google Play Service
    public static final int HANDLER_GS_SHOW_LEADERBOARD = 136;
    /**
     * The Play Service codes are declared out of numeric order; with 136 above they fill 130 to
     * 141 with no gaps, while HANDLER_GS_PLAYER_AUTHENTICATION stands alone at 230.
     */
    public static final int HANDLER_GS_SIGN_OUT = 131;
    public static final int HANDLER_GS_PLAYER_AUTHENTICATION = 230;
    public static final int HANDLER_GS_ACHIEVEMENTS_LOAD = 138;
    public static final int HANDLER_GS_SHOW_ACHIEVEMENT = 134;
    public static final int HANDLER_GS_UNLOCK_ACHIEVEMENT = 132;
    public static final int HANDLER_GS_INCREMENT_ACHIEVEMENT = 133;
    public static final int HANDLER_GS_SUBMIT_SCORE = 135;
    public static final int HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED = 137;
    public static final int HANDLER_GS_ON_ACHIEVEMENTS_LOADED = 139;
    public static final int HANDLER_GS_ON_ACHIEVEMENT_REPORTED = 140;
    public static final int HANDLER_GS_ON_CANCELLED = 141;
    public static final int HANDLER_GS_BEGIN_USER_INITATED_SIGNIN = 130;

    ///테스트서버 디버그 콜 링크 스트링
    public static final int HANDLER_SEND_DEBUG_CALL_URL = 160;
    
    // GCM Push 
    public static final int HANDLER_ADD_MESSAGE = 90;
    /**
     * 91 is skipped between HANDLER_ADD_MESSAGE (90) and this code; 96 to 99 are also unused
     * before the Facebook block at 100.
     */
    public static final int HANDLER_SHOW_GCM_DIALOG	= 92;
    public static final int HANDLER_REMOVE_LOCAL_MESSAGE = 93;
    
    public static final int HANDLER_NETWORK_MONITORING = 94;
    public static final int HANDLER_ON_RECEIVE_PUSH_MESSAGE = 95;
    
    // FaceBook
    public static final int HANDLER_FACEBOOK_OPEN_ACTIVE_SESSION = 100;
    public static final int HANDLER_FACEBOOK_ON_OPEN_SESSION_WITH_ALLOW_LOGIN_UI = 101;
    public static final int HANDLER_FACEBOOK_FB_REQUEST_FRIEND_LIST = 102;
    public static final int HANDLER_FACEBOOK_ON_FB_REQUEST_FRIEND_LIST = 103;
    public static final int HANDLER_FACEBOOK_FB_REQUEST_APP_REQUEST_LIST = 104;
    public static final int HANDLER_FACEBOOK_ON_FB_REQUEST_APP_REQUEST_LIST = 105;
    public static final int HANDLER_FACEBOOK_FB_REQUEST_INVITE = 106;
    public static final int HANDLER_FACEBOOK_NOTIFICATION_CLEAR_GIFTINDEX = 107;
    public static final int HANDLER_FACEBOOK_NOTIFICATION_CLEAR = 108;
    public static final int HANDLER_FACEBOOK_NOTIFICATION_GET = 109;
    public static final int HANDLER_FACEBOOK_SEND_REQUEST = 110;
    public static final int HANDLER_FACEBOOK_LOAD_THUMBNAIL = 111;
    public static final int HANDLER_FACEBOOK_ON_LOAD_THUMBNAIL = 112;
    public static final int HANDLER_FACEBOOK_LOAD_THUMBNAIL_FOR_INVITE = 113;
    /**
     * Facebook codes skip 114 and 117; 126 to 129 below carry the run up to 129, just under the
     * Play Service range at 130.
     */
    public static final int HANDLER_FACEBOOK_DIALOG_COMPLETE_WITH_URL = 115;
    public static final int HANDLER_FACEBOOK_ON_SESSION_STATE_CHANGED = 116;
    public static final int HANDLER_FACEBOOK_ON_START_FOR_POST_WITH_GRAPH_PATH = 118;
    public static final int HANDLER_FACEBOOK_REQUEST_PUBLISH_PERMISSIONS = 119;
    public static final int HANDLER_FACEBOOK_ON_REQUEST_PUBLISH_PERMISSIONS = 120;
    public static final int HANDLER_FACEBOOK_REQUEST_ME_PERMISSIONS = 121;
    public static final int HANDLER_FACEBOOK_REQUEST_PERMISSIONS = 122;
    public static final int HANDLER_FACEBOOK_ON_START_WITH_COMPLETION_HANDLER = 123;
    public static final int HANDLER_FACEBOOK_ON_REQUEST_FB2_FRIENDLIST = 124;
    public static final int HANDLER_FACEBOOK_INVITE_FACEBOOK_FRIENDS = 125;
    
    public static final int HANDLER_OPEN_URL_WITH_FACEBOOK = 126;
    public static final int HANDLER_FACEBOOK_START_WITH_COMPLETION = 127;
    public static final int HANDLER_FACEBOOK_REQUEST_FB2FRIEND_LIST = 128;
    public static final int HANDLER_FACEBOOK_SHARER = 129;
    /**
     * The sharer result codes jump to 240 to 242 because 130 to 141 are already taken;
     * HANDLER_SEND_PUSH_URL_FB then takes 243, the highest HANDLER_ value.
     */
    public static final int HANDLER_FACEBOOK_ON_SHARER = 240;
    public static final int HANDLER_FACEBOOK_ON_SHARER_DID_CANCEL = 241;
    public static final int HANDLER_FACEBOOK_ON_SHARER_DID_ERROR = 242;
    
    /**
     * 210 and 220 to 222 sit between the world chat codes at 200 to 203 and the lone 230, so new
     * codes in this area must avoid all of them.
     */
    public static final int HANDLER_CALL_GC = 210; 
    public static final int HANDLER_SAVE_DATA_PREFER = 220; 
    public static final int HANDLER_DELETE_DATA_PREFER = 221;
    public static final int HANDLER_SET_LOG_LEVEL = 222;
    
    public static final int HANDLER_SEND_WORLD_CHAT_URL        = 200;
    public static final int HANDLER_SEND_WORLD_CHAT_URL_DATA = 201;
    public static final int HANDLER_SEND_WORLD_CHAT_URL_ERROR = 202;
    public static final int HANDLER_SEND_WORLD_CHAT_URL_FINISH = 203;
    
    public static final int HANDLER_OPEN_URL_WITHOUT_APPKILL_BROWSER = 170;
    
    public static final int HANDLER_KILL_APPLICATION = 150;
    public static final int HANDLER_SEND_PUSH_URL_FB = 243; 
    
    public static final int HANDLER_SHOW_OFFERS = 183; 
    
    //vungle callback
    public static final int HANDLER_ON_VUNGLE_SDK_WILL_SHOW_AD = 190; 
    public static final int HANDLER_ON_VUNGLE_SDK_WILL_CLOSE_AD_WITH_VIEW_INFO = 191; 
    
    public static final int HANDLER_SHOW_WEB_VIEW2			 		= 62;
    public static final int HANDLER_HIDE_WEB_VIEW2				 	= 63;
    public static final int HANDLER_SHOW_CS_FOR_WEB_VIEW    		= 64;
    public static final int HANDLER_SHOW_FORUM_FOR_WEB_VIEW 		= 65;
    /**
     * The progress image codes at 60 and 61, together with the second web view, CS and forum codes
     * above, fill 60 to 65, directly below the social block at 66.
     */
    public static final int HANDLER_SHOW_PROGRESS_IMAGE         = 60;
    public static final int HANDLER_DISMISS_PROGRESS_IMAGE         = 61;
    
    /**
     * Request codes start at 50000, far above the highest HANDLER_ value of 243, so neither can be
     * mistaken for a handler code even if both pass through the same int.
     */
    public static final int REQUESTCODE_GS_SHOW_ACHIEVEMENT = 50000;
    public static final int REQUESTCODE_GS_SHOW_LEADERBOARD = 50001;
    /**
     * STATUS_GS_ values span -1 to 7 and overlap HANDLER_ codes 0 to 7, so a status must not be
     * compared with a handler code; NONE at -1 lies outside the 0-based range of the others.
     */
    public static final int STATUS_GS_NONE = -1;
    public static final int STATUS_GS_SHOW_LEADERBOARD = 0;
    public static final int STATUS_GS_SUBMIT_SCORE = 1;
    public static final int STATUS_GS_ACHIEVEMENTS_LOAD = 2;
    public static final int STATUS_GS_SHOW_ACHIEVEMENT = 3;
    public static final int STATUS_GS_UNLOCK_ACHIEVEMENT = 4;
    public static final int STATUS_GS_INCREMENT_ACHIEVEMENT = 5;
    public static final int STATUS_GS_SIGN_OUT = 6;
    public static final int STATUS_GS_ACHIEVEMENTS_LOADED_LISTENER = 7;
    
    /**
     * These three strings serve as lookup names, so changing one makes anything saved under the
     * old text unreachable through the new name.
     */
    public static final String SHARED_DATA_FILE_NAME = "BigFun_Data";
    /**
     * The two version keys differ, so a value stored under one never overwrites a value stored
     * under the other.
     */
    public static final String SHARED_DATA_TEXT_INFO_VERSION = "TextInfoVersion";
    public static final String SHARED_DATA_BASE_INFO_VERSION = "BaseInfoVersion";
    
    
    /**
     * ordinal() gives 0 for SERVER_ENTRY and 1 for SERVER_GAME, so reordering the constants
     * changes any value derived from their position.
     */
    public enum ServerType {
        SERVER_ENTRY,
        SERVER_GAME
    }
}
