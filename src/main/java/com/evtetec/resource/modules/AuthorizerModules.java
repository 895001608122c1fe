/*
 * Checks whether the current user may reach module resources of a business type by matching
 * against the permission list that the inherited permisn object returns for that type. validator
 * requires an exact resource, type and id match. validatorFormId first lets publicly shared ids
 * through via a CommonModules instance, then matches on the id alone. The remaining overrides pass
 * straight through to that CommonModules instance or return permisn.
 */
package com.evtetec.resource.modules;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.resource.permissions.BaseAuthorizer;
import com.evtetec.resource.permissions.IAuthResource;
import com.evtetec.resource.permissions.ICommonResource;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuthorizerModules extends BaseAuthorizer {
	
	private ICommonResource common = new CommonModules("MODULESTABLE");
	/**
	 * Filled by validatorFormId and never cleared, so ids granted in earlier calls on the same
	 * instance still match later ones.
	 */
	private Map validateMap = new HashMap();
	private final static String BIZ_TYPE = "MODULESTABLE";
	private final static String RES_CODE = "VIEW";
	
	
	public AuthorizerModules(String userId,String deptId) {
		super(userId, deptId);
	}
	
	@Override
	public boolean validator(String resId, String bizId,String bizType) {
		
		// The key joins the three strings with no separator. For example, resId VIEW, bizType
		// MODULESTABLE and bizId 42 give VIEWMODULESTABLE42. A null part throws
		// NullPointerException from concat.
		String valKey = resId.concat(bizType).concat(bizId);
		
		List lstResource = permisn.permisnResource(bizType);
		if (ListUtil.isEmpty(lstResource)) {
			return Boolean.FALSE;
		}
		
		Map map = new HashMap();
		for(Iterator it=lstResource.iterator();it.hasNext();) {
			AuthResource authres = (AuthResource)it.next();
			String resid = authres.getResId();
			// Granted entries are keyed the same way, so containsKey below is an exact match on
			// all three parts; only the keys matter and the values stay null.
			String key = resid.concat(authres.getBizType()).concat(authres.getBizId());
			map.put(key, null);
		}
		
		return map.containsKey(valKey);
	}

	protected boolean validatorFormId(String formViewId) {
		return validatorFormId(formViewId,BIZ_TYPE);
	}
	
	protected boolean validatorFormId(String formViewId,String bizType) {
		
		if (!StringUtil.hasValue(bizType)) {
			return false;
		}
		
		// Public ids are checked under the fixed VIEW resource code and pass without consulting
		// the user's permissions.
		boolean isOk = common.isPublicBizId(RES_CODE, formViewId);
		if (isOk) {
			return Boolean.TRUE;
		}
		
		List lstResource = permisn.permisnResource(bizType);
		if (! ListUtil.isEmpty(lstResource)) {
			for (Iterator it=lstResource.iterator();it.hasNext();) {
				AuthResource auth = (AuthResource)it.next();
				String bizId = auth.getBizId();
				validateMap.put(bizId, null);
			}
		}
		// Only bizId is compared here, so a grant of any resource code for the type admits the
		// form or view.
		return validateMap.containsKey(formViewId);

	}
	
	@Override
	public List commonRes(String rescode) {
		return common.getPublicResource(rescode);
	}

	@Override
	public boolean isPublicRes(String rescode, String bizId) {
		return common.isPublicBizId(rescode, bizId);
	}

	@Override
	public IAuthResource permisnRes() {
		return permisn;
	}

}
