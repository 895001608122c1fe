<%@ page contentType="text/plain;charset=UTF-8" import="com.evtetec.authority.LoginAuthenticator"
%><%= LoginAuthenticator.generateVerifyFlag(request) %>
