/*
 * Builds the instance monitor navigation tree from the distinct FLOWID and FLOWNAME pairs of
 * active flow definitions. It keeps only those whose id is in the current user's manage list and
 * adds one CustomNode per kept flow, linking to instance_v7.jsp with the flow id and tenant code.
 * The filtering happens in Java against the full list, not in SQL.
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
 * 实例监控的树
 * 
 *
 */
public class InstanceMonitorTreeV7 implements CustomMenuTreeInterface{

    public InstanceMonitorTreeV7() {
	}

	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		CustomTree customTree=new CustomTree();
		CustomNode rootNode=new CustomNode();
		CustomNode navNode=new CustomNode("导航菜单");//顶级节点
		String path=request.getContextPath();
		String identifier=ContextFactory.getContext().getTenantCode();

		// DISTINCT covers both columns, so a flow whose name differs between active definitions
		// yields one row per name, and thus one menu entry each.
		String sqlFlowDef="SELECT DISTINCT T.FLOWID,T.FLOWNAME FROM TW_HZ_FLOW_DEF T WHERE T.ACTIVE=1";
		List lstFlow=Access.getMultiList(sqlFlowDef,null, identifier);
		List rs=new ArrayList();
		List lstAuthFlow=FlowResAuthValidate.getFlowManageList(SessionUtil.getUserId(request.getSession()),identifier);
		/*
		 *只保留当前用户有管理权限的流程
		 */
		if(lstFlow!=null&&lstFlow.size()>0){
			for(int i=0, n=lstFlow.size();i<n;i++){
				// Column 0 is FLOWID and column 1 is FLOWNAME, matching the SELECT order. contains
				// compares by equals, so an entry matches only if it equals the String form of the
				// id.
				String flowId=String.valueOf(((List)lstFlow.get(i)).get(0));
				if(lstAuthFlow.contains(flowId)){
					List lstResult=new ArrayList();
					lstResult.add(flowId);
					String flowName=String.valueOf(((List)lstFlow.get(i)).get(1));
					flowName = StringUtil.encode(flowName);
					flowName = StringUtil.encode(flowName);
					lstResult.add(flowName);
					rs.add(lstResult);
				}
			}
		}
		if(rs!=null && rs.size()>0){//每个有权限的流程生成一个菜单节点
			int n = rs.size();
			for(int i=0;i<n;i++){
				List flow = (List)rs.get(i);
				// Only the link is encoded here; the name was already encoded while filtering.
				CustomNode flowNode=new CustomNode(UUID.randomUUID().toString(),flow.get(1).toString(),StringUtil.encode(path+"/horizon/monitor/instance_v7.jsp?flowid="+flow.get(0).toString()
								+"&identifier="+identifier),"viewPage","URL");

				navNode.subNodes.add(flowNode);
			}
		}
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	
	}
	/**
	 * Escapes < > & " ' %, and the bullet character to numeric or named entities in a single pass.
	 * Null returns null, and a blank or whitespace-only string comes back unchanged. Each
	 * character is handled once, so "a<b&c" becomes "a&lt;b&amp;c" and an existing "&lt;" becomes
	 * "&amp;lt;". The extra 50 is only initial capacity, and the buffer grows as needed.
	 */
	private static String encode(final String message) {
	    if (message == null) {
	      return (null);
	    }
	    if (message.trim().length() == 0) {
	        return message;
	    }
	    final char content[] = new char[message.length()];
	    message.getChars(0, message.length(), content, 0);
	    final StringBuffer result = new StringBuffer(content.length + 50);
	    for (int i = 0; i < content.length; i++) {
	      // Besides the XML characters, % becomes &#37; and the bullet becomes &#8226;, so "50%"
	      // turns into "50&#37;".
	      switch (content[i]) {
	      case '<':
	        result.append("&lt;");
	        break;
	      case '>':
	        result.append("&gt;");
	        break;
	      case '&':
	        result.append("&amp;");
	        break;
	      case '"':
	        result.append("&quot;");
	        break;
	      case '\'':
	        result.append("&#39;");
	        break;
	      case '%':
	        result.append("&#37;");
	        break;
	      case '•':
	        result.append("&#8226;");
	        break;
	      default:
	        result.append(content[i]);
	      }
	    }
	    return (result.toString());
	  }

}
