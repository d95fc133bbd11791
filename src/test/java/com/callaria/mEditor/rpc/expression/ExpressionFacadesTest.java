/*
 * Checks expression evaluation and chart rendering as the editor requests them, on a temporary
 * work copy; coredb.jdbc.path points at the copy's jdbc.properties so data-set queries use its
 * database. The first test builds a small graph with the structure and element helpers, filters it
 * by the TYPE property and evaluates an expression on the elements kept, then evaluates a script
 * that returns a map for one element. The second sends a JSON chart request over the
 * DEFAULT_RDB_PERFORMANCE data set and checks the XML produced per chart type, including no
 * matching rows and input that is not JSON.
 */
package com.callaria.mEditor.rpc.expression;

import static org.junit.Assert.assertEquals;

import com.callaria.live.expression.entity.BSHExpression;
import com.callaria.live.expression.entity.ExtProperty;
import com.callaria.live.expression.entity.GraphModel;
import com.callaria.live.expression.entity.GraphStructure;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Effect expressions and filters over a graph model, and chart data of a data set, as the
 * editor asks for them, on a copy of the shipped work directory.
 */
public class ExpressionFacadesTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		File work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", work.getAbsolutePath() + "/conf/jdbc.properties");
	}

	@Test
	public void effectExpressionOverFilteredElementsAndSubGraphs() {
		// The sub-graph holds one host s1 bound to resource h2; the graph element g itself has no
		// resource.
		GraphStructure sub = structure("sub", element("s1", "h2", "node", "host"));
		GraphModel subGraph = element("g", null, "graph", "graph");
		subGraph.setGraphStructure(sub);
		GraphStructure graph = structure("main", element("n1", "h1", "node", "host"), element("n2", "r1", "node", "router"),
				subGraph);
		BSHExpression exp = new BSHExpression("color", "\"h1\".equals(instId) ? \"green\" : \"red\"", null);

		// TYPE:host|graph keeps elements whose TYPE property is host or graph, so n1 and g stay
		// and router n2 is dropped; instId is the element's resource id, so only h1 gives green.
		List<GraphModel> kept = ExpCalculateFacade.calculateExpression("TYPE:host|graph", Arrays.asList(exp), graph, false);
		assertEquals(2, kept.size());
		assertEquals("n1=green", kept.get(0).getId() + "=" + kept.get(0).getExps().get(0).getValue());
		// a sub-graph without a resource takes the value of its first reporting element
		assertEquals("g=red", kept.get(1).getId() + "=" + kept.get(1).getExps().get(0).getValue());

		// This facade runs the script with the element as model and returns the map it builds;
		// element 1 is n2 with resource r1, so color is red.
		Object value = ExpressionCalFacade.calculateExpression(
				"Map m = new HashMap(); m.put(\"color\", \"h1\".equals(model.getResId()) ? \"green\" : \"red\"); m;",
				graph.getGraphElements().get(1), false).get("color");
		assertEquals("red", value);
	}

	@Test
	public void chartDataOfADataSetRenderedByChartType() {
		// Keeps performance rows whose item code is cpuUsage, uses RES_NAME as category and
		// PERF_VALUE doubled as the measure, summed per category.
		String data = "{\"DATASET\":\"DEFAULT_RDB_PERFORMANCE\","
				+ "\"FILTER\":[{\"expression\":\"row[\\\"PERF_ITEM_CODE\\\"]\",\"operation\":\"=\",\"value\":\"cpuUsage\"}],"
				+ "\"DATA\":[{\"userDatumKey\":\"dataCategory\",\"fieldKey\":\"RES_NAME\",\"fieldDisplay\":\"资源\"},"
				+ "{\"userDatumKey\":\"dataMeasure\",\"fieldKey\":\"PERF_VALUE\",\"field\":\"row['PERF_VALUE'] * 2\","
				+ "\"fieldDisplay\":\"CPU\",\"calculate\":\"sum\"}]}";
		ExpressionCalFacade facade = new ExpressionCalFacade();
		// an unlisted type with two data items is a single-series chart
		assertEquals("<data xAxisName=\"资源\" yAxisName=\"CPU\"><set label=\"web-01\" value=\"71.0\"/>"
				+ "<set label=\"db-01\" value=\"144.5\"/></data>", facade.renderFusionChartData("Column2D", "", data));
		// With maximum in place of sum the gauge dial shows the largest doubled value, 144.5.
		String gauge = facade.renderFusionChartData("AngularGauge", "", data.replace("sum", "maximum"));
		assertEquals(true, gauge.contains("<dial value=\"144.5\""));
		// no row matches the filter
		assertEquals(true, facade.renderFusionChartData("AngularGauge", "", data.replace("cpuUsage", "none")).contains("<dial "));
		// Input that is not JSON yields an empty string rather than an exception.
		assertEquals("", facade.renderFusionChartData("Column2D", "", "not json"));
	}

	/**
	 * Wraps the elements in a new ArrayList, so the list set on the structure is modifiable,
	 * unlike Arrays.asList alone.
	 */
	private static GraphStructure structure(String id, GraphModel... elements) {
		GraphStructure structure = new GraphStructure();
		structure.setId(id);
		structure.setGraphElements(new ArrayList<GraphModel>(Arrays.asList(elements)));
		return structure;
	}

	/**
	 * Each element carries a single extended property TYPE, the key the filter strings match on.
	 */
	private static GraphModel element(String id, String resId, String type, String typeProperty) {
		GraphModel model = new GraphModel();
		model.setId(id);
		model.setResId(resId);
		model.setType(type);
		ExtProperty property = new ExtProperty();
		property.setKey("TYPE");
		property.setValue(typeProperty);
		model.setPropertys(new ArrayList<ExtProperty>(Arrays.asList(property)));
		return model;
	}
}
