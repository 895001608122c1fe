/*
 * Wraps an AuthTreeItem hierarchy as a complete document: XML with a header and a tree element, or
 * a bracketed list of node objects.
 */
package com.evtetec.permission.tree;

import com.evtetec.util.StringUtil;

/**
 * 树工具类
 *
 */
public class AuthTree
{

    /**
     * 树转化成树xml格式字符串
     *
     * @param rootNode
     * @return
     */
    public static String genTreeXml(AuthTreeItem rootNode)
    {
        StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='utf-8'?>");
        // The fixed tree element with id 0 encloses the root item's nested XML.
        sb.append("<tree id=\"0\">");

        sb.append(rootNode.genTreeXml());

        sb.append("</tree>");

        return sb.toString();
    }

    /**
     * 树转化成json格式字符串
     *
     * @param rootNode
     * @return
     */
    public static String genTreeJson(AuthTreeItem rootNode)
    {
        StringBuilder sb = new StringBuilder("[");

        // Every node emits its object followed by a comma, so the last character is cut before the
        // bracket closes. A lone root gives [{id:"r", name:"R", pid:""}].
        String treeStr = rootNode.genTreeJson();
        if (StringUtil.hasValue(treeStr) && treeStr.length() >= 1)
        {
            sb.append(treeStr.substring(0, treeStr.length() - 1));
        }
        sb.append("]");

        return sb.toString();
    }
}
