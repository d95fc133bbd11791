/*
 * Turns a string of semicolon-separated "policy@effect1,effect2" entries into the set of effect
 * ids, discarding the policy part; one eagerly created shared instance is handed out by
 * getInstacne.
 */
package com.callaria.mEditor.rpc.expression.help;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpressionHelpHandle {
	private static final Log logger = LogFactory.getLog(ExpressionHelpHandle.class);
	private static ExpressionHelpHandle helpHandle = new ExpressionHelpHandle();

	public static ExpressionHelpHandle getInstacne() {
		return helpHandle;
	}

	@SuppressWarnings("unchecked")
	public Set getAllEffectIgnorePolicy(String policyEffectStr) {
		Set rtSet = new HashSet();
		if (policyEffectStr == null || "".equals(policyEffectStr)) {
			return rtSet;
		}
		String[] policyAndEffes = policyEffectStr.split(";");
		for (String str : policyAndEffes) {
			String[] policyAndEffe = str.split("@");
			// Entries without '@', or with nothing after it ("p@" splits to one element), add
			// nothing; only the text between the first and second '@' is used.
			if (policyAndEffe.length < 2) {
				continue;
			}
			String[] effes = policyAndEffe[1].split(",");
			for (String effe : effes) {
				rtSet.add(effe);
			}
		}
		return rtSet;
	}
}
