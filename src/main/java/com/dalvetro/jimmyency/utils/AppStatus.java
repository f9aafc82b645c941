package com.dalvetro.jimmyency.utils;

/**
 * 得到Activity状态！
 */
public class AppStatus {

    /** 回收状态 **/
    public final static int STATUS_RECYCLE = -1;
    /** activity正常销毁状态 **/
    public final static int STATUS_NORMAL = 1;
}
