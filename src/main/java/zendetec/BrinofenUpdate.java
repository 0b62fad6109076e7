/*
 * Reads an XML reply on a 200 into status, alert, newver, desc and url, taking each from its
 * element's first child. The defaults "-1" for status, "0" for newver and "" for url remain when
 * the response is not 200, has no document, or lacks those elements. Alert and desc have no
 * default and stay null in those cases.
 */
package zendetec;

import android.util.Log;

import com.brinofen.mwuaah.util.CommFunc;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import zendetec.http.Response;

/**
 * 版本升级逻辑接口
 */
public class BrinofenUpdate extends WeiboResponse implements Serializable {
	
	public String status = "-1";
	public String alert;
	public String newver = "0";
	public String desc;
	public String url = "";
	public String LOGTAG = "BrinofenUpdate";
	
	/**
	 * Holds the HTTP status code only; no parse outcome is recorded here.
	 */
	public int ParseResult;
	public BrinofenUpdate(Response res) throws WeiboException {
		super(res);
		
		ParseResult = res.getStatusCode();
		if (ParseResult == 200 )
		{
			Document document = res.asDocument();
			if (document == null)
			{
				Log.e(LOGTAG, "document==null");
			}
			else
			{
				CommFunc.PrintLog(Log.WARN, LOGTAG, "1-------------2");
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
			    			// Empty elements are skipped, so an empty url or newver keeps its
			    			// default rather than becoming null.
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
			    				else if (Name.equals("newver"))
			    				{
			    					newver = Value;
			    				}
			    				else if (Name.equals("desc"))
			    				{
			    					desc = Value;
			    				}
			    				else if (Name.equals("url"))
			    				{
			    					url = Value;
			    				}
			    			}
			    		}
			    	}
			    }
			}
		}
	}
}
