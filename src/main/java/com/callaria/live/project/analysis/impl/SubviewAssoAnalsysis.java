/*
 * Checks the subview an item links to through its "subview" data value. For a local view, the ID
 * after any prefix up to the last colon must resolve through ProjectManager. Otherwise the check
 * probes each organization's IP and port from GlobalInfoFacade, except one whose IP matches this
 * host, and reports each one that cannot be reached. Every failure becomes a SUBVIEW_FAILURE
 * error.
 */
package com.callaria.live.project.analysis.impl;

import com.callaria.live.config.entity.Organization;
import com.callaria.live.datasource.ModelItemDataHelper;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.analysis.ErrorInfo;
import com.callaria.live.project.analysis.ErrorType;
import com.callaria.live.project.analysis.ModelItemAnalysis;
import com.callaria.live.project.analysis.URLConnectUtil;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.globalInfo.GlobalInfoFacade;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联子视图分析
 *
 */
public class SubviewAssoAnalsysis implements ModelItemAnalysis {

	public List<ErrorInfo> analysis(ModelItemObject mio) {
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		ErrorInfo errorInfo = null;
		View view = null;
		
		// 得到图元关联的子视图的Id
		String subViewId = ModelItemDataHelper.getValueFromData(mio.getItemData(), "subview");
		if(subViewId != null && !"".equals(subViewId)){
			if(ModelItemAlertLevelHelper.isLocalView(subViewId)){
				// Example: a value "a:b:v1" becomes "v1"; a value without a colon is used as is.
				if(subViewId.indexOf(":")!=-1){
					// 取最后一个冒号之后的部分作为视图id
					subViewId = subViewId.substring(subViewId.lastIndexOf(":") + 1);
				}
				view = ProjectManager.getInstance().getViewById(subViewId);
				if(view == null){
					errorInfo = new ErrorInfo(mio.getId(), mio.getLabel(), ErrorType.SUBVIEW_FAILURE);
					errorInfo.setErrorDetail(String.format("图元%s中找不到关联ID为%s的子视图", mio.getLabel(), subViewId));
					errors.add(errorInfo);
				}
			}else{
				// The remote check does not use the item, so its errors carry a fixed label in
				// place of the item's ID and label.
				errors.addAll(remoteViewAnalysis());
			}
		}
		return errors;
	}
	
	/**
	 * 远程子视图分析
	 * @return	错误列表
	 */
	public List<ErrorInfo> remoteViewAnalysis(){
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		ErrorInfo errorInfo = null;
		InetAddress localAddress = null;
		String address = null;
		try {
			// If the local host cannot be resolved, address stays null, so the IP test below skips
			// no organization.
			localAddress = InetAddress.getLocalHost();
			address = localAddress.getHostAddress();
		} catch (UnknownHostException e) {
			System.out.println("get local host failed");
		}
		GlobalInfoFacade facade = new GlobalInfoFacade();
		List<Organization> organizations = facade.getAllOrganizations();
		// Each unreachable organization adds its own error, so three unreachable ones give three
		// entries.
		for (Organization o : organizations) {
			String ip = o.getOrgIp();
			String port = o.getOrgPort();
			// An organization at this host's own address is not probed.
			if (!ip.equals(address)) {
				boolean isReachable = false;
				try {
					// A port that is not a number is logged and that organization skipped. An IP
					// that cannot be resolved is reported as a failed remote link.
					isReachable = URLConnectUtil.isReachable(localAddress, InetAddress.getByName(ip), Integer.valueOf(port), 5000);//第四个参数为连接超时时间
					if (!isReachable) {
						errorInfo = new ErrorInfo("远程子视图", "远程子视图", ErrorType.SUBVIEW_FAILURE);
						errorInfo.setErrorDetail(String.format("远程连接IP%s:%s失败", ip, port));
						errors.add(errorInfo);
					}
				} catch (NumberFormatException e) {
					System.err.println("主机端口不能转化为数字");
				} catch (UnknownHostException e) {
					errorInfo = new ErrorInfo("远程子视图", "远程子视图", ErrorType.SUBVIEW_FAILURE);
					errorInfo.setErrorDetail(String.format("远程连接IP%s:%s失败", ip, port));
					errors.add(errorInfo);
				}
			}
		}
		return errors;
	}

}
