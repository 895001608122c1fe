<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.google.gson.Gson,com.evtetec.util.StringUtil,java.util.List" %>
<%
	Gson gson = new Gson();
	List<String> names = (List<String>) request.getAttribute("resultNames");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>结果</title></head>
<body>
<p id="result"><%= StringUtil.encode((String) request.getAttribute("result")) %></p>
<p id="message"><%= StringUtil.null2Empty(StringUtil.encode((String) request.getAttribute("message"))) %></p>
<dl>
<% if (names != null) for (String name : names) { if ("message".equals(name)) continue; %>
<dt><%= StringUtil.encode(name) %></dt><dd id="<%= StringUtil.encode(name) %>"><%= StringUtil.encode(gson.toJson(request.getAttribute(name))) %></dd>
<% } %>
</dl>
</body>
</html>
