/*
 * Holds string keys for configuration changes. The TYPE_ values name the kind of configuration
 * that changed; ConfigChangeManager.dispatcherChange matches them to pick a listener method. The
 * EVENT_ values are not read by that dispatcher.
 */
package com.callaria.common.listen;

public class ConfigChangeConstant {

	/**
	 * TYPE_EFFECT and TYPE_EFFECTTEMPLATE both route to effectChangeHandle.
	 */
	public static final String TYPE_BEHAVIOR = "behavior";public static final String TYPE_EFFECT = "effect";public static final String TYPE_EFFECTTEMPLATE = "effectTemplate";public static final String TYPE_GLOBAL = "global";public static final String TYPE_STENCILDEFINE = "stencildefine";public static final String TYPE_STYLETEMPLATE = "styletemplate";public static final String TYPE_TOOLTIP = "toolTip";
	public static final String TYPE_VIEWDEFINE = "viewdefine";
	public static final String TYPE_EFFECTDEFINE = "effectdefine";
	public static final String TYPE_BEHAVIORDEFINE = "behaviordefine";
	public static final String TYPE_VIEW = "view";
	
	public static final String EVENT_UPDATE = "update";public static final String EVENT_CREATE = "create";public static final String EVENT_DELETE = "delete";public static final String EVENT_MANUALMODIFY = "manualmodify";
}
