package com.netease.house.selectlocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the plate list into tree nodes for PlatesAdapter.
 */
public class ConvertNodeHelp {

    /**
     * Builds a node for each plate and, under it, one for each of its estates (xqmap, never empty),
     * and returns them in display order: each plate followed by its estates. The plates start
     * expanded when defaultExpandLevel is above their level 0.
     */
    public static List<Node> getSortedNodes(List<PlatesInfo> datas, int defaultExpandLevel) {
        List<Node> result = new ArrayList<Node>();
        for (PlatesInfo plate : datas) {
            Node plateNode = new Node(plate.id, plate.name);
            // Only level-0 nodes are built here, so the level test reduces to defaultExpandLevel >
            // 0. Estates have no children and stay collapsed.
            plateNode.setIsExpand(defaultExpandLevel > 0);
            result.add(plateNode);
            // A null xqmap throws NullPointerException here.
            for (AreaMapInfo area : plate.xqmap) {
                Node areaNode = new Node(area.id, area.name);
                // The parent link is what makes the estate level 1 and hides it while its plate is
                // collapsed.
                areaNode.setParent(plateNode);
                plateNode.getChildren().add(areaNode);
                result.add(areaNode);
            }
        }
        return result;
    }

    /**
     * @return the nodes shown now: the plates, and the estates of expanded plates
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        // Input order is kept, so each visible estate stays right under its plate.
        for (Node node : nodes) {
            if (node.isVisible()) {
                result.add(node);
            }
        }
        return result;
    }
}
