<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.evtetec.util.StringUtil" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<p id="message" style="color:red"><%= StringUtil.null2Empty(StringUtil.encode((String) request.getAttribute("FailedUserLoginMsg"))) %></p>
<form method="post" action="<%= request.getContextPath() %>/login">
  <p>登录名 <input name="loginName"></p>
  <p>密码 <input name="password" type="password"></p>
  <p>验证类型 <select name="verifyType"><option value="0">用户名密码</option><option value="1">证书</option><option value="2">SSO</option></select></p>
  <p>租户 <input name="loginTenant" value="system,系统空间"></p>
  <p>登录模式 <select name="loginModel"><option value="user">用户</option><option value="manager">管理</option><option value="designer">设计</option></select></p>
  <p><button type="submit">登录</button></p>
</form>
</body>
</html>
