package com.evtetec;

import static org.junit.Assert.assertTrue;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.db.Access;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.mock.web.MockHttpSession;

/**
 * Users made for the permission-check API: each holds resource `code` of group `groupCode` on
 * business object `biz` in one way (directly, through its dept, its work group, a role of its own,
 * of its dept or of its work group), `none` holds nothing and `noDept` has no dept. Each may log
 * in (role SYSTEM_ADMINISTRATOR) with its id as login name and password "pw".
 */
public class PermissionData {
	public final WebApp app = new WebApp();
	public final String groupCode = "G" + Access.getUUID(), group = Access.getUUID();
	public final String code = "C" + Access.getUUID(), res = Access.getUUID();
	public final String biz = Access.getUUID(), role = Access.getUUID();
	public final String dept = dept(), roleDept = dept(), workgroup = workgroup(), roleWorkgroup = workgroup();
	public final String direct = user("deptsystem", null), byDept = user(dept, null), byWorkgroup = user("deptsystem", workgroup);
	public final String byRole = user("deptsystem", null), byDeptRole = user(roleDept, null), byWorkgroupRole = user("deptsystem", roleWorkgroup);
	public final String none = user("deptsystem", null), noDept = user(null, null);

	public PermissionData() {
		update("INSERT INTO TP_HORIZON_RESOURCE_GROUP (ID, RES_GROUP_NAME, RES_GROUP_CODE) VALUES (?,'g',?)", group, groupCode);
		update("INSERT INTO TP_HORIZON_RESOURCE (ID, RES_NAME, RES_TYPE, RES_CODE) VALUES (?,'r',2,?)", res, code);
		update("INSERT INTO TPR_HORIZON_RESOURCE_GROUP (ID, RES_ID, RES_GROUP_ID) VALUES (?,?,?)", Access.getUUID(), res, group);
		update("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, ROLE_CLASS, ORDER_NO) VALUES (?,'r',?,'business','business',5)", role, "R" + role);
		assign(role, byRole, "U");
		assign(role, roleDept, "D");
		assign(role, roleWorkgroup, "G");
		grant("U", direct);
		grant("D", dept);
		grant("G", workgroup);
		grant("R", role);
	}

	public static void update(String sql, Object... params) {
		assertTrue(Access.executeUpdate(sql, Arrays.asList(params), null));
	}

	/** A grant written by the grant of the object type. */
	public void grant(String type, String objectId) {
		AuthResource auth = new AuthResource();
		auth.setObjectId(objectId);
		auth.setObjectType(type);
		auth.setResId(res);
		auth.setResType(2);
		auth.setResGroupId(group);
		auth.setBizId(biz);
		auth.setBizType(groupCode);
		auth.setStatus("1");
		assertTrue(AuthorityFactory.getNewInstance(type).grant2Object(new AuthResource[] { auth }));
	}

	/** A grant row of the table, for any login type (VERIFY_TYPE -1) unless verifyType says otherwise. */
	public static void grant(String table, String objectId, String resId, int resType, String groupId, String bizId, String bizType, int verifyType) {
		update("INSERT INTO " + table + " (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,?,?,?,?,?,?,?,'1')",
				Access.getUUID(), objectId, resId, resType, groupId, verifyType, bizId, bizType);
	}

	/** A menu under the parent. */
	public static String menu(String parentId) {
		String id = Access.getUUID();
		update("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, MENU_CODE, MENU_IDENTITY, PARENT_ID, ACTIVE, ORDER_NO, IS_PRIVATE) VALUES (?,'m',?,'module',?,1,1,0)",
				id, "M" + id, parentId);
		return id;
	}

	/** The call's answer for each user, in order. */
	public List<Object> each(Call call, String... userIds) {
		List<Object> answers = new ArrayList<Object>();
		for (String userId : userIds) {
			answers.add(call(userId, call));
		}
		return answers;
	}

	public static void assign(String roleId, String objectId, String type) {
		update("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, VERIFY_TYPE, STATUS) VALUES (?,?,?,?,0,'1')",
				Access.getUUID(), roleId, objectId, type);
	}

	public static String dept() {
		String id = Access.getUUID();
		update("INSERT INTO TO_HORIZON_DEPT (ID, PARENT_ID, DEPT_NAME, ORDER_NO, ACTIVE) VALUES (?, 'deptsystem', 'd', 9, 1)", id);
		return id;
	}

	private static String workgroup() {
		String id = Access.getUUID();
		update("INSERT INTO TO_HORIZON_GROUP (ID, PARENT_ID, GROUP_NAME, ORDER_NO) VALUES (?, 'root_node_id', 'w', 9)", id);
		return id;
	}

	public static String user(String deptId, String workgroupId) {
		String id = Access.getUUID();
		update("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,'u',?,1)", id, id,
				PasswordEncryptWrap.getEncrypt("pw"));
		if (deptId != null) {
			update("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,?,1,1)", Access.getUUID(), id, deptId);
		}
		if (workgroupId != null) {
			update("INSERT INTO TOR_HORIZON_USER_GROUP (ID, USER_ID, WORKGROUP_ID) VALUES (?,?,?)", Access.getUUID(), id, workgroupId);
		}
		assign("rolesysadmin", id, "U");
		return id;
	}

	public interface Call {
		Object run(HttpServletRequest request);
	}

	/** Logs the user in and runs the call in a request of its session, with the Context the filters bind. */
	public Object call(String userId, final Call call, String... params) {
		MockHttpSession session = new MockHttpSession(app.servletContext);
		// the password login needs a dept: a user without one logs in by certificate (verifyType 1)
		app.post("/login", session, "loginName", userId, "password", "pw", "verifyType", userId.equals(noDept) ? "1" : "0",
				"loginTenant", "system,系统空间", "loginModel", "user");
		final Object[] result = new Object[1];
		app.perform(app.request("GET", "/api.test", session, params), new HttpServlet() {
			private static final long serialVersionUID = 1L;

			protected void service(HttpServletRequest request, HttpServletResponse response) {
				result[0] = call.run(request);
			}
		});
		return result[0];
	}
}
