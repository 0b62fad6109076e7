/*
 * Reads status and alert from a 200 XML reply into public strings, then logs both at error level
 * once the root's children have been walked. Nothing is required or decoded: absent or empty
 * elements leave their field null, and ParseResult only ever holds the HTTP code.
 */
package zendetec;

import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import zendetec.http.Response;

public class BrinofenUserBehavInfo extends WeiboResponse implements Serializable {
	
	public String status;
	public String alert;
	public String LOGTAG = "BrinofenUserBehavInfo";
	
	public int ParseResult;
	public BrinofenUserBehavInfo(Response res) throws WeiboException {
		super(res);
		
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			Document document = res.asDocument();
			if (document == null)
			{
				Log.e(LOGTAG, "document==num");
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
			    	// Reused across iterations, but it is reassigned before each read, so a value
			    	// from an earlier element never carries into a later one.
			    	Node tempnode = null;
			    	final int nLen = items.getLength();

			    	for (int i = 0; i < nLen; i++) 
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
			    					status = tempnode.getNodeValue();
			    				}

			    			}
			    			else if(elem.getNodeName().equals("alert"))
			    			{
			    				tempnode = elem.getFirstChild();
			    				if ( tempnode != null)
			    				{
			    					alert = tempnode.getNodeValue();
			    				}
			    			}
		    			}
			    	}
			    	// Runs only when a root element exists; a null document logs its own message
			    	// above instead.
			    	Log.e("BrinofenUserBehavInfo", "sendUserBehav:" + status + "alert:" + alert);
			    }
			}
		}
	}
}
