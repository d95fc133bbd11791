-- CoreDB资源库表结构(嵌入式库首次连接且无res_class表时执行)
CREATE TABLE res_class (
  id VARCHAR(64) PRIMARY KEY,
  code VARCHAR(64) NOT NULL,
  name VARCHAR(128) NOT NULL,
  parent_id VARCHAR(64)
);
CREATE TABLE res_object (
  id VARCHAR(64) PRIMARY KEY,
  class_id VARCHAR(64) NOT NULL REFERENCES res_class(id),
  name VARCHAR(256) NOT NULL
);
-- ref_class_id不为空的属性是引用属性，其值(attr_value)为被引用资源的ID
CREATE TABLE res_attribute (
  id VARCHAR(64) PRIMARY KEY,
  class_id VARCHAR(64) NOT NULL REFERENCES res_class(id),
  code VARCHAR(64) NOT NULL,
  name VARCHAR(128) NOT NULL,
  data_type VARCHAR(32) NOT NULL,
  descr VARCHAR(512),
  sort_idx INT DEFAULT 0 NOT NULL,
  ref_class_id VARCHAR(64) REFERENCES res_class(id),
  ref_type_id VARCHAR(64)
);
CREATE TABLE res_attr_value (
  res_id VARCHAR(64) NOT NULL REFERENCES res_object(id),
  attr_id VARCHAR(64) NOT NULL REFERENCES res_attribute(id),
  seq INT DEFAULT 0 NOT NULL,
  attr_value VARCHAR(1024),
  display_value VARCHAR(1024),
  PRIMARY KEY (res_id, attr_id, seq)
);
CREATE TABLE perf_item (
  id VARCHAR(64) PRIMARY KEY,
  class_id VARCHAR(64) NOT NULL REFERENCES res_class(id),
  code VARCHAR(64) NOT NULL,
  name VARCHAR(128) NOT NULL,
  descr VARCHAR(512),
  decimal_size INT DEFAULT 2 NOT NULL,
  value_unit VARCHAR(32)
);
-- 性能项的最新值
CREATE TABLE perf_value (
  res_id VARCHAR(64) NOT NULL REFERENCES res_object(id),
  item_id VARCHAR(64) NOT NULL REFERENCES perf_item(id),
  perf_value DOUBLE PRECISION NOT NULL,
  occur_time TIMESTAMP NOT NULL,
  PRIMARY KEY (res_id, item_id)
);
CREATE TABLE state_item (
  id VARCHAR(64) PRIMARY KEY,
  class_id VARCHAR(64) NOT NULL REFERENCES res_class(id),
  code VARCHAR(64) NOT NULL,
  name VARCHAR(128) NOT NULL,
  descr VARCHAR(512)
);
-- 状态项的最新值
CREATE TABLE state_value (
  res_id VARCHAR(64) NOT NULL REFERENCES res_object(id),
  item_id VARCHAR(64) NOT NULL REFERENCES state_item(id),
  state_value VARCHAR(64) NOT NULL,
  occur_time TIMESTAMP,
  PRIMARY KEY (res_id, item_id)
);
-- 状态值的显示文字
CREATE TABLE state_dict (
  item_id VARCHAR(64) NOT NULL REFERENCES state_item(id),
  state_value VARCHAR(64) NOT NULL,
  dict_name VARCHAR(128) NOT NULL,
  PRIMARY KEY (item_id, state_value)
);
-- 字典：dict_type为REFER_TYPE的行是引用关系类型(res_attribute.ref_type_id)；
-- 没有RES_TYPE行时，资源类型树由res_class生成
CREATE TABLE coredb_dictionary (
  dict_type VARCHAR(32) NOT NULL,
  dict_id VARCHAR(64) NOT NULL,
  dict_name VARCHAR(128),
  dict_descr VARCHAR(512),
  dict_value CLOB,
  PRIMARY KEY (dict_type, dict_id)
);
