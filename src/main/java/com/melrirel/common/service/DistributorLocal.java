package com.melrirel.common.service;

/**
 * 与没有后台管理的普通分布服务器的方法不同的地方在于，用来管理大量的图片子服务器或者LS
 */
public interface DistributorLocal extends DistributorRemote{
        
}
