/*
 * Thin pass-through over the StencilDefineConfiger taken from the ConfigManager singleton. Each
 * public method forwards its argument to one configer call and returns that call's result
 * unchanged, so storage, validation and unknown-id handling all live in the configer.
 */
package com.callaria.mEditor.rpc.stencildefine;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.StencilDefine;
import com.callaria.live.config.impl.StencilDefineConfiger;

import java.util.List;

public class StencilDefineFacade {
    private StencilDefineConfiger stencilDefineConfiger;

    /**
     * The configer is looked up once per facade instance, so a facade keeps whichever configer
     * ConfigManager returned at construction.
     */
    public StencilDefineFacade() {
        this.stencilDefineConfiger = ConfigManager.getInstance().getStencilDefineConfiger();
    }

    public List<StencilDefine> getAllStencilDefines() {
        return this.stencilDefineConfiger.getAll();
    }

    public StencilDefine getStencilDefineById(String defineId) {
        return this.stencilDefineConfiger.getById(defineId);
    }

    public void addStencilDefine(StencilDefine define) {
        this.stencilDefineConfiger.add(define);
    }

    public void updateStencilDefine(StencilDefine define) {
        this.stencilDefineConfiger.update(define);
    }

    public void saveStencilDefineList(List<StencilDefine> defineList) {
        this.stencilDefineConfiger.saveDefineList(defineList);
    }

    public void deleteStencilDefine(String defineId) {
        this.stencilDefineConfiger.delete(defineId);
    }
}
