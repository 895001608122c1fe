package com.evtetec.resource.permissions;

import java.util.List;

/**
 * 功能： 公用资源，非授权资源，可供所有登陆成功的用户使用
 *       注意：此类作用，只在“授权表”（TP_HORIZON_Role）中验证此biz模块，或具体业务记录是否存在
 */
public interface ICommonResource {

    /**
     * ************************************
     * 参数：resCode
     * 参数：bizId
     * 返回：boolean
     * **************************************
     */
    boolean isPublicBizId(String resCode,String bizId);
    
    /**
     * ************************************
     * 功能： 公用资源明细，如返回结果为null，标明是全公共的
     * 参数：bizType
     * 返回：List
     * **************************************
     */
    List getPublicResource(String bizType);
}
