package com.evtetec.authority.authentication;

import java.util.List;

/**
 * 权限认证接口
 */
public interface Authentication {
    
    /**
     * 用于按钮验证，配合根元数据
     */
    boolean validate(String resCode);
    
    /**
     * 用于按钮验证，配合根元数据
     */
    boolean validateResId(String resId);
    
    /**
     * AuthenticationImpl always throws HorizonException for this overload.
     */
    List getResList(int resType);
    
    /**
     * 获取当前页面权限的资源
     * @param viewId
     * @return
     */
    List getModuleViewList(String viewId);
    
    /**
     * 获取当前页面权限的资源
     * @return
     */
    List getViewResList();
    
    List getResList(String bizType, String resCode);
    /**
     * 根据业务ID获取授权对象
     * @param bizId
     * @return
     */
    List getObjectListByBizId(String bizId);
    
    List getResList(String bizType);
    
    boolean validate(String code, String bizId, String bizType);
    
    /**
     * AuthenticationImpl checks this as a MODULESTABLE resource and passes tableId as the
     * business id. validateByView does the same with viewId as a MODULESVIEW resource.
     */
    boolean validateByTable(String buttonId, String tableId);
    
    boolean validateByView(String buttonId, String viewId);
    
    /**
     * 按钮验证
     * @param resId
     * @param bizId
     * @param bizType
     * @return
     */
    boolean validateResId(String resId, String bizId, String bizType);

}
