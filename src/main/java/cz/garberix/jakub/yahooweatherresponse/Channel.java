/*
 * Maps the channel element. Only its required item child is read.
 */
package cz.garberix.jakub.yahooweatherresponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Channel
{
	@Element
	public Item item;
}
