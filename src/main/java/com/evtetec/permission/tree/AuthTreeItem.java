/*
 * A mutable tree node holding an id, a label, a raw attribute fragment, a child list and a parent
 * link. addSubNode keeps the parent link in step with the child list, which getAllParentIds and
 * the JSON pid rely on. The static lookups search a subtree depth-first by id. genTreeXml and
 * genTreeJson serialize a node and all its descendants by string concatenation.
 */
package com.evtetec.permission.tree;

import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 *
 */

public class AuthTreeItem
{

    public String id;
    public String text;
    /**
     * Raw markup such as isBiz='1', appended as-is inside the opening XML tag or into the JSON
     * object.
     */
    public String attr;
    public List<AuthTreeItem> subNodes;

    /**
     * Set only through setParentItem or addSubNode, and null for a root.
     */
    public AuthTreeItem parentItem;

    public AuthTreeItem(String id, String text)
    {
        this.id = id;
        this.text = text;
        // Children start as an empty list so addSubNode works at once.
        this.subNodes = new ArrayList<AuthTreeItem>();
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getAttr()
    {
        return attr;
    }

    public void setAttr(String attr)
    {
        this.attr = attr;
    }

    public List<AuthTreeItem> getSubNodes()
    {
        return subNodes;
    }

    public void setSubNodes(List<AuthTreeItem> subNodes)
    {
        this.subNodes = subNodes;
    }

    public AuthTreeItem getParentItem()
    {
        return parentItem;
    }

    public void setParentItem(AuthTreeItem parentItem)
    {
        this.parentItem = parentItem;
    }

    /**
     * 添加子节点
     *
     * @param item
     */
    public void addSubNode(AuthTreeItem item)
    {
        // Appends without a duplicate check and without detaching item from any earlier parent;
        // item's parent link ends up pointing to this node.
        this.subNodes.add(item);
        item.setParentItem(this);
    }

    /**
     * 是否有子节点
     *
     * @return
     */
    public boolean isHaveSubItem()
    {
        if (subNodes != null && !subNodes.isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * 根据id 删除节点
     *
     * @param itemId 子节点id
     */
    public void removeItem(String itemId)
    {
        // Removes only the first direct child with that id. Deeper descendants are not searched,
        // and an absent id changes nothing.
        if (isHaveSubItem())
        {
            int index = 0;
            boolean find = false;
            for (AuthTreeItem item : subNodes)
            {
                if (item.id.equals(itemId))
                {
                    find = true;
                    break;
                }

                index++;
            }

            if (find)
            {
                // Removal by index happens after the loop, so the list is not modified while it is
                // being iterated.
                subNodes.remove(index);
            }
        }
    }

    /**
     * 是否包含该元素
     *
     * @param rootItem
     * @param id
     * @return
     */
    public static boolean isContainItem(AuthTreeItem rootItem, String id)
    {

        // Depth-first, preorder search that includes rootItem itself and stops at the first match.
        if (rootItem.id.equals(id))
        {
            return true;
        }

        if (rootItem.isHaveSubItem())
        {
            for (AuthTreeItem item : rootItem.subNodes)
            {
                if (item.id.equals(id))
                {
                    return true;
                }

                boolean f = isContainItem(item, id);
                if (f)
                {
                    return f;
                }
            }
        }

        return false;
    }

    /**
     * 根据id查找节点
     *
     * @param rootItem
     * @param id
     * @return
     */
    public static AuthTreeItem getItem(AuthTreeItem rootItem, String id)
    {

        // Same traversal as isContainItem, but returns the first node found, or null. With
        // duplicate ids, the earliest in preorder wins.
        if (rootItem.id.equals(id))
        {
            return rootItem;
        }

        if (rootItem.isHaveSubItem())
        {
            for (AuthTreeItem item : rootItem.subNodes)
            {
                if (item.id.equals(id))
                {
                    return item;
                }

                AuthTreeItem resultItem = getItem(item, id);
                if (resultItem != null)
                {
                    return resultItem;
                }
            }
        }

        return null;
    }

    /**
     * 获取所有上级节点id，以|分隔
     *
     * @param item
     * @param ids
     * @return
     */
    public static String getAllParentIds(AuthTreeItem item, String ids)
    {
        // Walks parent links upward, appending each id followed by a bar, nearest parent first. In
        // main, getAllParentIds(book3, "") gives 2|1|books|.
        AuthTreeItem parentItem = item.getParentItem();
        if (parentItem != null)
        {
            String id = parentItem.getId();
            ids = ids + id + "|";

            ids = getAllParentIds(parentItem, ids);
        }

        return ids;
    }

    /**
     * 树节点转化成xml
     *
     * @return
     */
    public String genTreeXml()
    {
        StringBuilder sb = new StringBuilder("<item ");
        sb.append("id=\"" + id + "\" ");
        sb.append("text=\"" + text + "\" ");
        // attr is inserted with no leading space and relies on the space after text, so isBiz='1'
        // gives <item id="a" text="b" isBiz='1'>.
        sb.append(attr == null ? "" : attr);
        sb.append(">");

        if (subNodes != null && !subNodes.isEmpty())
        {
            for (AuthTreeItem item : subNodes)
            {
                // Children are nested inside this element, so the XML mirrors the hierarchy.
                sb.append(item.genTreeXml());
            }
        }

        sb.append("</item>");
        return sb.toString();
    }

    /**
     * 树节点转化成json
     *
     * @return
     */
    public String genTreeJson()
    {
        StringBuilder sb = new StringBuilder("{");
        sb.append("id:\"" + id + "\", ");
        sb.append("name:\"" + text + "\", ");

        // An attr ending in a comma is dropped entirely rather than appended.
        if (StringUtil.hasValue(attr) && !attr.endsWith(","))
        {
            sb.append(attr + ", ");
        }

        String pid = "";
        if (parentItem != null)
        {
            pid = parentItem.getId();
        }

        // pid is empty for a node without a parent.
        sb.append("pid:\"" + pid + "\"");
        sb.append("},");

        // Children follow this node's object instead of nesting in it, which produces a flat
        // preorder list linked by pid. Keys are unquoted, as in a JavaScript object literal.
        if (subNodes != null && !subNodes.isEmpty())
        {
            for (AuthTreeItem item : subNodes)
            {
                sb.append(item.genTreeJson());
            }
        }

        return sb.toString();
    }

    /**
     * Builds a sample four-level tree and prints its XML.
     */
    public static void main(String[] args)
    {
        AuthTreeItem root = new AuthTreeItem("books", "Books");
        AuthTreeItem book1 = new AuthTreeItem("1", "Books1");
        AuthTreeItem book2 = new AuthTreeItem("2", "Books2");
        AuthTreeItem book3 = new AuthTreeItem("3", "Books3");
        AuthTreeItem book4 = new AuthTreeItem("4", "Books4");

        root.addSubNode(book1);
        book1.addSubNode(book2);
        book2.addSubNode(book3);
        book2.addSubNode(book4);
        System.out.println(root.genTreeXml());
    }

}
