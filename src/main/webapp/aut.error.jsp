<%@ page contentType="text/html;charset=UTF-8" import="com.evtetec.util.StringUtil" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>无权访问</title></head>
<body>
<h1>无权访问</h1>
<p id="message"><%= StringUtil.null2Empty(StringUtil.encode((String) request.getAttribute("message"))) %></p>
</body>
</html>
