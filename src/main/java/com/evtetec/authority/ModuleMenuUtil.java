package com.evtetec.authority;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.module.Resource;
import com.evtetec.module.ResourceGroup;
import com.evtetec.resource.BaseResource;
import com.evtetec.resource.resGroup.ResGroupAccess;
import com.evtetec.resource.resource.ResourceAccess;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p> Title: ModuleMenuUtil </p>
 * <p> Module: 模块管理模块</p>
 * <p> Description: 模块菜单权限的公用类</p>
 */
public class ModuleMenuUtil extends BaseResource
{

	private static final long serialVersionUID = 1L;

	/**
     * Description: 删除模块菜单资源权限
     *
     * @param mapSQLParameters 待处理的 SQL 参数
     * @param lstCondition 条件列表
     * @return LinkedHashMap, 处理完成的 mapSQLParameters
     */
    public LinkedHashMap removeModelMenuAuth(LinkedHashMap mapSQLParameters, List lstCondition)
    {    	 
    	deleteResByResource(mapSQLParameters, lstCondition, AuthConstant.AUTH_RES_TYPE_MENU);
        return mapSQLParameters;
    }

    /**
     * Description: 添加模块菜单权限操作
     * <p>为模块菜单添加权限
     * @param menuId String　菜单 ID
     * @param authObjectIds String[] 授权对象 ID集合，首位标识对象类型，从第三位起为真实 ID
     * @param mapSQLParameters LinkedHashMap SQL 参数
     * @return AuthResource[]　产生的模块菜单 View权限
     */	
    public AuthResource[] addMoudleMenuViewAuth(String menuId, String[] authObjectIds, LinkedHashMap mapSQLParameters)
    {
        //创建系统菜单权限
        int authObjCount = authObjectIds.length;
        AuthResource[] authResources = new AuthResource[authObjCount];
        // 初始化资源项适配器组件
        ResourceAccess resourceAccess = new ResourceAccess();
        ResGroupAccess resGroupAccess = new ResGroupAccess();
        //初始化系统菜单资源组编码 
        String regGroupCode = "MODULEOPERRES";
        //根据资源组编码和资源项编码获得资源项对象
        Resource resource = resourceAccess.getResource("VIEW",
                "MODULEOPERRES");
        // 根据资源组编码取得模块操作资源组对象
        ResourceGroup resGroup = (ResourceGroup)resGroupAccess.getResource(regGroupCode, null);

        AuthResource auth = null;
        for (int i = 0; i < authObjectIds.length; i++)
        {
            String objectId = authObjectIds[i];
            //初始化模块菜单权限
            auth = new AuthResource();
            auth.setResId(resource.getId());
            auth.setResType(18);
            auth.setResGroupId(resGroup.getId());

            auth.setObjectId(objectId.substring(2));
            auth.setObjectType(objectId.substring(0, 1));
            auth.setBizId(menuId);
            auth.setBizType(regGroupCode);

            authResources[i] = auth;
        }

        return authResources;
    }
}
