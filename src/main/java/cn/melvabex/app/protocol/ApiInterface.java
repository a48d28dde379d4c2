/*
 * Holds server addresses as public static final strings that code such as the models concatenates
 * query parameters onto, so the way each constant ends decides how it can be extended. One that
 * already holds a '?', such as SEARCH_URL or USER_URL, takes more parameters as '&key=value'.
 * REGISTER_URL has no query, so RegisterModel adds '?app=1'. INFO_DETAIL_URL,
 * INFO_DETAIL_SHARE_URL, PHONE_AUTHENTICATE_CODE_URL and QUAN_SHARE_WAP_URL end in '=' and take
 * their value appended directly. Nothing in this class builds or checks a URL.
 */
package cn.melvabex.app.protocol;

/**
 * Traced through the models: SearchOutComeModel turns SEARCH_URL into SEARCH_URL +
 * "&keyword=a+b&page=2" for keyword "a b" on page 2, and UserpageModel turns USER_URL into
 * USER_URL + "&uid=42" for uid "42". Removing the '?ac=...' part of such a constant would leave
 * those '&' parameters with no query to join. INFO_DETAIL_JOB_URL is the only one with no scheme
 * or host, so it must be joined to a base before use. MAIN_HOT_BBS_IMAGE and MAIN_HOT_FENLEI_IMAGE
 * end in '/' so a file name can follow directly.
 */
public class ApiInterface {
	/**
	 * BASE_URL to BASE_URL4 name hosts and prefixes, but no constant below is built from them;
	 * each spells out its full address. Editing a base therefore reaches only code that reads the
	 * base, and changing a host means editing every constant that repeats it. This host prefixes
	 * AD_URL, HELP_URL, the login and register addresses and, among others, the QUAN_ group under
	 * quan/app.php, whose members differ by their 'ac' and 'do' values. The scheme is fixed per
	 * constant too: REGISTER_URL, LOGIN_URL, both QQ login URLs and UPDATE_USER_PASSWORD_URL use
	 * https, and the other absolute ones use http.
	 */
	public static final String BASE_URL = "http://www.portal.example/";
	/**
	 * Prefix repeated by most endpoint constants, including the two image folders; those endpoints
	 * mostly differ in their 'ac' and 'b' query values, and UPDATE_USER_PASSWORD_URL reaches the
	 * same host over https.
	 */
	public static final String BASE_URL1 = "http://api.portal.example/app2/";
	/**
	 * Host that DAKA_URL spells out in full; DAKA_URL does not read this constant, so changes here
	 * do not reach it.
	 */
	public static final String BASE_URL2 = "http://app.m.portal.example/";
	/**
	 * Host of FIND_PASSWOED_URL and INFO_DETAIL_SHARE_URL, each written in full;
	 * INFO_DETAIL_SHARE_URL ends in 'tid=' for a tid value to follow.
	 */
	public static final String BASE_URL3 = "http://m.portal.example/";
	/**
	 * Host of MY_FENLEI_URL, MY_ZHAOPIN_URL, MY_RESUME_URL, MY_JIAOYOU_URL and FENLEI_POST_URL.
	 * These and DAKA_URL carry needlogin=1 inside their literal query string, so it goes out with
	 * every request built from them.
	 */
	public static final String BASE_URL4 = "http://app3.m.portal.example/";
	
	// 首页热门论坛的图片
	public static final String MAIN_HOT_BBS_IMAGE = "http://api.portal.example/app2/images/forum/";
	// 首页热门分类的图片
	public static final String MAIN_HOT_FENLEI_IMAGE = "http://api.portal.example/app2/images/info/";
	// 分类页面底部推荐位
	public static final String AD_URL = "http://www.portal.example/portalextend/fenleiapp/ad.php?iphone=android";
	// 分类列表页面底部右侧按钮
	public static final String MY_FENLEI_URL = "http://app3.m.portal.example/u.php?q=info&needlogin=1";
	//找工作商家招人
	public static final String MY_ZHAOPIN_URL = "http://app3.m.portal.example/u.php?q=zhaopin&needlogin=1";
	// 找工作发布简历
	public static final String MY_RESUME_URL = "http://app3.m.portal.example/u.php?q=resume&needlogin=1";
	// 分类列表页面底部右侧按钮
	public static final String MY_JIAOYOU_URL = "http://app3.m.portal.example/u.php?q=jiaoyou&needlogin=1";
	// 打卡
	public static final String DAKA_URL = "http://app.m.portal.example/dk.php?needlogin=1";
	// 分类发布
	public static final String FENLEI_POST_URL = "http://app3.m.portal.example/submit.php?openNewWindow=1&needlogin=1";
	// 分类
	public static final String FENLEI_URL = "http://api.portal.example/app2/?ac=f";

	// 帮助反馈页面
	public static final String HELP_URL = "http://www.portal.example/faq/service/help.php";
	// 注册页面
	public static final String REGISTER_URL = "https://www.portal.example/portalextend/appapi/register_ys.php";
	// 手机认证码申请页面
	public static final String PHONE_AUTHENTICATE_CODE_URL = "http://www.portal.example/portalextend/fenleiapp/mobilecert.php?ac=mobilecert&b=do&type=get&mobile=";
	// 手机认证提交页面
	public static final String PHONE_AUTHENTICATE_CHECK_URL_ = "http://www.portal.example/portalextend/fenleiapp/mobilecert.php?ac=mobilecert&b=do&type=sub";
	// 登录页面
	public static final String LOGIN_URL = "https://www.portal.example/portalextend/appapi/login.php?ac=applogin";
	// 找回密码页面
	public static final String FIND_PASSWOED_URL = "http://m.portal.example/sendpwd.php";
	//用户资料页面
	public static final String USER_INFO_URL = "http://api.portal.example/app2/?ac=profile";
	//用户资料页面 -- 修改个人信息页面
	public static final String UPDATE_USER_INFO_URL = "http://api.portal.example/app2/?ac=profile&b=updateinfo";
	//用户资料页面 -- 修改头像页面
	public static final String UPLOAD_ICON_URL = "http://api.portal.example/app2/?ac=profile&b=uploadicon";
	//用户资料页面 -- 修改密码页面
	public static final String UPDATE_USER_PASSWORD_URL = "https://api.portal.example/app2/?ac=profile&b=updatepwd";
	//用户资料页面，主题，和“全论坛”列表页面
	public static final String USER_THREAD_URL = "http://api.portal.example/app2/?ac=user&b=thread";
	//用户资料页面，重要信息列表页面
	public static final String USER_URL = "http://api.portal.example/app2/?ac=user";
	// 分类对应论坛页面
	public static final String CATEGORY_FORUM_URL = "http://api.portal.example/app2/?ac=forum&b=relation";
	// 分类对应论坛页面
	public static final String CATEGORY_FORUM_URL2 = "http://api.portal.example/app2/?ac=forum&b=iphone_relation";
	// 论坛-热门的论坛页面
	public static final String BUSTLING_FORUM_URL = "http://api.portal.example/app2/?ac=newlist&b=forums";
	// 列表页面
	public static final String LIST_BUSTLING_URL = "http://api.portal.example/app2/?ac=newlist";
	// 列表页面
	public static final String LIST_INFO_URL = "http://api.portal.example/app2/?ac=thread";
	// 论坛页面
	public static final String LIST_FORUM_URL = "http://api.portal.example/app2/?ac=forum";
	// 信息详情页面
	public static final String INFO_DETAIL_URL = "http://api.portal.example/app2/?ac=read&tid=";
	// 信息详情页面
	public static final String INFO_DETAIL_SHARE_URL = "http://m.portal.example/read.php?tid=";
	//  信息详情页面的标签列表
	public static final String INFO_DETAIL_JOB_URL = "job.php?action=topost";
	// 回帖
	public static final String REPLY_URL = "http://api.portal.example/app2/?ac=reply";
	// 发帖
	public static final String POST_URL = "http://api.portal.example/app2/?ac=post";
	// home
	public static final String HOME_URL = "http://api.portal.example/app2/?ac=home";
	// 消息列表
	public static final String MESSAGE_LIST = "http://api.portal.example/app2/?ac=msg";
	// 消息详情
	public static final String MESSAGE_READ = "http://api.portal.example/app2/?ac=msg&b=read";
	// 消息详情获取根据UID
	public static final String MESSAGE_READ_BY_UID = "http://api.portal.example/app2/?ac=msg&b=lastmsg";
	// 消息删除
	public static final String MESSAGE_DEL = "http://api.portal.example/app2/?ac=msg&b=read";
	// 消息发布
	public static final String MESSAGE_POST = "http://api.portal.example/app2/?ac=msg&b=post";
	// 我的主题
	public static final String MYTHREAD_URL = "http://api.portal.example/app2/?ac=mythread";
	// 我的回复
	public static final String MYREPLY_URL = "http://api.portal.example/app2/?ac=home&b=posts";
	// 我的收藏
	public static final String COLLECT_LIST_URL = "http://api.portal.example/app2/?ac=mythread&b=collect";
	// 收藏
	public static final String COLLECT_ADD_URL = "http://api.portal.example/app2/?ac=home&b=add_favorite";
	// 取消收藏
	public static final String COLLECT_DEL_URL = "http://api.portal.example/app2/?ac=home&b=del_favorite";
	// @我的
	public static final String NOTICE_ME_URL = "http://api.portal.example/app2/?ac=home&b=atw";
	// 赞
	public static final String ZAN_URL = "http://api.portal.example/app2/?ac=dig";
	// 搜索
	public static final String SEARCH_URL = "http://api.portal.example/app2/?ac=search";
	// 分享
	public static final String SHARE_URL = "http://api.portal.example/app2/?ac=share";
	// 图片发布
	public static final String IMAGE_POST_URL = "http://api.portal.example/app2/?ac=uploadimage";
	//官方微博
	public static final String MELVABEX_WEIBO_URL = "http://weibo.com/portal";
	//版本更新
	public static final String APP_DOWNLOAD_URL = "http://www.portal.example/portalextend/appapi/PortalBBS.html";
	
	//主页tab1
	public static final String MAIN_INDEX1 = "http://www.portal.example/portalextend/app2/?ac=index&b=tab1";
	//主页tab2
	public static final String MAIN_INDEX2 = "http://api.portal.example/app2/?ac=index&b=tabrecommend";
	//主页tab2的黑板报数据
	public static final String MAIN_INDEX2_HD_URL = "http://api.portal.example/app2/?ac=index&b=tabhd";
	//主页的左右顶部按钮数据
	public static final String MAIN_INDEX_TOPBUTTON = "http://api.portal.example/app2/?ac=index&b=topbutton";
	//主页tab3
	public static final String MAIN_INDEX3 = "http://www.portal.example/portalextend/app2/?ac=index&b=tab3";
	
	//QQ登录
	public static final String QQ_LOGIN_URL = "https://www.portal.example/portalextend/fenleiapp/qq_login.php";
	//QQ登录
	public static final String QQ_LOGIN_URL2 = "https://www.portal.example/outsite/qq/oauth/qq_callback.php?app=1";
	//QQ 登录后保存推送Id
	public static final String QQ_SAVE_PUSH_ID_URL = "http://www.portal.example/portalextend/portalapp/app_push.php?ac=save_pid";
	
	//大全主页fun列表
	public static final String QUAN_FOURM_LIST_URL = "http://www.portal.example/quan/app.php?ac=type&do=getall";
	//大全帖子列表
	public static final String QUAN_LIST_URL = "http://www.portal.example/quan/app.php?ac=posts";
	//大全帖子列表--我收藏的
	public static final String QUAN_COLLECT_LIST_URL = "http://www.portal.example/quan/app.php?ac=posts&do=collect";
	//大全帖子收藏
	public static final String QUAN_COLLECT_URL = "http://www.portal.example/quan/app.php?ac=user&do=collect";
	//大全帖子收藏 -- 取消
	public static final String QUAN_COLLECT_CANCEL_URL = "http://www.portal.example/quan/app.php?ac=user&do=cancel_collect";
	//大全帖子的关注列表
	public static final String QUAN_ATTEN_FUN_LIST_URL = "http://www.portal.example/quan/app.php?ac=user&do=myatt";
	//大全帖子的关注
	public static final String QUAN_ATTEN_URL = "http://www.portal.example/quan/app.php?ac=user&do=followadd";
	//大全帖子的关注 -- 取消
	public static final String QUAN_ATTEN_CANCEL_URL = "http://www.portal.example/quan/app.php?ac=user&do=follow_cancel";
	//大全帖子详情
	public static final String QUAN_DETAIL_URL = "http://www.portal.example/quan/app.php?ac=info&do=postsinfobyid";
	//大全帖子详情 -- 回复列表
	public static final String QUAN_DETAIL_REPLIES_URL = "http://www.portal.example/quan/app.php?ac=info&do=getcritiques";
	//大全帖子回复
	public static final String QUAN_REPLY_URL = "http://www.portal.example/quan/app.php?ac=user&do=reply";
	//大全帖子赞
	public static final String QUAN_ZAN_URL = "http://www.portal.example/quan/app.php?ac=user&do=dignum";
	//大全发帖
	public static final String QUAN_POST_URL = "http://www.portal.example/quan/app.php?ac=user&do=postsadd";
	//大全消息列表
	public static final String QUAN_NEW_MSG_LIST_URL = "http://www.portal.example/quan/app.php?ac=msg&do=newmsg";
	//大全分享wap地址
	public static final String QUAN_SHARE_WAP_URL = "http://www.portal.example/quan/share.php?id=";
}
