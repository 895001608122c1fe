/*
 * Checks role access with direct row counts rather than the role authenticators. It first counts
 * matches against the user's department ids, or against work-group ids when the login is not by
 * department. It then counts against the user id alone as the part-time object.
 */
package com.evtetec.authority.authentication;

import com.evtetec.authority.authentication.authenticator.AuthenticatorHelper;
import com.evtetec.db.Access;
import com.evtetec.module.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 全职位验证实例
 * 其中判断角色的时候如果登录时使用部门权限，则角色也需要是部门范围内的，反之需要使用个人或业务组角色
 */
public class AuthenticationImpl4AllRole extends AuthenticationImpl4Base {
    /**
     * 组装全职位角色验证语句
     */
    @Override
    protected boolean validateRole(Resource resource,String userId,String deptId,boolean isDeptStatus){
        List lstConditions=new ArrayList();
        lstConditions.add(userId);
        lstConditions.add(resource.getId());
        int deptIdNum;
        if(isDeptStatus){
            List lstDeptIds=AuthenticatorHelper.getUserDeptIds(deptId);
            deptIdNum=lstDeptIds.size();
            lstConditions.addAll(lstDeptIds);
        } else{
            List lstWorkGroupIds=AuthenticatorHelper.getUserWorkgroupIds(deptId);
            deptIdNum=lstWorkGroupIds.size();
            lstConditions.addAll(lstWorkGroupIds);
        }
        //i.部门/组号验证
        String sql=AuthenticatorHelper.getResCountSql4Role(deptIdNum);
        // With no ids found, the count is taken as 0 without querying. For example, ids d1 and d2
        // give parameters [userId, resId, d1, d2] and SQL built for two ids.
        int num=deptIdNum>0?Access.getRsCount(sql, lstConditions):0;
        boolean isOk=num>0;
        if(isOk){
            return isOk;
        }
        //ii.兼职号验证
        int objectIdNum=1;
        sql=AuthenticatorHelper.getResCountSql4Role(objectIdNum);
        lstConditions.clear();
        lstConditions.add(userId);
        lstConditions.add(resource.getId());
        // userId is added again as the single object id, filling the one id slot requested from
        // getResCountSql4Role(1).
        lstConditions.add(userId);
        num=Access.getRsCount(sql, lstConditions);
        isOk=num>0;
        return isOk;
    }
}
