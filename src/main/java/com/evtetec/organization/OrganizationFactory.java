/*
 * Hands every caller the single shared OrganizationQueryImpl created when this class loads.
 */
package com.evtetec.organization;

/**
 * Gives the organization queries.
 */
public class OrganizationFactory {
	private static final IOrganizationQuery INSTANCE = new OrganizationQueryImpl();

	public static IOrganizationQuery getOrgQueryInstance() {
		return INSTANCE;
	}
}
