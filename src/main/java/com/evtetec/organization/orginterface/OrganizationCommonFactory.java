/*
 * Gives every caller one shared organization select, built once when the class loads.
 */
package com.evtetec.organization.orginterface;

/**
 * Gives the organization selects.
 */
public class OrganizationCommonFactory {
	/**
	 * The static initializer runs once, so all callers share this object without locking.
	 */
	private static final OrganizationCommonSelectInterface INSTANCE = new OrganizationCommonSelectImpl();

	public static OrganizationCommonSelectInterface getOrgSelectInstance() {
		return INSTANCE;
	}
}
