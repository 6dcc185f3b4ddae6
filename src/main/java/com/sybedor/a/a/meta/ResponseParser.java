/*
 * Parses the XML envelope of each response with a SAX handler, then derives results from the
 * result attribute, the message text and the kss payload. parseUploadResponse turns the attribute
 * into a refusal code or parses the payload as upload JSON. extractOkPayload and parseStatus
 * return the payload and the attribute as they are.
 */
package com.sybedor.a.a.meta;

import com.sybedor.client.errors.ApiException;
import com.sybedor.transfer.ResultCode;
import com.sybedor.core.transfer.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

class ResponseParser {

    public static QueryResult parseUploadResponse(String xml) throws ApiException {
    XmlResponseHandler overAllResult = parseXml(xml);
    QueryResult result = new QueryResult();
    result.message = overAllResult.content;
    // "autoCommit" yields the shared default response and leaves resultCode unset.
    if (overAllResult.xLiveResult.equals("autoCommit")) {
        result.response = UploadResponseImpl.getDefault();
    } else if (overAllResult.xLiveResult.equals("overSpace")
            ||  overAllResult.xLiveResult.equalsIgnoreCase("FileSpaceExceded")) {
        result.resultCode = ResultCode.SpaceOver;
    } else if (overAllResult.xLiveResult.equals("WriteNotPermited")) {
    	result.resultCode = ResultCode.WriteNotPermited;
    } else if (overAllResult.xLiveResult.equals("FileBeenLocked")) {
    	result.resultCode = ResultCode.FileBeenlocked;
    } else {
    	// Any other value, success included, is read as upload JSON from the kss element; a decode
    	// failure propagates as ApiException.
    	UploadResponseImpl info = new UploadResponseImpl();
        if (info.parseResponse(overAllResult.kssBuilder.toString())) {
            result.response = info;
        } else {
            result = null;
        }
        }
        return result;
    }

    public static String extractOkPayload(String xml){
        XmlResponseHandler overAllResult = parseXml(xml);
        String result = null;
        boolean isOk = overAllResult.xLiveResult.equals("ok");
        if (isOk) {
            result = overAllResult.kssBuilder.toString();
        }
        return result;
    }

    public static String parseStatus(String xml){
        XmlResponseHandler handler = parseXml(xml);
        return handler.xLiveResult;
    }

    /**
     * Encodes the string as UTF-8 and feeds it to a new SAX parser on each call. Parse errors are
     * printed and yield null, and the stream is closed either way.
     */
    static XmlResponseHandler parseXml(String xml){
        SAXParser parser;
        BufferedInputStream input = null;
        XmlResponseHandler handler = null;
        try {
            parser = SAXParserFactory.newInstance().newSAXParser();
            input = new BufferedInputStream(new ByteArrayInputStream(xml.getBytes("utf-8")));
            handler = new XmlResponseHandler();
            parser.parse(input, handler);
        } catch (Exception e) {
            e.printStackTrace();
            handler = null;
        }finally {
            StreamUtil.closeQuietly(input);
        }
        return handler;
    }

}
