<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.evtetec.context.Context,com.evtetec.context.ContextFactory,com.evtetec.resource.menu.MenuAccess,com.evtetec.util.StringUtil,com.evtetec.util.tree.Node,com.evtetec.util.tree.Tree" %>
<%!
	private void printNode(Node node, JspWriter out) throws java.io.IOException {
		out.print("<li id=\"" + StringUtil.encode(node.getId()) + "\">" + StringUtil.encode(node.getNodeName()));
		if (!node.getChildren().isEmpty()) {
			out.print("<ul>");
			for (Object child : node.getChildren()) {
				printNode((Node) child, out);
			}
			out.print("</ul>");
		}
		out.println("</li>");
	}
%>
<%
	Context context = ContextFactory.getContext();
	if (context.getUserId() == null) {
		response.sendRedirect(request.getContextPath() + "/login.jsp");
		return;
	}
	Tree tree = new MenuAccess().showMenuTree(context.getUserId(), context.getDeptId());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
<h1>欢迎 <span id="user"><%= StringUtil.encode(context.getUserName()) %></span></h1>
<p>部门：<span id="dept"><%= StringUtil.null2Empty(StringUtil.encode(context.getDeptName())) %></span>
  租户：<span id="tenant"><%= StringUtil.encode(context.getTenantCode()) %></span></p>
<h2>菜单</h2>
<ul id="menu"><% if (tree != null) { printNode(tree.getRootNode(), out); } %></ul>
</body>
</html>
