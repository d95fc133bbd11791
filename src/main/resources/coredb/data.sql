-- CoreDB示例数据(随表结构一起创建)
INSERT INTO res_class (id, code, name, parent_id) VALUES ('object', 'Object', '对象', NULL);
INSERT INTO res_class (id, code, name, parent_id) VALUES ('device', 'Device', '设备', 'object');
INSERT INTO res_class (id, code, name, parent_id) VALUES ('host', 'Host', '主机', 'device');
INSERT INTO res_class (id, code, name, parent_id) VALUES ('router', 'Router', '路由器', 'device');
INSERT INTO res_class (id, code, name, parent_id) VALUES ('netlink', 'NetLink', '网络链路', 'object');

INSERT INTO res_object (id, class_id, name) VALUES ('h1', 'host', 'web-01');
INSERT INTO res_object (id, class_id, name) VALUES ('h2', 'host', 'db-01');
INSERT INTO res_object (id, class_id, name) VALUES ('r1', 'router', 'core-rt-01');
INSERT INTO res_object (id, class_id, name) VALUES ('l1', 'netlink', 'r1-h1');
INSERT INTO res_object (id, class_id, name) VALUES ('l2', 'netlink', 'r1-h2');

INSERT INTO coredb_dictionary (dict_type, dict_id, dict_name, dict_descr) VALUES ('REFER_TYPE', 'contain', '包含', '包含关系');
INSERT INTO coredb_dictionary (dict_type, dict_id, dict_name, dict_descr) VALUES ('REFER_TYPE', 'connect', '连接', '网络连接');

-- 链路两端：拓扑处理器读UpLinkDevice/DownLinkDevice，编辑器的链路查询读UplinkTo/DownlinkTo
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('ip', 'host', 'ip', 'IP地址', 'string', NULL, 1, NULL, NULL);
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('os', 'host', 'os', '操作系统', 'string', NULL, 2, NULL, NULL);
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('Device', 'host', 'Device', '所在设备', 'reference', NULL, 3, 'router', 'contain');
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('bandwidth', 'netlink', 'bandwidth', '带宽', 'double', 'Mbps', 1, NULL, NULL);
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('UpLinkDevice', 'netlink', 'UpLinkDevice', '上联设备', 'reference', NULL, 2, 'device', 'connect');
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('DownLinkDevice', 'netlink', 'DownLinkDevice', '下联设备', 'reference', NULL, 3, 'device', 'connect');
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('UplinkTo', 'netlink', 'UplinkTo', '上联到', 'reference', NULL, 4, 'device', 'connect');
INSERT INTO res_attribute (id, class_id, code, name, data_type, descr, sort_idx, ref_class_id, ref_type_id) VALUES ('DownlinkTo', 'netlink', 'DownlinkTo', '下联到', 'reference', NULL, 5, 'device', 'connect');

INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('h1', 'ip', 0, '127.0.0.11', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('h1', 'os', 0, 'os-a', 'OS A');
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('h1', 'Device', 0, 'r1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('h2', 'ip', 0, '127.0.0.12', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('h2', 'os', 0, 'os-b', 'OS B');
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l1', 'bandwidth', 0, '1000', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l1', 'UpLinkDevice', 0, 'r1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l1', 'DownLinkDevice', 0, 'h1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l1', 'UplinkTo', 0, 'r1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l1', 'DownlinkTo', 0, 'h1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l2', 'bandwidth', 0, '100', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l2', 'UpLinkDevice', 0, 'r1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l2', 'DownLinkDevice', 0, 'h2', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l2', 'UplinkTo', 0, 'r1', NULL);
INSERT INTO res_attr_value (res_id, attr_id, seq, attr_value, display_value) VALUES ('l2', 'DownlinkTo', 0, 'h2', NULL);

INSERT INTO perf_item (id, class_id, code, name, descr, decimal_size, value_unit) VALUES ('host_cpu', 'host', 'cpuUsage', 'CPU利用率', NULL, 2, '%');
INSERT INTO perf_item (id, class_id, code, name, descr, decimal_size, value_unit) VALUES ('host_mem', 'host', 'memUsage', '内存利用率', NULL, 2, '%');
INSERT INTO perf_item (id, class_id, code, name, descr, decimal_size, value_unit) VALUES ('link_util', 'netlink', 'utilization', '链路利用率', NULL, 2, '%');

INSERT INTO perf_value (res_id, item_id, perf_value, occur_time) VALUES ('h1', 'host_cpu', 35.5, TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO perf_value (res_id, item_id, perf_value, occur_time) VALUES ('h2', 'host_cpu', 72.25, TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO perf_value (res_id, item_id, perf_value, occur_time) VALUES ('h1', 'host_mem', 50, TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO perf_value (res_id, item_id, perf_value, occur_time) VALUES ('l1', 'link_util', 12.5, TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO perf_value (res_id, item_id, perf_value, occur_time) VALUES ('l2', 'link_util', 40, TIMESTAMP '2024-01-01 10:00:00');

INSERT INTO state_item (id, class_id, code, name, descr) VALUES ('dev_avail', 'device', 'available_status', '可用状态', NULL);
INSERT INTO state_item (id, class_id, code, name, descr) VALUES ('dev_alert', 'device', 'alert_lev', '告警级别', NULL);

INSERT INTO state_value (res_id, item_id, state_value, occur_time) VALUES ('h1', 'dev_avail', '1', TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO state_value (res_id, item_id, state_value, occur_time) VALUES ('h2', 'dev_avail', '0', TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO state_value (res_id, item_id, state_value, occur_time) VALUES ('r1', 'dev_avail', '1', TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO state_value (res_id, item_id, state_value, occur_time) VALUES ('h1', 'dev_alert', '20', TIMESTAMP '2024-01-01 10:00:00');
INSERT INTO state_value (res_id, item_id, state_value, occur_time) VALUES ('h2', 'dev_alert', '40', TIMESTAMP '2024-01-01 10:00:00');

INSERT INTO state_dict (item_id, state_value, dict_name) VALUES ('dev_avail', '0', '不可用');
INSERT INTO state_dict (item_id, state_value, dict_name) VALUES ('dev_avail', '1', '可用');
