package com.evtetec.authority.authentication.authenticator;

import com.evtetec.module.Resource;

/**
 * Authenticator.java
 * 
 */

/**
 * Checks whether an object has access to a resource.
 * 
 * 
 * @see
 */
public interface Authenticator {

    /**
     * Validates access to the resource.
     * 
     * @param objId
     *            id of the object being checked
     * @param res
     *            resource
     * @return true if access is granted
     */
    public abstract boolean validate(String objId, Resource res);

}
