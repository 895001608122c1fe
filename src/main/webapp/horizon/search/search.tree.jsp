<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.evtetec.permission.tree.AuthSearchTreeUtil,com.evtetec.util.StringUtil" %>
<%
	String treeFlag = (String) request.getAttribute("treeFlag");
	String tree = "";
	if ("org".equals(treeFlag)) {
		tree = AuthSearchTreeUtil.getOrgAuthTree(request);
	} else if ("usermenu".equals(treeFlag)) {
		tree = AuthSearchTreeUtil.getMenuAuthTree(request, "user");
	} else if ("adminmenu".equals(treeFlag)) {
		tree = AuthSearchTreeUtil.getMenuAuthTree(request, "admin");
	} else if ("flow".equals(treeFlag)) {
		tree = AuthSearchTreeUtil.getFlowAuthTree(request);
	} else if ("module".equals(treeFlag)) {
		tree = AuthSearchTreeUtil.getModuleAuthTree(request);
	} else if ("tenant".equals(treeFlag)) {
		tree = AuthSearchTreeUtil.getTenantAuthTree(request);
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限查询</title></head>
<body>
<h1><%= StringUtil.encode((String) request.getAttribute("treeName")) %></h1>
<pre id="tree"><%= StringUtil.encode(tree) %></pre>
</body>
</html>
