package com.evtetec.components.uri.authconfig;

import com.evtetec.module.AuthURI;

/**
 * 权限核心访问接口
 */
public interface IAuthFilter {

    /**
     * 匹配URI权限ID <BR>
     * 
     * @param uri
     *            截取非动作字的URI
     * @return 返回每个URI的ID
     */
    public AuthURI authorityURI(String uri);

    public boolean validator(AuthURI authuri);

}
