/*
 * Reads the data pool settings from the global XML configuration by XPath under
 * global-config/datapool and queries the document again on each call, using built-in defaults when
 * a node is missing. It also defines the task priorities 0–3, and the enum maps the emergent,
 * major and normal priorities to their share of the thread pool queue. Priority 0 has no enum
 * entry.
 */
package com.callaria.live.datapool;

import com.callaria.live.config.ConfigManager;

import org.dom4j.Node;

public class DataPoolConstant {

	/**
	 * Queue shares are 20, 5 and 1 for emergent, major and normal.
	 */
	public enum TaskPriority {
		EMERGENT(DataPoolConstant.P_EMERGENT, 20), MAJOR(
				DataPoolConstant.P_MAJOR, 5), NORMAL(DataPoolConstant.P_NORMAL,
				1);

		int priorityNum; // 指定优先级在线程池中所占队列的大小

		int priority; // 优先级

		TaskPriority(final int priority, final int priorityNum) {
			this.priorityNum = priorityNum;
			this.priority = priority;
		}

		public int getPriorityNum() {
			return this.priorityNum;
		}

		public int getPriority() {
			return this.priority;
		}

		public boolean equalsTo(final int priority) {
			return this.priority == priority;
		}
	}

	/**
	 * Text that is not a number makes parseInt throw NumberFormatException; this holds for every
	 * numeric getter here.
	 */
	public static int getMaxCheckUpdateLength() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/maxCheckUpdateLength");
		return node == null ? 10000 : Integer.parseInt(node.getText());
	}

	public static int getMaxPropellerLength() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/maxPropelLength");
		return node == null ? 5000 : Integer.parseInt(node.getText());
	}

	public static int getOverLengthRemoveNum() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/overLengthRemoveNum");
		return node == null ? 100 : Integer.parseInt(node.getText());
	}

	/**
	 * Configured in seconds and returned in milliseconds: 30 gives 30000, and no node gives 60000
	 * (one minute). Values above 2147483 overflow int.
	 */
	public static int getPollingTime() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/pollingTime");
		return node == null ? 60000 : Integer.parseInt(node.getText()) * 1000;
	}

	/**
	 * Same seconds-to-milliseconds rule; the default 3600000 ms is one hour.
	 */
	public static int getPopelPollingTime() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/popelPollingTime");
		return node == null ? 3600000 : Integer.parseInt(node.getText()) * 1000;
	}

	public static int getInitConsumerThreadNum() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/initConsumerThreadNum");
		return node == null ? 1 : Integer.parseInt(node.getText());
	}

	public static int getMaxConsumerThreadNum() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool/maxConsumerThreadNum");
		return node == null ? 10 : Integer.parseInt(node.getText());
	}

	/**
	 * True only when the attribute text is exactly 'true'; a missing attribute or "TRUE" gives
	 * false, and the three switches below follow the same rule.
	 */
	public static boolean isDataPoolEnable() {
		final Node node = ConfigManager.getInstance().getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode("global-config/datapool[@enable='true']");

		return node != null;
	}

	public static boolean isCalculateEnable() {
		final Node node = ConfigManager
				.getInstance()
				.getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode(
						"global-config/datapool[@calculateEnable='true']");
		return node != null;
	}

	public static boolean isPropelListenerEnable() {
		final Node node = ConfigManager
				.getInstance()
				.getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode(
						"global-config/datapool[@propelListenerEnable='true']");
		return node != null;
	}

	public static boolean isCheckUpdateEnable() {
		final Node node = ConfigManager
				.getInstance()
				.getGlobalConfiger()
				.getGlobalDoc()
				.selectSingleNode(
						"global-config/datapool[@checkUpdateEnable='true']");
		return node != null;
	}

	// 优先级
	public static final int P_ATONCE = 0; // 立即任务,该任务将立即进入线程池

	/**
	 * A lower number means a more urgent task.
	 */
	public static final int P_EMERGENT = 1; // 紧急任务

	public static final int P_MAJOR = 2; // 较紧急

	public static final int P_NORMAL = 3; // 普通

	/**
	 * Linear search over the enum; returns null for P_ATONCE or any unknown value.
	 */
	public static TaskPriority getPriority(final int priority) {
		for (final TaskPriority p : TaskPriority.values()) {
			if (p.getPriority() == priority)
				return p;
		}
		return null;
	}
}
