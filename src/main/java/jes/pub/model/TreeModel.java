/*
 * Assembles TreeNodeModel objects into a forest keyed by node id and serialises as the list of
 * top-level nodes. addNode attaches each node to its parent if that parent is already known;
 * otherwise it parks the node in pending under the parent id. When a node with that id arrives
 * later, its waiting children are attached to it. toList, which iterator also uses, returns the
 * roots followed by any nodes still pending.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 树：按父节点 id 组装节点，JSON 为根节点数组。子节点可先于父节点加入；
 * 父节点始终未出现的节点按根节点输出。
 */
public class TreeModel implements Iterable<TreeNodeModel> {

    private final List<TreeNodeModel> roots = new ArrayList<TreeNodeModel>();

    /**
     * Indexes every node added with a non-null id. A later node with the same id overwrites the
     * entry, so new children go to the later node.
     */
    private final Map<String, TreeNodeModel> nodes = new HashMap<String, TreeNodeModel>();

    /** 父节点尚未加入的节点，按父节点 id 分组 */
    private final Map<String, List<TreeNodeModel>> pending = new LinkedHashMap<String, List<TreeNodeModel>>();

    /** parentId 为 null 时作为根节点 */
    public void addNode(TreeNodeModel node, String parentId) {
        if (parentId == null) {
            roots.add(node);
        } else {
            TreeNodeModel parent = nodes.get(parentId);
            if (parent != null) {
                parent.addChild(node);
            } else {
                List<TreeNodeModel> list = pending.get(parentId);
                if (list == null) {
                    list = new ArrayList<TreeNodeModel>();
                    pending.put(parentId, list);
                }
                list.add(node);
            }
        }
        // A node without an id can never become a parent: it is not indexed and it collects no
        // waiting children.
        if (node.getId() != null) {
            nodes.put(node.getId(), node);
            // Example: add B with parent A, then add A with a null parent. B waits under A, then A
            // becomes a root and takes B as its child.
            List<TreeNodeModel> waiting = pending.remove(node.getId());
            if (waiting != null) {
                for (TreeNodeModel child : waiting) {
                    node.addChild(child);
                }
            }
        }
    }

    /** 根节点（含父节点未出现的节点） */
    @JsonValue
    public List<TreeNodeModel> toList() {
        // Copies the roots so callers cannot change the tree's own root list. Orphans follow the
        // roots in the order their missing parent id was first seen, because pending is a
        // LinkedHashMap.
        List<TreeNodeModel> list = new ArrayList<TreeNodeModel>(roots);
        for (List<TreeNodeModel> orphans : pending.values()) {
            list.addAll(orphans);
        }
        return list;
    }

    @Override
    public Iterator<TreeNodeModel> iterator() {
        return toList().iterator();
    }
}
