/*
 * Parses an XML reply into seven public strings: status, msgid, alert, update, location, userid
 * and sid. On a 200 it walks the root's direct child elements, storing empty elements as empty
 * strings and leaving absent ones null. Status and msgid must both appear, otherwise ParseResult
 * becomes 1002. When status is not "0" the alert is Base64-decoded in place, and a failure there
 * gives 1003. Any other exception during parsing gives 1000, and a successful parse leaves
 * ParseResult at 200.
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

public class BrinofenUserInfo extends WeiboResponse implements Serializable {
	
	public String Status;
	public String AlertStr;
	public String MsgID;
	public String UpdateStr;
	public String LocationStr;
	public String strUserId;
	public String strSeesionId;
	public int ParseResult;
	public static int XML_PARSE_OK = 0;
	public static int XML_PARSE_EXCEPTION = 1000;
	public static int XML_PARSE_NO_ROOT = 1001;
	public static int XML_PARSE_NO_KEY_NODE = 1002;
	public static int XML_PARSE_DECODE_NODE_FAILED = 1003;
	
	/**
	 * Same scheme as BrinofenMediaUrlInfo, plus userid and sid. Only the alert is Base64-decoded
	 * here. LocationStr is never decoded.
	 */
	public BrinofenUserInfo(Response res) throws WeiboException {
		super(res);
		
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			
			try
			{
				
				Document document = res.asDocument();
				// A missing document or root returns early with ParseResult still 200 and every
				// field null.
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
		    	// Only status and msgid are tracked, so userid and sid may be absent, leaving
		    	// strUserId and strSeesionId null.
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
		    			else if(elem.getNodeName().equals("userid"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					strUserId = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					strUserId = "";
		    				}
		    			}
		    			else if(elem.getNodeName().equals("sid"))
		    			{
		    				tempnode = elem.getFirstChild();
		    				if ( tempnode != null)
		    				{
		    					strSeesionId = tempnode.getNodeValue();
		    				}
		    				else
		    				{
		    					strSeesionId = "";
		    				}
		    			}
	    			}
		    	}

		    	// Both flags are set on presence alone, so an empty status passes this check as ""
		    	// and, because it is not equal to "0", sends the alert to the decoder.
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
			}catch(Exception e)
			{
				// Catches failures from asDocument or the node walk. A decode failure is caught
				// separately above, so it keeps its own code, 1003.
				e.printStackTrace();
				Log.e("XMLPARSE", e.getMessage());
				ParseResult = XML_PARSE_EXCEPTION;
			}
		}

	}

}
