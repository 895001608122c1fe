/*
 * Builds a navigation tree with one entry per flow the current user may manage, each opening the
 * instance monitor page for that flow. The manage list drives both the WHERE clause of a
 * parameterised query over VM_HORIZON_FLOWNODE and its bind values. Each row found becomes a
 * CustomNode in result order.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.permission.validate.FlowResAuthValidate;
import com.evtetec.util.ListUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能说明：此CLASS主要用于自定义菜单
 *         树：实例监控的树
 */
public class InstanceMonitorTree  implements CustomMenuTreeInterface{

	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		CustomTree customTree=new CustomTree();
		CustomNode rootNode=new CustomNode();
		CustomNode navNode=new CustomNode("导航菜单");//顶级节点
		String path=request.getContextPath();
		LinkedHashMap sessionMap=(LinkedHashMap) SessionUtil.getAttribute(request.getSession(), "HZ_SESSION_EXPRESSION");//从session中取得用户已设置好的公式等
		LinkedHashMap linkedHashMap=(LinkedHashMap) sessionMap.get("defaultMap");
		String identifier=ContextFactory.getContext().getTenantCode();
		List flowlis = FlowResAuthValidate.getFlowManageList(SessionUtil.getUserId(request.getSession()),identifier);
		// With an empty manage list no query runs and the navigation node stays without children.
		if(!ListUtil.isEmpty(flowlis)){
			StringBuffer flowCondition = new StringBuffer("");
			// Writes one placeholder per manage-list entry joined by "or". Three entries give "
			// a.FLOWID = ?  or a.FLOWID = ?  or a.FLOWID = ? ", and flowlis supplies the three
			// bind values in the same order.
			for (int i = 0; i < flowlis.size(); i++) {
				if (i == 0)
					flowCondition.append(" a.FLOWID = ? ");
				else
					flowCondition.append(" or a.FLOWID = ? ");
			}
			if (flowCondition.length() == 0) {
				flowCondition.append(" 1 = 1 ");
			}
			// "distinct" collapses the view's rows to one per FLOWID and flowname pair.
			String sql = "select distinct a.FLOWID,a.flowname\n"
					+ "  from VM_HORIZON_FLOWNODE a where  " + flowCondition;
			List rs=Access.getMultiList(sql,flowlis,identifier);
			//菜单树，内容<Menu id="" name="算法库" link="A_" target="MainMenuTree" def="false" opt="" ico="" type="ENUN|URL|JS" />
			int n = rs.size();
			for(int i=0;i<n;i++){
				List flow = (List)rs.get(i);
				// Column 1 is the flow name, used unencoded as the node name; column 0 is the flow
				// id, placed in the link.
				CustomNode flowNode=new CustomNode(UUID.randomUUID().toString(),flow.get(1).toString(),
						StringUtil.encode(path+"/horizon/monitor/instance.jsp?flowid="+flow.get(0).toString()
								+"&identifier="+identifier),"viewPage","URL");
				navNode.subNodes.add(flowNode);
			}
		}
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	
	}

}
