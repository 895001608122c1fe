/*
 * Contract for writing and removing grants of resources to an object; AuthorityFactory hands out
 * implementations chosen by object type code.
 */
package com.evtetec.authority.grant;

import java.util.LinkedHashMap;

public interface AuthorityGrant {

	public abstract void setOtherAuthorityValues(LinkedHashMap mapAuthorityValues);

	/**
	 * 授权给一个对象
	 * 
	 * @param arrAuthResources
	 * @return
	 */
	public abstract boolean grant2Object(AuthResource[] arrAuthResources);

	/**
	 * 删除与对象有关的授权信息
	 * 
	 * @param arrAuthResources
	 * @return
	 */
	public abstract boolean delAuthorityAndResource4Object(
			AuthResource[] arrAuthResources);

	/**
	 * The map-taking variants return nothing: in the shown implementations they only queue
	 * SQL-to-parameter entries into the given map, leaving execution to the caller.
	 */
	public abstract void grant2Object(AuthResource[] authResources,
			LinkedHashMap mapAuthorityValues);

	public abstract void delAuthorityAndResource4Object(
			AuthResource[] authResources, LinkedHashMap mapAuthorityValue);

	/**
	 * 按对象和资源组ID删除授权数据
	 * 
	 * @param mapAuthorityValue
	 * @param objectId
	 * @param resGroupId
	 */
    public void delAuthorityAndResource4Object(LinkedHashMap mapAuthorityValue,String objectId,String[] resGroupId);
}
