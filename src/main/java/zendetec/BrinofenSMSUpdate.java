/*
 * Reads a 200 XML reply for two SMS numbers, starting from the defaults in ConfigHelper and
 * replacing each one only when the reply carries a non-blank value. The status and alert elements
 * are matched but ignored. A non-200 code or a missing document leaves both defaults in place for
 * the getters.
 */
package zendetec;

import com.brinofen.mwuaah.util.ConfigHelper;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import zendetec.http.Response;

public class BrinofenSMSUpdate extends WeiboResponse implements Serializable {
	public String registerNumber = ConfigHelper.SMS_REGISTER_NUMBER;
	public String resetPasswordNumber = ConfigHelper.SMS_RESET_PASSWORD_NUMBER;
	public BrinofenSMSUpdate(Response res) throws WeiboException {
		super(res);

		if (res.getStatusCode() == 200 )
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
			    			// Only elements with a child are considered, so an empty regsmscode or
			    			// modismscode keeps the default.
			    			if ( (elem.getFirstChild() != null) )
			    			{
			    				String Value = elem.getFirstChild().getNodeValue();
			    				if (Name.equals("status"))
			    				{

			    				}
			    				else if (Name.equals("alert"))
			    				{

			    				}
			    				else if (Name.equals("regsmscode"))
			    				{
			    					// Whitespace-only values count as absent, so "  " keeps the
			    					// default, while a non-blank value is stored untrimmed.
			    					if(!Value.trim().equals(""))
			    						registerNumber = Value;
			    				}
			    				else if (Name.equals("modismscode"))
			    				{
			    					if(!Value.trim().equals(""))
			    						resetPasswordNumber = Value;
			    				}
			    			}
			    		}
			    	}
			    }
			}
		}
	}
	
	public String getRegisterNumber() {
		return registerNumber;
	}
	
	public String getResetPasswordNumber() {
		return resetPasswordNumber;
	}

}
