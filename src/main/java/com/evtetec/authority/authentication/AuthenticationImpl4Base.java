/*
 * Decides whether a user holds a resource, directly or through a role, by trying authenticators in
 * a fixed order and stopping at the first that grants it. Department-status logins are checked
 * with department authenticators and other logins with work-group ones, both keyed by deptId. User
 * authenticators are tried whatever the login type. Resource checks copy this instance's verify
 * type into each authenticator before it runs.
 */
package com.evtetec.authority.authentication;

import com.evtetec.authority.authentication.authenticator.Authenticator;
import com.evtetec.authority.authentication.authenticator.AuthenticatorImpl4DeptRes;
import com.evtetec.authority.authentication.authenticator.AuthenticatorImpl4DeptRole;
import com.evtetec.authority.authentication.authenticator.AuthenticatorImpl4UserRes;
import com.evtetec.authority.authentication.authenticator.AuthenticatorImpl4UserRole;
import com.evtetec.authority.authentication.authenticator.AuthenticatorImpl4WorkgroupRes;
import com.evtetec.authority.authentication.authenticator.AuthenticatorImpl4WorkgroupRole;
import com.evtetec.module.Resource;

/**
 * 基础权限验证实例
 * 其中判断资源的时候如果登录时使用部门权限，则角色也需要是部门范围内的，反之需要使用个人或业务组资源
 * 判断角色时全部验证
 */
public class AuthenticationImpl4Base extends AbstractAuthentication {
    /**
     * The role authenticators are set only by the int constructor; the no-argument constructor
     * leaves them null, so validateRole needs an instance built with a role type.
     */
    private Authenticator authenticator4DeptRole;
    private Authenticator authenticator4DeptRes=new AuthenticatorImpl4DeptRes();
    private Authenticator authenticator4UserRole;
    private Authenticator authenticator4UserRes=new AuthenticatorImpl4UserRes();
    private Authenticator authenticator4WorkgroupRole;
    private Authenticator authenticator4WorkgroupRes=new AuthenticatorImpl4WorkgroupRes();
    
    public AuthenticationImpl4Base(){
    }
    
    public AuthenticationImpl4Base(int roleType){
        this();
        this.authenticator4DeptRole=new AuthenticatorImpl4DeptRole();
        this.authenticator4UserRole=new AuthenticatorImpl4UserRole();
        this.authenticator4WorkgroupRole=new AuthenticatorImpl4WorkgroupRole();
    }
    @Override
    protected boolean validateRole(Resource resource,String userId,String deptId,boolean isDeptStatus){
        //1.无论哪种登录方式,全职位验证
        boolean hasUserDept=(deptId!=null&&deptId.trim().length()>0);
        // A null or blank deptId skips the department and work-group checks and leaves only the
        // user check.
        if(hasUserDept){
            //1.1部门职位验证
            if(isDeptStatus){
                //i.部门号验证
                if(this.authenticator4DeptRole.validate(deptId, resource)){
                    return Boolean.TRUE;
                }
            } else{
                //ii.工作组号验证
                if(this.authenticator4WorkgroupRole.validate(deptId, resource)){
                    return Boolean.TRUE;
                }
            }
        }
        //1.2兼职号验证
        //iii.兼职号验证
        if(this.authenticator4UserRole.validate(userId, resource)){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    @Override
    protected boolean validateRes(Resource resource,String userId,String deptId,boolean isDeptStatus){
        //2.首先判断兼职权限
        boolean hasUserDept=(deptId!=null&&deptId.trim().length()>0);
        ((AuthenticatorImpl4UserRes)this.authenticator4UserRes).setVerifyType(this.getVerifyType());
        if(this.authenticator4UserRes.validate(userId, resource)){
            return Boolean.TRUE;
        }
        if(hasUserDept){
            //3.指定用部门权限验证
            if(isDeptStatus){
                //3.1部门权限验证
                //i.判断是否具有当前部门权限
                ((AuthenticatorImpl4DeptRes)this.authenticator4DeptRes).setVerifyType(this.getVerifyType());
                if(this.authenticator4DeptRes.validate(deptId, resource)){
                    return Boolean.TRUE;
                }
            } else{
                //3.2业务组权限
                //i.判断是否具有当前业务组权限
                ((AuthenticatorImpl4WorkgroupRes)this.authenticator4WorkgroupRes).setVerifyType(this.getVerifyType());
                // In logins that are not by department, deptId is passed as the work-group id.
                if(this.authenticator4WorkgroupRes.validate(deptId, resource)){
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
