/*
 * Plain data holder that groups a list of Stencil entries under a type key and a display text, and
 * is read and written only through its getters and setters.
 */
package com.callaria.mEditor.rpc.stencil.entity;

import java.util.List;

public class StencilType {
    private String type;
    private String text;

    private List<Stencil> stencilList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Stencil> getStencilList() {
        return stencilList;
    }

    public void setStencilList(List<Stencil> stencilList) {
        this.stencilList = stencilList;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
