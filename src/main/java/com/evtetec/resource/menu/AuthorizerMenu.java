/*
 * Menu authorizer that adds public-menu queries to BaseAuthorizer. commonRes and isPublicRes both
 * go through one CommonMenu, built on first use for the SYSMENUOPER business type and this
 * object's department.
 */
package com.evtetec.resource.menu;

import com.evtetec.resource.permissions.BaseAuthorizer;
import com.evtetec.resource.permissions.IAuthResource;
import com.evtetec.resource.permissions.ICommonResource;

import java.util.List;

public class AuthorizerMenu extends BaseAuthorizer {

    private ICommonResource common;

    private String deptId;

    /**
     * Leaves deptId null, so a CommonMenu built later gets a null department.
     */
    public AuthorizerMenu() {

    }

    public AuthorizerMenu(String userID, String deptID) {
        super(userID, deptID);
        deptId = deptID;
    }

    public List commonRes(String rescode) {
        return common().getPublicResource(rescode);
    }

    public boolean isPublicRes(String rescode, String bizId) {
        return common().isPublicBizId(rescode, bizId);
    }

    /**
     * The public system menus (business type SYSMENUOPER, with the menus bound to the dept given),
     * read on first use.
     */
    private ICommonResource common() {
        if (common == null) {
            CommonMenu menu = new CommonMenu("SYSMENUOPER");
            menu.setDeptId(deptId);
            common = menu;
        }
        return common;
    }

    /**
     * Exposes the permisn resource inherited from BaseAuthorizer.
     */
    public IAuthResource permisnRes() {
        return this.permisn;
    }

}
