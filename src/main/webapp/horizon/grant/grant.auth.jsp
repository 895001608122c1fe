<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.evtetec.context.ContextFactory,com.evtetec.permission.tree.AuthTreeUtil,com.evtetec.permission.tree.PermissionResource,com.evtetec.util.StringUtil,java.util.List,java.util.Map" %>
<%
	String roleId = (String) request.getAttribute("roleId");
	String treeFlag = (String) request.getAttribute("treeFlag");
	String resGroupCode = (String) request.getAttribute("resGroupCode");
	List resList = PermissionResource.getAuthResource(resGroupCode.split(",")[0], ContextFactory.getContext().getTenantCode());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限设置</title></head>
<body>
<h1><%= StringUtil.encode((String) request.getAttribute("treeName")) %></h1>
<p>roleId: <span id="roleId"><%= StringUtil.null2Empty(StringUtil.encode(roleId)) %></span>
  resGroupCode: <span id="resGroupCode"><%= StringUtil.encode(resGroupCode) %></span></p>
<% for (Object o : resList) {
	Map res = (Map) o;
	String resId = (String) res.get("id");
	String resCode = (String) res.get("res_code");
	if (resId == null) continue;
	String tree = "";
	if ("org".equals(treeFlag)) {
		tree = AuthTreeUtil.getOrgAuthTree(request, roleId, resId, resCode);
	} else if ("usermenu".equals(treeFlag)) {
		tree = AuthTreeUtil.getMenuAuthTree(request, "user", roleId, resId, resCode);
	} else if ("adminmenu".equals(treeFlag)) {
		tree = AuthTreeUtil.getMenuAuthTree(request, "admin", roleId, resId, resCode);
	} else if ("flow".equals(treeFlag)) {
		tree = AuthTreeUtil.getFlowAuthTree(request, roleId, resId, resCode);
	} else if ("module".equals(treeFlag)) {
		tree = AuthTreeUtil.getModuleAuthTree(request, roleId, resId, resCode);
	}
%>
<h2><%= StringUtil.encode((String) res.get("res_name")) %></h2>
<pre id="tree_<%= StringUtil.encode(resCode) %>"><%= StringUtil.encode(tree) %></pre>
<% } %>
</body>
</html>
