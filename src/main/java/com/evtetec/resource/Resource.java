package com.evtetec.resource;

import java.util.LinkedHashMap;

/**
 * <p>
 * 资源删除接口类<br/>
 * 凡系统中带有资源类的业务和用户对象业务，必须实现批量删除方法<br/>
 * </p>
 * 
 */
public interface Resource {

	/**
	 * <p>
	 * 根据对象ID批量删除资源关系
	 * </p>
	 * 
	 * @param objectType
	 * @param ObjectIds
	 * @return
	 */
	public boolean deleteResByObject(String objectType, String[] ObjectIds);

	/**
	 * Only queues the statements in the caller's map without executing them, so the caller can run
	 * them together with its own changes.
	 */
	public void deleteResByObject(LinkedHashMap mapConditions,
			String objectType, String[] ObjectIds);

	/**
	 * 
	 * @param mapCondition
	 * @param biz_type
	 * @param biz_ids
	 */
	public void deleteObjectAuth(LinkedHashMap mapCondition, String biz_type,
			String[] biz_ids);
}
