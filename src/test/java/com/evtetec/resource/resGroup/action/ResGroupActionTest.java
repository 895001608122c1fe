/*
 * Saves, finds, updates, pages and deletes resource groups through the admin's dispatcher URLs,
 * reading each outcome from the message or objects the action sets on the request. save posts a
 * group and looks its id up by code in TP_HORIZON_RESOURCE_GROUP, so each code is built from a
 * fresh UUID. Member rows in TPR_HORIZON_RESOURCE_GROUP are written directly to give a group
 * resources.
 */
package com.evtetec.resource.resGroup.action;

import static com.evtetec.WebApp.count;
import static org.junit.Assert.assertEquals;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.ResourceGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class ResGroupActionTest {
	private final WebApp app = new WebApp();
	private final MockHttpSession admin = app.login("admin", "admin", "user");

	private String save(String name, String code) {
		assertEquals("资源组保存成功.", app.call(admin, "/horizon/resgroup/resgroup.save.do", "resGroupName", name, "resGroupCode", code,
				"orderNo", "5", "comments", "c").getAttribute("message"));
		// get(0) relies on the save having succeeded; the assertion above fails first otherwise.
		return (String) Access.getSingleList("SELECT ID FROM TP_HORIZON_RESOURCE_GROUP WHERE RES_GROUP_CODE=?", Arrays.asList(code), "system").get(0);
	}

	@Test
	public void groupIsSavedFoundUpdatedAndRepeatsRefused() {
		String code = "G" + Access.getUUID();
		String id = save("组" + code, code);
		ResourceGroup group = (ResourceGroup) app.call(admin, "/horizon/resgroup/resgroup.find.do", "ids", id).getAttribute("resGroup");
		assertEquals("组" + code, group.getResGroupName());
		assertEquals(5, group.getOrderNo());
		assertEquals("c", group.getComments());

		// A repeated code with a new name and a repeated name with a new code both get the save
		// failure message.
		assertEquals("资源组保存失败,请查看日志信息.", app.call(admin, "/horizon/resgroup/resgroup.save.do", "resGroupName", "另" + code,
				"resGroupCode", code).getAttribute("message"));
		assertEquals("资源组保存失败,请查看日志信息.", app.call(admin, "/horizon/resgroup/resgroup.save.do", "resGroupName", "组" + code,
				"resGroupCode", code + "b").getAttribute("message"));

		assertEquals("资源保存成功.", app.call(admin, "/horizon/resgroup/resgroup.update.do", "id", id, "resGroupName", "新" + code,
				"resGroupCode", code, "orderNo", "6").getAttribute("message"));
		group = (ResourceGroup) app.call(admin, "/horizon/resgroup/resgroup.find.do", "ids", id).getAttribute("resGroup");
		assertEquals("新" + code, group.getResGroupName());
		assertEquals(6, group.getOrderNo());
		// Changing the code to the existing MODULEOPERRES is refused; the update messages differ
		// in wording from the save ones.
		assertEquals("资源保存失败,请查看日志信息.", app.call(admin, "/horizon/resgroup/resgroup.update.do", "id", id, "resGroupName", "新" + code,
				"resGroupCode", "MODULEOPERRES").getAttribute("message"));
	}

	@Test
	public void groupsArePagedFifteenAPageAndFiltered() {
		// The 12-character UUID prefix makes the name filter match only this test's 16 groups.
		String prefix = "P" + Access.getUUID().substring(0, 12);
		String id = null;
		// Sixteen groups give a full page of 15 and a second page of 1; id keeps the last group,
		// prefix + 15, which gets two resources below.
		for (int i = 0; i < 16; i++) {
			id = save(prefix + "组" + i, prefix + i);
		}
		Access.executeUpdate("INSERT INTO TPR_HORIZON_RESOURCE_GROUP (ID, RES_ID, RES_GROUP_ID) VALUES (?,'res_view',?),(?,'res_edit',?)",
				Arrays.asList(Access.getUUID(), id, Access.getUUID(), id), "system");
		MockHttpServletRequest request = app.call(admin, "/horizon/resgroup/resgroup.getPagingResGroup.do", "resGroupName", prefix);
		assertEquals(15, ((List) request.getAttribute("regGroupList")).size());
		assertEquals(16, ((Pages) request.getAttribute("pages")).getTotalRecordNumber());
		request = app.call(admin, "/horizon/resgroup/resgroup.getPagingResGroup.do", "resGroupName", prefix, "page", "2");
		assertEquals(1, ((List) request.getAttribute("regGroupList")).size());
		// Filtering by the full code finds that group, and getResourceNumber counts its two member
		// rows.
		List list = (List) app.call(admin, "/horizon/resgroup/resgroup.getPagingResGroup.do", "resGroupCode", prefix + "15").getAttribute("regGroupList");
		assertEquals(prefix + "组15", ((ResourceGroup) list.get(0)).getResGroupName());
		assertEquals(2, ((ResourceGroup) list.get(0)).getResourceNumber());
	}

	@Test
	public void deletedGroupTakesItsMemberRowsButNotItsResources() {
		String code = "G" + Access.getUUID();
		String id = save("删" + code, code);
		Access.executeUpdate("INSERT INTO TPR_HORIZON_RESOURCE_GROUP (ID, RES_ID, RES_GROUP_ID) VALUES (?,'res_view',?),(?,'res_edit',?)",
				Arrays.asList(Access.getUUID(), id, Access.getUUID(), id), "system");
		// Delete removes the group and its member rows, while res_view itself stays in
		// TP_HORIZON_RESOURCE.
		assertEquals("资源保存成功.", app.call(admin, "/horizon/resgroup/resgroup.delete.do", "ids", id).getAttribute("message"));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_RESOURCE_GROUP WHERE ID=?", id));
		assertEquals(0, count("SELECT ID FROM TPR_HORIZON_RESOURCE_GROUP WHERE RES_GROUP_ID=?", id));
		assertEquals(1, count("SELECT ID FROM TP_HORIZON_RESOURCE WHERE ID=?", "res_view"));
		// Without ids the delete reports failure.
		assertEquals("资源保存失败,请查看日志信息.", app.call(admin, "/horizon/resgroup/resgroup.delete.do").getAttribute("message"));
	}
}
