/*
 * SAX handler that records the result attribute of the xLive element and the text of the s, kss,
 * modTime and fileVer elements. currentElement tracks which of them is open, and text inside any
 * other element is ignored.
 */
package com.sybedor.a.a.meta;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlResponseHandler extends DefaultHandler{
    public String xLiveResult = null;
    public String content = null;
    public String modTime = null;
    public String fileVer = null;
    /**
     * Created only when a kss element starts, so it stays null in a response without one.
     */
    public StringBuilder kssBuilder;
    MetaKey currentElement = MetaKey.other;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String chars = new String(ch, start, length);
        // SAX may split text over several calls; only kss text is accumulated, and the other
        // fields keep just the last chunk.
        if(currentElement == MetaKey.s) {
            content = chars;
        } else if(currentElement == MetaKey.kss) {
            kssBuilder.append(chars);
        } else if (currentElement == MetaKey.fileVer) {
        	fileVer = chars;
        } else if (currentElement == MetaKey.modTime) {
        	modTime = chars;
        }
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any closing tag resets the state, so text that follows a nested child's end inside s or
        // kss is dropped.
        currentElement = MetaKey.other;
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if(qName.equals("xLive")) {
            xLiveResult = attributes.getValue("result");
        } else if(qName.equals("s")){
            currentElement = MetaKey.s;
        } else if(qName.equals("kss")){
            currentElement = MetaKey.kss;
            kssBuilder = new StringBuilder();
        }  else if(qName.equals("modTime")) {
        	currentElement = MetaKey.modTime;
        } else if(qName.equals("fileVer")) {
        	currentElement = MetaKey.fileVer;
        } else {
            currentElement = MetaKey.other;
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
