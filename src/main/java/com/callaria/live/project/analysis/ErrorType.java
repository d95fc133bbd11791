/*
 * Four kinds of view configuration fault reported by the analyses; each constant overrides
 * toString, so printing it yields a Chinese label rather than its constant name.
 */
package com.callaria.live.project.analysis;

/**
 * 错误类型类
 * 
 */
public enum ErrorType {

	/**
	 * 资源失效
	 */
	RESOURCE_FAILURE {
		@Override
		public String toString(){
			return "配置资源失效";
		}
	},
	
	/**
	 * 子视图失效
	 */
	SUBVIEW_FAILURE {
		@Override
		public String toString(){
			return "配置子视图失效";
		}
	},
	
	/**
	 * 渲染表达式错误
	 */
	EFFECT_EXPR_FAILURE {
		@Override
		public String toString(){
			return "渲染表达式错误";
		}
	},

	/**
	 * 计算式计算错误
	 */
	EVAL_CALC_FAILURE {
		@Override
		public String toString(){
			return "计算式计算错误";
		}
	};
}
