<%@ page contentType="text/html;charset=UTF-8" import="com.evtetec.util.StringUtil" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>错误</title></head>
<body>
<h1>错误</h1>
<p id="errorInfo"><%= StringUtil.null2Empty(StringUtil.encode(request.getParameter("errorInfo"))) %></p>
<p><a href="<%= request.getContextPath() %>/login.jsp">登录</a></p>
</body>
</html>
