/*
 * Root of the feed, named rss, which requires a channel child.
 */
package cz.garberix.jakub.yahooweatherresponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="rss", strict=false)
public class WeatherResponse
{
	@Element
	public Channel channel;
}
