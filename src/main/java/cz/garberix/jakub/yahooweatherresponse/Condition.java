/*
 * Reads the current temperature and description text, both required attributes.
 */
package cz.garberix.jakub.yahooweatherresponse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Condition {

	@Attribute
	public double temp;
	
	@Attribute
	public String text;
}
