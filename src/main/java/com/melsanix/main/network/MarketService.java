/*
 * Serves market data to the app's screens by combining network requests built from MarketURL and
 * parsed by JSonParser with a local cache in MarketDB and the login state held by UserMgr.
 * First-page list and detail reads look in MarketDB first and go to the network only when the
 * cache is empty or its stored time is more than UPDATE_INFO_DURATION old; later pages are always
 * fetched directly. Shared lists such as ads, keywords and topics are addressed by a request type
 * that getDBType maps to a storage type. For these, a stale cached list is returned at once while
 * updateList refreshes it on a background thread; per-category lists, per-topic lists and detail
 * pages are refreshed synchronously instead. Methods that read the current UserSession return null
 * or false when none is set, so UserLogin or UserAutoLogin must have stored a session first.
 */
package com.melsanix.main.network;

import android.content.Context;

import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.R;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.ActivitiesEventDetail;
import com.melsanix.main.pojo.Ads;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.Comment;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.CreditRule;
import com.melsanix.main.pojo.EvaluationDetail;
import com.melsanix.main.pojo.Integral;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.pojo.RaffleTicket;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.SearchKeyWord;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.pojo.UserAction;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.pojo.UserLoginResult;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.pojo.WinPrizeInfo;
import com.melsanix.main.pojo.WinningResult;
import com.melsanix.main.usermgr.UserMgr;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.util.List;
import java.util.Map;

/**
 * The class has no instance fields; all cached data lives in MarketDB and the session lives in
 * UserMgr, so separate instances behave the same and the static helpers can be shared by all of
 * them.
 */
public class MarketService
{
	// cached data older than 12 hours is refreshed from the net
	private static final long UPDATE_INFO_DURATION = 43200000L;

	/*
	 * 
	 * Construct to init
	 */
    public MarketService()
    {
    	// The constructor only logs; there is nothing to initialise because the service keeps no
    	// state of its own.
    	HoLog.i("MarketService", "创建MarketService");
    }
    
	/*
	 * get Favorites List
	 */
    public List<RecommendedItem> getFavorAppList(Context ctx) throws ServiceException, NetworkException
    {
    	// Request type 3 maps to storage type 1 (recommended items). Page 1 is passed, so this
    	// goes through the cache-first path in getList, and the cast relies on the type 3 branch
    	// of getListFromNet producing RecommendedItem lists.
    	@SuppressWarnings("unchecked")
		List<RecommendedItem> applist = (List<RecommendedItem>)getList(3, 1, ctx);
    	return applist;
    }
    

	/*
	 * refresh Favorites List from the net
	 */
    public void getFavorAppListFromNet(Context ctx) throws ServiceException, NetworkException
    {
    	// Returns as soon as the background thread is started; the fetched list reaches the caller
    	// only through MarketDB on a later getFavorAppList call.
    	updateList(3, ctx);
    }
    
    // 获取评测
    public List<App> getEvaluationAppList(int pageNum, Context ctx) throws ServiceException, NetworkException
    {
    	// Request type 9 maps to storage type 8, so page 1 can come from the evaluation cache
    	// while higher pages always hit the network.
    	@SuppressWarnings("unchecked")
        List<App> applist = (List<App>)getList(9, pageNum, ctx);
    	return applist;
    } 
    
    //获取首页活动应用
    public List<App> getPromotionsAppList(int pageNum, Context ctx) throws ServiceException, NetworkException
    {
    	// Request type 8 maps to storage type 7; lists fetched from the network have classifyType
    	// set to 1 on every App before they are cached or returned.
    	@SuppressWarnings("unchecked")
        List<App> applist = (List<App>)getList(8, pageNum, ctx);
    	return applist;
    } 
	/*
	 * Get Ad List
	 */
    public List<Ads> getGalleryAdList(Context ctx) throws ServiceException, NetworkException
    {
    	// Request type 4 maps to storage type 3 (ads), and page 1 is fixed, so the cached gallery
    	// is used while it is fresh.
    	@SuppressWarnings("unchecked")
		List<Ads> adslist = (List<Ads>)getList(4, 1, ctx);
    	return adslist;
    }

	/*
	 * Get Topic Category List
	 */
    public List<Topic> getTopicCategoryList(int tflag, int pageNum, Context ctx) throws ServiceException, NetworkException
    {
    	// tflag is passed straight through as the request type. Only 6 (tflag=1 in the URL) and 7
    	// (tflag=2) are recognised; any other value makes getList return null.
    	@SuppressWarnings("unchecked")
		List<Topic> applist = (List<Topic>)getList(tflag, pageNum, ctx);
    	return applist;
    }
    
	/*
	 * Get ActivitiesEvent List
	 */
	 public List<ActivitiesEvent> getActivityList(int aflag,int pageNum, Context ctx) throws ServiceException, NetworkException
	    {
	    	// aflag is used as the request type, and only 10 is recognised; it maps to storage
	    	// type 13 and fetches the paged activity list. Other values yield null.
	    	@SuppressWarnings("unchecked")
			List<ActivitiesEvent> activitylist =(List<ActivitiesEvent>)getList(aflag, pageNum, ctx);
	    	return activitylist;
	    }
	/*
	 * Get Game Category List
	 */
    public List<Category> getGameCategoryList(Context ctx) throws ServiceException, NetworkException
    {
    	// Request type 5 maps to storage type 4, the category cache, and reads only page 1.
    	@SuppressWarnings("unchecked")
		List<Category> applist = (List<Category>)getList(5, 1, ctx);
    	return applist;
    }
 
    /*
     * getCategoryAppList
     */
    public List<App> getCategoryAppList(int cid, int pageNum, Context ctx) throws ServiceException, NetworkException
    {    	
    	// Page numbers below 1 are treated as page 1, so 0 or a negative value reads and refreshes
    	// the cache.
    	if (pageNum < 1)
    		pageNum = 1;
    	// Page 1 for a category is cached in MarketDB under type 12 with cid as the key, so each
    	// category keeps its own list and time stamp.
    	if (pageNum == 1)
    	{
    		// Get List from DB
    		List<App> list = MarketDB.getAppListByType(12, cid);
    		// An empty or missing cache falls through to the network fetch after this block.
    		if (list == null || list.isEmpty())
    		{
    			// have no data, so just get from net
    		}
    		else
    		{
	    		// DB data is not empty, check the time
    			long nowTime = System.currentTimeMillis();
	            long oldTime = MarketDB.getTimeByType(12,cid);
	
	            // Unlike getList, the refresh here runs on the calling thread. For example, a
	            // stamp 13 hours old gives 46,800,000 ms, which is greater than 43,200,000, so the
	            // network is queried before returning.
	            if (nowTime - oldTime > UPDATE_INFO_DURATION)
	            {
             		// 若距上次更新时间大于12小时，则访问网络
                	// get api url
                	String url = MarketURL.getWebUrl(MarketURL.URL_CATEGORY_APPLIST, ctx);
                	// get json list
                	List<App> appList = JSonParser.getAppList((url + "&catid=" + cid + "&pn=" + pageNum), ctx);
                	// Only a non-empty network result replaces the cache; a null or empty answer
                	// leaves the stale cached list in place and returns it.
                	if(appList!=null&&(!appList.isEmpty())){	
                		updateListType(12, cid, appList);
                		return appList;	
                	}
                	else 
                	{
                	   return list;	
                	}
            		
                } 
                else
                {
                	// The cache is still fresh, so no network request is made.
                	return list;                  		
                }  
    		}                		
    	}
    	
    	// This point is reached for pages above 1 or when there was no cached first page; the
    	// result comes straight from the network.
    	String url = MarketURL.getWebUrl(MarketURL.URL_CATEGORY_APPLIST, ctx);
    	List<App> list = JSonParser.getAppList((url + "&catid=" + cid + "&pn=" + pageNum), ctx);
    	
    	// Only page 1 is written back, and updateListType ignores a null or empty result, so a
    	// failed first fetch does not clear older rows.
    	if(pageNum==1)
    	{
            updateListType(12, cid, list);
    	}
    	
    	return list;
    }
    
    /**
     * Replaces the cached app list for one (type, id) pair, used for category lists (type 12) and
     * topic lists (type 11).
     */
    private void updateListType(int type, int id, List<App> list)
    {
        // Returning before the delete keeps an existing cache when the network result is empty.
        if(list==null||(list.isEmpty())) return;
    	List<App> apps = MarketDB.getAppListByType(type, id);
    	//已有数据，则删除
    	if(apps!=null&&!(apps.isEmpty())) 
    	    MarketDB.deleteAppByType(type, id);
    	
    	// The old rows were removed above, so the new list stands alone for this key rather than
    	// being merged with earlier entries.
    	MarketDB.insertAppListByType(list, type, id);
    }
  
    /*
     * getTopicAppList
     */
    public List<App> getTopicAppList(int tid, int pageNum, Context ctx) throws ServiceException, NetworkException
    {
    	// Same cache-first scheme as getCategoryAppList, with topic lists stored under type 11
    	// keyed by tid.
    	if (pageNum < 1)
    		pageNum = 1;               
    	if (pageNum == 1)
    	{
    		// Get List from DB
    		List<App> list = MarketDB.getAppListByType(11, tid);
    		if (list == null || list.isEmpty())
    		{
    			// have no data, so just get from net
    		}
    		else
    		{
    			// DB data is not empty, check the time
    			long nowTime = System.currentTimeMillis();
                long oldTime = MarketDB.getTimeByType(11,tid);

                // A stale topic cache is refreshed synchronously, and the cached list is returned
                // if the network yields nothing.
                if (nowTime - oldTime > UPDATE_INFO_DURATION)
                {
                	// get api url
                	String url = MarketURL.getWebUrl(MarketURL.URL_TOPIC_APPLIST, ctx);
                	// get json list
                	List<App> appList = JSonParser.getAppList((url + "&pn=" + pageNum  + "&tid=" + tid), ctx);
                	if(appList!=null&&(!appList.isEmpty())){
                		updateListType(11, tid, appList);   		
                		return appList;
                	}
                	else 
                	{
                		return list;	
                	}
            		
                } 
                else
                {
                	return list;                  		
                } 
    		}
    	}
    	
    	// Network-only path for pages above 1 or an empty cache; the page 1 result is then stored
    	// through updateListType.
    	List<App> list = JSonParser.getAppList((MarketURL.getWebUrl(MarketURL.URL_TOPIC_APPLIST, ctx) + "&pn=" + pageNum 
        		+ "&tid=" + tid), ctx);
    	if(pageNum==1)
    	{
    		 updateListType(11, tid, list);
    	}
    	
    	return list;
   }


    /**
     * Search results are not cached; the keyword and page number are appended to the query string
     * exactly as given.
     */
    public List<App> search(String keyword, int pageNum, Context ctx) throws ServiceException, NetworkException
    {
    	String url = MarketURL.getWebUrl(MarketURL.URL_SEARCH, ctx);
    	return JSonParser.getAppList((url + "&kw=" + keyword + "&pn=" + pageNum), ctx);

    }
    
	/*
	 * Get SearchKeyWord List
	 */
    public List<SearchKeyWord> getSearchKeyWordList(Context ctx) throws ServiceException, NetworkException
    {
    	// Request type 2 maps to storage type 2, the search keyword cache.
    	@SuppressWarnings("unchecked")
		List<SearchKeyWord> applist = (List<SearchKeyWord>)getList(2, 1, ctx);
    	return applist;
    } 
 
    /*
     * get App Details
     */
    public AppDetail getAppDetail(App app, MarketURL.SOURCE_TYPE sourcetype, Context ctx) throws ServiceException, NetworkException
    {
                // get api url
                String FinalUrl = MarketURL.getWebUrl(MarketURL.URL_APP, ctx) + "&aid=" + String.valueOf(app.getAid()) +
                		"&apk_id=" + app.getApkp() + "&apk_ver=" + String.valueOf(app.getVcode());

                // The rt parameter records where the detail was opened from: ad gives 1,
                // recommended gives 2, promotions gives 3, and the list source or any other value
                // gives 4.
                switch (sourcetype)
    		{
                case SOURCE_TYPE_AD:
                	FinalUrl = FinalUrl + "&rt=1";
                	break;
                case SOURCE_TYPE_RECOMMENDED:
                	FinalUrl = FinalUrl + "&rt=2";
                	break;
                case SOURCE_TYPE_PROPMOTIONS:
                	FinalUrl = FinalUrl + "&rt=3";
                	break;
                case SOURCE_TYPE_LIST:		
                default:
                	FinalUrl = FinalUrl + "&rt=4";                               
                }
                    
            	// App details are cached by aid under type 15; the URL above is built first so
            	// that both the refresh path and the first-fetch path can use it.
            	AppDetail appdetail = MarketDB.getAppDetailByAppAid(app.getAid());
            	if(appdetail!=null)
            	{
            		long nowTime = System.currentTimeMillis();
                    long oldTime = MarketDB.getAppDetailTimeByType(app.getAid(), 15);

                    // A detail older than 12 hours is fetched again on the calling thread before
                    // returning.
                    if (nowTime - oldTime > UPDATE_INFO_DURATION)
                    {
                 		// 若距上次更新时间大于12小时，则访问网络
                    	// get json list
                    	AppDetail fresh = JSonParser.getAppDetail(FinalUrl, ctx);
                    	// If the refresh fails, the stale cached detail is returned and the cache
                    	// is left unchanged.
                    	if (fresh == null)
                    		return appdetail;
                    	appdetail = fresh;
                        if (appdetail != null){
                        	// The caller's classifyType is copied onto the fetched detail before
                        	// it is stored, so later cache reads carry the same classification.
                        	appdetail.setClassifyType(app.getClassifyType());
                        	// Delete then insert replaces the one cached row for this app instead
                        	// of adding a second copy.
                        	MarketDB.deleteAppDetailByType(appdetail, 15);
                			MarketDB.insertAppDetail(appdetail, 15);
                        }
                    } 
                    else
                    {
                    	return appdetail;                  		
                    }	
            	}
            	else{
            		// With no cached detail the network result is returned as is; a null result is
            		// neither stored nor replaced by anything.
            		appdetail = JSonParser.getAppDetail(FinalUrl, ctx);
            		if (appdetail != null){
                    	appdetail.setClassifyType(app.getClassifyType());
                    	MarketDB.deleteAppDetailByType(appdetail, 15);
                    	MarketDB.insertAppDetail(appdetail, 15);
            		}
            	}
        return appdetail;
    }
    
    // 获取测评详情
    public EvaluationDetail getEvaluationAppDetail(long csid, Context ctx) throws ServiceException, NetworkException
    {
        // Evaluation details are fetched on every call and are not cached.
        return JSonParser.getEvaluationDetail((MarketURL.getWebUrl(MarketURL.URL_EVALUATION_DETAIL, ctx) + "&csid=" + csid), ctx);
    }
 
    /*
     * get ActivitiesEvent Details
     */
    public ActivitiesEventDetail getActivitiesEventDetail(int actid, Context ctx) throws ServiceException, NetworkException
    {
       	// Activity details are cached per actid with their own time stamp, following the same
       	// 12-hour rule.
       	ActivitiesEventDetail actdetail = MarketDB.ActivitiesEventDetailGetItem(actid);
    	if(actdetail!=null)
    	{
    		long nowTime = System.currentTimeMillis();
            long oldTime = MarketDB.ActivitiesEventDetailGetTimebyId(actid);
            if (nowTime - oldTime > UPDATE_INFO_DURATION)
            {
         		// 若距上次更新时间大于12小时，则访问网络
            	// get json list
            	String url = MarketURL.getWebUrl(MarketURL.URL_ACTIVITIESEVENT_DETAIL + "&actid=" + actid, ctx);
            	ActivitiesEventDetail fresh = JSonParser.getActivitiesEventDetail(url,actid,ctx);
            	// A failed refresh returns the stale cached detail.
            	if (fresh == null)
            		return actdetail;
            	actdetail = fresh;
                if (actdetail != null){
                	// A stub App is filled from the activity's fields so that getAppDetail can
                	// load the linked app, using the list source (rt=4) and its own detail cache.
                	App app = new App();
					if (app != null) {
						app.setAid(actdetail.getAid());
						app.setRtype(actdetail.getRtype());
						app.setRurl(actdetail.getRurl());
						app.setRn(actdetail.getRn());
						app.setIcon(actdetail.getIcon());
						AppDetail appdetail = getAppDetail(app, MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST, ctx);
						if (appdetail != null) 
						{
							actdetail.setAppdetail(appdetail);
						} else {
							// The exception is thrown before the cache is touched, so the
							// previously cached activity detail stays in MarketDB.
							throw new ServiceException(ctx.getString(R.string.app_detail_unavailable));
						}
					}
                	// Delete then add replaces the cached activity, including the app detail
                	// attached above.
                	MarketDB.ActivitiesEventDetailDeleteItem(actid);
                	MarketDB.ActivitiesEventDetailAddItem(actdetail);
                }
            } 
            else
            {
            	// A fresh cache is returned without loading the linked app detail again.
            	return actdetail;                  		
            }	
    	}
    	else{
        	// get json list
        	String url = MarketURL.getWebUrl(MarketURL.URL_ACTIVITIESEVENT_DETAIL + "&actid=" + actid, ctx);
        	// First load for this actid; unlike the refresh path, a null app detail is attached
        	// and stored without an exception.
        	actdetail = JSonParser.getActivitiesEventDetail(url,actid,ctx);
    		if (actdetail != null) 
    		{                        		                        
        		App app = new App();
        		if(app!=null)
        		{
        			app.setAid(actdetail.getAid());
        			app.setRtype(actdetail.getRtype());
        			app.setRurl(actdetail.getRurl());
        			app.setRn(actdetail.getRn());
        			app.setIcon(actdetail.getIcon());
            		AppDetail appdetail = getAppDetail(app, MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST, ctx);
            		actdetail.setAppdetail(appdetail);
        		}
            	MarketDB.ActivitiesEventDetailDeleteItem(actid);
            	MarketDB.ActivitiesEventDetailAddItem(actdetail);
    		}
    	}
    	
        // This is null when there was no cache and the first network fetch returned nothing.
        return actdetail;
    }    
        
    /*
     * getRecommendAppList
     */
    public List<App> getRecommendAppList(int aid, Context ctx) throws ServiceException, NetworkException
    {                
    	// Related apps are fetched on every call and are not cached.
    	return JSonParser.getAppList(MarketURL.getWebUrl(MarketURL.URL_APP_RECOMMEND, ctx)
    	        + "&aid=" + aid, ctx);
    }
    
    /*
     * get Lottery Prize List
     */
    public List<Object> LotteryGetRaffleTicketList(Context ctx) throws ServiceException, NetworkException
    {
    	List<Object> list = null;
		// The session supplies the token; when no one is logged in, no request is made and null is
		// returned.
		UserSession us = UserGetLoginSession(ctx);
	
	  	if (us != null)
		{
			String token = us.getToken(); 
	    	list = JSonParser.LotteryGetRaffleTicketList(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_RAFFLETICKET_LIST,ctx), token, ctx);	    	
		}
    	return list;
    }
    
    public List<WinningResult> LotteryGetWinningResultList(int pageNum ,Context ctx) throws ServiceException, NetworkException
    {
		List<WinningResult> list=null;     
		UserSession us = UserGetLoginSession(ctx);
	
	  	if (us != null)
		{
			String token = us.getToken();			
			
			// The page number is appended after getWebUrl builds the URL, and the token is passed
			// to the parser separately.
			list = JSonParser.LotteryGetWinningResultList(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_WINNINGRESULT_LIST,ctx)+"&pn="+pageNum, token,ctx);			
		}	  	    
	  	return list; 
    }
    //积分中心
    public List<Integral>GetIntegralList(int pageNum,Context ctx,int rtid) throws ServiceException, NetworkException
    {
    	// rtid is only logged here and then sent as part of the request URL.
    	HoLog.i("GetIntegralList奖券ＩＤ", rtid+"");
    	// rtid is appended to the constant before getWebUrl, while pn is added to the finished
    	// URL; this list needs no session.
    	return JSonParser.LotteryGetIntegralList(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_INTEGRAL+"&rtid="+rtid,ctx)+"&pn="+pageNum, ctx);
    	
    }
    
    public List<WinPrizeInfo> LotteryGetWinPrizeInfoList(Context ctx) throws ServiceException, NetworkException
    {
    	// The winners list is public, so no session or token is needed.
    	return JSonParser.LotteryGetWinPrizeInfoList(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_WINPRIZEINFO_LIST,ctx),ctx);
    }
    
    public Map<String, Object> LotteryDraw(RaffleTicket ticket, Context ctx) throws ServiceException, NetworkException
    {    	
    	Map<String, Object> map = null;
    	UserSession us = UserGetLoginSession(ctx);
    	// Both a ticket and a session are needed; only the ticket's rtid is sent, together with
    	// the session token.
    	if (ticket != null && us != null)
		{
			String token = us.getToken();    		
    		map = JSonParser.LotteryDraw(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_DRAW,ctx), token, ticket.getRtid(), ctx);
		}
    	return map;
    }
    
	public boolean LotteryClaimPrize(Prize prize, ClaimPrizeAddress claim, Context ctx) throws ServiceException, NetworkException
	{
		boolean ret = false;
		UserSession us = UserGetLoginSession(ctx);
    	// Only prize and session are checked; claim is passed on unchecked and may be null.
    	if (prize != null && us != null)
		{
			String token = us.getToken();    		
			ret = JSonParser.LotteryClaimPrize(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_CLAIM,ctx), token, prize, claim, ctx);
		}
		return ret;
	}
	//积分
	public CreditInfo LotteryIntegral(Prize prize, ClaimPrizeAddress claim, Context ctx) throws ServiceException, NetworkException
	{
		CreditInfo creditinfo=null;
		 	
    	UserSession us = UserGetLoginSession(ctx);
    	if (prize != null && us != null)
		{
			String token = us.getToken(); 
			// Same guard as LotteryClaimPrize, but the parser returns the resulting credit info
			// instead of a flag.
			creditinfo=JSonParser.LotteryIntegralJson(MarketURL.getWebUrl(MarketURL.URL_LOTTERY_INTEGRALING, ctx), token, prize, claim, ctx);
		}
		return creditinfo;
	}
	
	/*
	 * =====================================================================
	 * get User information
	 * =====================================================================
	 */
	public UserInfo UserGetInfo(Context ctx) throws ServiceException, NetworkException
	{	
		UserInfo info = null;		
		UserSession us = UserGetLoginSession(ctx);
	
	  	if (us != null)
		{
			// User info is read from MarketDB by the session account first; the network is used
			// only when nothing is stored.
			info = MarketDB.getUserInfo(us.getAccount());
			if (info == null)
			{				
				// The fetched info is inserted into MarketDB and its picture is saved with
				// setSavePic, so the next call takes the cached branch.
				info = JSonParser.getUserInfo((MarketURL.getWebUrl(MarketURL.URL_USER_INFO, ctx)), us.getToken(), ctx);
				if (info != null)
				{
					MarketDB.insertUserInfo(info);
					info.setSavePic(ctx);
				}
			}
			else
			{
				// On a cache hit the picture is reloaded from the saved copy and the score is
				// replaced by CreditMgr's running total, so the displayed score follows CreditMgr
				// rather than the stored row.
				info.setPic(info.getSavePic(ctx));
				info.setScores(String.valueOf(CreditMgr.getTotalScores()));
			}
				
		}	  	    
	  	return info;
	}
    
	public Boolean UserUpdateInfo(UserInfo info, Context ctx) throws ServiceException, NetworkException
	{
		boolean bRet = false;		
		// A null info returns false without a network call.
		if (null == info)
		{
			return bRet;
		}

		UserSession us = UserGetLoginSession(ctx);
		if (null != us)
		{
			bRet = JSonParser.getUpdateUserInfo((MarketURL.getWebUrl(MarketURL.URL_USER_UPDATE_INFO, ctx)), info, us.getToken(), ctx);
		}
		
		 return bRet;		
	}
	
	public Boolean UserChangePwd(String oldpassword, String newpassword, Context ctx) throws ServiceException, NetworkException
	{
		boolean bRet = false;
		// Null or empty passwords are rejected before any request is made.
		if ((oldpassword == null || oldpassword.equals("")) || (newpassword == null || newpassword.equals("")))
		{
			return bRet;
		}

		UserSession us = UserGetLoginSession(ctx);
		
		if (null != us)
		{
			bRet = JSonParser.getResetPwd(MarketURL.getWebUrl(MarketURL.URL_USER_RESET_PASSWORD, ctx), us,
					oldpassword, newpassword, ctx);
		}
		
		// bRet can only be true when us was non-null, so the stored password is updated only after
		// the server accepted the change.
		if (bRet)
		{
			MarketDB.UserUpdatePwd(us.getAccount(), newpassword);  	
		}
		
		 return bRet;
	}
	
	public Boolean UserGetbackPwd(UserInfo info, Context ctx) throws ServiceException, NetworkException
	{
		// Password recovery needs no session; info is passed straight to the parser.
		return JSonParser.getFindPwd(MarketURL.getWebUrl(MarketURL.URL_USER_FIND_PASSWORD, ctx), info, ctx);
	}
	/*
	 * =====================================================================
	 * user Login
	 * =====================================================================
	 */
	public UserLoginResult UserLogin(UserAccount userAccount, boolean isAutoLogin, Context ctx) throws ServiceException, NetworkException
	{
		UserLoginResult userLoginres = null;
		UserMgr um = UserMgr.getInstance();
		// Without a UserMgr there is nowhere to store a session, so no login request is made.
		if (um == null)
		{
			return userLoginres;
		}
		
		userLoginres =  JSonParser.getUserLogin(MarketURL.getWebUrl(MarketURL.URL_USER_LOGIN, ctx), userAccount, ctx);
		// A ret value of 0 marks success; any other ret, or a null result, leaves the current
		// session unchanged while still returning the result.
		if (userLoginres != null && userLoginres.getRet() == 0)
		{
			// Only auto-login accounts are saved to MarketDB, where UserAutoLogin later finds them
			// through UserGetLastestLoginAccount.
			if (isAutoLogin)
				MarketDB.UserInsert(userAccount);		
			
			um.setCurUserSession(userLoginres.getUsersession());		
		}
		
		return userLoginres;
	}
	
	public UserLoginResult UserAutoLogin(Context ctx) throws ServiceException, NetworkException
	{
		UserLoginResult userLoginres = null;
		UserMgr um = UserMgr.getInstance();
		if (um == null)
			return userLoginres;
		
		// When the network check fails, the session is cleared before NetworkException is thrown,
		// so callers see a logged-out state.
		if (!Util.checkNet(ctx))
		{
			um.setCurUserSession(null);
			throw new NetworkException(NetworkException.ERROR);
		}

		// The most recently used saved account is tried first.
		UserAccount user = MarketDB.UserGetLastestLoginAccount();
		if (user != null)
		{
			userLoginres = JSonParser.getUserLogin(MarketURL.getWebUrl(MarketURL.URL_USER_LOGIN, ctx), user, ctx);
			if (userLoginres != null && userLoginres.getRet() == 0)
			{
				// A successful automatic login refreshes the account's stored login time, which
				// keeps it the one chosen next time.
				MarketDB.UserUpdateLoginTime(user);
				um.setCurUserSession(userLoginres.getUsersession());		
			}
		}
		else
		{
			// no stored account, register a new one
			userLoginres = JSonParser.getUserRegiter(MarketURL.getWebUrl(MarketURL.URL_USER_REGITER, ctx), ctx, null);
			// After a successful registration the new account is saved and becomes the session, so
			// later auto-logins use it.
			if (userLoginres != null && userLoginres.getRet() == 0)
			{
				MarketDB.UserInsert(userLoginres.getUseraccount());
				um.setCurUserSession(userLoginres.getUsersession());	
			}
		}
		
		return userLoginres;
	}
	
	/**
	 * Returns the session held by the UserMgr singleton, or null when there is no manager or no
	 * one is logged in.
	 */
	public UserSession UserGetLoginSession(Context ctx)
    {
		UserMgr um = UserMgr.getInstance();
		
		if (um != null)
		{
			return um.getCurUserSession();
		}
		else
		{
			return null;
		}
    }
	
	public UserAccount UserGetLoginAccount(Context ctx)
    {
		UserAccount ret = null;
		UserSession us = UserGetLoginSession(ctx);
	  	if (us != null)
		{
			String account = us.getAccount();
			// Account details come from MarketDB using the session's account name; there is no
			// network call.
			ret = MarketDB.UserGetAccountInfo(account);
		}	  	
	  	
	  	return ret;
    }
	
	public boolean UserCheckLoginStatus(Context ctx)
	{
		UserSession us = UserGetLoginSession(ctx);
	  	// A non-null session is the only test for being logged in; the token is not checked with
	  	// the server.
	  	if (us != null)
		{
	  		return true;
		}
	  	else
	  		return false;
	}
	
	/*
	 * user credit
	 */
	public CreditRule GetCreditRule(Context ctx) throws ServiceException, NetworkException
	{
		// Credit rules are fetched on every call and are not cached.
		return JSonParser.GetCreditRule(MarketURL.getWebUrl(MarketURL.URL_CREDIT_RULE, ctx), ctx);
	}
	//猜你喜欢
	public List<App> getInferLove(Context ctx) throws NetworkException, ServiceException {
		// A null Context returns null without a request.
		return ctx == null ? null :JSonParser.getInferLove(MarketURL.getWebUrl(MarketURL.URL_INFERLOVE, ctx), ctx);
	}
	
    public Map<String, Object> checkAppUpdate(List<App> appList, Context ctx)
    		throws ServiceException, NetworkException
    {
    	// The whole app list is sent in one batch request, and the parser returns its findings as
    	// a map.
    	return JSonParser.getUpdateAppsInfo(MarketURL.getWebUrl(MarketURL.URL_BATCH_UPGRADE, ctx), appList, ctx);
    }
    
    public UpdateInfo checkBGUpdate(int vers, Context ctx) throws ServiceException, NetworkException
    {
    	// The current background picture version is sent as picver so the server can tell whether
    	// a newer one exists.
    	String url = (MarketURL.getWebUrl(MarketURL.URL_BG_CHECKUPDATE, ctx)
    			+ "&picver=" + vers);
    	return JSonParser.getUpdateBGImageInfo(url, ctx);
    }
    
    public Map<String, Object> checkMarketUpdate(String VersionCode, Context ctx)
    		throws ServiceException, NetworkException
    {
    	return JSonParser.getMarketUpdateInfo(MarketURL.getWebUrl(MarketURL.URL_CHECK_UPDATE, ctx), ctx);
    }
    
	/*
	 * 喜爱列表(收藏夹)
	 */
	public List<App> AppCollectGetList(Context ctx)
	{
		List<App> list = null;
		String User;
		
		UserSession us = UserGetLoginSession(ctx);
		
		if (us == null)
			return list;
		
		User = us.getAccount();
		// Favorites are stored locally per account name, so each user on the device has a separate
		// list.
		list = MarketDB.FavoritesGetItemList(User);
	
		return list;
	}
	
    public boolean AppCollectCheckitem(App app, Context ctx)
    {
		String User;
		
		UserSession us = UserGetLoginSession(ctx);
		
		if (us == null)
			return false;
		
		User = us.getAccount();
		
		// Without a session every app is reported as not collected.
		return MarketDB.FavoritesCheckItem(User, app);
    }
    
    public boolean AppCollectAdd(App app, Context ctx)
    {
        String User;
        boolean bRet = false;
        
        UserSession us = UserGetLoginSession(ctx);
        
        if (us == null)
        {
            return bRet;
        }
        
        User = us.getAccount();
        
        // Adding an app that is already collected returns true without inserting it again, so
        // repeated adds do not create duplicates.
        if (AppCollectCheckitem(app, ctx))
        {
            bRet = true;
        }
        else if (MarketDB.FavoritesAddItem(User, app, 9))
        {
            bRet = true;
        }
        
        return bRet;    
    }
    
	public boolean AppCollectRemove(App app, Context ctx)
    {
        String User;
        boolean bRet = false;
        
        UserSession us = UserGetLoginSession(ctx);
        
        if (us == null)
        {
            return bRet;
        }
        
        User = us.getAccount();
        
        // Removing an app that is not collected counts as success; otherwise the result depends on
        // the delete.
        if (AppCollectCheckitem(app, ctx))
        {
            if (MarketDB.FavoritesDeleteItem(User, app, 9))
            {
                bRet = true;
            }						
        }
        else
        {
            bRet = true;
        }
        
        return bRet;    
    }
	//用户信用记录
	public CreditInfo getCreditScoreRecordsInfo(Context ctx,String token,int flag,int aid) throws ServiceException,NetworkException{
		// A null or empty token returns null without a request; the token comes from the caller,
		// not from the current session.
		if(token==null||"".equals(token)) return null;
		return JSonParser.getCreditRecords(MarketURL.getWebUrl(MarketURL.URL_CREDIT_GET_SCORE, ctx),token, flag, aid,ctx);
		
	}
	
	/*
	 * =====================================================================
	 * userFeedBack
	 * =====================================================================
	 */
    public void userFeedBack(String contact, String feedback, String uid, String conttype, String setclass, Context ctx)
		throws ServiceException, NetworkException
    {
    	// uid is added to the URL only when present, so anonymous feedback uses the bare feedback
    	// URL.
    	if (uid != null)
    	{
    		JSonParser.userFeedBack(ctx, MarketURL.getWebUrl(MarketURL.URL_USER_FEEDBACK, ctx) 
    				+ "&uid=" + uid, contact, feedback, conttype, setclass);
    	}
    	else
    	{
    		JSonParser.userFeedBack(ctx, MarketURL.getWebUrl(MarketURL.URL_USER_FEEDBACK, ctx), contact, feedback, conttype, setclass);
    	}
    }
    
    /*
	 * =====================================================================
	 * userActionUploading
	 * =====================================================================
	 */
    static public boolean userActionUploading(String time, String startTimes, Context ctx)
    {
    	// Actions recorded in MarketDB for the given time are loaded and uploaded together with
    	// startTimes; the result is the parser's success flag.
    	List<UserAction> list = MarketDB.getUserAction(time);
    	return JSonParser.uploadingUserAction(MarketURL.getWebUrl(MarketURL.URL_USERACTION, ctx), time, startTimes, list, ctx);
    }
    
    /*
	 * =====================================================================
	 * Remark List
	 * =====================================================================
	 */
    static public List<Comment> getCommentList(int aid, int pageNum, Context ctx) 
    	throws ServiceException, NetworkException
    {
    	// Comments are paged by aid and fetched on every call without caching.
    	return JSonParser.getCommentList(MarketURL.getWebUrl(MarketURL.URL_REMARKLIST, ctx) 
    			+ "&aid=" + aid + "&pn=" + pageNum, ctx);
    }
    
    /*
	 * =====================================================================
	 * ClaimPrize Address
	 * =====================================================================
	 */
    public ClaimPrizeAddress getClaimPrizeAddressInfo(Context ctx)
    {
    	ClaimPrizeAddress ret = null;
    	
    	UserSession us = UserGetLoginSession(ctx);
    	if (us == null)
    	{
    		return ret;
    	}
    	
    	// The address is read from MarketDB for the current session; there is no network call.
    	ret = MarketDB.ClaimPrizeAddressGetInfo(us);
    	return ret;
    }

    /**
     * Writes the address. It returns false when there is no session.
     */
    public boolean saveClaimPrizeAddressInfo(ClaimPrizeAddress info, Context ctx)
    {
    	boolean ret = false;
    	
    	UserSession us = UserGetLoginSession(ctx);
    	if (us == null)
    	{
    		return ret;
    	}
    	
    	// The result is MarketDB's update flag.
    	ret = MarketDB.ClaimPrizeAddressUpdateInfo(us, info);
    	return ret;
    }
    
	/**
	 * Reads a cached list by storage type (the codes produced by getDBType), with each type routed
	 * to its own MarketDB table reader.
	 */
	private static List<?> getListByDBTypeFromDB(int DBType)
	{
		List<?> list = null;
		switch (DBType)
		{
		case 1: // recommended
			list = MarketDB.RecommendedItemListGet(DBType);
			break;
		case 4: // category
			list = MarketDB.getToCategory(DBType);
			break;
			
		case 6: // game topics
			list = MarketDB.getTopic(DBType);
			break;
			
		case 5: // software topics
			list = MarketDB.getTopic(DBType);
			break;
			
		case 7: // promotions
			list = MarketDB.getAppListByType(DBType);
			break;
			
		case 2: // search keywords
			list = MarketDB.getSearchKeyWord(DBType);
			break;
			
		case 3: // ads
			list = MarketDB.AdsListGet(DBType);
			break;
			
		// evaluation
		case 8:
			list = MarketDB.getAppListByType(DBType);
			break;
		case 13: // activities
			list = MarketDB.ActivitiesEventGetItemList(DBType);
			break;			
		// Unknown storage types, including the Integer.MAX_VALUE sentinel, give null, which
		// getList treats as an empty cache.
		default:
			break;
		}
		return list;
	}

	private static long getTimeByDBTypeFromDB(int DBType)
	{
		// An unknown type yields 0; with a stamp of 0, any current time looks older than 12 hours.
		long time = 0;
		switch (DBType)
		{
		case 1: // recommended
			time = MarketDB.getTimeByType(DBType);
			break;
		case 4: // category
			time = MarketDB.getCategoryTimeByType(DBType);
			break;
			
		case 6: // game topics
			time = MarketDB.getTopicTimeByType(DBType);
			break;
			
		case 5: // software topics
			time = MarketDB.getTopicTimeByType(DBType);
			break;
			
		case 7: // promotions
			time = MarketDB.getTimeByType(DBType);
			break;
			
		case 2: // search keywords
			time = MarketDB.getSearchKeyWordTimeByType(DBType);
			break;
			
		case 3: // ads
			time = MarketDB.AdsListGetTimeByType(DBType);
			break;
			
		// evaluation
		case 8:
			time = MarketDB.getTimeByType(DBType);
			break;		
		case 13: // activities
			time = MarketDB.ActivitiesEventGetTimebyType(DBType);
			break;	
		default:
			break;
		}
		return time;
	}
    
	/**
	 * Shared-list reader: the request type selects the network call, and the mapped storage type
	 * selects the cache. Stale page 1 data is returned immediately while refreshing in the
	 * background.
	 */
	private static List<?> getList(int type, int pageNum, Context ctx) throws ServiceException, NetworkException
	{
		int DBType = getDBType(type);

		if (pageNum < 1)
			pageNum = 1;
		// if the data is not the first page, just get it from net without DB
		if (pageNum == 1)
		{
			// Only page 1 is looked up in the cache; other pages skip straight to the network
			// below.
			List<?> list = getListByDBTypeFromDB(DBType);
			if (list == null || list.isEmpty())
			{
				// have no data
			} 
			else
			{
				long nowTime = System.currentTimeMillis();
				long oldTime = getTimeByDBTypeFromDB(DBType);

				// For example, the cache was written 13 hours ago: 46,800,000 ms exceeds
				// 43,200,000, so a background refresh starts.
				if (nowTime - oldTime > UPDATE_INFO_DURATION)
				{
					// 若距上次更新时间大于12小时，则访问网络
					updateList(type, ctx);
				} 
				// The cached list is returned even when stale; the refreshed data is seen only on
				// a later call.
				return list;
			}
		}

		// With no usable cache the caller waits for the network, and for an unknown type this
		// returns null.
		List<?> list = getListFromNet(type, pageNum, ctx);
		if (pageNum == 1)
		{
			// The first page fetched from the network becomes the new cache for this storage type.
			updateDBDate(DBType, list);
		}
		return list;
	}

	/**
	 * Chooses the endpoint and parser for each request type; only the topic, promotion, evaluation
	 * and activity branches send the page number.
	 */
	private static List<?> getListFromNet(int type, int pagenum, Context ctx) throws ServiceException, NetworkException
	{
		if (pagenum < 1)
			pagenum = 1;

		List<?> list = null;
		switch (type)
		{
		case 2: // 搜索关键字
			list = JSonParser.getSearchKeyWordList(MarketURL.getWebUrl(
					MarketURL.URL_SEARCH_KEYWORD, ctx), ctx);
			break;
		case 3: // 精选集
			list = JSonParser.getRecommenedItemList(MarketURL.getWebUrl(
					MarketURL.URL_MAIN_FAVOR_WEEKLY, ctx), ctx);
			break;
		case 4: // 广告
			list = JSonParser.getAdList(MarketURL.getWebUrl(MarketURL.URL_AD,
					ctx), ctx);
			break;
		case 5: // 分类
			list = JSonParser.getCategoryList(MarketURL.getWebUrl(
					MarketURL.URL_CATEGORY, ctx), ctx);
			break;
		case 6: // 应用
			list = JSonParser.getTopicList(MarketURL.getWebUrl(
					MarketURL.URL_TOPIC, ctx) + "&tflag=1" + "&pn=" + pagenum,
					ctx);
			break;
		case 7: // 游戏
			list = JSonParser.getTopicList(MarketURL.getWebUrl(
					MarketURL.URL_TOPIC, ctx) + "&tflag=2" + "&pn=" + pagenum,
					ctx);
			break;
		case 8: // 首页活动应用
			list = JSonParser.getAppList(MarketURL.getWebUrl(
					MarketURL.URL_PROMOTIONS, ctx) + "&pn=" + pagenum, ctx);
			// 首页活动类型为1
			List<App> apps = (List<App>) list;
			// The promotions branch marks each fetched App with classifyType 1 before the list is
			// returned or cached.
			if (apps != null)
			for (App app : apps)
			{
				app.setClassifyType(1);
			}
			break;
		// evalution
		case 9:
			list = JSonParser.getCsAppList(MarketURL.getWebUrl(
					MarketURL.URL_EVALUATION, ctx) + "&pn=" + pagenum, ctx);
			break;
		case 10:
			list = JSonParser.getActivitiesEventList( MarketURL.getWebUrl(MarketURL.URL_ACTIVITIESEVENT_LIST,ctx) + "&pn=" + pagenum,ctx);
			break;
		default:
			break;
		}
		return list;
	}

	private static int getDBType(int type)
	{
		// Integer.MAX_VALUE serves as a no-match value, so an unknown request type reaches the
		// default branch of every storage switch and reads or writes nothing.
		int DBType = Integer.MAX_VALUE;

		switch (type)
		{
		case 2: // 搜索关键字
			DBType = 2;
			break;
		case 3: // 精选集
			DBType = 1;
			break;
		case 4: // 广告
			DBType = 3;
			break;
		case 5: // 分类
			DBType = 4;
			break;
		case 6: // 专题软件
			DBType = 5;
			break;
		case 7: // 专题游戏
			DBType = 6;
			break;
		case 8: // 首页活动
			DBType = 7;
			break;
		case 9: // 评测
			DBType = 8;
			break;
		case 10:
			DBType = 13;
			break;
		default:
			break;
		}

		return DBType;
	}

	// refresh the list from the net in the background
	private static void updateList(final int type, final Context ctx)
	{

		// Each call starts a new thread, and nothing here stops two refreshes of the same type
		// from running at once.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<?> list = null;
				try
				{
					// Only page 1 is refreshed, since only page 1 is cached.
					list = getListFromNet(type, 1, ctx);
				} catch (ServiceException e)
				{
					e.printStackTrace();
				} catch (NetworkException e)
				{
					e.printStackTrace();
				}

				// Exceptions above are only printed, and a null list is not written, so a failed
				// refresh leaves the old cache in place.
				if (list != null)
				{
					updateDBDate(getDBType(type), list);
				}
			}
		}).start();
	}

	/**
	 * Replaces the cached list for one storage type: existing rows are deleted when present, then
	 * the new list is inserted.
	 */
	private static void updateDBDate(int DBType, List<?> list)
	{
		List<?> mlist;
		switch (DBType)
		{
		case 1: // recommended
			// Recommended items are deleted without first checking whether any exist.
			MarketDB.RecommendedItemListDelete(DBType);
			MarketDB.RecommendedItemListInsert((List<RecommendedItem>) list,
					DBType);
			break;
		case 4: // category
			mlist = MarketDB.getToCategory(DBType);
			// The other branches read the current rows first so that the delete runs only when
			// there is something to delete.
			if (mlist != null && (!mlist.isEmpty()))
			{
				MarketDB.deleteCategoryByType(DBType);
			}
			MarketDB.insertToCategory((List<Category>) list, DBType);
			break;
			
		case 6: // game topics
			mlist = MarketDB.getTopic(DBType);
			if (mlist != null && (!mlist.isEmpty()))
			{
				MarketDB.deleteTopicByType(DBType);
			}
			MarketDB.insertTopic((List<Topic>) list, DBType);
			break;
			
		case 5: // software topics
			mlist = MarketDB.getTopic(DBType);
			if (mlist != null && (!mlist.isEmpty()))
			{
				MarketDB.deleteTopicByType(DBType);
			}
			MarketDB.insertTopic((List<Topic>) list, DBType);
			break;
			
		case 7: // promotions
			mlist = MarketDB.getAppListByType(DBType);
			if (mlist != null && (!mlist.isEmpty()))
				MarketDB.deleteAppListByType(DBType);
			MarketDB.insertAppListByType((List<App>) list, DBType);
			break;
			
		case 2: // search keywords
			mlist = MarketDB.getSearchKeyWord(DBType);
			if (mlist != null && (!mlist.isEmpty()))
				MarketDB.deleteSearchKeyWordByType(DBType);
			MarketDB.insertSearchKeyWord(
					(List<SearchKeyWord>) list, DBType);
			break;
			
		case 3: // ads
			mlist = MarketDB.AdsListGet(DBType);
	        if(mlist!=null&&(!mlist.isEmpty()))
	        {
	        	MarketDB.AdsListDelete(DBType);
	        }
	        MarketDB.AdsListInsert((List<Ads>) list, DBType);
			break;
		//ActivitiesEvent
		case 13:
			// Logs each write to the activity list cache.
			HoLog.i("lkl","updateDBDate13");
			mlist = MarketDB.ActivitiesEventGetItemList(DBType);
            if(mlist!=null&&(!mlist.isEmpty()))
            {
            	MarketDB.ActivitiesEventDeleteItemList(DBType);
            }
            MarketDB.ActivitiesEventAddItemList((List<ActivitiesEvent>) list, DBType);
            break;
		// evaluation
		case 8:
			mlist = MarketDB.getAppListByType(DBType);
			if (mlist != null && (!mlist.isEmpty()))
				MarketDB.deleteAppListByType(DBType);
			MarketDB.insertAppListByType((List<App>) list, DBType);
			break;			
		default:
			break;
		}
	}
}
