package com.welvotia.database.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * A category node with its child categories.
 *
 */
public class GOCategory {
    
    private int goId;
    private int parentNodeId;
    private int nodeId;
    private boolean visible;
    private int ordinal;
    private String name;
    private List<GOCategory> children;
    
    /**
     * Every argument but name is an int or boolean in a fixed order, so swapped ids still compile.
     * children starts as an empty list and is never null unless setChildren is given null.
     */
    public GOCategory(int goId, int parentNodeId, int nodeId, boolean visible, int ordinal, String name) {
        this.goId = goId;
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
        this.visible = visible;
        this.ordinal = ordinal;
        this.name = name;
        children = new ArrayList<GOCategory>();
    }
    
    /**
     * @return the goId
     */
    public int getGoId() {
        return goId;
    }
    /**
     * @param goId the goId to set
     */
    public void setGoId(int goId) {
        this.goId = goId;
    }
    /**
     * @return the nodeId
     */
    public int getNodeId() {
        return nodeId;
    }
    /**
     * @param nodeId the nodeId to set
     */
    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }
    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }
    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    /**
     * @return the ordinal
     */
    public int getOrdinal() {
        return ordinal;
    }
    /**
     * @param ordinal the ordinal to set
     */
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    /**
     * @return the children
     */
    public List<GOCategory> getChildren() {
        return children;
    }
    /**
     * @param children the children to set
     */
    public void setChildren(List<GOCategory> children) {
        this.children = children;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(int parentNodeId) {
        this.parentNodeId = parentNodeId;
    }
    

}
