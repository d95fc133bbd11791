/*
 * Evaluates time expressions made of a unit, an optional + or - with a count, then an optional
 * comma and date pattern, where the unit is currentDate, currentMonth or currentYear. getValue
 * parses these pieces and picks the Calendar field and a default pattern for the unit, then
 * calObject shifts the current time by the count in that field and formats it. Expressions
 * starting with none of the units return the current time in yyyy-MM-dd HH:mm:ss.
 */
package com.callaria.live.expression.variable.impl;

import com.callaria.live.expression.variable.IVariable;
import com.callaria.live.expression.variable.VariableManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemTime  implements IVariable{

	public static final String ID = "SystemTime";

	private static final String CURRENT_DATE = "currentDate";

	private static final String CURRENT_MONTH = "currentMonth";

	private static final String CURRENT_YEAR = "currentYear";

	private static final String OPERATE_ADD = "+";

	private static final String OPERATE_SUB = "-";

	private String defaultFormat = "yyyy-MM-dd HH:mm:ss";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return "系统时间";
	}

	@Override
	public String getDesc() {
		return "本地系统中的当前时间，支持表达式加减计算及时间格式化。";
	}

	@Override
	public Object getValue(String expr) {
		if (expr == null) {
			return null;
		} else {
			Date nowTime = new Date();

			String timeMethod = "";   //时间方法
			
			String[] arry = expr.split(",");
			int calendarMethod = 0;   //Calendar类方法
			
			// Only the text after the first comma is the pattern; anything after a second comma is
			// dropped.
			String fomat = arry.length > 1 ? arry[1] : null;
			
			if (expr.startsWith(CURRENT_DATE)) {
				timeMethod = CURRENT_DATE;
				calendarMethod = Calendar.DATE;
			} else if (expr.startsWith(CURRENT_MONTH)) {
				timeMethod = CURRENT_MONTH;
				calendarMethod = Calendar.MONTH;
			} else if (expr.startsWith(CURRENT_YEAR)) {
				timeMethod = CURRENT_YEAR;
				calendarMethod = Calendar.YEAR;
			} else{
				SimpleDateFormat sdf = new SimpleDateFormat(defaultFormat);
				//如果没有匹配的表达式，则直接返回当前时间
				return sdf.format(nowTime);
			}
			
			int index = arry[0].indexOf(timeMethod) + timeMethod.length();
			
			// For "currentMonth+2", index is 12, operate is "+" and num is 2; a bare unit gives an
			// empty operate and num 0.
			String operate = timeMethod.length() == arry[0].length() ? "" : arry[0].substring(index, index + 1);
			
			int num = operate.equals("") ? 0 : Integer.parseInt(arry[0].substring(arry[0].indexOf(operate) + operate.length(),arry[0].length()));
			
			// Without a pattern, each unit is formatted only as finely as itself: yyyy-MM-dd,
			// yyyy-MM or yyyy.
			if(fomat == null){
				if (expr.startsWith(CURRENT_DATE)) {
					fomat = fomat == null ? "yyyy-MM-dd" : fomat;
				} else if (expr.startsWith(CURRENT_MONTH)) {
					fomat = fomat == null ? "yyyy-MM" : fomat;
				} else if (expr.startsWith(CURRENT_YEAR)) {
					fomat = fomat == null ? "yyyy" : fomat;
				}
			}
			return calObject(operate, num, calendarMethod, fomat == null ? defaultFormat : fomat);
		}
	}

	/**
	 * Reads the clock afresh; Calendar.add carries over, so adding 2 months in November lands in
	 * January of the next year, and an operator other than + or - leaves the time unshifted.
	 */
	private Object calObject(String operate,int operateNum,int method,String format){	
		Date nowTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowTime);
		if(OPERATE_ADD.equals(operate)){
			calendar.add(method, operateNum);
		}else if(OPERATE_SUB.equals(operate)){
			calendar.add(method, operateNum * -1);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}
	
	
	/**
	 * Prints each sample through VariableManager, padding the expression to a 34-character column
	 * before the result.
	 */
	public static void main(String[] args) {
		String[] exprs = new String[] { 
			"currentDate", 
			"currentDate+2",
			"currentDate-1", 
			"currentDate-1,yyyy-MM-dd HH:mm",
			"currentMonth",
			"currentMonth+2",
			"currentMonth-1",
			"currentMonth-1,yyyy-MM-dd HH:mm:ss",
			"currentYear",
			"currentYear+2",
			"currentYear-1",
			"currentYear-1,yyyy-MM-dd HH:mm:ss"};
		
		System.out.println("当前时间："+VariableManager.getInstance().getValue("SYSTEMTIME:currentDate,yyyy-MM-dd HH:mm:ss"));
		
		System.out.println("                      "+"表达式"+" :                                  "+"结果");
		System.out.println("------------------------------------------------------------------------");
		
		int width = 34;
		for(String expr : exprs){
			System.out.print("SystemTime:"+expr);
			for(int i = 0; i < width - expr.length(); i ++){
				System.out.print(' ');
			}
			System.out.print(" : ");
			System.out.print(VariableManager.getInstance().getValue("SystemTime:" + expr));
			System.out.print('\n');
		}
	}
}
