/*
 * Reports whether the whole days since the user's last recorded password change reach the
 * configured period.
 */
package com.evtetec.organization.user;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.db.Access;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The password period: pwdsafe.period days (0 or none: no period) after the user's last password
 * change (TO_HORIZON_USER.PWD_UPDATE_TIME), the password must be changed.
 */
public class UserPwdSafeAuth {

	public static boolean isNeedUpdatePwd(String userId, String tenantCode) {
		String period = ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("pwdsafe").get("period");
		// Only plain digits count: '30' passes, while '-5' or '30d' switch the check off just as 0
		// does.
		if (period == null || !period.trim().matches("\\d+") || Integer.parseInt(period.trim()) == 0) {
			return false;
		}
		List list = Access.getSingleList("SELECT PWD_UPDATE_TIME FROM TO_HORIZON_USER WHERE ID=?", Arrays.asList(userId), tenantCode);
		String updated = list.isEmpty() ? null : (String) list.get(0);
		if (updated == null) {
			return false;
		}
		try {
			Date last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updated);
			// Integer division drops partial days: 10 days 5 hours after the change gives 10,
			// which meets a period of 10.
			long days = (System.currentTimeMillis() - last.getTime()) / (24L * 3600 * 1000);
			return days >= Integer.parseInt(period.trim());
		} catch (java.text.ParseException e) {
			return false;
		}
	}
}
