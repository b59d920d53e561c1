/*
 * Marks models whose String fields can be filled from XML by the static loadXmlBean; XML parse
 * errors propagate to the caller.
 */
package com.bridanor.common.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * 可由xml配置填充的模型。
 */
public interface IBaseModel {

	/**
	 * 把xml中第一个tag元素的各子元素按同名字段写入model（字符串字段）。
	 */
	static void loadXmlBean(IBaseModel model, String xml, String tag) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		// The root is used if it has the tag itself; otherwise the first descendant with that tag
		// is used, and the method returns when none exists.
		NodeList list = tag.equals(root.getTagName()) ? null : root.getElementsByTagName(tag);
		Element element = list == null ? root : (Element) list.item(0);
		if (element == null) {
			return;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct child elements count; text and comment nodes are skipped and deeper
			// levels are not read.
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			try {
				// getDeclaredField looks only at the model's own class, not its superclasses, and
				// non-String fields are left alone; for example <name> Demo </name> sets the field
				// name to "Demo".
				Field field = model.getClass().getDeclaredField(child.getNodeName());
				if (field.getType() == String.class) {
					field.setAccessible(true);
					field.set(model, child.getTextContent().trim());
				}
			} catch (NoSuchFieldException e) {
				// 模型中没有的配置项忽略
			}
		}
	}
}
