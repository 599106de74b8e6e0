package app.parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns the gateway's XML documents into nested maps: {root name: value}. An element with neither
 * attributes nor child elements becomes its text; any other element becomes a HashMap of its
 * attributes and children, where a name that repeats holds an ArrayList. Returns null for text
 * that does not parse.
 */
public class JsonParser {

    public static Map<String, Object> parse(String content) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(content.trim().getBytes("UTF-8")));
            Element root = doc.getDocumentElement();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(root.getTagName(), toValue(root));
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object toValue(Element element) {
        NamedNodeMap attrs = element.getAttributes();
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < attrs.getLength(); i++) {
            map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        boolean hasChild = false;
        java.util.Set<String> lists = new java.util.HashSet<String>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            hasChild = true;
            String name = node.getNodeName();
            Object value = toValue((Element) node);
            Object old = map.get(name);
            if (lists.contains(name)) {
                ((ArrayList<Object>) old).add(value);
            } else if (map.containsKey(name)) {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(old);
                list.add(value);
                map.put(name, list);
                lists.add(name);
            } else {
                map.put(name, value);
            }
        }
        if (!hasChild && attrs.getLength() == 0) {
            return element.getTextContent().trim();
        }
        return map;
    }
}
