package oracle.sysman.ccr.ocmSDK.websvc;

import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parses the body of one response. It keeps the STATUS code and MESSAGE text found outside
 * REQUEST_DATA, and forwards the events inside REQUEST_DATA to the caller's handler, which may be
 * null.
 */
public class 
WebsvcResponse 
	implements ContentHandler	{

	public final static int SUCCESS = 0;

	WebsvcResponse(HTTPResponse theResponse, ContentHandler responseDataHandler) 
			throws HttpClientException,
						HttpServerException,
						CommunicationsException,
						UnexpectedWebsvcException
	{
		try {	// these may throw IOException ParseException  ModuleException...
			m_intHttpResponseCode = theResponse.getStatusCode();
			m_strHttpResponseLine = theResponse.getReasonLine();			
			// The status is checked before the body is read, so a 4xx or 5xx body never reaches
			// the parser. All other codes, 3xx included, are parsed.
			checkHttpResponseCode(m_intHttpResponseCode);
			this.m_responseDataHandler = responseDataHandler;			
			parseResponse(theResponse.getText());
		}
		catch (IOException ex) { throw new CommunicationsException(ex); }
		catch (ModuleException ex) { throw new UnexpectedWebsvcException(ex); }
		catch (SAXException ex) { throw new UnexpectedWebsvcException(ex); }
		catch (ParseException ex) { throw new UnexpectedWebsvcException(ex); }
	}

	private 
	void beginRequestSubDocument() { m_intRequestLevel++; }

	public void characters(char[] ch, int start, int length)
		throws SAXException 
	{
		if (inRequestSubDocument()) {
			if (this.m_responseDataHandler != null)  {
				this.m_responseDataHandler.characters(ch, start, length);
			}
		}
		else 
		{ 
			// Chunks are appended because a parser may split one text node across several calls.
			if (this.m_strCurrentElement.equals(this.STATUS_MESSAGE_ELEMENT)) {
				this.m_sbRequestStatusLine.append(ch, start, length);
			}
		}
	}//characters

	/**
	Throws proper error conditions based on the HTTP return code
	*/
	private
	void checkHttpResponseCode(int httpResponseCode)
			throws		HttpClientException,
							HttpServerException,
							UnexpectedWebsvcException
	{
			// a 404 is not reported as a client error but wrapped as an unexpected one
				if (httpResponseCode == 404) {
						// A 404 reaches the caller as UnexpectedWebsvcException wrapping the
						// client exception, not as HttpClientException.
						HttpClientException realException = new HttpClientException(httpResponseCode);
						throw new UnexpectedWebsvcException(realException); 
				}

				if ((httpResponseCode >= 400) && (httpResponseCode < 500)) {
					throw new HttpClientException(httpResponseCode);
				}

				if ((httpResponseCode >= 500) && (httpResponseCode < 600)) {
					throw new HttpServerException(httpResponseCode);
				}
	} //checkHttpResponseCode


	public void endDocument()
		throws SAXException 
	{
	}//endDocument

	public void endElement(String uri, String localName, String qName)
		throws SAXException 
	{
		if (inRequestSubDocument()) {
			// the end of REQUEST_DATA itself, like its start, is not forwarded
			endRequestSubDocument();
			if (inRequestSubDocument() && this.m_responseDataHandler != null)
				this.m_responseDataHandler.endElement( uri, localName, qName);			
		}
		// Pops the element closed here. The stack, not the level counter, supplies the current
		// element for text outside REQUEST_DATA.
		this.m_vectorLifoElements.remove(this.m_vectorLifoElements.size() - 1);

		if (this.m_vectorLifoElements.size() != 0)
		{
			m_strCurrentElement = (String)this.m_vectorLifoElements.elementAt(this.m_vectorLifoElements.size() - 1);
		}
		else
		{
			m_strCurrentElement = null;
		}
	}//endElement

	public void endPrefixMapping(String prefix)
		throws SAXException 
	{
		// pass through
		if (inRequestSubDocument())
			if (this.m_responseDataHandler != null)
				this.m_responseDataHandler.endPrefixMapping( prefix);
	}

	private 
	void endRequestSubDocument() { m_intRequestLevel--; }
	
	public
	String getCurrentElement() { return this.m_strCurrentElement; }

	/**
	 Returns the reason phrase of the returned HTTP response.
	 @return the reason phrase as a String
	*/
	public
	String getHttpResponseMessage() { return m_strHttpResponseLine; }

	/**
	@return the HTTP Response Code of the web service call
	*/
	public
	int getHttpStatusCode() { return m_intHttpResponseCode; }

	public
	String getRequestResponseMessage() { return m_sbRequestStatusLine.toString(); }
	/**
	 * Valid only after a STATUS element was parsed. Otherwise the field is null and intValue
	 * throws NullPointerException.
	 */
	public
	int getRequestStatusCode() { return m_IntRequestStatusCode.intValue(); }

	public
	void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException 
	{
		// pass through
		if (inRequestSubDocument())
			if (this.m_responseDataHandler != null)
				this.m_responseDataHandler.ignorableWhitespace(ch, start, length);
	}


	private 
	boolean inRequestSubDocument() { return m_intRequestLevel >= 0; }

	/*
	*	Resets the nesting level to "outside the REQUEST_DATA sub document".
	*/
	private 	
	void initializeRequestSubDocumentCounter() { m_intRequestLevel = REQUEST_LIST_UNINITIALIZED; }

	void parseResponse(String httpResponseBody) throws SAXException 
	{	// any IOException thrown by the parser is ignored.
		XMLReader xmlReader =
		  XMLReaderFactory.createXMLReader( "oracle.xml.parser.v2.SAXParser" );

		// do not resolve external entities of the response, where the parser supports it
		try {
			// Set only where the parser supports it. A parser that rejects these feature names
			// throws SAXException, which is ignored.
			xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch (SAXException ex) {}
	
		xmlReader.setContentHandler( this );

		// The body is already text, so it is read as characters, not encoded again.
		StringReader inReader = 
			new StringReader( httpResponseBody );

		InputSource	theInputSource = new InputSource(inReader);

		try {
			// An IOException from parse is dropped. SAX errors reach the constructor and become
			// UnexpectedWebsvcException.
			xmlReader.parse(theInputSource);
		}
		catch (IOException ex) {}  		
	}//parseResponse


	public 
	void processingInstruction(String target, String data)
		throws SAXException	{
		// pass through
		if (inRequestSubDocument())
			if (this.m_responseDataHandler != null)
				this.m_responseDataHandler.processingInstruction(  target, data);
	}//processingInstruction

	public 
	void setDocumentLocator(Locator locator) { }

	public 
	void skippedEntity(String name)
		throws SAXException 
	{	// pass through
		if (inRequestSubDocument())
			if (this.m_responseDataHandler != null)
				this.m_responseDataHandler.skippedEntity( name);
	}//skippedEntity

	public 
	void startDocument()
		throws SAXException 
	{
		// Resetting here makes each parse start outside REQUEST_DATA.
		initializeRequestSubDocumentCounter();
	}//startDocument


	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException 
	{
		this.m_strCurrentElement = qName;		//the element name
		this.m_vectorLifoElements.add(this.m_strCurrentElement);

		// Once inside REQUEST_DATA, every element, even another STATUS or REQUEST_DATA, is only
		// counted and forwarded.
		if (inRequestSubDocument())
		{
			beginRequestSubDocument();
			if (this.m_responseDataHandler != null)
				this.m_responseDataHandler.startElement( uri, localName, qName, attributes);
		}
		else
		{				
			// Names are compared with the qualified name, so a prefixed element does not match.
			if (qName.equals(this.STATUS_ELEMENT)) {
				// A STATUS without CODE, or with a non-numeric one, throws NumberFormatException
				// out of the parse. doRequest reports it as UnexpectedWebsvcException.
				m_IntRequestStatusCode = 
					Integer.valueOf(attributes.getValue(this.STATUS_CODE_ATTR));
			}

			if (qName.equals(this.REQUEST_DATA_ELEMENT)) {
				beginRequestSubDocument();
			} 

			// we are not interested in any other elements!
		}

	}//startElement

	public 
	void startPrefixMapping(String prefix, String uri)
		throws SAXException 
	{
		// pass through
		if (inRequestSubDocument())
			if (this.m_responseDataHandler != null)
				this.m_responseDataHandler.startPrefixMapping(prefix, uri);
	}//startPrefixMapping


	private final String STATUS_ELEMENT = "STATUS";								//Status element of response
	private final String STATUS_CODE_ATTR = "CODE";								//attribute for status element
	private final String STATUS_MESSAGE_ELEMENT = "MESSAGE";					//Message associated with status element
	private final String REQUEST_DATA_ELEMENT = "REQUEST_DATA";

	private ContentHandler m_responseDataHandler = null;
	private int m_intHttpResponseCode = -1;										//HTTP response code
	private String m_strHttpResponseLine = null;					//HTTP reason phrase
	private Integer m_IntRequestStatusCode = null;				//the request status code in <STATUS> Code=\"xxx\".
	private StringBuffer m_sbRequestStatusLine = new StringBuffer();			//text of the MESSAGE element
	private String m_strCurrentElement = null;									//the innermost open element
	private Vector m_vectorLifoElements = new Vector();						//stack of the open elements
	
	private final static int REQUEST_LIST_UNINITIALIZED = -1;					//0 means inside the outermost REQUEST_DATA sub document
	private int m_intRequestLevel = REQUEST_LIST_UNINITIALIZED;
}// WebsvcResponse
