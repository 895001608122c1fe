<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.evtetec.permission.tree.AuthUserSearchTreeUtil,com.evtetec.util.StringUtil" %>
<%
	String treeFlag = (String) request.getAttribute("treeFlag");
	String objId = (String) request.getAttribute("bizId");
	String objType = (String) request.getAttribute("objtype");
	String tree = "";
	if ("org".equals(treeFlag)) {
		tree = AuthUserSearchTreeUtil.getOrgAuthTree(request, objId, objType);
	} else if ("usermenu".equals(treeFlag)) {
		tree = AuthUserSearchTreeUtil.getMenuAuthTree(request, "user", objId, objType);
	} else if ("adminmenu".equals(treeFlag)) {
		tree = AuthUserSearchTreeUtil.getMenuAuthTree(request, "admin", objId, objType);
	} else if ("flow".equals(treeFlag)) {
		tree = AuthUserSearchTreeUtil.getFlowAuthTree(request, objId, objType);
	} else if ("module".equals(treeFlag)) {
		tree = AuthUserSearchTreeUtil.getModuleAuthTree(request, objId, objType);
	} else if ("tenant".equals(treeFlag)) {
		tree = AuthUserSearchTreeUtil.getTenantAuthTree(request, objId, objType);
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限查询</title></head>
<body>
<h1><%= StringUtil.encode((String) request.getAttribute("treeName")) %></h1>
<p>对象: <span id="obj"><%= StringUtil.null2Empty(StringUtil.encode(objType)) %> <%= StringUtil.null2Empty(StringUtil.encode(objId)) %></span></p>
<pre id="tree"><%= StringUtil.encode(tree) %></pre>
</body>
</html>
