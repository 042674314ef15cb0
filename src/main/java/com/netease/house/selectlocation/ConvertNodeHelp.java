package com.netease.house.selectlocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the plate list into tree nodes for PlatesAdapter.
 */
public class ConvertNodeHelp {

    /** Parent id of a plate, which has no parent. */
    public static final int ROOT_ID = 0;

    /**
     * Builds a node for each plate and, under it, one for each of its estates (xqmap), filling the
     * parentId of both, and returns them in display order: each plate followed by its estates.
     * Nodes whose level is below defaultExpandLevel start expanded.
     */
    public static List<Node> getSortedNodes(List<PlatesInfo> datas, int defaultExpandLevel) {
        List<Node> roots = new ArrayList<Node>();
        for (PlatesInfo plate : datas) {
            plate.parentId = ROOT_ID;
            Node plateNode = new Node(plate.id, plate.name);
            if (plate.xqmap != null) {
                for (AreaMapInfo area : plate.xqmap) {
                    area.parentId = plate.id;
                    Node areaNode = new Node(area.id, area.name);
                    areaNode.setParent(plateNode);
                    plateNode.getChildren().add(areaNode);
                }
            }
            roots.add(plateNode);
        }
        List<Node> result = new ArrayList<Node>();
        for (Node root : roots) {
            addNode(result, root, defaultExpandLevel);
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        if (node.getLevel() < defaultExpandLevel) {
            node.setIsExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    /**
     * @return the nodes shown now: the roots, and every node whose parent is expanded
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot() || node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }
}
