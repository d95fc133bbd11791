/*
 * Checks that one calculation expression runs without throwing, using a fresh BeanShell
 * interpreter per call; it returns true on success and false for a null input or any exception.
 */
package com.callaria.live.project.analysis.impl;

import bsh.Interpreter;

import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.expression.macro.MacroManager;

/**
 * 计算器
 * 
 */
public class CalculatorForCheck {

	CalControl calControl;

	public CalculatorForCheck(CalControl calControl) {
		super();
		this.calControl = calControl;
	}

	public boolean calculator(EvalExpr ee) {
		if (ee == null)
			return false;

		try {
			Interpreter interp = new Interpreter();
			interp.set("macroProvide", MacroManager.getInstance());
			interp.set("model", ee.getData());
			// The pivot effect is run as the Pivot macro on the item data; other effects look up
			// their script and value map by effect ID.
			if ("default.pivot".equals(ee.getEffectId())) {
				MacroManager.getInstance().getMacro("Pivot").exec(ee.getData(), null);
			} else {
				String exp = EvalExprManager.getExpression(ee.getEffectId());
				interp.set("$ValueMap", EvalExprManager.getValueMap(ee.getEffectId()));
				// A missing script is not evaluated and still counts as success.
				if (exp != null)
					interp.eval(exp);
			}
			return true;

		} catch (Exception e) {
			return false;
		}

	}
}
