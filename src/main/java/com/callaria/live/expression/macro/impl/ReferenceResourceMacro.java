/*
 * Registers the CoreDB resource-id attribute as its component constraint but computes nothing:
 * exec always returns null, and getDesc returns null too.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.ibatis.common.logging.Log;
import com.ibatis.common.logging.LogFactory;

public class ReferenceResourceMacro extends AbstractMacro {

	public final static String	MARCO_ID	= "ReferenceResource";

	private final static Log	logger		= LogFactory.getLog(ReferenceResourceMacro.class);

	@Override
	protected void initCompAttrConstraints() {
		attributes.add(MacroConstant.COREDB_RES_ID);
	}

	public Object exec(ModelItemData data, String[] args) {
		return null;
	}

	public String getId() {
		return MARCO_ID;
	}

	public String getDesc() {
		return null;
	}
}
