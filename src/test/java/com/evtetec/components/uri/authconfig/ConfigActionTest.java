/*
 * Checks the URL permission administration by posting to each method of the authconfig dispatcher
 * as the logged-in admin, then reading the attributes set on the request or the content written.
 * run builds and performs a POST to AREA plus the method name and .do. savedJsp saves a JSP page,
 * and idOf looks up its row id by URL in TP_HORIZON_URL. A save turns an action or a page into a
 * URL row with a type 10 resource in rg_sec_auth. update sets the row's fields and its areas of
 * U_, D_, R_ and G_ entries, and delete removes the row, its resource and its grants.
 */
package com.evtetec.components.uri.authconfig;

import static com.evtetec.WebApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.AuthURI;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** The URL permission administration, each ConfigAction method at its dispatcher URL. */
public class ConfigActionTest {
	/**
	 * Every method URL is AREA plus the method name plus .do.
	 */
	private static final String AREA = "/horizon/authconfig/authconfig.";
	private static WebApp app;
	private static MockHttpSession admin;

	/**
	 * One WebApp and one admin session serve every test.
	 */
	@BeforeClass
	public static void setUp() {
		app = new WebApp();
		admin = app.login("admin", "admin", "user");
	}

	@Test
	public void saveTakesActionUrlsOffTheListAndDeleteRemovesUrlResourceAndGrants() {
		String url = AREA + "getJSPUrlList";
		// getJSPUrlList is itself an action URL that is not yet configured, so it is listed until
		// it is saved.
		assertTrue(actionUrls().contains(url));
		assertEquals("添加成功", run("save", "id", url, "type", "do").getAttribute("message"));
		assertFalse(actionUrls().contains(url));
		String id = idOf(url);
		// The row is active, of type do and source O. Its resource is a type 10 resource in
		// rg_sec_auth whose code is the row id.
		assertEquals(1, count("SELECT ID FROM TP_HORIZON_URL WHERE ID=? AND AUTH_TYPE='do' AND SOURCE_TYPE='O'"
				+ " AND ACTIVE=1 AND FORM_ACTIVE=1", id));
		assertEquals(1, count("SELECT R.ID FROM TP_HORIZON_RESOURCE R, TPR_HORIZON_RESOURCE_GROUP G WHERE R.RES_CODE=?"
				+ " AND R.RES_TYPE=10 AND G.RES_ID=R.ID AND G.RES_GROUP_ID='rg_sec_auth'", id));
		// Granting the row to useradmin adds a user grant whose business id is the row id.
		run("update", "id", id, "url", url, "authTitle", "t", "authObjectId", "U_useradmin");
		assertEquals(1, count("SELECT ID FROM TP_HORIZON_USER WHERE BIZ_ID=? AND OBJECT_ID='useradmin'", id));

		// Delete clears the row, its resource and its grants, so the URL is listed again.
		assertEquals("数据删除成功", run("delete", "id", id).getAttribute("message"));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_URL WHERE ID=?", id));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_RESOURCE WHERE RES_CODE=?", id));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_USER WHERE BIZ_ID=?", id));
		assertTrue(actionUrls().contains(url));
	}

	@Test
	public void jspPagesAreListedBrowsedAndSavedUnderTheirFolder() throws Exception {
		String horizon = new File(app.servletContext.getRealPath("/"), "horizon").getPath();
		// Backslashes are turned into slashes so that the check holds on either kind of file
		// separator.
		String folders = app.post(AREA + "getJSPUrlList.do", admin).getContentAsString().replace('\\', '/');
		assertTrue(folders, folders.startsWith("[{") && folders.contains("\"id\":\"horizon\",\"text\":\"horizon\",\"value\":\""
				+ horizon.replace('\\', '/') + "\""));
		// The horizon folder is expected to hold result.jsp as its only file.
		assertEquals(Arrays.asList("result.jsp"), run("getFileUrlList", "dir", horizon).getAttribute("fileList"));

		String page = Access.getUUID() + ".jsp";
		// A page saved with a root folder is stored as /horizon/ plus its name and can be found by
		// that name.
		run("save", "id", page, "type", "jsp", "root", horizon);
		List<?> found = (List<?>) run("getURIList", "type", "jsp", "url", page).getAttribute("lstURI");
		assertEquals(1, found.size());
		assertEquals("/horizon/" + page, ((AuthURI) found.get(0)).getUrl());
	}

	@Test
	public void updateIsFoundAndSearchedAndADuplicateIsRefused() {
		String tag = Access.getUUID();
		String url = "/horizon/" + tag + ".jsp";
		String id = savedJsp(tag);
		// Four areas, one per object type: user, department, role and work group.
		String areas = "U_useradmin;D_deptsystem;R_rolesysadmin;G_root_node_id";
		MockHttpServletRequest update = run("update", "id", id, "url", url, "authTitle", "标题" + tag, "paramNames", "a",
				"paramValues", tag, "resourceCode", "R" + tag, "resgroupCode", "G" + tag, "authComments", "c",
				"authObjectId", areas);
		assertEquals("权限配置成功", update.getAttribute("message"));

		MockHttpServletRequest find = run("find", "id", id);
		AuthURI found = (AuthURI) find.getAttribute("auri");
		assertEquals(Arrays.asList("标题" + tag, "a", tag, "R" + tag, "G" + tag), Arrays.asList(found.getAuthTitle(),
				found.getParamNames(), found.getParamValues(), found.getResourceCode(), found.getResgroupCode()));
		// find answers the areas joined by semicolons in any order, so they are compared as sets.
		assertEquals(new HashSet<String>(Arrays.asList(areas.split(";"))),
				new HashSet<String>(Arrays.asList(((String) find.getAttribute("sbAuthObjectId")).split(";"))));

		// Every search field matches only this row, and the pages object shows a page size of 17.
		MockHttpServletRequest search = run("getURIList", "type", "jsp", "url", tag, "rcode", "R" + tag, "gcode",
				"G" + tag, "authTitle", tag);
		assertEquals(1, ((List<?>) search.getAttribute("lstURI")).size());
		assertEquals(17, ((Pages) search.getAttribute("pages")).getPageSize());
		// A group code that no row has gives an empty list.
		assertEquals(0, ((List<?>) run("getURIList", "gcode", "X" + tag).getAttribute("lstURI")).size());

		// A second JSP given the same URL and parameter values is refused as a duplicate of the
		// first.
		MockHttpServletRequest duplicate = run("update", "id", savedJsp(Access.getUUID()), "url", url, "paramNames", "a",
				"paramValues", tag);
		assertEquals("error", duplicate.getAttribute("result"));
		assertEquals("该配置信息已经存在，请重新设置！", duplicate.getAttribute("message"));
	}

	@Test
	public void activeSwitchesAnswerOneAndSetTheirColumn() throws Exception {
		String id = savedJsp(Access.getUUID());
		// Both switches answer 1 when they set their column, and inActive answers 0 for the value
		// x.
		assertEquals("1", app.post(AREA + "inActive.do", admin, "id", id, "active", "0").getContentAsString());
		assertEquals("1", app.post(AREA + "inFormActive.do", admin, "id", id, "active", "0").getContentAsString());
		assertEquals(1, count("SELECT ID FROM TP_HORIZON_URL WHERE ID=? AND ACTIVE=0 AND FORM_ACTIVE=0", id));
		assertEquals("0", app.post(AREA + "inActive.do", admin, "id", id, "active", "x").getContentAsString());
	}

	@Test
	public void requestsWithoutTheirValuesAreRefused() {
		// A save without id gives the init-data message, and a save without type gives the type
		// error.
		assertEquals("未获得初始化数据", run("save", "type", "do").getAttribute("message"));
		assertEquals("参数类型错误", run("save", "id", "/x").getAttribute("message"));
		// update, find and delete without an id each set result to error with the missing-id
		// message.
		for (String method : new String[] { "update", "find", "delete" }) {
			MockHttpServletRequest request = run(method);
			assertEquals(method, "error", request.getAttribute("result"));
			assertEquals(method, "未获得数据ID", request.getAttribute("message"));
		}
	}

	/**
	 * Returns the request rather than the response, since these methods report through request
	 * attributes.
	 */
	private static MockHttpServletRequest run(String method, String... params) {
		MockHttpServletRequest request = app.request("POST", AREA + method + ".do", admin, params);
		app.perform(request);
		return request;
	}

	private static List<?> actionUrls() {
		// The action URLs not yet configured, read from the dlist attribute of getHZUrlList.
		return (List<?>) run("getHZUrlList", "type", "do").getAttribute("dlist");
	}

	private static String savedJsp(String name) {
		// Saved under the horizon folder, so its URL row is /horizon/ plus the file name.
		run("save", "id", name + ".jsp", "type", "jsp", "root", app.servletContext.getRealPath("/") + "/horizon");
		return idOf("/horizon/" + name + ".jsp");
	}

	private static String idOf(String url) {
		// Takes the id of the first row with that URL; it throws if there is no such row.
		return (String) Access.getSingleList("SELECT ID FROM TP_HORIZON_URL WHERE URL=?", Arrays.asList(url)).get(0);
	}

}
