/*
 * Parses an XML reply carrying status, alert, msgnum and cycle, and folds both the HTTP code and
 * the parse outcome into one ParseResult that getRespCode returns. On a 200 it walks the root's
 * direct child elements and requires status and alert to be present. It Base64-decodes the alert
 * only when status is not "0". Missing key nodes, a failed decode or any exception during parsing
 * replace the 200 with one of the codes from 1000 up, while a clean parse leaves it at 200.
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

public class BrinofenMMSInfo extends WeiboResponse implements Serializable {
	private String strStatus;
	private String strAlert;
	private String msgnum;
	private String cycle;
	
	/**
	 * Starts as the HTTP status code and is overwritten only by the XML_PARSE_* failure codes, so
	 * success reads as 200, not 0.
	 */
	private int ParseResult;
	private String LOGTAG = "BrinofenMMSInfo";
	
	public static int XML_PARSE_OK = 0;
	public static int XML_PARSE_EXCEPTION = 1000;
	public static int XML_PARSE_NO_ROOT = 1001;
	public static int XML_PARSE_NO_KEY_NODE = 1002;
	public static int XML_PARSE_DECODE_NODE_FAILED = 1003;
	
	public BrinofenMMSInfo(Response res) throws WeiboException {
		super(res);
		
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			try
			{
				Document document = res.asDocument();
				if (document == null)
				{
					Log.e(LOGTAG, "document==num");
					return;
				}
				Element root = document.getDocumentElement();
			    if ( root == null)
			    {
			    	return;
			    }

		    	NodeList items = root.getChildNodes();
	    		Node tempnode = null;
		    	// "status" and "alert" are the required nodes here.
		    	boolean bstatus = false, balert = false;
		    	
		    	for (int i = 0; i < items.getLength(); i++) 
		    	{
		    		final Node node = items.item(i);
		    		if (node.getNodeType() == Node.ELEMENT_NODE) 
	    			{
		    			final Element elem = (Element) node;

		    			if (elem.getNodeName().equals("status"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					strStatus = tempnode.getNodeValue();
		    				}
		    				// The flag is set even when the element is empty, so the key-node
		    				// check tests presence, not content. An empty status leaves strStatus
		    				// null, and the equals call below then throws into the outer catch,
		    				// giving XML_PARSE_EXCEPTION.
		    				bstatus = true;
		    			}
		    			else if(elem.getNodeName().equals("alert"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					strAlert = tempnode.getNodeValue();
		    				}
		    				balert = true;
		    			}
		    			else if(elem.getNodeName().equals("msgnum"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					msgnum = tempnode.getNodeValue();
		    				}
		    			}
		    			else if(elem.getNodeName().equals("cycle"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					cycle = tempnode.getNodeValue();
		    				}
		    			}
	    			}
		    	}

		    	if (!bstatus || !balert) {
					ParseResult = XML_PARSE_NO_KEY_NODE;
					return;
				}
		    	else if (!strStatus.equals("0"))
	    		{
		    		try {
		    			BASE64Decoder b = new BASE64Decoder(strAlert);
		    			strAlert = b.processString();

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

			Log.e(LOGTAG, "status:" + strStatus + "Alert:" + strAlert + "msgnum:" + msgnum + "cycle:" + cycle);
		}
	}
	
	public int getRespCode() {
		return ParseResult;
	}
	
	public String getStatus()
	{
		return strStatus;
	}
}
