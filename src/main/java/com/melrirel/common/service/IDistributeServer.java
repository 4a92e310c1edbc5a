package com.melrirel.common.service;

import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SystemAnnouncementResult;

import org.json.JSONRpcException;

/**
 * Every method declares both JSONRpcException and PiaoException; lastReceivedNoticeId is a boxed
 * Long and may therefore be passed as null.
 */
public interface IDistributeServer extends InvocationIds{
    
    /**
     * 客户端每次启动，都主动向此方法上报自己的版本
     * @param version 客户端版本号
     * @param platform 客户端平台
     * @param channel 渠道ID：此用户通过哪个渠道获得的这个版本
     * @param regID 用户在此地方使用此版本时的id标记
     * @return 服务器各种url等相关的地址列表
     * @throws JSONRpcException
     * @throws PiaoException
     */
    public ServerInfo reportClientVersion(String version, String platform, String channel, String regID) throws JSONRpcException, PiaoException;

    /**
     * 客户端主动拉取系统通知
     */
    public SystemAnnouncementResult getSystemAnnouncements(Long lastReceivedNoticeId) throws JSONRpcException, PiaoException;
}
