package com.callaria.mEditor.rpc.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.mEditor.rpc.graph.entity.GraphProcessItem;

/**
 * The graph processors the editor offers, with their parameters.
 */
public class GraphProcessFacadeTest {

	@Test
	public void processorsAndTheirParams() {
		GraphProcessFacade facade = new GraphProcessFacade();
		List<GraphProcessItem> items = facade.getAllProcessors();
		assertEquals(3, items.size());
		GraphProcessItem reference = items.get(0);
		assertEquals("Reference", reference.getCode());
		assertEquals("资源引用关系处理", reference.getName());
		assertEquals("RES_ID", reference.getParamList().get(0).getCode());

		List<GraphProcessParam> params = facade.getAllParamsByCode("NetworkLink");
		assertEquals(items.get(1).getParamList(), params);
		assertNull(facade.getAllParamsByCode("Nothing"));
	}
}
