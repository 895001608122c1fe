/*
 * Lookup of authorization records for a business type: all of them, or only those whose resource
 * code or resource id matches. AuthorizerResource implements it and returns null for blank
 * arguments.
 */
package com.evtetec.resource.permissions;

import java.util.List;

public interface IAuthResource {

    /**
     * ************************************
     * 参数：bizType
     * 返回：List
     * **************************************
     */
    List permisnResource(String bizType);

    /**
     * ************************************
     * 参数：bizType
     * 参数：resCode
     * 返回：List
     * **************************************
     */
    List permisnResource(String bizType, String resCode);

    /**
     * ************************************
     * 参数：bizType
     * 参数：resId
     * 返回：List
     * **************************************
     */
    List permisnResourceId(String bizType, String resId);
}
