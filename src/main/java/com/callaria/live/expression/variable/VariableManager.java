/*
 * Keeps one registry of expression variables keyed by upper-cased ID, with SystemTime registered
 * at construction, and resolves "ID:rest" strings by handing the part after the first colon to the
 * matching variable; unknown IDs and null input yield null.
 */
package com.callaria.live.expression.variable;

import com.callaria.live.expression.variable.impl.SystemTime;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VariableManager {

	private static VariableManager instance = new VariableManager();

	private Map<String, IVariable> variablesMap = new HashMap<String, IVariable>();

	private VariableManager() {
		registerVariable(new SystemTime());
	}

	public static VariableManager getInstance() {
		return instance;
	}

	public IVariable getVariable(String id) {
		return variablesMap.get(id);
	}
	
	public Object getValue(String expr){
		if(expr != null){
			String[] arry = expr.split(":");
			String id = arry[0];
			// Cutting at the first colon keeps later ones, so "SystemTime:currentDate,HH:mm"
			// passes "currentDate,HH:mm"; with no colon the variable receives null.
			String variableExpr = arry.length > 1 ?  expr.substring(expr.indexOf(":") + 1, expr.length()) : null;
			IVariable variable =  getVariable(id.toUpperCase());
			return variable == null ? null :variable.getValue(variableExpr);
		}else{
			return null;
		}
	}

	public Set<String> allVariableIds() {
		return variablesMap.keySet();
	}

	public Collection<IVariable> allVariables() {
		return variablesMap.values();
	}

	public void registerVariable(IVariable variable) {
		// A second variable with the same upper-cased ID replaces the first.
		variablesMap.put(variable.getId().toUpperCase(), variable);

	}
}
