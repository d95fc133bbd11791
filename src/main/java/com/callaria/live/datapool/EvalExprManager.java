/*
 * Builds EvalExpr objects that pair an effect id with a model item's data, drawing on three
 * sources: a pivot expression when the item has pivot entries, predefined effects that
 * PredefinedManager's facade returns as a comma-separated string, and effects configured on the
 * item. A static initializer fetches the effect configurer and fills the shared predefinedExpr
 * list from every graph object in GraphManager, so that manager is read as soon as this class
 * loads. loadEvalExprByModelItemData merges the three sources, and configured entries replace or
 * drop predefined ones by effect id. crerateNote turns an item's data into a text fingerprint that
 * is attached to each expression as its note.
 */
package com.callaria.live.datapool;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.impl.EffectConfiger;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.expression.logic.EffectExpressionAssembler;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelDataInternalEntity;
import com.callaria.live.graph.entity.ModelItemArgumentEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemEffectEntry;
import com.callaria.live.graph.entity.ModelItemFilterEntry;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.graph.entity.ModelItemParameterEntry;
import com.callaria.live.graph.entity.ModelItemPivotEntry;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 
 * 管理计算式：透视计算式、预定义计算式和自定义计算式。
 */
public class EvalExprManager {
    /**
     * Assigned once in init; getExpression and getValueMap look effects up through it.
     */
    static EffectConfiger effectConfiger;
    /** 预定义计算式 */
    static List<EvalExpr> predefinedExpr = new ArrayList<EvalExpr>();
    
    static {
    	// Runs once when the class is loaded, so predefinedExpr is already filled before any
    	// static method is called.
    	init();
    }
    
    private static void init() {
    	effectConfiger = ConfigManager.getInstance().getEffectConfiger();
        loadPredefinedEvalExpr();
    }
    

    

    /**
     * 获得所有图符的计算式。
     * @return
     */
    public static List<EvalExpr> getAllEvalExpr() {
        // Concatenates the results of each graph object in turn; duplicates are removed only
        // within one item, so equal expressions from different items or graph objects all stay in
        // the list.
        List<EvalExpr> allEvalExpr = new ArrayList<EvalExpr>();
        for (GraphObject go : GraphManager.getInstance().getGraphObjects().values()) {
            allEvalExpr.addAll(loadEvalExprByGraphObject(go));
        }
        return allEvalExpr;
    }
    
    /**
     * Returns the shared list itself, and loadPredefinedEvalExpr() clears and refills that same
     * instance, so a caller that needs the old contents after a reload must copy them first.
     */
    public static List<EvalExpr> getPredefinedExpr() {
    	return predefinedExpr;
    }



    /**
     * 根据所有的图符重新解析预定义计算式。
     * @return
     */
    public static List<EvalExpr> loadPredefinedEvalExpr() {
        // The list is cleared before the rebuild and refilled only after every graph object has
        // been processed, so if the loop throws, predefinedExpr is left empty.
        predefinedExpr.clear();
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        for (GraphObject go : GraphManager.getInstance().getGraphObjects().values()) {
            ees.addAll(loadPredefinedEvalExpr(go));
        }
        predefinedExpr.addAll(ees);
        return ees;
    }

    /**
     * 根据图符重新解析预定义计算式.
     * @param go
     * @return
     */
    public static List<EvalExpr> loadPredefinedEvalExpr(GraphObject go) {
        // Keeps only the predefined expressions whose effect id matches none of the item's
        // effects, whatever each effect's used flag. For example, predefined "a,b" on an item
        // whose effects include b yields just the expression for a.
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        if (go != null) {
            for (ModelItemObject mio : go.getItems()) {
                // 预定义计算式。
                List<EvalExpr> temps = loadPredefinedEvalExpr(mio.getItemData());
                for (EvalExpr ee : temps) {
                    boolean existInGraphObject = false;
                    if (mio.getItemEffect() != null) {
                        for (Effect effect : mio.getItemEffect().getEffects()) {
                            // The expression's effect id comes from the split string, so it is
                            // never null here.
                            if (ee.getEffectId().equals(effect.getId())) {
                                existInGraphObject = true;
                                break;
                            }
                        }
                    }
                    if (!existInGraphObject) {
                        ees.add(ee);
                    }
                }
            }
        }
        return ees;
    }

    /**
     * 重新解析modelItemData对应的预定义计算式。
     * @param data
     * @return
     */
    public static List<EvalExpr> loadPredefinedEvalExpr(ModelItemData data) {
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        if (data != null) {
            // One note is computed per data object and shared by every predefined expression built
            // from it.
            Object note1 = crerateNote(data);// 重新设置注释
            // 增加新的预定义计算式。
            Object effectObject = PredefinedManager.getPredefineFacaded().execute("effect", data);
            // A null or blank result means the item has no predefined effects, and the method
            // returns an empty list.
            if (effectObject != null && !effectObject.toString().trim().equals("")) {
                // Each piece is used as an effect id exactly as split, without trimming.
                String[] effects = effectObject.toString().split(",");
                for (String effect : effects) {
                    EvalExpr ee_ = createEvalExpr(effect, data);
                    ee_.setNote(note1);
                    ees.add(ee_);
                }
            }
        }
        return ees;
    }

    /**
     * 根据图符加载计算式。
     * @param go
     * @return
     */
    public static List<EvalExpr> loadEvalExprByGraphObject(GraphObject go) {
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        // A null graph object yields an empty list rather than an exception.
        if (go != null)
            for (ModelItemObject mio : go.getItems()) {
                ees.addAll(loadEvalExprByModelItemData(mio));
            }
        return ees;
    }

    /**
     * 根据指定图元的数据加载计算式。
     * @param mio
     * @return
     */
    public static List<EvalExpr> loadEvalExprByModelItemData(ModelItemObject mio) {
        // Builds the list in a fixed order: the pivot expression first, then the predefined
        // expressions, then configured entries. For example, with predefined "x,y" and entries x
        // unused, y used and z used, the result is [pivot, y, z]: x is dropped, y is replaced by a
        // fresh expression, and z is appended.
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        if (mio != null) {
            ModelItemData data = mio.getItemData();
            // This note is applied only to the expressions created for configured entries; the
            // pivot and predefined expressions compute their own note from the same data.
            Object note = crerateNote(data);// 重新设置注释
            // 增加透视计算式。
            EvalExpr pivotEE = createPivotEvalExpr(data);
            if (pivotEE != null) {
                ees.add(pivotEE);
            }
            // 增加预定义计算式。
            ees.addAll(loadPredefinedEvalExpr(data));

            // 添加自定义计算式
            if (mio.getItemEffect() != null && mio.getItemEffect().size() > 0) {
                for (ModelItemEffectEntry effectEntry : mio.getItemEffect().getEffectEntrys()) {
                    // An unused entry can remove any earlier expression with its id, including the
                    // pivot one if its id is "default.pivot".
                    if (!effectEntry.isUsed()) {
                        EvalExpr temp = isExistArray(ees, effectEntry.getEffect().getId());
                        if (temp != null) {
                            // 当前计算式没选，但是预定义中存在，则删掉
                            ees.remove(temp);
                        }
                        continue;
                    }
                    // A used entry replaces a predefined expression with the same effect id, so
                    // the result holds one expression per effect id.
                    Effect effect = effectEntry.getEffect();
                    EvalExpr existing = isExistArray(ees, effect.getId());
                    if (existing != null) {
                        ees.remove(existing);
                    }
                    EvalExpr ee_ = createEvalExpr(effect.getId(), data);
                    ee_.setNote(note);
                    ees.add(ee_);
                }
            }
        }
        return ees;
    }

    /**
     * Linear scan that returns the first expression with a matching effect id, or null when none
     * matches; each expression in the list must have a non-null effect id.
     */
    private static EvalExpr isExistArray(List<EvalExpr> ees, String effectId) {
        for (EvalExpr ee : ees) {
            if (ee.getEffectId().equals(effectId)) {
                return ee;
            }
        }
        return null;
    }

    /**
     * 根据指定modelItemData实体设置的透视生成透视计算式。
     * @param data
     * @return
     */
    public static EvalExpr createPivotEvalExpr(ModelItemData data) {
        // data must not be null, because pivotSize is called on it directly.
        if (data.pivotSize() > 0) {
            // 增加透视计算式
            Object note = crerateNote(data);// 重新设置注释
            // Every pivot expression uses this fixed effect id, so an item has at most one of
            // them.
            EvalExpr ee_ = createEvalExpr("default.pivot", data);
            ee_.setNote(note);
            return ee_;
        }
        return null;
    }

    /**
     * 根据图符中各图元设置的透视生成透视计算式。
     * @param go
     * @return
     */
    public static List<EvalExpr> createPivotEvalExpr(GraphObject go) {
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        if (go != null) {
            for (ModelItemObject mio : go.getItems()) {
                EvalExpr ee_ = createPivotEvalExpr(mio.getItemData());
                if (ee_ != null) {
                    ees.add(ee_);
                }
            }
        }
        return ees;
    }

    /**
     * 根据数据实体获得相关联的计算式。
     * @param data 数据实体。
     * @return
     */
    public static List<EvalExpr> getEvalExpr(List<EvalExpr> evalExprs, DataEntity data) {
        // Returns the expressions from evalExprs whose item data refers, under any base-data key,
        // to an entity equal to data. A null data gives an empty list.
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        if (data == null) {
            return ees;
        }
        exprs:
        for (EvalExpr ee : evalExprs) {
            for (String key : ee.getData().getBaseDatas().keySet()) {
                for (DataEntity de : ee.getData().getBaseDataEntry(key).getModelDataEntity()
                        .getAllDataEntity()) {
                    if (data.equals(de)) {
                        ees.add(ee);
                        // Jumps to the next expression once a match is found, so each expression
                        // is added at most once even if several keys refer to data.
                        continue exprs;
                    }
                }
            }
        }
        return ees;
    }

    /**
     * 根据计算式获得表达示。
     * @param effectId
     * @return
     */
    public static String getExpression(String effectId) {
        // Returns null for an unknown effect id; otherwise the effect is looked up a second time
        // and assembled into its expression string.
        return effectConfiger.getById(effectId) == null ? null : EffectExpressionAssembler
                .assemble(effectConfiger.getById(effectId));
    }

    /**
     * 根据计算式获得对应的参数到值的map映射。
     * @param effectId
     * @return
     */
    public static Map<String, Object> getValueMap(String effectId) {
        // Returns null for an unknown effect id instead of an empty map.
        return effectConfiger.getById(effectId) == null ? null : effectConfiger.getById(effectId)
                .getValueMap();
    }

    /**
     * 根据计算式的id和ModelItemData生成EvalExpr。
     * @param effectId
     * @param data
     * @return
     */
    public static EvalExpr createEvalExpr(String effectId, ModelItemData data) {
        EvalExpr evalExpr = new EvalExpr();
        evalExpr.setEffectId(effectId);
        evalExpr.setData(data);
        // Each call stamps the current time, so two expressions built from the same id and data
        // still differ in their time.
        evalExpr.setTime(new Date());        
        // The temp flag follows whether the data's view is a temporary view in ProjectManager.
        evalExpr.setTemp(ProjectManager.getInstance().isTempView(data.getViewId()));
        return evalExpr;
    }

    /**
     * 根据传入的模块数据生成标识计算式的index
     * @param data
     * @return
     */
    public static Object crerateNote(ModelItemData data) {
        // Writes one "{code:...}" group per entry, section by section. For example, a parameter p
        // with value 5 and initial value 1 contributes "{p:5}" in the parameter section and
        // "{p:5,1}" in the movable-parameter section. The text follows each map's iteration order,
        // so two notes for the same content match only if their maps iterate in the same order.
        StringBuffer note = new StringBuffer();
        if (data == null) {
            // Null data gives an empty string rather than null.
            return note.toString();
        }
        // 基础数据
        for (String code : data.getBaseDatas().keySet()) {
            note.append("{" + code + ":");
            // A base-data entry without a model data entity still contributes "{code:}".
            if (data.getBaseDataEntry(code).getModelDataEntity() != null) {
                for (ModelDataInternalEntity dataEntity : data.getBaseDataEntry(code).getModelDataEntity().getAllModelDataInternalEntity()) {
                    // Each internal entity adds its name, source, data set, dimension, row,
                    // measure, filter, calculation and expression, joined by '@' in that order;
                    // several entities under one code are written back to back with no separator.
                    note.append(dataEntity.getName())
                            .append('@')
                            .append(DataEntityHelper.getDataSourceFormDataEnitty(dataEntity .getDataEntity()))
                            .append('@')
                            .append(DataEntityHelper.getDataSetFormDataEnitty(dataEntity .getDataEntity()))
                            .append('@')
                            .append(DataEntityHelper.getDimensionFormDataEnitty(dataEntity .getDataEntity()))
                            .append('@')
                            .append(DataEntityHelper.getRowFormDataEnitty(dataEntity .getDataEntity()))
                            .append('@')
                            .append(DataEntityHelper.getMeasureFormDataEnitty(dataEntity .getDataEntity()))
                            .append('@')
                            .append(DataEntityHelper.getFilterFormDataEnitty(dataEntity .getDataEntity()))
                            .append('@').append(dataEntity.getCalculate()).append('@')
                            .append(dataEntity.getExpression());
                }
            }
            note.append('}');
        }
        // 参数数据
        for (String code : data.getParameterDatas().keySet()) {
            note.append("{" + code + ":");
            ModelItemParameterEntry entry = (ModelItemParameterEntry) data.getParameterDatas().get(code);
            if (entry != null) {
                note.append(entry.getValue());
            }
            note.append('}');
        }
        // 变量数据
        for (String code : data.getArgumentDatas().keySet()) {
            note.append("{" + code + ":");
            ModelItemArgumentEntry entry = (ModelItemArgumentEntry) data.getArgumentDatas().get(code);
            if (entry != null) {
                note.append(entry.getValue());
            }
            note.append('}');
        }
        // 透视数据
        for (String code : data.getPivotDatas().keySet()) {
            note.append("{" + code + ":");
            ModelItemPivotEntry entry = (ModelItemPivotEntry) data.getPivotDatas().get(code);
            if (entry != null) {
                note.append(entry.getValue());
            }
            note.append('}');
        }
        // 可动参数
        for (String code : data.getParameterDatas().keySet()) {
            // This second pass over the parameter map adds each entry's initial value after its
            // current value, so a change to either one changes the note.
            note.append("{" + code + ":");
            ModelItemParameterEntry entry = (ModelItemParameterEntry) data.getParameterDatas().get(code);
            if (entry != null) {
                note.append(entry.getValue()).append(',').append(entry.getInitValue());
            }
            note.append('}');
        }
        // 筛选结果
        for (ModelItemFilterEntry modelItemFilterEntry : data.filterValues()) {
            // Each filter entry adds '{', its code, ':' and then name, operation and value with no
            // separators between them.
            note
                    .append('{')
                    .append(modelItemFilterEntry.getCode())
                    .append(':')
                    .append(modelItemFilterEntry.getName())
                    .append(modelItemFilterEntry.getOperation())
                    .append(modelItemFilterEntry.getValue());
        }

        // The result is always a String, although the declared return type is Object.
        return note.toString();
    }
}
