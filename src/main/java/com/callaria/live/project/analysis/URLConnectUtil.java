/*
 * Checks TCP reachability by opening a socket to the remote address and port, then closing it, and
 * turns any failure into false.
 */
package com.callaria.live.project.analysis;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网络连通性检测
 */
public class URLConnectUtil {

	private static final Log logger = LogFactory.getLog(URLConnectUtil.class);

	/**
	 * 测试能否在超时时间内建立到远程地址端口的TCP连接
	 * 
	 * @param local
	 *            本地地址，为null时不绑定
	 * @param remote
	 *            远程地址
	 * @param port
	 *            远程端口
	 * @param timeout
	 *            连接超时时间（毫秒）
	 * @return 连接成功返回true，否则返回false
	 */
	public static boolean isReachable(InetAddress local, InetAddress remote, int port, int timeout) {
		Socket socket = new Socket();
		try {
			// Port 0 lets the system pick any free local port on the chosen address.
			if (local != null)
				socket.bind(new InetSocketAddress(local, 0));
			// A timeout of 0 waits without limit; a negative timeout throws
			// IllegalArgumentException, which the catch below turns into false.
			socket.connect(new InetSocketAddress(remote, port), timeout);
			return true;
		} catch (Exception e) {
			// A refused connection, a timeout or a bind error all end here; the cause is logged
			// only at debug level.
			if (logger.isDebugEnabled())
				logger.debug("连接" + remote + ":" + port + "失败。", e);
			return false;
		} finally {
			// Runs on both outcomes, and an error while closing is ignored so it cannot change the
			// returned value.
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
