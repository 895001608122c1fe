/*
 * Serializable value object describing one grant: which object receives which resource, under
 * which resource group, verify type and business id. Grant helpers read it field by field to build
 * SQL parameter rows; it holds no logic beyond field defaults, the null-to-empty group getter and
 * the parse in setVerifyType.
 */
package com.evtetec.authority.grant;

import java.io.Serializable;

public class AuthResource implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String EMPTY = "";

	private String resId;// 授权的资源id，
	private String resCode;
	private String objectId;// 被授权的对象id
	private String objectType;// 被授权的对象类型
	private int resType;// 资源类型
	private String resGroupId; // 资源组id，为 null 时取值为空字符串
	private long orderNo; // 优先级
	/**
	 * Stays -1 unless set and is bound as is into VERIFY_TYPE on insert and into the match of
	 * every delete.
	 */
	private int verifyType = -1; // 授权方式
	private boolean exitResGoroup = false; // 资源组是否存在
	/**
	 * Used in both insert and delete rows; since deletes match on biz_id, a grant made with a
	 * custom id is only removed by a delete carrying that same id.
	 */
	private String bizId = "default_resource"; //业务标识
	private String bizType; //业务数据类型
	private String bizDataId; //业务数据id
	private String status;

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getBizDataId() {
		return bizDataId;
	}

	public void setBizDataId(String bizDataId) {
		this.bizDataId = bizDataId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	protected boolean isExitResGoroup() {
		return exitResGoroup;
	}

	public void setExitResGoroup(boolean exitResGoroup) {
		this.exitResGoroup = exitResGoroup;
	}

	public int getVerifyType() {
		return verifyType;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text, and the old
	 * value is kept.
	 */
	public void setVerifyType(String verifyType) {
		setVerifyType(Integer.parseInt(verifyType));
	}

	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}

	public int getResType() {
		return resType;
	}

	/**
	 * 设置授权的资源类型
	 * 
	 * @param resType
	 */
	public void setResType(int resType) {
		this.resType = resType;
	}

	/**
	 * 
	 * @return if resGroupId == null , return empty String
	 */
	public String getResGroupId() {
		// Never returns null, so the res_group_id parameter is always a string; an unset group is
		// written and matched as the empty string.
		return (resGroupId != null) ? resGroupId : EMPTY;
	}

	public void setResGroupId(String resGroupId) {
		this.resGroupId = resGroupId;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resObjectId) {
		this.resId = resObjectId;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
