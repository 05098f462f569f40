/*
 * Subclasses set handler before calling parse, and it serves as both content and error handler.
 * Parse errors are printed rather than thrown, so a failing document just stops the callbacks
 * partway and parse returns normally.
 */
package com.cymemex.template.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs the subclass's handler over one whole XML document per parse call. Not namespace-aware, so
 * attributes such as xlink:href are read by their qualified name; external DTDs are never fetched.
 */
public class SaxParser {
	protected DefaultHandler handler;

	public void parse(String xml) {
		// A null document is ignored, and handler receives no callbacks.
		if(xml == null) return;
		// Drops a leading byte order mark left in the string, so the text starts at the prolog or
		// root element.
		if(xml.startsWith("\uFEFF")) xml = xml.substring(1);
		try {
			// A new reader is made for each call, so one parse shares no parser state with
			// another.
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
