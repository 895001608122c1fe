/*
 * Contract for fetching the grant records of one business type.
 */
package com.evtetec.resource.auth;

import java.util.List;

public interface IResource {

    public List getAuthRes(String bizType);
}
