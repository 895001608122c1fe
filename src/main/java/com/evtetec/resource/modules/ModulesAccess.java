/*
 * Serves module-related lists and permission checks for the current user. Every query except the
 * form list runs against the database named by the context's tenant code. Lists cover modules (all
 * modules for system administrators, administered ones otherwise), their views, forms and buttons,
 * and a module's menu tree through ModuleMenuTree. View access goes through a fresh
 * AuthorizerModules. Button checks stop at blank ids, admins or unrestricted forms and views, and
 * otherwise go to the request's Authentication.
 */
package com.evtetec.resource.modules;

import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.authority.authentication.Authentication;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.resource.BaseResource;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.resGroup.ResGroupAccess;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ModulesAccess extends BaseResource {
	
	private static Logger logger = Logger.getLogger(ModulesAccess.class);

	/**
	 * No filter at all; returns every module row.
	 */
	private final String SQL_MOD_MENU = "SELECT A.ID, A.APP_NAME FROM TS_HORIZON_Module A ";
	/**
	 * Modules assigned to the tenant code bound as its single parameter.
	 */
	private final String SQL_MOD_MENUByTenant = "SELECT A.ID, A.APP_NAME FROM TS_HORIZON_Module A, tsr_horizon_tenant_module te WHERE A.id=te.ussd_id and te.tenant_code=?";
	
	/**
	 * Views attached to one module through design rows of type TF_HORIZON_VIEW, ordered by view
	 * number.
	 */
	private final String SQL_MOD_VIEW = "SELECT VIEW_.ID, VIEW_.VIEW_NAME FROM TF_HORIZON_VIEW VIEW_," +
			"TS_HORIZON_Module APP_,TSR_HORIZON_Module_Design APP_R WHERE APP_.ID=APP_R.APPID AND APP_R.APP_TYPE='TF_HORIZON_VIEW' AND VIEW_.ID=APP_R.TYPEID  " +
			"AND APP_.ID=? ORDER BY VIEW_.VIEW_NO";
	
	/**
	 * Forms from both form tables whose table is linked to the module; both placeholders take the
	 * module id, and UNION drops duplicate rows.
	 */
	private final String SQL_MOD_TABLE = "select tabf.id,tabf.form_name from TF_HORIZON_FORM tabf where tabf.tableid in (" +
			"select tab_.id from TF_HORIZON_TABLE tab_,TS_HORIZON_Module app_,TSR_HORIZON_Module_Design app_r where app_.id=app_r.appid " +
			"and app_r.app_type='TF_HORIZON_TABLE' and tab_.id=app_r.typeid and app_.id=?" +
			") " +
			"union " +
			"select flowf.id,flowf.flowformname from TF_HORIZON_Form_Graphics flowf where flowf.tableid in (" +
			"select tab_.id from TF_HORIZON_TABLE tab_,TS_HORIZON_Module app_,TSR_HORIZON_Module_Design app_r where app_.id=app_r.appid " +
			"and app_r.app_type='TF_HORIZON_TABLE' and tab_.id=app_r.typeid and app_.id=?)";

	private final String SQL_TABLE_BTN = "SELECT T.ID,T.FORMID,T.BUTTON_NAME FROM TF_HORIZON_Form_Button T WHERE T.FORMID=?";
	
	private final String SQL_VIEW_BTN = "SELECT T.ID, T.VIEWID, T.BUTTON_NAME FROM TF_HORIZON_VIEW_BUTTON T WHERE T.VIEWID=?";
	
	/**
	 * Modules the user administers that have a linked menu, within one tenant; parameters are the
	 * user id, then the tenant code.
	 */
	private final String SQL_APPID_OF_MAG = 
			"SELECT APP_.ID ,APP_.APP_NAME, APP_.ID AS APPID " +
			"FROM tsr_horizon_tenant_module te,TS_HORIZON_Module APP_ INNER JOIN TSR_HORIZON_Module_Design APP_R " +
			"ON APP_.ID=APP_R.APPID INNER JOIN TS_HORIZON_Menu M " +
			"ON APP_R.TYPEID=M.ID " +
			"WHERE APP_R.APP_TYPE='TS_HORIZON_MENU' AND APP_.ID=te.ussd_id AND APP_.ID IN (" +
				"SELECT APP_M.APPID FROM TSR_HORIZON_Module_Admin APP_M WHERE APP_M.USERID=?" +
			") AND te.tenant_code=?";
	
	/**
	 * Like SQL_APPID_OF_MAG without the administrator filter, with distinct rows.
	 */
	private final String SQL_APPID_OF_MAGByTenant = 
			"SELECT distinct APP_.ID ,APP_.APP_NAME, APP_.ID AS APPID " +
					"FROM  tsr_horizon_tenant_module te,TS_HORIZON_Module APP_ INNER JOIN TSR_HORIZON_Module_Design APP_R " +
					"ON APP_.ID=APP_R.APPID INNER JOIN TS_HORIZON_Menu M " +
					"ON APP_R.TYPEID=M.ID " +
					"WHERE APP_R.APP_TYPE='TS_HORIZON_MENU'  AND APP_.ID=te.ussd_id  AND te.tenant_code=?";
	
		/**
		 * 取出模块目录树结构
		 * @return
		 */
		public Tree getModulesTree(String moduleId) {
			// Returns null when the module has no linked menu or that menu row is missing.
			ModuleMenuTree mduleMenuTree = new ModuleMenuTree();
			return mduleMenuTree.getModuleTree(moduleId);
		}
	
		/** 
		 * 取出所有模块列表
		 * @return List
		 */
		public List getModulesList() {
			String dbIdentifier = ContextFactory.getContext().getTenantCode();
			// System administrators see every module. Other users go through the admin-filtered
			// query, with their user id and tenant code bound.
			if (validateSysAdmin()) {
				return Access.getMultiList(SQL_MOD_MENU, null, dbIdentifier);
			}
			List lstConditions = new ArrayList(1);
			lstConditions.add(getUserId());
			lstConditions.add(dbIdentifier);
			return Access.getMultiList(SQL_APPID_OF_MAG, lstConditions,dbIdentifier);
		}
		/**
		 * 查询模块菜单 主要是用户工作台
		 * @param tenantCode
		 * @return
		 */
		public List getModulesListByTenantCode(String tenantCode){
			// The tenantCode argument only filters rows; the database is still chosen by the
			// context's tenant code, so the two can differ.
			List lstConditions = new ArrayList(1);
			lstConditions.add(tenantCode);
			String dbIdentifier = ContextFactory.getContext().getTenantCode();
			return Access.getMultiList(SQL_MOD_MENUByTenant, lstConditions,dbIdentifier);
		}
	
		/**
		 * 根据模块Id取得该模块下的视图列表
		 * @param appId　模块Id
		 * @return　List
		 */
		public List getModulesViewList(String appId) {
			List lstConditions = new ArrayList(1);
			lstConditions.add(appId);
			String tenantCode = ContextFactory.getContext().getTenantCode();
			return Access.getMultiList(SQL_MOD_VIEW,lstConditions,tenantCode);
		}
		
	/**
	 * 用视图Id取得该视图所含有的按钮列表
	 * @param viewId　视图Id
	 * @return List
	 */
	public List getViewButtonRes(String viewId) {
		List lstConditions = new ArrayList(1);
		lstConditions.add(viewId);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.getMultiList(SQL_VIEW_BTN,lstConditions,tenantCode);
	}
	
	/**
	 * 根据模块Id取得该模块下的表单列表
	 * @param appId　模块Id
	 * @return List
	 */
	public List getModulesTabList(String appId) {
		List lstConditions = new ArrayList(2);
		lstConditions.add(appId);
		lstConditions.add(appId);
		// Called without a database identifier, unlike the other queries here.
		return Access.getMultiList(SQL_MOD_TABLE, lstConditions);
	}
	
	/**
	 * 用表单Id取得该表所含有的按钮列表
	 * @param tabId　表Id
	 * @return List
	 */
	public List getTabButtonRes(String tabId) {
		return getButtonres(tabId);
	}
	
	/**
	 * 列表非空时返回true
	 */
	private boolean isEmpty(List lstBtnes) {
		if (ListUtil.isEmpty(lstBtnes) && ListUtil.isEmpty(lstBtnes)) {
			return false;
		}
		return true;
	}
	
	private List getButtonres(String tabId) {
		List lstConditions = new ArrayList(1);
		lstConditions.add(tabId);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.getMultiList(SQL_TABLE_BTN,lstConditions,tenantCode);
	}
	
	/**
	 * 查询资源组下的资源
	 */
	private List getResource() {
		ResGroupAccess resgroupAccess = (ResGroupAccess)ResourceFactory.getNewInstance(ResGroupAccess.class);
		List lstres = resgroupAccess.getResourceOfResGroup("MODULESTABLE");
		if (ListUtil.isEmpty(lstres)) {
			return null;
		}
		// Each entry becomes a three-item list: id, res_group_id, res_name.
		List lstBtnes = new ArrayList();
		for(Iterator it=lstres.iterator();it.hasNext();) { 
			List lst = new ArrayList(3);
			Map map = (Map)it.next();
			lst.add(map.get("id"));
			lst.add(map.get("res_group_id"));
			lst.add(map.get("res_name"));
			lstBtnes.add(lst);
		}
		return lstBtnes;
	}

	//判断用户是否有对应视图的访问权限
	public boolean validateFormView(String formViewId) {
		// A new AuthorizerModules per call starts with an empty validateMap, and checks against
		// type MODULESTABLE.
		String userId = getUserId();
		String deptId = getDeptId();
		AuthorizerModules azm = new  AuthorizerModules(userId,deptId);
		return azm.validatorFormId(formViewId);
	}
	
	/**
	 * 判断用户是否有此按钮权限
	 */
	public boolean validateByTable(String buttonId,String formId) {
		// Blank ids are rejected and logged before any lookup.
		if (!StringUtil.hasValue(buttonId)) {
			logger.error(" buttonId 为空或者为NULL");
			return Boolean.FALSE;
		}
		
		if (!StringUtil.hasValue(formId)) {
			logger.error(" formId 为空或者为NULL");
			return Boolean.FALSE;
		}
		
		if (validateSysAdmin()) {
			return Boolean.TRUE;
		}
		
		// A form that no object-resource row references is unrestricted, so every button on it is
		// allowed.
		if (!isModuleAuth(buttonId,formId)) {
			return Boolean.TRUE;
		}
		Authentication authen = getAuthentication();
		return authen.validateByTable(buttonId,formId);
	}
	
	public boolean validateByView(String buttonId,String viewId) { 
		if (!StringUtil.hasValue(buttonId)) {
			logger.error(" buttonId 为空或者为NULL");
			return Boolean.FALSE;
		}
		
		if (!StringUtil.hasValue(viewId)) {
			logger.error(" formId 为空或者为NULL");
			return Boolean.FALSE;
		}
		
		if (validateSysAdmin()) {
			return Boolean.TRUE;
		}
		
		// The same unrestricted rule applies to views.
		if (!isModuleAuth(buttonId,viewId)) {
			return Boolean.TRUE;
		}
		Authentication authen = getAuthentication();
		return authen.validateByView(buttonId, viewId);
	}

	private boolean isModuleAuth(String buttonId,String bizId) {
		// Only bizId is bound; the result is true when at least one object-resource row references
		// the form or view.
		String sql_already_module = "SELECT T.ID FROM TPR_HORIZON_Obj_Resource T WHERE T.BIZ_ID=? ";
		List lstConditions = new ArrayList(1);
		lstConditions.add(bizId);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		int iCount = Access.getRsCount(sql_already_module,lstConditions,tenantCode);
		return iCount>0;
	}
	
	private Authentication getAuthentication() {
		// Built from the current request via the inherited getRequest.
		return AuthenticationUtil.getAuthentication(getRequest());
	}
}
