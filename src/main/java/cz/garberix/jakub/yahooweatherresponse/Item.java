/*
 * Maps the item element and requires its condition child.
 */
package cz.garberix.jakub.yahooweatherresponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Item {
	@Element
	public Condition condition; 
}
