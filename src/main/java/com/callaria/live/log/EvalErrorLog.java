/*
 * Holds one failed expression evaluation and its exception for the log de-duplicator. log warns
 * with the expression text fetched by effect id, and adds the stack trace only at debug level.
 */
package com.callaria.live.log;

import java.util.Objects;

import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.entity.EvalExpr;

public class EvalErrorLog extends LogCache {

	private EvalExpr eval;
	private Exception exception;

	public EvalErrorLog(EvalExpr eval, Exception exception) {
		this.eval = eval;
		this.exception = exception;
	}

	public void log() {
		if (!logger.isWarnEnabled()) {
			return;
		}
		logger.warn("计算表达式出错，计算式:" + eval + ",表达式内容为：\n" + EvalExprManager.getExpression(eval.getEffectId()));
		if (logger.isDebugEnabled()) {
			logger.debug("", exception);
		}
	}

	public EvalExpr getEval() {
		return eval;
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof EvalErrorLog) {
			EvalErrorLog lc = (EvalErrorLog) obj;
			// Matches on expression text and exception message through Objects.equals, so distinct
			// EvalExpr objects that share an effect id and a message count as one repeat.
			String exp = EvalExprManager.getExpression(eval.getEffectId());
			String msg = exception.getMessage();
			String tempexp = EvalExprManager.getExpression(lc.getEval().getEffectId());
			String tempmsg = lc.getException().getMessage();
			if (Objects.equals(exp, tempexp) && Objects.equals(msg, tempmsg)) {
				return true;
			}
		}
		return false;
	}
}
