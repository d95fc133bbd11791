/*
 * Lets a driver query accept filters before execution and hand back the ones left for in-memory
 * filtering.
 */
package com.callaria.live.data.enginer.helper;

import java.util.List;

import com.callaria.live.data.enginer.QueryFilter;

/**
 * 可由驱动的IQuery实现：引擎在prepare/executeQuery之前交给它过滤条件，
 * 返回查询未消费的条件，由引擎在内存中执行；已消费的条件不再在内存中过滤。
 */
public interface IFilterableQuery {

	List<QueryFilter> pushFilters(List<QueryFilter> filters);
}
