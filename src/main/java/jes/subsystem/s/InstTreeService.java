/*
 * Builds TreeModel trees from the JES_INST table. queryInsts loads every institution keyed by
 * INST_ID in id order, the public methods pick the root ids, and build walks breadth-first from
 * those roots, adding each node under its parent. makeInstTree treats a blank, 'ROOT' or unknown
 * parent as a root, while makeLowerInstTree starts from one given id. Each call queries the table
 * again.
 */
package jes.subsystem.s;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 机构树（jes_inst）。节点 id 为 INST_ID，文字为 "[INST_ID]INST_NAME"。
 */
@Service
public class InstTreeService {

    /** 整棵机构树：上级为空、'ROOT' 或不在表中的机构为根。 */
    public TreeModel makeInstTree() {
        Map<String, Map<String, Object>> byId = queryInsts();
        List<String> roots = new ArrayList<String>();
        for (Map<String, Object> row : byId.values()) {
            String parent = (String) row.get("PARENT_INST_ID");
            // A parent id that is missing from the table makes the row a root, so orphaned
            // institutions still appear. Institutions that lie only on a loop of parents never
            // become roots and are left out of the tree.
            if (StringUtils.isBlank(parent) || "ROOT".equals(parent) || !byId.containsKey(parent)) {
                roots.add((String) row.get("INST_ID"));
            }
        }
        return build(roots, byId);
    }

    /** 以 instId 为根，含其全部下级机构。 */
    public TreeModel makeLowerInstTree(String instId) {
        Map<String, Map<String, Object>> byId = queryInsts();
        List<String> roots = new ArrayList<String>();
        // An unknown instId gives an empty tree rather than an error.
        if (byId.containsKey(instId)) {
            roots.add(instId);
        }
        return build(roots, byId);
    }

    /** INST_ID ⇒ 机构行，按 INST_ID 排序。 */
    private Map<String, Map<String, Object>> queryInsts() {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT INST_ID, INST_NAME, PARENT_INST_ID FROM JES_INST ORDER BY INST_ID")) {
            // A repeated INST_ID would keep its first position but hold the last row.
            byId.put((String) row.get("INST_ID"), row);
        }
        return byId;
    }

    /** 自根向下逐层加入，保证上级先于下级加入。 */
    private TreeModel build(List<String> roots, Map<String, Map<String, Object>> byId) {
        // Children lists follow INST_ID order because byId does, so siblings come out sorted by
        // id.
        Map<String, List<String>> children = new HashMap<String, List<String>>();
        for (Map<String, Object> row : byId.values()) {
            String parent = (String) row.get("PARENT_INST_ID");
            if (parent != null) {
                children.computeIfAbsent(parent, k -> new ArrayList<String>()).add((String) row.get("INST_ID"));
            }
        }
        TreeModel tree = new TreeModel();
        Set<String> added = new HashSet<String>();
        // Each queue entry is {id, parentId}. Roots carry a null parent, which is what addNode
        // receives for a top-level node.
        Deque<String[]> queue = new ArrayDeque<String[]>();
        for (String root : roots) {
            queue.add(new String[] { root, null });
        }
        while (!queue.isEmpty()) {
            String[] item = queue.poll();
            String id = item[0];
            // The added set keeps a node from being placed or expanded twice. If makeLowerInstTree
            // starts at A, where A's parent is B and B's parent is A, A comes back as B's child
            // and is skipped here.
            if (!added.add(id)) {
                continue;
            }
            TreeNodeModel node = new TreeNodeModel();
            node.setId(id);
            // A null INST_NAME shows as an empty name, e.g. "[001]".
            node.setText("[" + id + "]" + Objects.toString(byId.get(id).get("INST_NAME"), ""));
            tree.addNode(node, item[1]);
            for (String child : children.getOrDefault(id, new ArrayList<String>())) {
                queue.add(new String[] { child, id });
            }
        }
        return tree;
    }
}
