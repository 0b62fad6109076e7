/*
 * Parses an XML reply with a status and an optional alert, building its own DOM parser instead of
 * using the response's document. The text is trimmed and parsed with doctype declarations refused
 * where the parser supports it. Status must be present, and when it is not "0" the alert is
 * Base64-decoded in place. ParseResult keeps the HTTP code on success and becomes 1002, 1003 or
 * 1000 for a missing status, a failed decode or any other exception.
 */
package zendetec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import zendetec.http.BASE64Decoder;
import zendetec.http.Response;

public class BrinofenMediaUrlId extends WeiboResponse implements Serializable {
	
	public String Status;
	public String AlertStr;
	public int ParseResult;

	
	public static int XML_PARSE_OK = 0;
	public static int XML_PARSE_EXCEPTION = 1000;
	public static int XML_PARSE_NO_ROOT = 1001;
	public static int XML_PARSE_NO_KEY_NODE = 1002;
	public static int XML_PARSE_DECODE_NODE_FAILED = 1003;
	
	public BrinofenMediaUrlId(Response res) throws WeiboException {
		super(res);
		
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				// Rejecting any DOCTYPE turns off inline entity and external DTD processing.
				// Parsers that do not recognise this feature throw, and the exception is caught so
				// that parsing still goes ahead.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}catch(ParserConfigurationException x)
			{
				// the parser does not know this feature; parse without it
			}
		    try
		    {
			    DocumentBuilder builder = factory.newDocumentBuilder();
				// Trimming drops leading whitespace, which an XML parser rejects before an XML
				// declaration; getBytes uses the platform default charset.
				InputStream is = new ByteArrayInputStream(res.asString().trim().getBytes());
			    Document document = builder.parse(is);
			    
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
		    	boolean bstatus = false;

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
		    					// An empty status becomes an empty string rather than null, so the
		    					// equals check below cannot throw. An empty status still counts as
		    					// present and, not being "0", leads to decoding the alert.
		    					Status = "";
		    				}
		    				
		    				bstatus = true;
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
	    			}

		    	}

		    	if (!bstatus) {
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
				e.printStackTrace();
				ParseResult = XML_PARSE_EXCEPTION;
			}
		}
	}

}
