/*
 * Lists, under a single navigation node, every flow the current user may manage, each linking to a
 * fixed work view filtered by that flow. Flow definitions are read at their latest version and
 * kept only if their FLOWID appears in the user's manage list. The kept flows then become
 * CustomNodes in query order.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.permission.validate.FlowResAuthValidate;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能说明：此CLASS主要用于自定义菜单
 *         树：在历史已办流程查询中，根据有权限的流程，列出这些流程的树形
 */
public class FlowHistoryTree implements CustomMenuTreeInterface{

	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		CustomTree customTree=new CustomTree();
		CustomNode rootNode=new CustomNode();
		CustomNode navNode=new CustomNode("导航菜单");//顶级节点
		String path=request.getContextPath();
		String identifier=ContextFactory.getContext().getTenantCode();
		//查询每个流程最新版本的定义
		String sqlFlowDef="SELECT A.ID,A.FLOWID,A.FLOWNAME FROM TW_HZ_FLOW_DEF A WHERE VERSION=(SELECT MAX(VERSION) FROM TW_HZ_FLOW_DEF WHERE FLOWID=A.FLOWID)";
		List lstFlow=Access.getMultiList(sqlFlowDef,null, identifier);
		List rs=new ArrayList();
		List lstAuthFlow=FlowResAuthValidate.getFlowManageList(SessionUtil.getUserId(request.getSession()),identifier);
		if(lstFlow!=null&&lstFlow.size()>0){
			for(int i=0, n=lstFlow.size();i<n;i++){
				// Row columns follow the SELECT: index 0 is ID, 1 is FLOWID, 2 is FLOWNAME.
				// String.valueOf turns the id into a String, and contains matches it against
				// manage-list entries by equals.
				String flowId=String.valueOf(((List)lstFlow.get(i)).get(1));
				if(lstAuthFlow.contains(flowId)){
					List lstResult=new ArrayList();
					lstResult.add(flowId);
					String flowName=String.valueOf(((List)lstFlow.get(i)).get(2));
					lstResult.add(StringUtil.encode(flowName));
					rs.add(lstResult);
				}
					
			}
		}
		if(rs!=null && rs.size()>0){//每个有权限的流程生成一个菜单节点
			int n = rs.size();
			for(int i=0;i<n;i++){
				List flow = (List)rs.get(i);
				// Each node gets a new random UUID as id; the flow id and tenant code travel in
				// the link instead.
				CustomNode flowNode=new CustomNode(UUID.randomUUID().toString(),flow.get(1).toString(),
						StringUtil.encode(path+"/horizon/formview/view/workview.list.jsp?viewid=HZ2882c05b17dcdc015b17de56550078"
				+"&paraFlowid="+flow.get(0)+"&identifier="+identifier),"viewPage","URL");
				navNode.subNodes.add(flowNode);
			}
		}
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	
	}

}
