package com.melrirel.common.service;

import com.melrirel.common.ds.ImageServer;
import com.melrirel.common.ds.LsServer;

/**
 * 与没有后台管理的普通分布服务器的方法不同的地方在于，用来管理大量的图片子服务器或者LS
 */
public interface DistributorRemote{
    /**
     * 注册一个Image子服务器给管理服务器
     * @param imageServer
     */
    public void registerImageServer(ImageServer imageServer);
    
    /**
     * 从管理服务器得到一个Image子服务器
     */
    public ImageServer getImageServer();
    
    /**
     * 踢掉那些超过指定时间的闲置Image子服务器
     */
    public void kickOffIdleImageServer();
    

    /**
     * 注册一个LS子服务器给管理服务器
     * @param ls
     */
    public void registerLS(LsServer ls);
    
    /**
     * 从管理服务器得到一个LS子服务器
     */
    public LsServer getLsServer();
    
    /**
     * 踢掉那些超过指定时间的闲置LS子服务器
     */
    public void kickOffIdleLs();
}
