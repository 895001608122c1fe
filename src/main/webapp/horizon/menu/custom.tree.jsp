<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.evtetec.resource.menu.custom.CustomMenuUtil,com.evtetec.util.StringUtil,java.util.Map" %>
<%
	String menuId = request.getParameter("menuId");
	Map map = StringUtil.hasValue(menuId) ? CustomMenuUtil.genMenuTreeXml(menuId, request)
			: CustomMenuUtil.genMenuTreeXmlByClassName(request.getParameter("className"), request);
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单树</title></head>
<body>
<p id="errorMsg"><%= StringUtil.encode((String) map.get("errorMsg")) %></p>
<pre id="xml"><%= StringUtil.encode((String) map.get("xml")) %></pre>
</body>
</html>
