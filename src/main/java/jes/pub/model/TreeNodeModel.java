/*
 * Ext tree node bean serialised by Jackson with null properties left out. leaf has three states:
 * the boolean constructor and setLeaf fix it, and otherwise isLeaf derives it from whether
 * children exist. Children are added only through the package-private addChild, which TreeModel
 * uses.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Ext 树节点。iconCls、checked 为空时不输出，children 为空时不输出；
 * 未显式设置 leaf 时按有无子节点决定。
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TreeNodeModel {

    private String id;

    private String text;

    /**
     * Boxed so null can mean "not set"; the constructor autoboxes its boolean, so nodes built that
     * way always report the value they were given.
     */
    private Boolean leaf;

    private String iconCls;

    private Boolean checked;

    private final List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

    public TreeNodeModel() {
    }

    public TreeNodeModel(String id, String text, boolean leaf, String iconCls, Boolean checked) {
        this.id = id;
        this.text = text;
        this.leaf = leaf;
        this.iconCls = iconCls;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLeaf() {
        // Example: a node from the no-argument constructor with one child reports false; after
        // setLeaf(true) it reports true whatever its children.
        return leaf != null ? leaf.booleanValue() : children.isEmpty();
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /** 子节点；没有时为 null（JSON 中不输出） */
    public List<TreeNodeModel> getChildren() {
        // Returning null when there are no children lets NON_NULL inclusion drop the key.
        // Otherwise the node's own list is returned, not a copy.
        return children.isEmpty() ? null : children;
    }

    void addChild(TreeNodeModel child) {
        children.add(child);
    }
}
