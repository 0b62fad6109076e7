/*
 * Parses an XML reply that requires both status and msgid and may carry alert, update and
 * location, each stored as a public string. Empty elements become empty strings, and absent ones
 * stay null. After the walk, the status picks one field to Base64-decode in place: any status
 * other than "0" decodes the alert, while "0" decodes the location. ParseResult stays at the HTTP
 * code on success and becomes 1002 for a missing key node, 1003 for a failed decode, or 1000 for
 * any exception during parsing.
 */
package zendetec;

import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import zendetec.http.BASE64Decoder;
import zendetec.http.Response;

public class BrinofenMediaUrlInfo extends WeiboResponse implements Serializable {
	
	public String Status;
	public String AlertStr;
	public String MsgID;
	public String UpdateStr;
	public String LocationStr;
	/**
	 * Example: a 200 reply with status "0", msgid "7" and a decodable location ends with
	 * ParseResult 200; the same reply without msgid ends with 1002.
	 */
	public int ParseResult;
	
	public static int XML_PARSE_OK = 0;
	public static int XML_PARSE_EXCEPTION = 1000;
	public static int XML_PARSE_NO_ROOT = 1001;
	public static int XML_PARSE_NO_KEY_NODE = 1002;
	public static int XML_PARSE_DECODE_NODE_FAILED = 1003;
	
	public BrinofenMediaUrlInfo(Response res) throws WeiboException {
		super(res);
		
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			try
			{
				Document document = res.asDocument();
				if (document == null)
				{
					return;
				}
				Element root = document.getDocumentElement();
			    if ( root == null)
			    {
			    	return;
			    }

		    	NodeList items = root.getChildNodes();
		    	// These flags track presence only, so an element that exists but is empty still
		    	// satisfies the check below.
		    	boolean bstatus = false, bmsgid = false;
		    	
		    	for (int i = 0; i < items.getLength(); i++) 
		    	{
		    		final Node node = items.item(i);
		    		if (node.getNodeType() == Node.ELEMENT_NODE) 
	    			{
		    			final Element elem = (Element) node;
		    			Node tempnode = null;
		    			if (elem.getNodeName().equals("status"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					Status = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					Status = "";
		    				}
		    				
		    				bstatus = true;
		    			}
		    			else if(elem.getNodeName().equals("msgid"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					MsgID = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					MsgID = "";
		    				}
		    				bmsgid = true;
		    			}
		    			else if(elem.getNodeName().equals("alert"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					AlertStr = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					AlertStr = "";
		    				}
		    			}
		    			else if(elem.getNodeName().equals("update"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					UpdateStr = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					UpdateStr = "";
		    				}
		    			}
		    			else if(elem.getNodeName().equals("location"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					LocationStr = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					LocationStr = "";
		    				}
		    			}
	    			}
		    	}

		    	// This check runs before any decoding, so a reply lacking msgid is rejected even
		    	// when status is present, and no field is decoded.
		    	if (!bstatus || !bmsgid) {
					ParseResult = XML_PARSE_NO_KEY_NODE;
					return;
				}
		    	else if (!Status.equals("0"))
	    		{
		    		try {
		    			
		    			BASE64Decoder b = new BASE64Decoder(AlertStr);
		    			AlertStr = b.processString();

		    		}catch(Exception x)
		    		{
		    			ParseResult = XML_PARSE_DECODE_NODE_FAILED;
		    			return;
		    		}
	    		}
		    	else
		    	{
		    		try {
		    			
		    			BASE64Decoder b = new BASE64Decoder(LocationStr);
		    			LocationStr = b.processString();

		    		}catch(Exception x)
		    		{
		    			ParseResult = XML_PARSE_DECODE_NODE_FAILED;
		    			return;
		    		}
		    	}
			}catch(Exception e)
			{
				e.printStackTrace();
				Log.e("XMLPARSE", e.getMessage());
				ParseResult = XML_PARSE_EXCEPTION;
			}
		}
	}
}
