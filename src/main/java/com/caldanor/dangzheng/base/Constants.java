/*
 * Holds the relative paths of the server's phoneClient endpoints. Callers join a path to the base
 * address with ServerAddress.bind before sending, as the crash report upload does. The paths group
 * by the prefix after phoneClient/: com_ covers registration, login, version lookup, device info
 * and crash reports; sqmy_ backs the FORUM_ constants; piker_ backs the PAI_KE ones; gj_ serves
 * news, menus, replies and votes.
 */
package com.caldanor.dangzheng.base;

/**
 * @description:常量类
 */
public class Constants {
    
    /**
     * Nested so call sites read Constants.HttpUrl.NAME. Every value is a path relative to the
     * server base, never a full URL.
     */
    public static class HttpUrl{
        public static final String appStoreID = "098";

        //注册服务器
        public static String REGISTER_URL = "phoneClient/com_registerUserInfo.do";

        //保存异常信息的地址
        public static String SAVE_EXCEPTION_URL = "phoneClient/com_saveClientException.do";
        
        /**
         * The FORUM_ group sends, deletes and lists posts (the user's own or all of them), posts
         * replies and uploads attached files.
         */
        public static final String FORUM_SEND_URL = "phoneClient/sqmy_upSqmy.do";

        public static final String FORUM_DELETE_URL = "phoneClient/sqmy_delSqmy.do";

        public static final String FORUM_FIND_MY_URL = "phoneClient/sqmy_findMySqmyList.do";

        public static final String FORUM_FIND_ALL_URL = "phoneClient/sqmy_findAllSqmyList.do";

        public static final String FORUM_REPLY_URL = "phoneClient/sqmy_reSqmy.do";

        public static final String FORUM_UPLOAD_FILE_URL = "phoneClient/sqmy_upFile.do";
        
        public static final String LOGIN_URL = "phoneClient/com_login.do";

        /**
         * The PAI_KE paths list all or the user's own picture posts, delete one, upload a file and
         * submit a post.
         */
        public static final String PAI_KE_LIST_UPDATE_URL = "phoneClient/piker_findAllPikerList.do";

        public static final String MY_PAI_KE_DELETE_URL = "phoneClient/piker_delPiker.do";

        public static final String MY_PAI_KE_LIST_UPDATE_URL = "phoneClient/piker_findMyPikerList.do";

        public static final String UPLOAD_PAI_KE_URL = "phoneClient/piker_upFile.do";

        public static final String UP_PAI_KE_URL = "phoneClient/piker_upPiker.do";

        public static final String LOAD_UPDATE_LASTVERSION = "phoneClient/com_findLastVersion.do";
        
        public static final String USER_OPERATION_URL = "phoneClient/gj_dingORcai.do";

        public static final String UPDATE_DEVICE_INFOR_URL = "phoneClient/com_deviceAdd.do";

        public static final String NEWS_REPLY_URL = "phoneClient/gj_upPlGj.do";

        public static final String REPLY_LIST_NEWS_URL = "phoneClient/gj_plGjList.do";

        /**
         * Menu, news list, top scroll images and welcome images are all fetched from gj_ paths.
         */
        public static final String UPDATE_MENU_URL = "phoneClient/gj_findLmList.do";

        public static final String NEWS_URL = "phoneClient/gj_findGjList.do";

        public static final String HOME_TOP_SCROLL_URL = "phoneClient/gj_findImgList.do";

        public static final String WELCOME_IMAGE_URL = "phoneClient/gj_findQidyList.do";
        
        public static final String GJJS_URL = "phoneClient/gj_queryGj.do";
        
    }
}
