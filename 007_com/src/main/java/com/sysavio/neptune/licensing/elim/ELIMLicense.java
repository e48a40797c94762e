/*
 * Loads a license XML file once, in the constructor, into both a raw body substring and a DOM
 * tree, then answers queries against that tree. The scalar getters run XPath string expressions
 * through getValue and catch expression errors, returning their starting value in that case.
 * getCapacityKeys, getFeatureKeys and getFingerprint follow the licFile/body/SWLT/fingerprint path
 * and copy element text into CapacityKey, FeatureKey and Fingerprint objects. validate checks the
 * same DOM against a schema file given by path. No getter changes the document, so calls may come
 * in any order once the constructor returns.
 */
package com.sysavio.neptune.licensing.elim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ELIMLicense 
{
	/**
	 * Parsed tree of the whole file, set by readLicenseXml; every query method reads it.
	 */
	private Document doc;
	/**
	 * Starts empty so it is never null before readLicenseXml assigns the body text.
	 */
	private String bodyStr;
	
	public ELIMLicense(File elimLic) throws ParserConfigurationException, IOException, SAXException
	{
		this.bodyStr = "";
		readLicenseXml(elimLic);
	}
	
	/**
	 * Get the license version string 
	 * @return version string. If not found, the string will be empty.
	 */
	public String getVersion()
	{
		String version = null;
		// '//@' matches the attribute on any element at any depth, and getValue yields the value
		// of the first match in document order, or an empty string when none exists.
		String expr = "//@"+XMLConstants.ATTR_FORMATVERSION;
		try 
		{
			version = getValue(expr);
		} 
		catch (XPathExpressionException e) {}
		
		return version;
	}
	
	/**
	 * Get the signature type int value of the license.
	 * @return the signature type int value, or -1 if the XPath expression fails.
	 */
	public int getSignatureType()
	{
		int sigType = -1;
		String expr = "//@"+XMLConstants.ATTR_SIGNATURETYPE;
		try 
		{
			// getValue returns the attribute text, which parseInt reads as a base-ten int; the -1
			// default is kept only when the XPath expression itself fails.
			sigType = Integer.parseInt(getValue(expr));
		} catch (XPathExpressionException e) {
		}
		
		return sigType;
	}
	
	/**
	 * Get the product type string
	 * @return product type string
	 */
	public String getProductType()
	{
		String productType = "";
		String expr = "//@"+XMLConstants.ATTR_PRODUCTTYPE;
		try
		{
			productType = getValue(expr);
		} catch (XPathExpressionException e) {
		}
		
		return productType;
	}
	
	/**
	 * Gets the PKI signature of the license. 
	 * @return the PKI signature string. The signature string could be empty if there is no signature information found.
	 */
	public String getPKISignature()
	{
		String pkiSig = null;
		
		// '//' finds the element anywhere, so getValue returns the joined text of the first such
		// element, including its whitespace.
		String expr = "//"+ XMLConstants.TAG_PKISIGNATURE;
		try 
		{
			pkiSig = getValue(expr);
		} catch (XPathExpressionException e) {}

		return pkiSig;
	}
	
	/**
	 * Gets the product signing certificate.
	 * @return the product certificate string
	 */
	public String getProdCert()
	{
		String prodCert = null;
		// Absolute path: only a certificate chain directly under the root licFile element is read,
		// unlike the '//' searches above.
		String expr = "/"+XMLConstants.TAG_LICFILE+"/"+XMLConstants.TAG_CERTIFICATECHAIN+"/"+XMLConstants.TAG_PRODCERT;
		try {
			prodCert = getValue(expr);
		} catch (XPathExpressionException e) {}
		
		return prodCert;
	}
	
	/**
	 * Gets the certificate authority certificate
	 * @return the CA cert string
	 */
	public String getCACert()
	{
		String caCert = null;
		String expr = "/"+XMLConstants.TAG_LICFILE+"/"+XMLConstants.TAG_CERTIFICATECHAIN+"/"+XMLConstants.TAG_CACERT;
		try {
			caCert = getValue(expr);
		} catch (XPathExpressionException e) {}
		
		return caCert;
	}
	
	/**
	 * Get the date the license was generated, as written in the license.
	 * @return the generated date string. If not found, the string will be empty.
	 */
	public String getLicenseGenerateDateAsString()
	{
		String generated = "";
		// The text is returned as written and is not parsed against DATE_FORMAT_GEN.
		String expr = "//"+XMLConstants.TAG_GENERALINFO+"/"+XMLConstants.TAG_GENERATED;
		try
		{
			generated = getValue(expr);
		} catch (XPathExpressionException e) {
		}
		
		return generated;
	}
	
	/**
	 * Get the license file body string. The body string contains all the parts of the license that is included in the 
	 * signature.
	 * @return the body string
	 */
	public String getBody()
	{	
		// Set once in the constructor; no later call changes it.
		return this.bodyStr;
	}
	
	public List<CapacityKey> getCapacityKeys()
	{
		
		List<CapacityKey> capacityKeys = new ArrayList<CapacityKey>();
		
		// Capacity keys are read only from this exact nesting, and keys placed anywhere else in
		// the document are not returned.
		String expr = "/"+XMLConstants.TAG_LICFILE+"/"
		+ XMLConstants.TAG_BODY + "/"
		+ XMLConstants.TAG_SWLT + "/"
		+ XMLConstants.TAG_FINGERPRINT + "/"
		+ XMLConstants.TAG_CAPACITYKEY;
		
		try 
		{
			XPath xPath = XPathFactory.newInstance().newXPath();
			// NODESET gives every match in document order, so the returned list keeps the file's
			// key order and is empty when nothing matches.
			NodeList nodeList = (NodeList) xPath.evaluate(expr, this.doc, XPathConstants.NODESET);

			for ( int i=0; i<nodeList.getLength(); i++ )
			{
				Element curElem = (Element)nodeList.item(i);

				CapacityKey capacityKey = new CapacityKey();
				// getAttribute returns an empty string, not null, when the id attribute is
				// missing.
				capacityKey.setId(curElem.getAttribute(XMLConstants.ATTR_ID));

				// getElementsByTagName searches all descendants, so item(0) is the first
				// description anywhere inside this key.
				Element descElem = (Element) curElem.getElementsByTagName(XMLConstants.TAG_DESCRIPTION).item(0);
				capacityKey.setDesc(descElem.getTextContent());

				
				// Made with default leniency, unlike Key's String setters, which turn leniency
				// off; the text must follow DATE_FORMAT_KEY.
				SimpleDateFormat dateFormat = new SimpleDateFormat (XMLConstants.DATE_FORMAT_KEY);
				// <start>
				NodeList startDateList = curElem.getElementsByTagName(XMLConstants.TAG_START);
				if ( startDateList != null && startDateList.getLength() > 0 )
				{
					Element startDateElem = (Element) startDateList.item(0);
					try 
					{
						capacityKey.setStartDate(dateFormat.parse(startDateElem.getTextContent()));
					} 
					catch (ParseException pe)
					{
						// A bad date is reported and skipped, leaving startDate null while the
						// rest of the key is still filled.
						System.err.println ("Error parsing date: '" + startDateElem.getTextContent() + "': " + pe.getLocalizedMessage());
					}
				}

				// <stop> or <nostop>
				NodeList stopDateList = curElem.getElementsByTagName(XMLConstants.TAG_STOP);
				// stop is checked before nostop, so if both appear only the stop date is kept and
				// noStop stays false.
				if ( stopDateList != null && stopDateList.getLength() > 0 )
				{
					Element stopDateElem = (Element) stopDateList.item(0);
					try 
					{
						capacityKey.setStopDate(dateFormat.parse(stopDateElem.getTextContent()));
					} 
					catch (ParseException pe)
					{
						System.err.println ("Error parsing date: '" + stopDateElem.getTextContent() + "': " + pe.getLocalizedMessage());
					}
				}
				else
				{
					NodeList noStopList = curElem.getElementsByTagName(XMLConstants.TAG_NOSTOP);
					if ( noStopList != null && noStopList.getLength() > 0 )
					{
						// Reached only when no stop element exists; with neither element, noStop
						// keeps its false default and stopDate stays null.
						capacityKey.setNoStop(true);
					}
				}
				
				// <capacity> or <nocapacitylimit>
				Element capacityElem = (Element) curElem.getElementsByTagName(XMLConstants.TAG_CAPACITY).item(0);
				// With neither capacity nor noCapacityLimit present, capacity stays at the long
				// default of 0.
				if ( capacityElem != null )
				{
					capacityKey.setCapacity(Long.parseLong(capacityElem.getTextContent()));
				}
				else
				{
					Element noCapacityElem = (Element)curElem.getElementsByTagName(XMLConstants.TAG_NOCAPACITYLIMIT).item(0);
					if ( noCapacityElem != null )
					{
						// -1 stands for no capacity limit and is distinct from the 0 left when
						// neither element is present.
						capacityKey.setCapacity(-1);
					}
				}
				
				// <hardlimit> OR <nohardlimit>
				Element hardLimitElem = (Element) curElem.getElementsByTagName(XMLConstants.TAG_HARDLIMIT).item(0);
				if ( hardLimitElem != null )
				{
					// Long.parseLong needs the element text to be a bare integer, because it does
					// not trim surrounding whitespace.
					capacityKey.setHardLimit(Long.parseLong(hardLimitElem.getTextContent()));
				}
				else
				{
					Element noHardLimitElem = (Element)curElem.getElementsByTagName(XMLConstants.TAG_NOHARDLIMIT).item(0);
					if ( noHardLimitElem != null )
					{
						// -1 stands for no hard limit, mirroring the capacity case above.
						capacityKey.setHardLimit(-1);
					}
				}
				
				capacityKeys.add(capacityKey);
			}
		}
		catch (XPathExpressionException e)
		{
		}
		
		return capacityKeys;
	}
	
	public List<FeatureKey> getFeatureKeys()
	{
		
		List<FeatureKey> featureKeys = new ArrayList<FeatureKey>();
		
		// Same path as getCapacityKeys but ending at featureKey; feature keys carry only an id, a
		// description and dates.
		String expr = "/"+XMLConstants.TAG_LICFILE+"/"
						+ XMLConstants.TAG_BODY + "/"
						+ XMLConstants.TAG_SWLT + "/"
						+ XMLConstants.TAG_FINGERPRINT + "/"
						+ XMLConstants.TAG_FEATUREKEY;
		
		try 
		{
			XPath xPath = XPathFactory.newInstance().newXPath();
			NodeList nodeList = (NodeList) xPath.evaluate(expr, this.doc, XPathConstants.NODESET);
			
			for ( int i=0; i<nodeList.getLength(); i++ )
			{
				Element curElem = (Element)nodeList.item(i);

				FeatureKey featureKey = new FeatureKey();
				featureKey.setId(curElem.getAttribute(XMLConstants.ATTR_ID));
			
				Element descElem = (Element) curElem.getElementsByTagName(XMLConstants.TAG_DESCRIPTION).item(0);
				featureKey.setDesc(descElem.getTextContent());
				
				
				// Date handling repeats getCapacityKeys: a parse error is printed to stderr and
				// leaves that date null.
				SimpleDateFormat dateFormat = new SimpleDateFormat (XMLConstants.DATE_FORMAT_KEY);
				// <start>
				NodeList startDateList = curElem.getElementsByTagName(XMLConstants.TAG_START);
				if ( startDateList != null && startDateList.getLength() > 0 )
				{
					Element startDateElem = (Element) startDateList.item(0);
					try 
					{
						featureKey.setStartDate(dateFormat.parse(startDateElem.getTextContent()));
					} 
					catch (ParseException pe)
					{
						System.err.println ("Error parsing date: '" + startDateElem.getTextContent() + "': " + pe.getLocalizedMessage());
					}
				}
				
				// <stop> or <nostop>
				NodeList stopDateList = curElem.getElementsByTagName(XMLConstants.TAG_STOP);
				// As above, a stop element wins over nostop when both are present.
				if ( stopDateList != null && stopDateList.getLength() > 0 )
				{
					Element stopDateElem = (Element) stopDateList.item(0);
					try 
					{
						featureKey.setStopDate(dateFormat.parse(stopDateElem.getTextContent()));
					} 
					catch (ParseException pe)
					{
						System.err.println ("Error parsing date: '" + stopDateElem.getTextContent() + "': " + pe.getLocalizedMessage());
					}
				}
				else
				{
					NodeList noStopList = curElem.getElementsByTagName(XMLConstants.TAG_NOSTOP);
					if ( noStopList != null && noStopList.getLength() > 0 )
					{
						featureKey.setNoStop(true);
					}
				}
				
				featureKeys.add(featureKey);
			}
		} 
		catch (XPathExpressionException e) {}

		return featureKeys;
	}
	
	public Fingerprint getFingerprint()
	{
		Fingerprint fingerprint = null;
		
		// Selects the fingerprint element itself; its method and print attributes feed the
		// Fingerprint constructor.
		String expr = "/"+XMLConstants.TAG_LICFILE+"/"+XMLConstants.TAG_BODY+"/"+XMLConstants.TAG_SWLT+"/"+XMLConstants.TAG_FINGERPRINT;
		try 
		{
			XPath xPath = XPathFactory.newInstance().newXPath();
			// NODE returns only the first match, so when a file has several fingerprint elements
			// only the first is used.
			Node node = (Node) xPath.evaluate(expr, this.doc, XPathConstants.NODE);
			Element elem = (Element)node;
			
			String method = elem.getAttribute(XMLConstants.ATTR_METHOD);
			String print = elem.getAttribute(XMLConstants.ATTR_PRINT);
			
			// The method attribute must be a decimal integer, and print is copied as text; the key
			// lists on the Fingerprint are not filled here.
			fingerprint = new Fingerprint(Integer.parseInt(method), print);
			
		} catch (XPathExpressionException e) {}
		
		
		return fingerprint;
	}
	
	/**
	 * With no result type given, XPath.evaluate converts the result to its string value, so an
	 * element match gives its text content and an empty node set gives an empty string.
	 */
	public String getValue (String expr) throws XPathExpressionException
	{ 
		String value = null;
		XPath xPath = XPathFactory.newInstance().newXPath();
		value = (String)xPath.evaluate(expr, this.doc);
		
		return value; 
	}

	/**
	 * Validation runs on the in-memory DOM rather than the file text, and any schema violation
	 * reaches the caller as a SAXException.
	 */
	public void validate (String xsdPath) throws SAXException, IOException
	{
		// Selects the W3C XML Schema language for the schema file.
		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		
		// The schema is compiled from the file again on each call.
		Schema schema = schemaFactory.newSchema(new File(xsdPath));
		Validator validator = schema.newValidator();
		
		Source xmlSource = new DOMSource(this.doc);
		validator.validate( xmlSource );
	}
	
	/*************************************** Private methods ***************************************/
	private void readLicenseXml( File file ) throws IOException, ParserConfigurationException, SAXException
	{
		// Read the file into a StringBuilder object
	    BufferedReader reader = new BufferedReader( new FileReader (file));
	    String line  = null;
	    StringBuilder  stringBuilder = new StringBuilder();
	    String ls = System.getProperty("line.separator");

	    // readLine strips each line terminator and the platform separator is appended in its
	    // place, so the body string and the parsed text both use the running system's line
	    // endings.
	    while( ( line = reader.readLine() ) != null ) 
	    {
	        stringBuilder.append( line );
	        stringBuilder.append( ls );
	    }
	    reader.close();
	  
	    // Get the XML body string for the signature check
	    int bodyStart = stringBuilder.indexOf(XMLConstants.LIC_BODY_START);
	    // The body runs from the first '<body' through the end of the first '</body>', tags
	    // included; for example, the text 'a<body x="1">b</body>c' gives '<body x="1">b</body>'.
	    this.bodyStr = stringBuilder.substring(bodyStart, stringBuilder.indexOf(XMLConstants.LIC_BODY_END)+XMLConstants.LIC_BODY_END.length());
		
		// Read the file into an XMl doc object model
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Keeps the parser from loading an external DTD even though validation is off.
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references stay as nodes instead of being replaced by their text.
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		
		// The DOM is built from the same in-memory text as bodyStr, not by reading the file again.
		this.doc = dBuilder.parse(new InputSource(new StringReader(stringBuilder.toString())));
	}
	
	/*************************************** Temporal methods ***************************************/
	public static void main(String[] args)
	{
		try 
		{
			// Uses relative paths, so it depends on the working directory containing the resources
			// folder.
			ELIMLicense elimLicXml = new ELIMLicense (new File("resources/good_license.xml"));
			// Validation runs before the getters, so a schema failure skips all printing and goes
			// to the catch below.
			elimLicXml.validate("resources/LicFormat20_Schema_Rev_B.xsd");
			System.out.println ("Version: " + elimLicXml.getVersion());
			System.out.println ("PKISignature: " + elimLicXml.getPKISignature());
			System.out.println ("prodcert: " + elimLicXml.getProdCert());
			System.out.println ("cacert: " + elimLicXml.getCACert());
			
			System.out.println ("body: " + elimLicXml.getBody());
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
		
		
	}
	
}
