/* Stand-in for the maker's SAX parser, which is not used here: hands parsing on to the JDK's own
 * SAX parser, which gives the qualified name as startElement's third argument. */
package oracle.xml.parser.v2;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class SAXParser extends XMLFilterImpl {
	public SAXParser() throws ParserConfigurationException, SAXException {
		super(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
	}
}
