/*
 * Hands every caller the single OrganizationOperImpl created when this class loads.
 */
package com.evtetec.organization;

/**
 * Gives the organization reader.
 */
public class OrgOperFactory {
	private static final OrganizationOperInterface INSTANCE = new OrganizationOperImpl();

	public static OrganizationOperInterface getInstence() {
		return INSTANCE;
	}
}
