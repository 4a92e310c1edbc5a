/*
 * Declares the remote operations a client can invoke: logins and account upkeep, posting and
 * querying piao messages, circles, instant messages, news, SNS bindings, blacklists and location
 * points. Nearly every method takes a session id string as its first argument, while some login,
 * registration, OAuth and lookup methods take none. List queries take an offset and a limit, often
 * with a time bound, and return either a page object or a plain array. All methods except
 * hasSensitiveWords declare PiaoException, so failures reach callers as that checked exception.
 */
package com.melrirel.common.service;

import com.melrirel.common.circle.CampusCircle;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.http.Response;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessagePage;
import com.melrirel.common.msg.IMMessageTalkerPage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.NewsPage;
import com.melrirel.common.partner.SoftExchangePage;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.report.Feedback;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.result.GetSnsBindingResult;
import com.melrirel.common.result.LoginByEmailResult;
import com.melrirel.common.result.LoginByOAuthResult;
import com.melrirel.common.result.LoginBySnsResult;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.result.PostPiaoXinResult;
import com.melrirel.common.result.SyncResult;
import com.melrirel.common.result.TakeNewbieFanResult;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.setting.SkinInfoPage;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.sns.PiaoaoSnsTokenPage;
import com.melrirel.common.user.BlacklistPage;
import com.melrirel.common.user.UserExperience;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;
import com.melrirel.common.user.UserStatisticsInfo;

import java.util.Map;

/**
 * Every method here is abstract, with no default bodies, so all behavior comes from the
 * implementing class; the rest of the contract is inherited from InvocationIds.
 */
public interface ILogicalServer extends InvocationIds{

	UserStatisticsInfo getUserStatistics(String sessionId,Long userId) throws PiaoException;

	UserInfo getUserInfo(String sessionId,Long userId) throws PiaoException;

	/**
	 * Takes no session id, unlike most operations below.
	 */
	LoginByEmailResult loginByEmail(String email, String password, String deviceId) throws PiaoException;

	void setNewSafeQuestion(String sessionId, String question, String answer) throws PiaoException;

	IMMessage sendIMMsg(String sessionId, IMMessage msg) throws PiaoException;

	/**
	 * This overload adds an anchor message id and returns a Long where the two-argument form
	 * returns the IMMessage.
	 */
	Long sendIMMsg(String sessionId, IMMessage msg, Long anchorMsgId) throws PiaoException;

	LoginByOAuthResult loginByOAuth(Integer type, String reqToken) throws PiaoException;

	/**
	 * Same parameters and result type as loginByEmail.
	 */
	LoginByEmailResult loginByEmailEx(String email, String password, String deviceId) throws PiaoException;

	/**
	 * The type is a primitive int, so unlike the Integer parameters elsewhere it cannot be passed
	 * as null.
	 */
	LoginResult login(String account, String password, int type, ClientEnv env) throws PiaoException;

	/**
	 * The new password comes before the old one; both are plain strings, so swapped arguments
	 * still compile.
	 */
	void changePassword(String sessionId, String newPassword, String pwOld) throws PiaoException;

	void logout(String sessionId) throws PiaoException;

	void deleteUserExperience(String sessionId, Long exptId)
			throws PiaoException;

	void modifyPersonalSetting(String sessionId, PersonalSetting setting)
			throws PiaoException;

	PersonalSetting getPersonalSetting(String sessionId, Long userId)
			throws PiaoException;

	/**
	 * Identifies the user by an Integer, while most user ids in this interface are Long.
	 */
	Integer getPermitedLevel(String sessionId, Integer userIdToCheck)
			throws PiaoException;

	Long getPermitedGroups(String sessionId, Integer userIdToCheck)
			throws PiaoException;

	Integer getSyncID(String sessionId) throws PiaoException;

	/**
	 * The SyncAssistant argument carries a location record and a list of click report strings.
	 */
	SyncResult sync(String sessionId, SyncAssistant syncData)
			throws PiaoException;

	/**
	 * Same arguments as publishPiaoXin; this variant returns a PostPiaoXinResult instead of a bare
	 * Long.
	 */
	PostPiaoXinResult postPiaoXin(String sessionId, PiaoXin p, Boolean asTop)
			throws PiaoException;

	Long publishPiaoXin(String sessionId, PiaoXin p, Boolean asTop)
			throws PiaoException;

	Integer getRelationWithPiao(String sessionId, Long pid) throws PiaoException;

	PiaoXin getOnePiaoXin(String sessionId, Long id) throws PiaoException;

	void reportResponse(String sessionId, Response[] resps)
			throws PiaoException;

	String getSafeQuestion(String sessionId) throws PiaoException;

	/**
	 * Takes no session id; the user name is passed separately from the UserInfo record.
	 */
	Long registerNewUser(String userName, UserInfo newRegInfo, String mobileUdid, String safeAnswer) throws PiaoException;

	/**
	 * Same parameters and Integer result as modifyHostInfo.
	 */
	Integer modifyMyUserInfo(String sessionId, UserInfo userInfo)
			throws PiaoException;

	void requireResetPassword(String username) throws PiaoException;

	/**
	 * Pages by offset and count only; getRelatedUsers adds a Long time bound with the same other
	 * arguments.
	 */
	UserInfoPage getRelatedUser(String sessionId, Long userId, Integer relation,
			Integer offset, Integer number) throws PiaoException;

	UserInfoPage getRelatedUsers(String sessionId, Long userId, Integer relation,
			Long time, Integer offset, Integer number) throws PiaoException;

	UserInfoPage searchPiaoBuddies(String sessionId, Integer relatedType,
			Long userId, Integer offset, Integer limit) throws PiaoException;

	PiaoXinPage searchPiaoMessages(String sessionId, String keywords,
			Long time, Integer offset, Integer limit) throws PiaoException;

	/**
	 * Acts on one user and returns an Integer; changeUserRelations applies one action to an array
	 * of ids and returns nothing.
	 */
	Integer changeUserRelation(String sessionId, Long userId, Integer action)
			throws PiaoException;

	void changeUserRelations(String sessionId, Long[] userIds, Integer action)
			throws PiaoException;

	PiaoXinPage queryPiaoMessages(String sessionId, Point location, Integer radius,
			String keywords, Long since, Integer offset, Integer limit)
			throws PiaoException;

	/**
	 * Takes the same filter arguments as queryPiaoMessages but returns users instead of messages.
	 */
	UserInfoPage queryPiaoUsers(String sessionId, Point location, Integer radius,
			String keywords, Long since, Integer offset, Integer limit)
			throws PiaoException;

	PiaoXinPage getRelatedPiao(String sessionId, Long pid, Integer relation,
			Long time, Integer offset, Integer limit) throws PiaoException;

	/**
	 * Returns a plain array; getChildrenPiao takes a similar parent id, bound, offset and limit
	 * but returns a page object.
	 */
	PiaoXin[] getChildrenPiaoXin(String sessionId, Long parentPiaoId, Long timeProfile,
			Integer offset, Integer limit) throws PiaoException;

	PiaoXin[] getPiaoFromCircleByTime(String sessionId, String circle, Long time,
			Integer offset, Integer limit) throws PiaoException;

	/**
	 * Pages by offset with a scope, while getMoreNews takes a time and limit with no offset.
	 */
	NNews[] getNews(String sessionId, Long subscriber, Integer offset,
			Integer limit, Integer scope) throws PiaoException;

	NNews[] getMoreNews(String sessionId, Long subscriber, Long time,
			Integer limit) throws PiaoException;

	Integer modifyHostInfo(String sessionId, UserInfo userInfo)
			throws PiaoException;

	/**
	 * Same parameters as reportEnvInfo2, which returns an UpdateSite instead of nothing.
	 */
	void reportEnvInfo(String sessionId, String deviceId, String model, String osVersion, String appVersion, String channelId)
			throws PiaoException;

	/**
	 * Takes user ids as Integer[], not the Long ids used by most other methods.
	 */
	void inviteFollowMe(String sessionId, Integer[] peoples) throws PiaoException;

	TakeNewbieFanResult takeCircleNewbieAsFan(String sessionId, String circle, Long userId)
			throws PiaoException;

	PiaoXinPage getCirclePiaoXin(String sessionId, String circle, Long time, Integer offset, Integer limit) throws PiaoException;

	UserInfoPage getCircleNewbies(String sessionId, String hostCircle,
			Long newbieTime, Integer offset, Integer number)
			throws PiaoException;

	UserInfoPage getCircleMembers(String sessionId, String hostCircle,
			Long timeProfile, Integer offset, Integer number)
			throws PiaoException;

	/**
	 * User ids are passed as Integer[]; isJoin is a Boolean and so may be null.
	 */
	void inviteAttendCircle(String sessionId, Integer[] userIds, String circle, Boolean isJoin)
			throws PiaoException;

	void createNewCircle(String sessionId, PiaoCircle pc)
			throws PiaoException;

	/**
	 * Returns a plain array; getRelatedCircles adds time, offset and limit and returns a page.
	 */
	PiaoCircle[] getRelatedCircle(String sessionId, Integer relationType)
			throws PiaoException;

	PiaoCirclePage getRelatedCircles(String sessionId, Integer relationType,
			Long timeProfile, Integer offset, Integer limit)
			throws PiaoException;

	void addFavorite(String sessionId, Long piaoId) throws PiaoException;

	void deleteFavorite(String sessionId, Long piaoId) throws PiaoException;

	void addDislike(String sessionId, Long piaoId) throws PiaoException;

	void deleteDislike(String sessionId, Long piaoId) throws PiaoException;

	/**
	 * getDistinctIMs adds a Long type filter to the same offset and limit.
	 */
	IMMessagePage getDistinctIM(String sessionId, Integer offset, Integer limit)
			throws PiaoException;

	void modifyCircleInfo(String sessionId, PiaoCircle pc)
			throws PiaoException;
	
	GetCircleInfoResult getCircleInfo(String sessionId, String circleId)
            throws PiaoException;

	/**
	 * The params argument is a raw Map, so its key and value types are not checked at compile
	 * time.
	 */
	LoginByEmailResult loginByChinateleIOT(String sessionId,String password,String userId,String code,Map params) throws PiaoException;

	void modifyCircleAnnouncement(String sessionId, String announcement,String circleId) throws PiaoException;

	/**
	 * This overload pages by a last time and a length, with a type selector.
	 */
	PiaoXinPage getHighScorePiao(String sessionId, Long lasttime, Integer length, Integer type) throws PiaoException;

	/**
	 * This overload takes a piao id with a score sum and a score count, plus a limit, instead of a
	 * time and type.
	 */
	PiaoXinPage getHighScorePiao(String sessionId, Long PiaoId,
			Long scoreSum, Integer scoreCount, Integer limit)
			throws PiaoException;

	PiaoXin[] getHotPiaoFromCircle(String sessionId, String hostCircle, Integer offset,
			Integer limit) throws PiaoException;

	/**
	 * Reports its outcome as a boolean rather than through a void call.
	 */
	boolean removePiaoaoSnsToken(String sessionId,String snsUserId) throws PiaoException;

	PiaoaoSnsTokenPage getPiaoaoSnsTokens(String sessionId,String snsUserId,ClientEnv env) throws PiaoException;

	SoftExchangePage querySoftExchanges(String sessionId, String packageName,
			String version) throws PiaoException;

	BlacklistPage queryBlacklists(String sessionId) throws PiaoException;

	/**
	 * Keyed by user id, while removeBlacklist is keyed by an SNS number and an SNS type.
	 */
	void addBlacklist(String sessionId, Long userId, String reason) throws PiaoException;

	void removeBlacklist(String sessionId, String snsNo,Long snsType) throws PiaoException;

	/**
	 * Needs no session id; extra criteria go in a String-keyed map.
	 */
	CampusCircle[] queryCampusCircles(Point location, Map<String, Object> others) throws PiaoException;

	PiaoXinPage getCircleEssentialPiaoXin(String sessionId, String circleId,
			Long time, Integer offset, Integer limit) throws PiaoException;

	/**
	 * This overload returns a LoginByEmailResult and takes a password; the other form takes an SNS
	 * type, a method and a code and returns nothing.
	 */
	LoginByEmailResult bindSns(String sessionId, String snsNo, String pw,Boolean overwrite) throws PiaoException;

	LoginByEmailResult regAndBind(String sessionId, String snsNo,
			UserInfo info, String pw, String code) throws PiaoException;

	void bindSns(String sessionId, Integer snsType, Integer method, String snsNo, String code, Boolean overwrite) throws PiaoException;

	Boolean unbindSns(String sessionId, Integer type) throws PiaoException;

	GetSnsBindingResult[] getSnsBinding(String sessionId)
			throws PiaoException;

	/**
	 * Narrows the binding list to one type; the one-argument form takes only the session.
	 */
	GetSnsBindingResult[] getSnsBinding(String sessionId, Integer type)
			throws PiaoException;

	/**
	 * Takes no session id; both snsType and otype are Integers.
	 */
	LoginBySnsResult loginBySns(String snsNo, String pw, Integer snsType, Integer otype) throws PiaoException;

	IMMessagePage getIMMessageRecord(String sessionId, Long userId2,
			Integer offset, Integer limit) throws PiaoException;

	IMMessageTalkerPage getIMMessageTalkers(String sessionId, Long date,
			Integer offset, Integer limit) throws PiaoException;

	IMMessagePage getDistinctIMs(String sessionId, Long type,
			Integer offset, Integer limit) throws PiaoException;

	String[] getTopSearch(String sessionId, Integer offset, Integer limit) throws PiaoException;

	IMMessagePage getIMMessages(String sessionId, Long userId2,
			Long date, Integer offset, Integer limit)
			throws PiaoException;

	/**
	 * Takes a date and a limit but no offset, so it cannot page past the first batch.
	 */
	IMMessage[] getUnreadedMsg(String sessionId, Long date, Integer limit) throws PiaoException;

	PiaoCircle[] queryCircleAround(String sessionId, Point location,
			Integer radius) throws PiaoException;

	PiaoXin[] getSomePiaoXin(String sessionId, Long[] ids)
			throws PiaoException;

	/**
	 * Returns a page; getMultiLayeredPiao shares this exact parameter list.
	 */
	PiaoXinPage getChildrenPiao(String sessionId, Long parentId, Long bound, Integer offset, Integer limit)
			throws PiaoException;

	void pickOffPiao(String sessionId, Long pid) throws PiaoException;

	/**
	 * The score is an Integer; no range is fixed by this declaration.
	 */
	void scorePiaoXin(String sessionId, Long pid, Integer score) throws PiaoException;

	UserInfo[] queryUserAround(String sessionId, Point location,
			Integer radius, Integer limit) throws PiaoException;

	PiaoXinPage getMultiLayeredPiao(String sessionId, Long parentId, Long bound, Integer offset, Integer limit) throws PiaoException;

	PiaoXinPage getDislikePiaoList(String sessionId, Long date, Integer offset,
			Integer limit) throws PiaoException;

	PiaoXinPage getFavoritePiaoList(String sessionId, Long date,
			Integer offset, Integer limit) throws PiaoException;

    void addRecommend(String sessionId, Long id) throws PiaoException;

    void deleteRecommend(String sessionId, Long id) throws PiaoException;

    PiaoXinPage getPublishedPiao(String sessionId, Long userID, Integer offset, Integer limit) throws PiaoException;
	/**
	 * The only method without a PiaoException clause; it returns a primitive boolean.
	 */
	boolean hasSensitiveWords(String sessionId,String words);
	PiaoXinPage getPiaoSofas(String sessionId, Long piaoId, Integer offset, Integer limit) throws PiaoException;
	/**
	 * Returns a plain array rather than a page, with a single key string as the text filter.
	 */
	PiaoXin[] queryPiaoAround(String sessionId, Point location, Integer radius,String key)
			throws PiaoException;
	/**
	 * deleteIMRecord takes the same session and anchor message id parameters.
	 */
	void deleteIMMessage(String sessionId, Long anchorMsgId) throws PiaoException;
	IMMessagePage getUnreadIMMessages(String sessionId, Long anchorMsgId, Long date, Integer offset, Integer limit) throws PiaoException;
	void deleteIMRecord(String sessionId,Long anchorMsgId) throws PiaoException;
    NewsPage getCircleNews(String sessionId, String circlueId, Long time, Integer offset, Integer limit) throws PiaoException;
    /**
     * Mirrors the user relation pair: the single-id form returns an Integer, the array form below
     * returns nothing.
     */
    Integer changeUserPiaoRelation(String sessionId,Long piaoId,Integer type) throws PiaoException;
    void changeUserPiaoRelations(String sessionId,Long[] piaoIds,Integer type) throws PiaoException;
    /**
     * Uses primitive parameters and no session id; the tag is a long.
     */
    OAuthReqInfo getOAuthReqInfo(int snsType, String redirectURI, String display, long tag) throws PiaoException;
    /**
     * Unlike getOAuthReqInfo, this requires a session and takes the type as an Integer.
     */
    String getOauthRequestURL(String sessionId,Integer type) throws PiaoException;
	/**
	 * Receives the callback parameters as a raw Map and needs no session id.
	 */
	void performOAuthCallback(Map pm) throws PiaoException;
    LoginByEmailResult changeToRealAccount(String sessionId,UserInfo info,String mail,String password,String code) throws PiaoException;
    /**
     * Same single-versus-array pattern as the user and piao relation methods.
     */
    Integer changeUserCircleRelation(String sessionId,String circleId,Integer type) throws PiaoException;
    void changeUserCircleRelations(String sessionId,String[] circleIds,Integer type) throws PiaoException;
   String submitFeedback(String sessionId,Feedback feedback) throws PiaoException;
   SkinInfoPage getSkinInfos(String sessionId,String version,String device) throws PiaoException;

   /**
    * Needs no session id; takes the device id before the account.
    */
   String loginNonce(String deviceId,String account) throws PiaoException;
   LoginByEmailResult loginByVirtualAccount(String sessionId, String udId) throws PiaoException;
   PiaoCirclePage searchPiaoCircles(String sessionId,Integer type,Long time,Integer offset,Integer limit) throws PiaoException;
    void updateUserExperience(String sessionId, UserExperience exp) throws PiaoException;
    /**
     * The centre point is named west; radius, key, since, offset and limit match the other
     * location queries.
     */
    PiaoCirclePage queryPiaoCircles(String sessionId, Point west, Integer radius, String key, Long since, Integer offset, Integer limit) throws PiaoException;
	/**
	 * Same signature and return type as the two-argument sendIMMsg.
	 */
	IMMessage sendIMMessage(String sessionId, IMMessage message) throws PiaoException;

	/**
	 * Takes an offset but no limit, so the batch size is set by the implementation.
	 */
	UserExperience[] getUserExperience(String sessionId, Long userId, Integer offset) throws PiaoException;
	/**
	 * Returns a Long for the added entry; updateUserExperience and deleteUserExperience handle the
	 * same record type.
	 */
	Long addUserExperience(String sessionId, UserExperience e) throws PiaoException;

	PointInfo getPointInfo(String sessionId, Long pointId) throws PiaoException;

	Long addPointInfo(String sessionId, PointInfo info) throws PiaoException;

	Boolean answerSafeQuestion(String sessionId, String safequestion, String code) throws PiaoException;

	UpdateSite reportEnvInfo2(String sessionId, String deviceId, String model, String osVersion, String appVersion, String channelId) throws PiaoException;

    /**
     * Takes primitive long and int values, so none of these numeric arguments can be null.
     */
    String suspectPiaoMessage(String sessionId, long piaoId, long anchorMsgId, int time, String content) throws PiaoException;

	/**
	 * Queries by a Rectangle, unlike the point-and-radius searches above.
	 */
	PointInfo[] queryPointInRect(String sessionId, Rectangle world, Integer code) throws PiaoException;

	/**
	 * Returns a primitive boolean and identifies the target user by a Long.
	 */
	boolean addFollowMemo(String sessionId, Long master, String memo) throws PiaoException;
}
