/*
 * Reads a 200 response's XML body into three public strings: each direct child element of the root
 * named status, alert or hdid sets the matching field to its first child's value. Any other HTTP
 * code skips parsing, and that code is kept in ParseResult for the caller to check.
 */
package zendetec;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import zendetec.http.Response;

public class BrinofenHardInfo extends WeiboResponse implements Serializable {
	
	public String status;
	public String alert;
	public String hdid;
	/**
	 * Holds the HTTP status code as returned, and parsing never changes it.
	 */
	public int ParseResult;
	public BrinofenHardInfo(Response res) throws WeiboException {
		super(res);
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			Document document = res.asDocument();
			if (document == null)
			{

			}
			else
			{
			    Element root = document.getDocumentElement();
			    if ( root == null)
			    {

			    }
			    else
			    {
			    	NodeList items = root.getChildNodes();
			    	final int nLen = items.getLength();

			    	for (int i = 0; i < nLen; i++) 
			    	{
			    		final Node node = items.item(i);
			    		if ( node instanceof Element) 
		    			{
			    			final Element elem = (Element) node;
			    			String Name = elem.getNodeName();
			    			// Empty elements are skipped, so their fields stay null rather than
			    			// becoming empty strings.
			    			if ( (elem.getFirstChild() != null) )
			    			{
			    				String Value = elem.getFirstChild().getNodeValue();
			    				if (Name.equals("status"))
			    				{
			    					status = Value;
			    				}
			    				else if (Name.equals("alert"))
			    				{
			    					alert = Value;
			    				}
			    				else if (Name.equals("hdid"))
			    				{
			    					hdid = Value;
			    				}
			    			}
			    		}
			    	}
			    }
			}
		}
	}

}
