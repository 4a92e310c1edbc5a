/*
 * Turns client requests into JSON-RPC calls to the logic server. Each public method builds a
 * JSONRpcInvocation and passes it, with the caller's IFActivityCallback and HttpClient, to invoke.
 * invoke wraps all three in a LogicHttpTask and hands it to the HttpTaskManager singleton. Every
 * method returns void, so results can only reach the caller through the callback it supplied. The
 * shared state read here is GlobalField.sessionID, read at the moment each argument array is
 * built, so any session-bearing call must be made after that field holds the current session.
 */
package com.torriren.http;

import com.torriren.global.GlobalField;
import com.torriren.logic.IFActivityCallback;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.http.Response;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.report.Feedback;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.service.SyncAssistant;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserExperience;
import com.melrirel.common.user.UserInfo;

import java.util.Map;

import org.json.JSONRpcInvocation;

/**
 * Each method builds one JSON-RPC invocation from three things: its numeric id from
 * InvocationIds, a method name prefixed "ls.", and a positional argument array. Most arrays start
 * with GlobalField.sessionID. The exceptions are the login, registration, binding and recovery
 * calls, which send none, and syncBackground, which sends a uid in that slot. A null boxed argument is sent as a null element rather than dropped, so the array
 * length and the position of every later argument stay fixed.
 */
public class LogicalServerAdapter implements InvocationIds
{
	/**
	 * Every public method funnels through here, so how calls are dispatched can be changed in one
	 * place. Nothing is returned to the caller, and the invocation is not inspected or altered
	 * here.
	 */
	private void invoke(JSONRpcInvocation call,
                        IFActivityCallback invokerActivity,
                        HttpClient httpClient)
	{
		// The invocation, callback and client are bundled into one task so the manager receives a
		// single unit. The task gets exactly the HttpClient the caller passed, with no default
		// substituted.
		LogicHttpTask task = new LogicHttpTask(call, invokerActivity, httpClient);
		// doTask is called on the shared manager instance, so every adapter call goes through the
		// same HttpTaskManager no matter which adapter object made it.
		HttpTaskManager.getInstance().doTask(task);
		
	}

	public void addPointInfo(PointInfo newPoint,
                             IFActivityCallback invokerActivity,
                             HttpClient httpClient)
	{
		// Because this class implements InvocationIds, an unqualified first constructor argument
		// such as addPointInfo resolves to the id constant of that name, not to this method. Each
		// method pairs a constant with the string of the same name behind "ls.". Two-element
		// array: [sessionID, newPoint].
		invoke(new JSONRpcInvocation(addPointInfo, "ls.addPointInfo", new Object[]{GlobalField.sessionID, newPoint}),
               invokerActivity, httpClient);
	}

	public void addUserExperience(UserExperience newExperience,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Same two-element shape as addPointInfo, with the UserExperience object as the only
		// payload after the session.
		invoke(new JSONRpcInvocation(addUserExperience, "ls.addUserExperience", new Object[]{GlobalField.sessionID, newExperience}),
               invokerActivity, httpClient);
	}

	public void answerSafeQuestion(String loginEmail,
                                   String safeQuestion,
                                   String answer,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// Sends no session. The account is identified by loginEmail alone, so this can run before
		// any login. The order is email, question, answer, and swapping two Strings would still
		// compile but send them in the wrong positions.
		invoke(new JSONRpcInvocation(answerSafeQuestion, "ls.answerSafeQuestion", new Object[]{loginEmail, safeQuestion, answer}),
               invokerActivity, httpClient);
	}

	public void changePassword(String oldPassword,
                               String newPassword,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient)
	{
		// oldPassword must stay in slot 1 and newPassword in slot 2. Both are Strings, so the
		// compiler would not catch a swap.
		invoke(new JSONRpcInvocation(changePassword, "ls.changePassword", new Object[]{GlobalField.sessionID, oldPassword, newPassword}),
               invokerActivity, httpClient);
	}

	public void changeUserCircleRelation(String circleName,
                                         Integer action,
                                         IFActivityCallback invokerActivity,
                                         HttpClient httpClient)
	{
		// The action code is passed through unchanged as an Integer. Its values are not checked
		// here, and a null is sent as a null third element.
		invoke(new JSONRpcInvocation(changeUserCircleRelation, "ls.changeUserCircleRelation", new Object[]{GlobalField.sessionID, circleName, action}),
               invokerActivity, httpClient);
	}

	public void changeUserCircleRelations(String[] circleNames,
                                          Integer action,
                                          IFActivityCallback invokerActivity,
                                          HttpClient httpClient)
	{
		// The whole String[] travels as one element. Two names or twenty give the same
		// three-element outer array: [sessionID, circleNames, action].
		invoke(new JSONRpcInvocation(changeUserCircleRelations, "ls.changeUserCircleRelations", new Object[]{GlobalField.sessionID, circleNames, action}),
               invokerActivity, httpClient);
	}

	public void changeUserRelation(Long aimUID,
                                   Integer action,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// Single-user counterpart of changeUserRelations. The array is [sessionID, aimUID,
		// action], where aimUID is a boxed Long that may be null.
		invoke(new JSONRpcInvocation(changeUserRelation, "ls.changeUserRelation", new Object[]{GlobalField.sessionID, aimUID, action}),
               invokerActivity, httpClient);
	}

	public void changeUserRelations(Long[] aimUIDs,
                                    Integer action,
                                    IFActivityCallback invokerActivity,
                                    HttpClient httpClient)
	{
		// As with changeUserCircleRelations, the Long[] is nested as one element, so the outer
		// array length stays 3 whatever the number of target ids.
		invoke(new JSONRpcInvocation(changeUserRelations, "ls.changeUserRelations", new Object[]{GlobalField.sessionID, aimUIDs, action}),
               invokerActivity, httpClient);
	}

	public void createNewCircle(PiaoCircle newCircle,
                                IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// Sends the whole PiaoCircle object after the session. modifyCircleInfo uses the same
		// shape under a different id.
		invoke(new JSONRpcInvocation(createNewCircle, "ls.createNewCircle", new Object[]{GlobalField.sessionID, newCircle}),
               invokerActivity, httpClient);
	}

	public void deleteIMMessage(Long mid,
                                IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// deleteIMMessage and deleteIMRecord build identical arrays [sessionID, mid]. They differ
		// only in the id constant and the "ls." method name, and that is all the server receives
		// to tell them apart.
		invoke(new JSONRpcInvocation(deleteIMMessage, "ls.deleteIMMessage", new Object[]{GlobalField.sessionID, mid}),
               invokerActivity, httpClient);
	}

	public void deleteIMRecord(Long mid,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient)
	{
		// Same payload as deleteIMMessage. Choosing the wrong one of the pair still compiles and
		// still sends a valid-looking call.
		invoke(new JSONRpcInvocation(deleteIMRecord, "ls.deleteIMRecord", new Object[]{GlobalField.sessionID, mid}),
               invokerActivity, httpClient);
	}

	public void changeUserPiaoRelation(Long pid,
                                       Integer action,
                                       IFActivityCallback invokerActivity,
                                       HttpClient httpClient)
	{
		// Three-element shape like changeUserRelation, with a post id in slot 1 instead of a user
		// id.
		invoke(new JSONRpcInvocation(changeUserPiaoRelation, "ls.changeUserPiaoRelation", new Object[]{GlobalField.sessionID, pid, action}),
               invokerActivity, httpClient);
	}

	public void deleteUserExperience(Long EID,
                                     IFActivityCallback invokerActivity,
                                     HttpClient httpClient)
	{
		// The experience id is the only argument after the session.
		invoke(new JSONRpcInvocation(deleteUserExperience, "ls.deleteUserExperience", new Object[]{GlobalField.sessionID, EID}),
               invokerActivity, httpClient);
	}

	public void getChildrenPiao(Long pid,
                                Long timeStamp,
                                Integer pageOffset,
                                Integer numPerPage,
                                IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// This is the common paging layout used by many methods here: target, timeStamp,
		// pageOffset, numPerPage. For pid 42, a null timeStamp, offset 0 and 20 per page, the
		// array is [sessionID, 42, null, 0, 20]. The null keeps 0 and 20 in slots 3 and 4.
		invoke(new JSONRpcInvocation(getChildrenPiao, "ls.getChildrenPiao", new Object[]{GlobalField.sessionID, pid, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getCircleInfo(String circleName,
                              IFActivityCallback invokerActivity,
                              HttpClient httpClient)
	{
		// Circles are addressed by name string, not by a numeric id, in every circle call in this
		// class.
		invoke(new JSONRpcInvocation(getCircleInfo, "ls.getCircleInfo", new Object[]{GlobalField.sessionID, circleName}),
               invokerActivity, httpClient);
	}

	public void getCircleMembers(String circleName,
                                 Long timeStamp,
                                 Integer pageOffset,
                                 Integer numPerPage,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// getCircleMembers, getCircleNewbies, getCircleNews and getCirclePiaoXin all send
		// [sessionID, circleName, timeStamp, pageOffset, numPerPage]. Only the id and method name
		// differ.
		invoke(new JSONRpcInvocation(getCircleMembers, "ls.getCircleMembers", new Object[]{GlobalField.sessionID, circleName, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getCircleNewbies(String circleName,
                                 Long timeStamp,
                                 Integer pageOffset,
                                 Integer numPerPage,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// Same five-element layout as getCircleMembers.
		invoke(new JSONRpcInvocation(getCircleNewbies, "ls.getCircleNewbies", new Object[]{GlobalField.sessionID, circleName, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getCircleNews(String circleName,
                              Long timeStamp,
                              Integer pageOffset,
                              Integer numPerPage,
                              IFActivityCallback invokerActivity,
                              HttpClient httpClient)
	{
		// Same five-element layout as getCircleMembers.
		invoke(new JSONRpcInvocation(getCircleNews, "ls.getCircleNews", new Object[]{GlobalField.sessionID, circleName, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getCirclePiaoXin(String circleName,
                                 Long timeStamp,
                                 Integer pageOffset,
                                 Integer numPerPage,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// Same five-element layout as getCircleMembers.
		invoke(new JSONRpcInvocation(getCirclePiaoXin, "ls.getCirclePiaoXin", new Object[]{GlobalField.sessionID, circleName, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getPiaoSofas(Long timeStamp,
                             Integer pageOffset,
                             Integer numPerPage,
                             IFActivityCallback invokerActivity,
                             HttpClient httpClient)
	{
		// There is no target argument, so the paging triple follows the session directly:
		// [sessionID, timeStamp, pageOffset, numPerPage].
		invoke(new JSONRpcInvocation(getPiaoSofas, "ls.getPiaoSofas", new Object[]{GlobalField.sessionID, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getDislikePiaoList(Long aimUID,
                                   Integer pageOffset,
                                   Integer numPerPage,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// There is no timeStamp here. Paging uses only offset and count after the target user id.
		invoke(new JSONRpcInvocation(getDislikePiaoList, "ls.getDislikePiaoList", new Object[]{GlobalField.sessionID, aimUID, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getDistinctIM(
            Integer pageOffset,
            Integer numPerPage,
            IFActivityCallback invokerActivity,
            HttpClient httpClient)
	{
		// The Java name lacks the trailing "s", but the call uses the getDistinctIMs id and
		// "ls.getDistinctIMs". Slot 1 is a literal null that callers cannot set, which keeps
		// pageOffset and numPerPage at indexes 2 and 3.
		invoke(new JSONRpcInvocation(getDistinctIMs,
                "ls.getDistinctIMs",
                new Object[]{GlobalField.sessionID, null, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}
	
	public void getRelatedPiao(Long uid,
                               Integer relation,
                               Long timeStamp,
                               Integer pageOffset,
                               Integer numPerPage,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient)
	{
		// relation sits before timeStamp. The order is uid, relation, timeStamp, pageOffset,
		// numPerPage, six elements in all counting the session.
		invoke(new JSONRpcInvocation(getRelatedPiao,
                "ls.getRelatedPiao",
                new Object[]{GlobalField.sessionID, uid, relation, timeStamp, pageOffset,
                        numPerPage}),
               invokerActivity, httpClient);
	}
	
	/**
	 * 获取高分飘信
	 */
	public void getHighScorePiao(Long uid, Long timeStamp,
			Integer pageOffset, Integer numPerPage,
			IFActivityCallback invokerActivity, HttpClient httpClient) {
		// Same as getRelatedPiao without the relation slot: five elements, with uid directly
		// followed by the paging triple.
		invoke(new JSONRpcInvocation(getHighScorePiao, "ls.getHighScorePiao",
				new Object[]{GlobalField.sessionID, uid, timeStamp, pageOffset,	numPerPage}), 
				invokerActivity, httpClient);
	}

	public void getIMMessageRecord(Long aimUID,
                                   Integer pageOffset,
                                   Integer numPerPage,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// Offset-and-count paging with no timeStamp, unlike getIMMessages, which adds one between
		// aimUID and pageOffset.
		invoke(new JSONRpcInvocation(getIMMessageRecord, "ls.getIMMessageRecord", new Object[]{GlobalField.sessionID, aimUID, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getIMMessages(Long aimUID,
                              Long timeStamp,
                              Integer pageOffset,
                              Integer numPerPage,
                              IFActivityCallback invokerActivity,
                              HttpClient httpClient)
	{
		// Five elements. The timeStamp sits between aimUID and the paging pair.
		invoke(new JSONRpcInvocation(getIMMessages, "ls.getIMMessages", new Object[]{GlobalField.sessionID, aimUID, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getNews(Long timeStamp,
                        Integer type,
                        Integer direct,
                        Integer numLimit,
                        IFActivityCallback invokerActivity,
                        HttpClient httpClient)
	{
		// There is no page offset. type, direct and numLimit follow timeStamp and are passed
		// unchanged as boxed Integers.
		invoke(new JSONRpcInvocation(getNews, "ls.getNews", new Object[]{GlobalField.sessionID, timeStamp, type, direct, numLimit}),
               invokerActivity, httpClient);
	}

	public void getOnePiaoXin(Long pid,
                              IFActivityCallback invokerActivity,
                              HttpClient httpClient)
	{
		// Single-post lookup: [sessionID, pid].
		invoke(new JSONRpcInvocation(getOnePiaoXin, "ls.getOnePiaoXin", new Object[]{GlobalField.sessionID, pid}),
               invokerActivity, httpClient);
	}

	public void getPermitedGroups(Integer permission,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// getPermitedGroups and getPermitedLevel send the same [sessionID, permission] array under
		// different ids.
		invoke(new JSONRpcInvocation(getPermitedGroups, "ls.getPermitedGroups", new Object[]{GlobalField.sessionID, permission}),
               invokerActivity, httpClient);
	}

	public void getPermitedLevel(Integer permission,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// Same two-element shape as getPermitedGroups.
		invoke(new JSONRpcInvocation(getPermitedLevel, "ls.getPermitedLevel", new Object[]{GlobalField.sessionID, permission}),
               invokerActivity, httpClient);
	}

	public void getPersonalSetting(Long aimUID,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// aimUID picks whose setting is read. A null is still sent as the second element.
		invoke(new JSONRpcInvocation(getPersonalSetting, "ls.getPersonalSetting", new Object[]{GlobalField.sessionID, aimUID}),
               invokerActivity, httpClient);
	}

	public void getPointInfo(Long pointID,
                             IFActivityCallback invokerActivity,
                             HttpClient httpClient)
	{
		// Two-element lookup by numeric point id.
		invoke(new JSONRpcInvocation(getPointInfo, "ls.getPointInfo", new Object[]{GlobalField.sessionID, pointID}),
               invokerActivity, httpClient);
	}

	public void getRelatedCircle(Integer circleType,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// The singular form sends only the circle type. getRelatedCircles adds timeStamp and
		// paging.
		invoke(new JSONRpcInvocation(getRelatedCircle, "ls.getRelatedCircle", new Object[]{GlobalField.sessionID, circleType}),
               invokerActivity, httpClient);
	}

	public void getRelatedCircles(Integer circleType,
                                  Long timeStamp,
                                  Integer pageOffset,
                                  Integer numPerPage,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Five elements: circleType followed by the standard timeStamp, pageOffset, numPerPage
		// triple.
		invoke(new JSONRpcInvocation(getRelatedCircles, "ls.getRelatedCircles", new Object[]{GlobalField.sessionID, circleType, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getRelatedUser(Long aimUID,
                               Integer userType,
                               Integer pageOffset,
                               Integer numPerPage,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient)
	{
		// The singular form has no timeStamp: [sessionID, aimUID, userType, pageOffset,
		// numPerPage]. The plural getRelatedUsers inserts timeStamp before the offset.
		invoke(new JSONRpcInvocation(getRelatedUser, "ls.getRelatedUser", new Object[]{GlobalField.sessionID, aimUID, userType, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getRelatedUsers(Long uid,
                                Integer userType,
                                Long timeStamp,
                                Integer pageOffset,
                                Integer numPerPage,
                                IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// Six elements. timeStamp goes between userType and pageOffset.
		invoke(new JSONRpcInvocation(getRelatedUsers, "ls.getRelatedUsers", new Object[]{GlobalField.sessionID, uid, userType, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void getRelationWithPiao(Long pid,
                                    IFActivityCallback invokerActivity,
                                    HttpClient httpClient)
	{
		// Asks about the current session's relation to one post, so the post id is the only
		// argument.
		invoke(new JSONRpcInvocation(getRelationWithPiao, "ls.getRelationWithPiao", new Object[]{GlobalField.sessionID, pid}),
               invokerActivity, httpClient);
	}

	public void getSafeQuestion(IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// Session-only array. The account whose question is read is implied by the session, not
		// passed in.
		invoke(new JSONRpcInvocation(getSafeQuestion, "ls.getSafeQuestion", new Object[]{GlobalField.sessionID}),
               invokerActivity, httpClient);
	}

	public void getSyncID(IFActivityCallback invokerActivity)
	{
		// Unlike the other methods, this one takes no client and builds a fresh HttpClient at
		// GlobalField.END_POINT on every call, so callers cannot point it at another endpoint.
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// Session-only array, like getSafeQuestion and logout.
		invoke(new JSONRpcInvocation(getSyncID, "ls.getSyncID", new Object[]{GlobalField.sessionID}),
               invokerActivity, httpClient);
	}

	public void getTopSearch(Integer pageOffset,
                             Integer numPerPage,
                             IFActivityCallback invokerActivity,
                             HttpClient httpClient)
	{
		// Offset and count follow the session directly, with no target or timeStamp.
		invoke(new JSONRpcInvocation(getTopSearch, "ls.getTopSearch", new Object[]{GlobalField.sessionID, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	/**
	 * 获得未读的msg
	 */
	public void getUnreadedMsg(Long aimUID,Integer maxNum, 
			IFActivityCallback invokerActivity,	HttpClient httpClient) {
		// Three elements. maxNum caps the count and comes after the target user id.
		invoke(new JSONRpcInvocation(getUnreadedMsg,"ls.getUnreadedMsg", 
				new Object[]{GlobalField.sessionID, aimUID, maxNum}),
				invokerActivity, httpClient);
	}

	public void getUserExperience(Long aimUID,
                                  Integer type,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// The type Integer is passed through unchanged after the target user id.
		invoke(new JSONRpcInvocation(getUserExperience, "ls.getUserExperience", new Object[]{GlobalField.sessionID, aimUID, type}),
               invokerActivity, httpClient);
	}

    /**
     * get user info from Logical Server.
     * @param uid
     * @param invokerActivity activity need to be call back
     * @param httpClient is used to make request
     */
	public void getUserInfo(Long uid,
                            IFActivityCallback invokerActivity,
                            HttpClient httpClient)
	{
		// A null uid is still sent in slot 1 as a null element.
		invoke(new JSONRpcInvocation(getUserInfo, "ls.getUserInfo", new Object[]{GlobalField.sessionID, uid}),
               invokerActivity, httpClient);
	}

	public void getUserStatistics(Long uid,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Same [sessionID, uid] shape as getUserInfo under a different id.
		invoke(new JSONRpcInvocation(getUserStatistics, "ls.getUserStatistics", new Object[]{GlobalField.sessionID, uid}),
               invokerActivity, httpClient);
	}

	public void login(String account,
                      String secret,
                      int accountType,
                      ClientEnv env,
                      IFActivityCallback invokerActivity,
                      HttpClient httpClient)
	{
		// Sends no session, since this call is the way a session is obtained. accountType is a
		// primitive int autoboxed into the array, so unlike the boxed arguments elsewhere it can
		// never be sent as null.
		invoke(new JSONRpcInvocation(login, "ls.login", new Object[]{account, secret, accountType, env}),
               invokerActivity, httpClient);
	}
	
	/**
	 * 通过第三方登录
	 * @param snsID 第三方账号
	 * @param pw 第三方密码
	 * @param systype 第三方类型
	 * @param idtype 账号类型
	 */
	public void loginBySns(String snsID, String pw, Integer systype,
                           Integer idtype, IFActivityCallback invokerActivity,
                           HttpClient httpClient) {
		// Four elements with no session. systype and idtype are boxed and may be sent as null,
		// unlike login's primitive accountType.
		invoke(new JSONRpcInvocation(loginBySns, "ls.loginBySns", 
				new Object[]{snsID, pw, systype, idtype}),
				invokerActivity, httpClient);
	}
	
	public void bindSns(String piaoMail, String piaoPW, String bindingKey, Boolean copyUserInfo,
                        IFActivityCallback invokerActivity, HttpClient httpClient) {
		// Shares its id and method name with the other bindSns overload. This one sends no
		// session, and its four elements are email, password, bindingKey and copyUserInfo.
		invoke(new JSONRpcInvocation(bindSns, "ls.bindSns",
				new Object[]{piaoMail, piaoPW, bindingKey, copyUserInfo}),
				invokerActivity, httpClient);
	}

    public void bindSns(Integer snstype, Integer idtype, String snsId, String snsPw, Boolean copyUserInfo,
                        IFActivityCallback invokerActivity, HttpClient httpClient) {
		// Same id and name as the overload above, but a six-element array led by the current
		// session. The server receives only the array shape to distinguish the two.
		invoke(new JSONRpcInvocation(bindSns, "ls.bindSns",
				new Object[]{GlobalField.sessionID, snstype, idtype, snsId, snsPw, copyUserInfo}),
				invokerActivity, httpClient);
	}

    public void regAndBind(String bindingKey,String piaoPw,UserInfo userInfo,String channelSeri,
                           String phoneSeri,IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Sends no session. bindingKey leads, followed by the password, the UserInfo and the two
		// serial strings, in that order.
		invoke(new JSONRpcInvocation(regAndBind, "ls.regAndBind",
				new Object[]{bindingKey, piaoPw, userInfo, channelSeri, phoneSeri}),
				invokerActivity, httpClient);
	}

    public void getSnsBinding(Integer snsType, IFActivityCallback invokerActivity,	HttpClient httpClient) {
		// Two elements, [sessionID, snsType]. unbindSns builds the same array under another id.
		invoke(new JSONRpcInvocation(getSnsBinding, "ls.getSnsBinding",
				new Object[]{GlobalField.sessionID,	snsType}),
				invokerActivity, httpClient);
	}

    public void unbindSns(Integer snsType,IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Same shape as getSnsBinding. Only the id and method name differ.
		invoke(new JSONRpcInvocation(unbindSns, "ls.unbindSns",
				new Object[]{GlobalField.sessionID, snsType}),
				invokerActivity, httpClient);
	}

	public void logout(IFActivityCallback invokerActivity,
                       HttpClient httpClient)
	{
		// Sends the session that is current at call time. GlobalField.sessionID is not cleared
		// here, so later calls keep sending the same value unless something else resets it.
		invoke(new JSONRpcInvocation(logout, "ls.logout", new Object[]{GlobalField.sessionID}),
               invokerActivity, httpClient);
	}

	public void modifyCircleAnnouncement(String circleName,
                                         String newAnnouncement,
                                         IFActivityCallback invokerActivity,
                                         HttpClient httpClient)
	{
		// Both circle name and new text are Strings in slots 1 and 2, so a swap would compile
		// silently.
		invoke(new JSONRpcInvocation(modifyCircleAnnouncement, "ls.modifyCircleAnnouncement", new Object[]{GlobalField.sessionID, circleName, newAnnouncement}),
               invokerActivity, httpClient);
	}

	public void modifyCircleInfo(PiaoCircle circle,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// Whole PiaoCircle object. The circle to change must be identified inside that object,
		// since no separate name is passed.
		invoke(new JSONRpcInvocation(modifyCircleInfo, "ls.modifyCircleInfo", new Object[]{GlobalField.sessionID, circle}),
               invokerActivity, httpClient);
	}

	public void modifyHostInfo(UserInfo newUserInfo,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient)
	{
		// modifyHostInfo and modifyMyUserInfo send the same [sessionID, UserInfo] array. Only the
		// id and method name differ.
		invoke(new JSONRpcInvocation(modifyHostInfo, "ls.modifyHostInfo", new Object[]{GlobalField.sessionID, newUserInfo}),
               invokerActivity, httpClient);
	}

	public void modifyMyUserInfo(UserInfo newUserInfo,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// Same payload shape as modifyHostInfo.
		invoke(new JSONRpcInvocation(modifyMyUserInfo, "ls.modifyMyUserInfo", new Object[]{GlobalField.sessionID, newUserInfo}),
               invokerActivity, httpClient);
	}

	public void modifyPersonalSetting(PersonalSetting newPersonalSetting,
                                      IFActivityCallback invokerActivity,
                                      HttpClient httpClient)
	{
		// Whole PersonalSetting object after the session, with no separate target id.
		invoke(new JSONRpcInvocation(modifyPersonalSetting, "ls.modifyPersonalSetting", new Object[]{GlobalField.sessionID, newPersonalSetting}),
               invokerActivity, httpClient);
	}

	public void pickOffPiao(Long pid,
                            IFActivityCallback invokerActivity,
                            HttpClient httpClient)
	{
		// Two-element call with only the post id.
		invoke(new JSONRpcInvocation(pickOffPiao, "ls.pickOffPiao", new Object[]{GlobalField.sessionID, pid}),
               invokerActivity, httpClient);
	}

	public void postPiaoXin(PiaoXin piaoxin,
                            Boolean showInNews,
                            IFActivityCallback invokerActivity,
                            HttpClient httpClient)
	{
		// showInNews is a boxed Boolean. A null is sent as a null third element rather than being
		// defaulted.
		invoke(new JSONRpcInvocation(postPiaoXin, "ls.postPiaoXin", new Object[]{GlobalField.sessionID, piaoxin, showInNews}),
               invokerActivity, httpClient);
	}

	public void queryCircleAround(Point center,
                                  Integer radius,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Point center and Integer radius are passed unchanged. Unlike queryUserAround, no result
		// limit is sent.
		invoke(new JSONRpcInvocation(queryCircleAround, "ls.queryCircleAround", new Object[]{GlobalField.sessionID, center, radius}),
               invokerActivity, httpClient);
	}

	public void queryPiaoMessages(Point center,
                                  Integer radius,
                                  String keyword,
                                  Long timeStamp,
                                  Integer pageOffset,
                                  Integer numPerPage,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Seven elements: center, radius, keyword, then the timeStamp/offset/count triple.
		// queryPiaoCircles and queryPiaoUsers have the same layout, with a circle name or nickname
		// in the keyword slot.
		invoke(new JSONRpcInvocation(queryPiaoMessages, "ls.queryPiaoMessages", new Object[]{GlobalField.sessionID, center, radius, keyword, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void queryPiaoCircles(Point center,
                                 Integer radius,
                                 String circleName,
                                 Long timeStamp,
                                 Integer pageOffset,
                                 Integer numPerPage,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// Same seven-element layout as queryPiaoMessages, with circleName as the text filter.
		invoke(new JSONRpcInvocation(queryPiaoCircles, "ls.queryPiaoCircles", new Object[]{GlobalField.sessionID, center, radius, circleName, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void queryPiaoUsers(Point center,
                               Integer radius,
                               String nickname,
                               Long timeStamp,
                               Integer pageOffset,
                               Integer numPerPage,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient)
	{
		// Same seven-element layout as queryPiaoMessages, with nickname as the text filter.
		invoke(new JSONRpcInvocation(queryPiaoUsers, "ls.queryPiaoUsers", new Object[]{GlobalField.sessionID, center, radius, nickname, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void queryPointInRect(Rectangle rect,
                                 Integer maxNum,
                                 IFActivityCallback invokerActivity,
                                 HttpClient httpClient)
	{
		// The area is a Rectangle rather than a center and radius. maxNum caps the result count.
		invoke(new JSONRpcInvocation(queryPointInRect, "ls.queryPointInRect", new Object[]{GlobalField.sessionID, rect, maxNum}),
               invokerActivity, httpClient);
	}

	public void queryUserAround(Point center,
                                Integer radius,
                                Integer numlimit,
                                IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// Four elements. numlimit replaces the paging arguments used by the other geographic
		// queries.
		invoke(new JSONRpcInvocation(queryUserAround, "ls.queryUserAround", new Object[]{GlobalField.sessionID, center, radius, numlimit}),
               invokerActivity, httpClient);
	}

	public void registerNewUser(String password,
                                UserInfo info,
                                String channelSeri,
                                String phoneSeri,
                                IFActivityCallback invokerActivity,
                                HttpClient httpClient)
	{
		// Sends no session. The password comes first, then UserInfo and the two serial strings.
		invoke(new JSONRpcInvocation(registerNewUser, "ls.registerNewUser", new Object[]{password, info, channelSeri, phoneSeri}),
               invokerActivity, httpClient);
	}

	public void reportEnvInfo(String localeStr,
                              String timeZoneStr,
                              String clientIPStr,
                              String clientTypeStr,
                              String swVerStr,
                              IFActivityCallback invokerActivity,
                              HttpClient httpClient)
	{
		// reportEnvInfo and reportEnvInfo2 build identical six-element arrays from the same five
		// strings. Only the id and method name differ.
		invoke(new JSONRpcInvocation(reportEnvInfo, "ls.reportEnvInfo", new Object[]{GlobalField.sessionID, localeStr, timeZoneStr, clientIPStr, clientTypeStr, swVerStr}),
               invokerActivity, httpClient);
	}
		
	public void reportEnvInfo2(String localeStr,
                               String timeZoneStr,
                               String clientIPStr,
                               String clientTypeStr,
                               String swVerStr,
                               IFActivityCallback invokerActivity,
                               HttpClient httpClient) {
		// Same six-element payload as reportEnvInfo.
		invoke(new JSONRpcInvocation(reportEnvInfo2,
                "ls.reportEnvInfo2",
                new Object[]{GlobalField.sessionID, localeStr, timeZoneStr, clientIPStr, clientTypeStr, swVerStr}),
                invokerActivity, httpClient);
	}

	public void requireResetPassword(String email,
                                     IFActivityCallback invokerActivity,
                                     HttpClient httpClient)
	{
		// The only call here whose array has a single element: just the email, with no session.
		invoke(new JSONRpcInvocation(requireResetPassword, "ls.requireResetPassword", new Object[]{email}),
               invokerActivity, httpClient);
	}

	public void scorePiaoXin(Long pid,
                             Integer score,
                             IFActivityCallback invokerActivity,
                             HttpClient httpClient)
	{
		// score is passed unchanged as a boxed Integer. Its range is not checked here.
		invoke(new JSONRpcInvocation(scorePiaoXin, "ls.scorePiaoXin", new Object[]{GlobalField.sessionID, pid, score}),
               invokerActivity, httpClient);
	}

	public void searchPiaoBuddies(Integer buddyType,
                                  Long timestamp,
                                  Integer pageOffset,
                                  Integer numPerPage,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Five elements, with buddyType leading the usual timestamp and paging triple.
		invoke(new JSONRpcInvocation(searchPiaoBuddies, "ls.searchPiaoBuddies", new Object[]{GlobalField.sessionID, buddyType, timestamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void searchPiaoCircles(Integer circleType,
                                  Long timeStamp,
                                  Integer pageOffset,
                                  Integer numPerPage,
                                  IFActivityCallback invokerActivity,
                                  HttpClient httpClient)
	{
		// Same five-element layout as getRelatedCircles, under a different id.
		invoke(new JSONRpcInvocation(searchPiaoCircles, "ls.searchPiaoCircles", new Object[]{GlobalField.sessionID, circleType, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void searchPiaoMessages(String query,
                                   Long timeStamp,
                                   Integer pageOffset,
                                   Integer numPerPage,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// The free-text query sits in slot 1, ahead of the timeStamp and paging triple.
		invoke(new JSONRpcInvocation(searchPiaoMessages, "ls.searchPiaoMessages", new Object[]{GlobalField.sessionID, query, timeStamp, pageOffset, numPerPage}),
               invokerActivity, httpClient);
	}

	public void sendIMMsg(IMMessage newMsg,
                          IFActivityCallback invokerActivity,
                          HttpClient httpClient)
	{
		// Two-element form of sendIMMsg. The overload below reuses the same id and name with a
		// third element.
		invoke(new JSONRpcInvocation(sendIMMsg, "ls.sendIMMsg", new Object[]{GlobalField.sessionID, newMsg}),
               invokerActivity, httpClient);
	}

	public void sendIMMsg(IMMessage newMsg, Long replyToMID,
                          IFActivityCallback invokerActivity, HttpClient httpClient) {
		// A null replyToMID still yields a three-element array, so this overload stays
		// distinguishable by length from the two-element form above.
		invoke(new JSONRpcInvocation(sendIMMsg, "ls.sendIMMsg",
				new Object[]{GlobalField.sessionID, newMsg, replyToMID}),
				invokerActivity, httpClient);
	}
	
	public void sendIMMessage(IMMessage newMsg,
                              IFActivityCallback invokerActivity,
                              HttpClient httpClient)
	{
		// Same two-element payload as the first sendIMMsg, but under a separate sendIMMessage id
		// and method name.
		invoke(new JSONRpcInvocation(sendIMMessage, "ls.sendIMMessage", new Object[]{GlobalField.sessionID, newMsg}),
               invokerActivity, httpClient);
	}

	public void setNewSafeQuestion(String newSafeQuestion,
                                   String newAnswer,
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient)
	{
		// Requires a session, unlike answerSafeQuestion. The question and answer follow in that
		// order.
		invoke(new JSONRpcInvocation(setNewSafeQuestion, "ls.setNewSafeQuestion", new Object[]{GlobalField.sessionID, newSafeQuestion, newAnswer}),
               invokerActivity, httpClient);
	}

	public void takeCircleNewbieAsFan(String circleName,
                                      Long newbieUID,
                                      IFActivityCallback invokerActivity,
                                      HttpClient httpClient)
	{
		// Three elements: the circle by name, then the user id to promote.
		invoke(new JSONRpcInvocation(takeCircleNewbieAsFan, "ls.takeCircleNewbieAsFan", new Object[]{GlobalField.sessionID, circleName, newbieUID}),
               invokerActivity, httpClient);
	}

	public void updateUserExperience(UserExperience experience,
                                     IFActivityCallback invokerActivity,
                                     HttpClient httpClient)
	{
		// Same shape as addUserExperience. The UserExperience object carries whatever identifies
		// the record.
		invoke(new JSONRpcInvocation(updateUserExperience, "ls.updateUserExperience", new Object[]{GlobalField.sessionID, experience}),
               invokerActivity, httpClient);
	}

	public void querySoftExchanges(
                                   IFActivityCallback invokerActivity,
                                   HttpClient httpClient) {
		// Slots 1 and 2 are fixed literals "android" and "*". Callers cannot change them, so every
		// request sends those two values.
		invoke(new JSONRpcInvocation(querySoftExchanges, "ls.querySoftExchanges",
				new Object[]{GlobalField.sessionID, "android", "*"}),
				invokerActivity, httpClient);
	}

	public void getUserCircles(Long targetUID, Integer relation, Long timeStamp,
			Integer pageOffset, Integer numPerPage, IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Six elements, with relation placed between targetUID and timeStamp as in getRelatedPiao.
		invoke(new JSONRpcInvocation(getUserCircles,"ls.getUserCircles", 
				new Object[]{GlobalField.sessionID, targetUID, relation, timeStamp, pageOffset, numPerPage}),
				invokerActivity, httpClient);
	}

	public void addBlackList(Long uid, String nickName,
                             IFActivityCallback invokerActivity, HttpClient httpClient) {
		// The Java method is addBlackList, but the id constant and wire name use the lowercase-l
		// addBlacklist. Both uid and nickName are sent.
		invoke(new JSONRpcInvocation(addBlacklist, "ls.addBlacklist",
                new Object[]{GlobalField.sessionID, uid, nickName}),
                invokerActivity, httpClient);
	}

	public void suspectPiaoMessage(long pid, long authorId, int suspectCauseType,
                                   String reportContent,
                                   IFActivityCallback invokerActivity, HttpClient httpClient) {
		// pid, authorId and suspectCauseType are primitives autoboxed to Long, Long and Integer,
		// so none of them can be null. Only reportContent may be.
		invoke(new JSONRpcInvocation(suspectPiaoMessage, "ls.suspectPiaoMessage",
				new Object[]{GlobalField.sessionID, pid, authorId, suspectCauseType, reportContent}),
				invokerActivity, httpClient);
	}

	public void getCircleEssentialPiaoXin(String circleName, Long timeStamp,
			Integer pageOffset, Integer numPerPage, IFActivityCallback invokerActivity,
            HttpClient httpClient) {
		// Same five-element circle paging layout as getCircleMembers.
		invoke(new JSONRpcInvocation(getCircleEssentialPiaoXin,
                "ls.getCircleEssentialPiaoXin",
                new Object[]{GlobalField.sessionID, circleName, timeStamp, pageOffset, numPerPage}), 
                invokerActivity, httpClient);
	}

	public void sync(SyncAssistant syncAss, IFActivityCallback invokerActivity, HttpClient httpClient) {
		// Two elements: the session and the SyncAssistant object, passed as given.
		invoke(new JSONRpcInvocation(sync, "ls.sync", new Object[]{GlobalField.sessionID, syncAss}), invokerActivity, httpClient);
	}

	public void reportResponse(Response[] responses, IFActivityCallback invokerActivity,
                               HttpClient httpClient) {
		// The Response[] is nested as one element, so the outer array length stays 2 however many
		// responses are reported.
		invoke(new JSONRpcInvocation(reportResponse, "ls.reportResponse", 
				new Object[]{GlobalField.sessionID, responses}), 
				invokerActivity, httpClient);
	}
	
	public void getMultiLayeredPiao(Long childPid,
                                    Long timeStamp, Integer pageOffset,
                                    Integer numPerPage, IFActivityCallback invokerActivity,
                                    HttpClient httpClient) {
		// childPid takes the target slot in the standard five-element paging layout.
		invoke(new JSONRpcInvocation(getMultiLayeredPiao, "ls.getMultiLayeredPiao",
                new Object[]{GlobalField.sessionID, childPid, timeStamp, pageOffset, numPerPage}), 
                invokerActivity, httpClient);
		
	}

	public void addFollowMemo(Long uid, String memo,
                              IFActivityCallback invokerActivity,	HttpClient httpClient) {
		// Three elements: the followed user's id, then the memo text.
		invoke(new JSONRpcInvocation(addFollowMemo, "ls.addFollowMemo",
				new Object[]{GlobalField.sessionID, uid, memo}),
                invokerActivity, httpClient);
	}

	public void getIMMessageTalkers(Long timeStamp,	Integer pageOffset,
                                    Integer numPerPage, IFActivityCallback invokerActivity,
                                    HttpClient httpClient) {
		// No target user. The timeStamp/offset/count triple follows the session directly.
		invoke(new JSONRpcInvocation(getIMMessageTalkers, "ls.getIMMessageTalkers",
				new Object[]{GlobalField.sessionID, timeStamp, pageOffset, numPerPage}),
				invokerActivity, httpClient);
	}

	public void loginByVirtualAccount(String deviceSeri, String channelSeri,
                                      IFActivityCallback invokerActivity,	HttpClient httpClient) {
		// Two elements with no session, keyed only by the device and channel serials.
		invoke(new JSONRpcInvocation(loginByVirtualAccount, "ls.loginByVirtualAccount",
				new Object[]{deviceSeri, channelSeri}),
				invokerActivity, httpClient);
	}

	public void changeToRealAccount(UserInfo userInfo,String passwd,String deviceSeri,
                                    String channelSeri,IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Unlike loginByVirtualAccount, this sends the current session first, so
		// GlobalField.sessionID must already hold a value. UserInfo and the password precede the
		// two serials.
		invoke(new JSONRpcInvocation(changeToRealAccount, "ls.changeToRealAccount",
				new Object[]{GlobalField.sessionID, userInfo, passwd, deviceSeri, channelSeri}),
				invokerActivity, httpClient);
	}

	public void getMoreNews(Long actorUid,Long timeStamp,Integer numLimit,
                            IFActivityCallback invokerActivity,HttpClient httpClient) {
        // Four elements with no page offset. numLimit caps the result after actorUid and
        // timeStamp.
        invoke(new JSONRpcInvocation(getMoreNews, "ls.getMoreNews",
                new Object[]{GlobalField.sessionID, actorUid, timeStamp, numLimit}),
                invokerActivity, httpClient);
    }

	public void loginByChinateleIOT(String address, String userId, String channelSeri,
                                    String phoneSeri, Map opt, IFActivityCallback invokerActivity,
                                    HttpClient httpClient) {
    	// Sends no session. The raw Map opt goes as the fifth element exactly as passed, with no
    	// type checking of its entries.
    	invoke(new JSONRpcInvocation(loginByChinateleIOT, "ls.loginByChinateleIOT",
    			new Object[]{address, userId, channelSeri, phoneSeri, opt}), 
    			invokerActivity, httpClient);
	}

	/**
	 * 提交反馈 信息
	 * @param feedback 要反馈的 信息
	 */
	public void submitFeedback(Feedback feedback, IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Two elements: the session and the Feedback object.
		invoke(new JSONRpcInvocation(submitFeedback, "ls.submitFeedback",
				new Object[]{GlobalField.sessionID, feedback}), 
				invokerActivity, httpClient);
	}

	/**
	 * 获取 界面资源信息
	 */
	public void getSkinInfos(String clientType,String clientVersion, 
											IFActivityCallback invokerActivity,HttpClient httpClient) {
		
		// Three elements: the session, then the client type and version strings in that order.
		invoke(new JSONRpcInvocation(getSkinInfos, "ls.getSkinInfos",
												new Object[]{GlobalField.sessionID,clientType,clientVersion}), 
				invokerActivity, httpClient);
		
	}

	// sends no session ID in the first slot
	public void getOAuthReqInfo(int snsType, ClientEnv clientEnv,
								IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Slot 0 is kept as an explicit null rather than dropped, so snsType stays at index 1 and
		// clientEnv at index 2, matching the overload below.
		invoke(new JSONRpcInvocation(getOAuthReqInfo, "ls.getOAuthReqInfo",
				new Object[]{null, snsType, clientEnv}),
				invokerActivity, httpClient);
	}

    public void getOAuthReqInfo(String sessionID, int snsType, ClientEnv clientEnv,
                                     IFActivityCallback invokerActivity,HttpClient httpClient) {
        // The caller supplies the first slot instead of GlobalField.sessionID, so any value,
        // including null, can be sent there under the same id and name as the overload above.
        invoke(new JSONRpcInvocation(getOAuthReqInfo, "ls.getOAuthReqInfo",
                        new Object[]{sessionID, snsType, clientEnv}),
                invokerActivity, httpClient);
    }

	public void loginByOAuth(Integer snsType, String piaoaoToken, ClientEnv clientEnv,
							 IFActivityCallback invokerActivity,HttpClient httpClient){
		// Three elements with no session, since this call logs in: snsType, the token, then the
		// client environment.
		invoke(new JSONRpcInvocation(loginByOAuth, "ls.loginByOAuth",
				new Object[]{snsType, piaoaoToken, clientEnv}),
				invokerActivity, httpClient);

	}

	/**
	 * 后台同步
	 */
	public void syncBackground(Long uid, ClientEnv clientEnv,SyncAssistant syncAss,
			IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Three elements, in contrast to sync's two: uid, then ClientEnv, then SyncAssistant. No
		// session is read, so this works whatever GlobalField.sessionID holds.
		invoke(new JSONRpcInvocation(syncBackground, "ls.syncBackground", new Object[]{uid, clientEnv, syncAss}),
				invokerActivity, httpClient);
	}

	public void getPiaoaoSnsTokens(String targetPiaoaoSnsToken,ClientEnv env,
                                   IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Three elements: the session, the target token string, then the client environment.
		invoke(new JSONRpcInvocation(getPiaoaoSnsTokens, "ls.getPiaoaoSnsTokens",
				new Object[]{GlobalField.sessionID, targetPiaoaoSnsToken, env}),
				invokerActivity, httpClient);
	}

	public void removePiaoaoSnsToken(String piaoaoSnsToken, 
                                     IFActivityCallback invokerActivity,HttpClient httpClient) {
		// Two elements: the session and the token to remove.
		invoke(new JSONRpcInvocation(removePiaoaoSnsToken, "ls.removePiaoaoSnsToken",
				new Object[]{GlobalField.sessionID, piaoaoSnsToken}),
				invokerActivity, httpClient);
	}
}
