// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.io.graphml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

import com.callaria.mRavis.io.graphml.reader.GraphMLParseException;
import com.callaria.mRavis.io.graphml.reader.UserDatumInputHandler;
import com.callaria.mRavis.io.graphml.writer.GraphMLWriteException;
import com.callaria.mRavis.io.graphml.writer.UserDatumOutputHandler;
import com.callaria.mRavis.model.DataHolder;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.DefaultModelItem;
import com.callaria.mRavis.model.DefaultNode;
import com.callaria.mRavis.model.DefaultPort;
import com.callaria.mRavis.model.DefaultVisualStyle;
import com.callaria.mRavis.model.IEdge;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.INode;
import com.callaria.mRavis.model.IPort;
import com.callaria.mRavis.model.IVisualStyle;
import com.callaria.mRavis.model.TextEditNode;

/**
 * Reads and writes a DefaultGraph as GraphML. Labels, styles, texts and port offsets use keys of
 * their own; other keys with an attr.name go to the registered user-datum handlers. All that is
 * left (geometry, unknown keys, elements and attributes) stays with its item and is written back.
 * Elements are matched by local name, with or without the GraphML namespace.
 */
public class GraphMLIOHandler {

	private static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";

	/** Holds the identifier attribute of a style data element. */
	private static final Namespace STYLE_NS = Namespace.get("style", "urn:graph-model:style");

	/** Declared for the callaria prefix when a style uses it without declaring it. */
	private static final String STYLE_PREFIX_URI = "urn:callaria";

	private static final String LABEL = "model.label";

	private static final String STYLE = "model.style";

	private static final String TEXT = "model.text";

	private static final String LOCATION = "model.location";

	private final List<UserDatumInputHandler> inputHandlers = new ArrayList<UserDatumInputHandler>();

	private final Map<String, UserDatumOutputHandler> outputHandlers = new HashMap<String, UserDatumOutputHandler>();

	public GraphMLIOHandler() {
	}

	public void addInputHandler(UserDatumInputHandler handler) {
		inputHandlers.add(handler);
	}

	/** Registers a handler for the user data of one scope. Graph user data is written always. */
	public void addOutputHandler(UserDatumOutputHandler handler, String scope) {
		outputHandlers.put(scope, handler);
	}

	// ------------------------------------------------------------------ reading

	/** Reads the first graph of the document into graph, and closes the stream. */
	public void read(IGraph graph, InputStream in) throws GraphMLParseException {
		Document doc;
		try {
			doc = newReader().read(in);
		} catch (DocumentException e) {
			throw new GraphMLParseException("GraphML is not well-formed: " + e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing was lost
			}
		}
		if (!(graph instanceof DefaultGraph)) {
			throw new GraphMLParseException("cannot read into " + graph);
		}
		new Reading((DefaultGraph) graph, doc.getRootElement()).run();
	}

	private static SAXReader newReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// the parser keeps its defaults
		}
		return reader;
	}

	/** One read: consumed data is removed from the elements, and what remains is kept. */
	private class Reading {

		private final DefaultGraph graph;

		private final Element root;

		private final Map<String, Element> keys = new HashMap<String, Element>();

		private final Set<String> consumedKeys = new HashSet<String>();

		private final Map<String, DefaultNode> nodesById = new HashMap<String, DefaultNode>();

		private final List<Element> keptElements = new ArrayList<Element>();

		Reading(DefaultGraph graph, Element root) {
			this.graph = graph;
			this.root = root;
		}

		void run() throws GraphMLParseException {
			reserveIds(root);
			for (Element key : root.elements("key")) {
				keys.put(key.attributeValue("id"), key);
			}
			Element graphEl = root.element("graph");
			if (graphEl != null) {
				readData(graph, graphEl, GraphMLConstants.SCOPE_GRAPH);
				for (Element nodeEl : graphEl.elements("node")) {
					readNode(nodeEl);
				}
				for (Element edgeEl : graphEl.elements("edge")) {
					readEdge(edgeEl);
				}
				stripBlanks(graphEl);
			}
			// a key goes when the model took its data and no kept data still names it
			Set<String> referenced = new HashSet<String>();
			collectKeyRefs(root, referenced);
			for (Element kept : keptElements) {
				collectKeyRefs(kept, referenced);
			}
			for (String id : consumedKeys) {
				if (!referenced.contains(id)) {
					root.remove(keys.get(id));
				}
			}
			stripBlanks(root);
			root.detach();
			graph.setKept(root);
		}

		private void reserveIds(Element el) {
			if (("node".equals(el.getName()) || "edge".equals(el.getName())) && el.attributeValue("id") != null) {
				graph.reserveId(el.attributeValue("id"));
			}
			for (Element child : el.elements()) {
				reserveIds(child);
			}
		}

		private void readNode(Element nodeEl) throws GraphMLParseException {
			boolean text = false;
			for (Element data : nodeEl.elements("data")) {
				text |= TEXT.equals(keyName(data));
			}
			String id = nodeEl.attributeValue("id");
			DefaultNode node = (DefaultNode) (text ? graph.createTextEditNode(id) : graph.createNode(id));
			nodesById.put(node.getId(), node);
			readData(node, nodeEl, GraphMLConstants.SCOPE_NODE);
			for (Element portEl : nodeEl.elements("port")) {
				double[] location = null;
				for (Element data : portEl.elements("data")) {
					if (LOCATION.equals(keyName(data))) {
						String[] xy = data.getTextTrim().split(",");
						try {
							location = new double[] { Double.parseDouble(xy[0]), Double.parseDouble(xy[1]) };
						} catch (RuntimeException e) {
							throw new GraphMLParseException("bad port location: " + data.getText(), e);
						}
						consume(portEl, data);
					}
				}
				DefaultPort port = node.addPort(portEl.attributeValue("name"), location);
				keep(port, portEl);
			}
			keep(node, nodeEl);
		}

		private void readEdge(Element edgeEl) throws GraphMLParseException {
			IPort source = port(edgeEl, "source", "sourceport");
			IPort target = port(edgeEl, "target", "targetport");
			DefaultModelItem edge = (DefaultModelItem) graph.createEdge(edgeEl.attributeValue("id"), source, target);
			readData(edge, edgeEl, GraphMLConstants.SCOPE_EDGE);
			keep(edge, edgeEl);
		}

		private IPort port(Element edgeEl, String nodeAttr, String portAttr) throws GraphMLParseException {
			DefaultNode node = nodesById.get(edgeEl.attributeValue(nodeAttr));
			if (node == null) {
				throw new GraphMLParseException("edge " + edgeEl.attributeValue("id") + " names an unknown " + nodeAttr
						+ " node: " + edgeEl.attributeValue(nodeAttr));
			}
			return node.getPort(edgeEl.attributeValue(portAttr));
		}

		/** Takes the data of an item that the model or a handler understands, then key defaults. */
		private void readData(DataHolder owner, Element el, String scope) {
			for (Element data : el.elements("data")) {
				String name = keyName(data);
				if (LABEL.equals(name) && owner instanceof DefaultModelItem) {
					((DefaultModelItem) owner).setLabel(data.getText());
				} else if (STYLE.equals(name) && owner instanceof DefaultModelItem) {
					((DefaultModelItem) owner).setVisualStyle(readStyle(data));
				} else if (TEXT.equals(name) && owner instanceof TextEditNode) {
					((TextEditNode) owner).setText(data.getText());
				} else if (name == null || !userDatum(owner, name, data)) {
					continue;
				}
				consume(el, data);
			}
			for (Element key : keys.values()) {
				String name = keyName(key);
				String keyFor = key.attributeValue("for");
				Element def = key.element("default");
				if (def != null && owner.getUserDatum(name) == null
						&& (scope.equals(keyFor) || "all".equals(keyFor)) && userDatum(owner, name, def)) {
					consumedKeys.add(key.attributeValue("id"));
				}
			}
		}

		private boolean userDatum(DataHolder owner, String name, Element data) {
			if (name == null || name.equals(LABEL) || name.equals(STYLE) || name.equals(TEXT) || name.equals(LOCATION)) {
				return false;
			}
			Element key = "data".equals(data.getName()) ? keys.get(data.attributeValue("key")) : data.getParent();
			for (UserDatumInputHandler handler : inputHandlers) {
				String handlerName = handler.keyName(key);
				if (handlerName != null) {
					handler.parseData(owner, handlerName, data);
					return true;
				}
			}
			return false;
		}

		/** The attr.name of a key element, or of the key that a data element names. */
		private String keyName(Element el) {
			Element key = "key".equals(el.getName()) ? el : keys.get(el.attributeValue("key"));
			return key == null ? null : key.attributeValue("attr.name");
		}

		private void consume(Element parent, Element data) {
			consumedKeys.add(data.attributeValue("key"));
			parent.remove(data);
		}

		private void keep(DataHolder item, Element el) {
			el.detach();
			stripBlanks(el);
			item.setKept(el);
			keptElements.add(el);
		}
	}

	private static IVisualStyle readStyle(Element data) {
		List<Element> children = data.elements();
		String content = children.isEmpty() ? data.getText() : children.get(0).asXML();
		String identifier = data.attributeValue("identifier");
		if (identifier == null && !children.isEmpty()) {
			identifier = children.get(0).attributeValue("identifier");
		}
		return new DefaultVisualStyle(identifier == null ? "" : identifier,
				content.length() == 0 ? null : content);
	}

	private static void collectKeyRefs(Element el, Set<String> refs) {
		if ("data".equals(el.getName())) {
			refs.add(el.attributeValue("key"));
		}
		for (Element child : el.elements()) {
			collectKeyRefs(child, refs);
		}
	}

	/** Drops the indentation between the structural elements, so that output is not indented twice. */
	private static void stripBlanks(Element el) {
		for (Node node : new ArrayList<Node>(el.content())) {
			if (node.getNodeType() == Node.TEXT_NODE && node.getText().trim().length() == 0) {
				el.remove(node);
			}
		}
	}

	// ------------------------------------------------------------------ writing

	/** The whole document, UTF-8 declared. */
	public String write(IGraph graph) throws GraphMLWriteException {
		try {
			return new Writing((DefaultGraph) graph).run();
		} catch (Exception e) {
			throw new GraphMLWriteException("cannot write the graph as GraphML: " + e, e);
		}
	}

	/** One write: copies of the kept elements, with the model's data and items put back in. */
	private class Writing {

		private final DefaultGraph graph;

		private Element root;

		private Namespace ns;

		private final Set<String> takenKeyIds = new HashSet<String>();

		private final Map<String, String> keyIds = new HashMap<String, String>();

		private final List<Element> newKeys = new ArrayList<Element>();

		private int nextKey;

		Writing(DefaultGraph graph) {
			this.graph = graph;
		}

		String run() throws IOException {
			root = graph.getKept() != null ? graph.getKept().createCopy()
					: DocumentHelper.createElement(QName.get("graphml", GRAPHML_NS));
			ns = root.getNamespace();
			for (Element key : root.elements("key")) {
				takenKeyIds.add(key.attributeValue("id"));
			}
			Element graphEl = root.element("graph");
			if (graphEl == null) {
				graphEl = root.addElement(QName.get("graph", ns));
				graphEl.addAttribute("id", "G");
				graphEl.addAttribute("edgedefault", "directed");
			}
			UserDatumOutputHandler graphHandler = outputHandlers.get(GraphMLConstants.SCOPE_GRAPH);
			List<Element> head = userData(graph, graphHandler != null ? graphHandler : new UserDatumOutputHandler(),
					GraphMLConstants.SCOPE_GRAPH);
			graphEl.content().addAll(0, head);
			for (INode node : graph.getNodes()) {
				graphEl.add(writeNode((DefaultNode) node));
			}
			for (IEdge edge : graph.getEdges()) {
				graphEl.add(writeEdge((DefaultModelItem) edge));
			}
			root.content().addAll(root.content().indexOf(graphEl), newKeys);

			StringWriter out = new StringWriter();
			OutputFormat format = new OutputFormat();
			format.setEncoding("UTF-8");
			format.setTrimText(false);
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(DocumentHelper.createDocument(root));
			writer.close();
			return out.toString();
		}

		private Element writeNode(DefaultNode node) {
			Element el = item(node, "node");
			List<Element> head = itemData(node, GraphMLConstants.SCOPE_NODE);
			if (node instanceof TextEditNode) {
				String text = ((TextEditNode) node).getText();
				head.add(data(TEXT, "node", text == null ? "" : text));
			}
			for (DefaultPort port : node.getPorts()) {
				Element portEl = port.getKept() != null ? port.getKept().createCopy()
						: DocumentHelper.createElement(QName.get("port", ns));
				portEl.addAttribute("name", port.getName());
				if (port.getLocation() != null) {
					portEl.content().add(0, data(LOCATION, "port", port.getLocation()[0] + "," + port.getLocation()[1]));
				}
				head.add(portEl);
			}
			el.content().addAll(0, head);
			return el;
		}

		private Element writeEdge(DefaultModelItem edge) {
			Element el = item(edge, "edge");
			endpoint(el, ((IEdge) edge).getSourcePort(), "source", "sourceport");
			endpoint(el, ((IEdge) edge).getTargetPort(), "target", "targetport");
			el.content().addAll(0, itemData(edge, GraphMLConstants.SCOPE_EDGE));
			return el;
		}

		private void endpoint(Element el, IPort port, String nodeAttr, String portAttr) {
			el.addAttribute(nodeAttr, port.getOwner().getId());
			// a null value removes the attribute
			el.addAttribute(portAttr, port instanceof DefaultPort ? ((DefaultPort) port).getName() : null);
		}

		private Element item(DefaultModelItem item, String name) {
			Element el = item.getKept() != null ? item.getKept().createCopy()
					: DocumentHelper.createElement(QName.get(name, ns));
			el.addAttribute("id", item.getId());
			return el;
		}

		/** Label, style and the user data of the scope, when a handler is registered for it. */
		private List<Element> itemData(DefaultModelItem item, String scope) {
			List<Element> list = new ArrayList<Element>();
			if (item.getLabel() != null) {
				list.add(data(LABEL, "all", item.getLabel()));
			}
			if (item.getVisualStyle() != null) {
				list.add(writeStyle(item.getVisualStyle()));
			}
			if (outputHandlers.get(scope) != null) {
				list.addAll(userData(item, outputHandlers.get(scope), scope));
			}
			return list;
		}

		private List<Element> userData(DataHolder item, UserDatumOutputHandler handler, String scope) {
			List<Element> list = new ArrayList<Element>();
			for (Map.Entry<String, String> entry : handler.values(item).entrySet()) {
				list.add(data(entry.getKey(), scope, entry.getValue()));
			}
			return list;
		}

		private Element writeStyle(IVisualStyle style) {
			Element el = data(STYLE, "all", null);
			if (style.identifier() != null) {
				el.addAttribute(QName.get("identifier", STYLE_NS), style.identifier());
			}
			String content = style.getContent();
			if (content != null) {
				Element contentEl = parseStyle(content);
				if (contentEl != null) {
					el.add(contentEl.detach());
				} else {
					el.setText(content);
				}
			}
			return el;
		}

		/** The root element of a style, declaring the style prefix when the style does not, or null. */
		private Element parseStyle(String content) {
			for (String declaration : new String[] { "", " xmlns:callaria=\"" + STYLE_PREFIX_URI + "\"" }) {
				try {
					Document doc = newReader().read(new StringReader("<w" + declaration + ">" + content + "</w>"));
					List<Element> roots = doc.getRootElement().elements();
					return roots.isEmpty() ? null : roots.get(0);
				} catch (DocumentException e) {
					// an unbound prefix: tried again with it declared
				}
			}
			return null;
		}

		private Element data(String name, String scope, String value) {
			Element el = DocumentHelper.createElement(QName.get("data", ns));
			el.addAttribute("key", keyId(name, scope));
			if (value != null) {
				el.setText(value);
			}
			return el;
		}

		/** The id of the key for a name and scope, declared on first use with an id no kept key has. */
		private String keyId(String name, String scope) {
			String id = keyIds.get(scope + "\n" + name);
			if (id == null) {
				do {
					id = "d" + nextKey++;
				} while (takenKeyIds.contains(id));
				keyIds.put(scope + "\n" + name, id);
				Element key = DocumentHelper.createElement(QName.get("key", ns));
				key.addAttribute("id", id);
				key.addAttribute("for", scope);
				key.addAttribute("attr.name", name);
				key.addAttribute("attr.type", "string");
				newKeys.add(key);
			}
			return id;
		}
	}
}
