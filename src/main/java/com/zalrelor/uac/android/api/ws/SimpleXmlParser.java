/*
 * Parses an XML string once into a DOM tree in the constructor, then answers lookups against it.
 * Both getString and getBundle go through find, which takes the first element with the given tag
 * name anywhere in the document. If parsing fails, the document stays null, and every lookup then
 * acts as if the tag were absent: getString returns null and getBundle returns an empty Bundle.
 */
package com.zalrelor.uac.android.api.ws;

import android.os.Bundle;

import com.zalrelor.uac.android.common.util.LOG;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the account server's XML replies: the text of an element, or the child elements of one as
 * a Bundle of strings.
 */
public class SimpleXmlParser {

    private static final String TAG = "SimpleXmlParser";

    private Document document = null;

    public SimpleXmlParser(String xml) {
        try {
            // A null or malformed xml ends in the catch below and is only logged, so callers learn
            // of the failure only through the absent results.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            LOG.e(TAG, "[xml:" + xml + "] parse failed(Exception)", e);
        }
    }

    public String getString(String tag) {
        Element element = find(tag);
        // getTextContent joins the text of all descendants, so an element that has child elements
        // returns their texts run together.
        return element == null ? null : element.getTextContent();
    }

    public Bundle getBundle(String tag) {
        Bundle bundle = new Bundle();
        Element element = find(tag);
        if (element != null) {
            // Only direct child elements count; text, comments and deeper descendants are skipped.
            // For example, <r><a>1</a><b>2</b></r> with tag "r" gives {a="1", b="2"}, and a
            // repeated child name keeps its last value because putString overwrites.
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    bundle.putString(n.getNodeName(), n.getTextContent());
                }
            }
        }
        return bundle;
    }

    private Element find(String tag) {
        if (document == null) {
            return null;
        }
        NodeList list = document.getElementsByTagName(tag);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }
}
