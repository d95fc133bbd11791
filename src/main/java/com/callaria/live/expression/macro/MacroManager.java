/*
 * Keeps one shared registry that maps macro ids to macro instances, so expression code can look up
 * a macro by the id written in its configuration. On first use of getInstance, the private
 * constructor fills the map with ten built-in macros. registerMacro can add or replace entries
 * afterwards, and getMacro returns whatever instance is stored under an id.
 */
package com.callaria.live.expression.macro;

import com.callaria.live.expression.macro.impl.AlertLevelMacro;
import com.callaria.live.expression.macro.impl.BandwidthMarco;
import com.callaria.live.expression.macro.impl.FusionChartMacro;
import com.callaria.live.expression.macro.impl.OspfBgpMacro;
import com.callaria.live.expression.macro.impl.PerformanceMacro;
import com.callaria.live.expression.macro.impl.PivotMacro;
import com.callaria.live.expression.macro.impl.PropertyMacro;
import com.callaria.live.expression.macro.impl.ReferenceResourceMacro;
import com.callaria.live.expression.macro.impl.StatusMacro;
import com.callaria.live.expression.macro.impl.SubViewEffectMarco;

import java.util.HashMap;
import java.util.Map;

/**
 * 预警宏的注册与获取
 */
public class MacroManager {
    /**
     * Created lazily by getInstance; because the constructor is private, all callers share this
     * one instance and its map.
     */
    private static MacroManager instace = null;

    private Map<String, Macro> macros = new HashMap<String, Macro>();

    public static MacroManager getInstance() {
        if (instace == null) {
            instace = new MacroManager();
        }
        return instace;
    }

    private MacroManager() {
        macros.put(PerformanceMacro.MARCO_ID, new PerformanceMacro());
        macros.put(BandwidthMarco.MARCO_ID, new BandwidthMarco());
        // Three entries use literal keys rather than a MARCO_ID constant, so getMacro must be
        // called with exactly these strings.
        macros.put("Status", new StatusMacro());
        macros.put(OspfBgpMacro.MARCO_ID, new OspfBgpMacro());
        macros.put("SubViewEffect", new SubViewEffectMarco());
        macros.put(ReferenceResourceMacro.MARCO_ID, new ReferenceResourceMacro());
        macros.put("FusionChart", new FusionChartMacro());
        macros.put(PivotMacro.MARCO_ID, new PivotMacro());
        macros.put(PropertyMacro.MARCO_ID, new PropertyMacro());
        macros.put(AlertLevelMacro.MARCO_ID, new AlertLevelMacro());
    }

    /**
     * HashMap.put replaces any macro already stored under the same id, including a built-in one.
     */
    public void registerMacro(String macroId, Macro macro) {
        macros.put(macroId, macro);
    }

    /**
     * 通过配置的macro的Id获取相应的宏类
     *
     * @param macroId
     *            宏的Id
     * @return Macro
     */
    public Macro getMacro(String macroId) {
        // Returns null for an id that was never registered; keys match case-sensitively.
        return macros.get(macroId);
    }

}
