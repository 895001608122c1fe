/*
 * Saves, finds, updates and deletes resources through the admin's dispatcher URLs, then checks
 * both the message the action sets and the rows left in TP_HORIZON_RESOURCE,
 * TPR_HORIZON_RESOURCE_GROUP and TP_HORIZON_ROLE. idOf looks a resource up by its code, which each
 * test builds from a fresh UUID. deleteObjectAuth is called directly: it adds its statements to
 * the given map, and Access.executeMultiUpdate runs them. The last test captures standard output
 * while ResourceAction.main runs.
 */
package com.evtetec.resource.resource.action;

import static com.evtetec.WebApp.count;
import static com.evtetec.WebApp.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.module.Resource;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.resource.ResourceAccess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class ResourceActionTest {
	private final WebApp app = new WebApp();
	private final MockHttpSession admin = app.login("admin", "admin", "user");

	private static String idOf(String code) {
		// get(0) throws when no resource has the code, so callers use it only after a save of that
		// code.
		return (String) Access.getSingleList("SELECT ID FROM TP_HORIZON_RESOURCE WHERE RES_CODE=?", Arrays.asList(code), "system").get(0);
	}

	@Test
	public void resourceIsSavedFoundAndUpdated() {
		String code = "R" + Access.getUUID();
		assertEquals("资源保存成功.", app.call(admin, "/horizon/resource/resource.save.do", "resName", "导出" + code, "resCode", code,
				"resType", "2", "orderNo", "7", "resUrl", "/x.do", "comments", "c").getAttribute("message"));
		String id = idOf(code);
		Resource resource = (Resource) app.call(admin, "/horizon/resource/resource.find.do", "ids", id).getAttribute("resource");
		assertEquals("导出" + code, resource.getResName());
		assertEquals(2, resource.getResType());
		assertEquals(7, resource.getOrderNo());
		assertEquals("/x.do", resource.getResUrl());

		assertEquals("资源保存成功.", app.call(admin, "/horizon/resource/resource.update.do", "id", id, "resName", "打印" + code, "resCode", code,
				"resType", "2", "orderNo", "8").getAttribute("message"));
		resource = (Resource) app.call(admin, "/horizon/resource/resource.find.do", "ids", id).getAttribute("resource");
		assertEquals("打印" + code, resource.getResName());
		assertEquals(8, resource.getOrderNo());
	}

	@Test
	public void repeatedNameOrCodeIsRefused() {
		String code = "R" + Access.getUUID();
		// This first save is not asserted, but the refusals below depend on it.
		app.call(admin, "/horizon/resource/resource.save.do", "resName", "名" + code, "resCode", code, "resType", "2");
		assertEquals("资源保存失败,请查看日志信息.", app.call(admin, "/horizon/resource/resource.save.do", "resName", "名" + code, "resCode", code + "b",
				"resType", "2").getAttribute("message"));
		assertEquals("资源保存失败,请查看日志信息.", app.call(admin, "/horizon/resource/resource.save.do", "resName", "另" + code, "resCode", code,
				"resType", "2").getAttribute("message"));
		// The refused save with a repeated name leaves no row under its new code.
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_RESOURCE WHERE RES_CODE=?", code + "b"));
		// Changing the code to the existing VIEW is refused.
		assertEquals("资源保存失败,请查看日志信息.", app.call(admin, "/horizon/resource/resource.update.do", "id", idOf(code), "resName", "名" + code,
				"resCode", "VIEW", "resType", "2").getAttribute("message"));
	}

	@Test
	public void deletedResourceIsTakenOutOfItsGroupsAndGrants() {
		String code = "R" + Access.getUUID();
		app.call(admin, "/horizon/resource/resource.save.do", "resName", "删" + code, "resCode", code, "resType", "2");
		String id = idOf(code);
		// One membership in rg_sysmenuoper and one grant to rolesysadmin on business id x, so the
		// delete has both kinds of row to remove.
		Access.executeUpdate("INSERT INTO TPR_HORIZON_RESOURCE_GROUP (ID, RES_ID, RES_GROUP_ID) VALUES (?,?,'rg_sysmenuoper')",
				Arrays.asList(Access.getUUID(), id), "system");
		Access.executeUpdate("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, BIZ_ID) VALUES (?,'rolesysadmin',?,2,'x')",
				Arrays.asList(Access.getUUID(), id), "system");
		assertEquals("资源删除成功.", app.call(admin, "/horizon/resource/resource.delete.do", "ids", id).getAttribute("message"));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_RESOURCE WHERE ID=?", id));
		assertEquals(0, count("SELECT ID FROM TPR_HORIZON_RESOURCE_GROUP WHERE RES_ID=?", id));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_ROLE WHERE RES_ID=?", id));
		// With no ids the delete reports failure.
		assertEquals("资源删除失败,请查看日志信息.", app.call(admin, "/horizon/resource/resource.delete.do").getAttribute("message"));
	}

	@Test
	public void deleteObjectAuthRemovesTheGrantsOnTheBusinessObject() {
		String biz = Access.getUUID();
		sql("INSERT INTO TPR_HORIZON_OBJ_RESOURCE (ID, OBJECT_ID, OBJECT_TYPE, RES_OBJECT_ID, BIZ_ID) VALUES (?,'rolesysadmin','R','res_view',?)", Access.getUUID(), biz);
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,'rolesysadmin','res_view',?,'DOC','1')", Access.getUUID(), biz);
		// deleteObjectAuth puts its statements for business type DOC and the given ids into the
		// map; executeMultiUpdate then runs them on the system data source and returns true on
		// success.
		LinkedHashMap sqls = new LinkedHashMap();
		ResourceFactory.getNewInstance(ResourceAccess.class).deleteObjectAuth(sqls, "DOC", new String[] { biz });
		assertTrue(Access.executeMultiUpdate(sqls, "system"));
		assertEquals(0, count("SELECT ID FROM TPR_HORIZON_OBJ_RESOURCE WHERE BIZ_ID=?", biz));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_ROLE WHERE BIZ_ID=?", biz));
	}

	@Test
	public void mainPrintsSixIds() {
		// Standard output is swapped for a buffer and restored in finally, so a failing main does
		// not leave System.out redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ResourceAction.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break; each of the six lines must be 32 lower-case hex digits.
		String[] lines = printed.toString().trim().split("\\R");
		assertEquals(6, lines.length);
		for (String line : lines) {
			assertTrue(line.matches("[0-9a-f]{32}"));
		}
	}
}
