/*
 * Wraps one org.w3c.dom Element supplied by the caller and passes attribute and text reads and
 * writes straight through to it, with no caching of its own.
 */
package ObnoRix.XML;

import org.freepascal.rtl.TObject;
import org.w3c.dom.Element;

/**
 * An element of an XML DOM, over org.w3c.dom.
 */
public class TElXMLDOMElement extends TObject
{
	protected Element FElement;

	public TElXMLDOMElement(Element AElement)
	{
		FElement = AElement;
	}

	public void setAttribStrings(String Name, String Value)
	{
		// Per DOM, this replaces any existing value of the attribute.
		FElement.setAttribute(Name, Value);
	}

	/**
	 * "" when the attribute is absent.
	 */
	public String getAttribStrings(String Name)
	{
		String result;
		result = FElement.getAttribute(Name);
		return result;
	}

	public void setTextContent(String Value)
	{
		// Per DOM, this replaces all of the element's children with a single text node.
		FElement.setTextContent(Value);
	}

	public String getTextContent()
	{
		String result;
		result = FElement.getTextContent();
		return result;
	}
}
