package com.obleno.sdk.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

/**
 * Static helpers for reading DOM elements, where a missing node or attribute usually yields null
 * or an empty string and a debug log line instead of an exception.
 */
public class XmlUtils {

	private static final String logTag = "d";

	public static final String nullValue = null;

    /**
     * Parse integer that may be null.
     *
     * @param text String to convert to int, may be null.
     * @return The data from string in integer value.
     */
    public static int parseIntSafe(String text) {
        // Null and blank or whitespace-only input both map to 0, but any other non-numeric text
        // (or " 12 " with padding) still throws NumberFormatException, because only the blank
        // check trims.
        if (text == null)
            return 0;
        if(text.trim().equals(""))
            return 0;
        return Integer.parseInt(text);
    }
    
    /**
     * Get Text Content of a tag.
     *
     * @param node Element whose text, CDATA and comment children are joined; may be null.
     * @return the joined text, or an empty string if node is null.
     */
    public static String getTextContent(Element node) {
        if (node == null)
            return "";

        // Only direct children are read, so text nested inside child elements is left out. Comment
        // nodes are included, so "<a>x<!--y--></a>" yields "xy".
        final StringBuffer result = new StringBuffer();
        final NodeList     kids   = node.getChildNodes();

        for (int i = 0; i < kids.getLength(); i++) {
            final Node kid = kids.item(i);

            if ((kid.getNodeType() == Node.TEXT_NODE)    ||
                    (kid.getNodeType() == Node.CDATA_SECTION_NODE) ||
                    (kid.getNodeType() == Node.COMMENT_NODE))
                result.append(kid.getNodeValue());
            else
                System.err.println("Mixed content! Skipping child element "+ kid.getNodeName());
        }
        return result.toString();
    }
    
    /**
     * Special treatment of getting tag contents.
     * if the tag can exist more than once, and you want to have the first non-emty tag text, use this method.
     *
     * @param node Elements that should contain the wanted tag; may be null.
     * @param tag Tag name that should have the text inside.
     * @return tag contents.
     */
	public static String getNonEmptyTagText(Element node, String tag) {
		if (node != null) {
			int i = 0;
			// The loop stops at the first matching node that is not an element, not only at the
			// end of the list. The list is fetched again on every pass, so it should not be
			// changed during iteration.
			while (i < node.getElementsByTagName(tag).getLength() && node.getElementsByTagName(tag).item(i).getNodeType() == Node.ELEMENT_NODE) {
				Node curr = node.getElementsByTagName(tag).item(i);
				if(curr != null) {
					Element currentNode = (Element) curr;
					if (!getTextContent(currentNode).trim().equals("")) {
						// The untrimmed text is returned; trimming is used only to decide whether
						// the tag counts as empty.
						return getTextContent(currentNode);
					}
				}
				i++;
			}
		}
		else {
			Logger.debug(LogChannel.ERRORS, logTag, "xml should exist");
		}
		// Null means no matching tag had non-whitespace text, or node was null.
		return null;
	}
    
    /**
     * Used for elements that should contain a few possible values, but you don't know/need which one exactly is
     *
     * @param xml Elements that should contain the wanted tag; may be null.
     * @param tagName1 Tag name 1.
     * @param tagName2 Tag name 2.
     * @return tags names if not null.
     */
    public static String findChildTagName(Element xml, String tagName1, String tagName2) {
    	
    	// Order does not set priority: the first matching child in document order wins, whichever
    	// name it matches.
    	String[] tagNames = {tagName1, tagName2};
    	
        return matchChildTagName(xml, tagNames);
    }
    
    /**
     * Used for elements that should contain a few possible values, but you don't know/need which one exactly is.
     *
     * @param xml Elements that should contain the wanted tag; may be null.
     * @param tagName1 Tag name 1.
     * @param tagName2 Tag name 2.
     * @param tagName3 Tag name 3.
     * @return tags names if not null.
     */
    public static String findChildTagName(Element xml, String tagName1, String tagName2, String tagName3) {
    	
    	String[] tagNames = new String[]{tagName1, tagName2, tagName3};
    	
    	return matchChildTagName(xml, tagNames);
    }

    /**
    * @return attribute value
    */
    public static String getAttributeValue(Element xml, String attributeName) {
    
    	return getAttributeValue(xml, attributeName, false);
    }
    
    /**
     * @param isMandatory if attribute is mandetory on provided node and not found at least one warning will be logged 
     * @return attribute value
     */
    public static String getAttributeValue(Element xml, String attributeName, boolean isMandatory) {
        String attrValue;
        
    	if(xml != null) {
    		
    		// DOM getAttribute returns an empty string for an absent attribute, so absent and
    		// empty values are treated alike and both give null.
    		attrValue = xml.getAttribute(attributeName);
    		
            if(attrValue != null && !attrValue.equals("")) {
            	return attrValue;
            }
            else {
            	if(isMandatory)
            		Logger.debug(LogChannel.ERRORS, logTag, "NodeName " + xml.getNodeName() + " should contain attribute: " + attributeName);
                
                return nullValue;       
            }
    	}
    	else {
            // Both branches log and return null, so isMandatory makes no difference when xml is
            // null.
            if(isMandatory) {
            	Logger.debug(LogChannel.ERRORS, logTag, "null xml");  
            	return nullValue;
            }
            else {
            	Logger.debug(LogChannel.ERRORS, logTag,"null xml");  
            	return nullValue;
            }
    	}
    }

    /**
     * Used for elements that should contain a few possible values, but you don't know/need which one exactly is.
     * by receiving a xml and some values to match name.
     *
     * @param xml Elements that should contain the wanted tag; may be null.
     * @param tagNames name to be matched inside the xml.
     * @return tags names if not null.
     */
	private static String matchChildTagName(Element xml, String[] tagNames) {
        if (xml != null) {
        	// Only direct element children are checked, and names are compared ignoring case. The
        	// child's own spelling is returned, so "ad" can return "Ad".
        	for(int i = 0; i < xml.getChildNodes().getLength(); i++) {
        		if(xml.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
        			Element child = (Element)xml.getChildNodes().item(i);
        			for(int j = 0; j < tagNames.length; j++) {
        				if(tagNames[j].equalsIgnoreCase(child.getTagName())) {
        					return child.getTagName();
        				}
        			}
        		}
        	}
        	// String.valueOf on an array prints its type and hash code, not the names.
        	Logger.debug(LogChannel.ERRORS, logTag, "node should be one of the following" + String.valueOf(tagNames));
    	}
	    else
	    	Logger.debug(LogChannel.ERRORS, logTag, "xml is null"); 
        
     	return nullValue;
	}

	/**
	 * converts a xml nodelist elements to string. 
	 * @param nl The nodelist to be converted.
	 * @return The string that contains the converted nodelist.
	 */
	public static String nodeListToString(NodeList nl) {
		
	    // All nodes are written one after another into the same writer, with no separator and no
	    // XML declaration.
	    DOMSource doms = new DOMSource();
	    StringWriter writer = new StringWriter();
	    StreamResult xmlOutput = new StreamResult(writer);
	    Transformer transformer;
	    
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		    for (int i = 0; i < nl.getLength(); i++) {
		    	doms.setNode(nl.item(i));
		    	transformer.transform(doms, xmlOutput);
		    }
		} catch (Exception e) {
			Logger.debug(LogChannel.ERRORS,logTag, "ParserException:" + e.toString());
		}
	    
	    return writer.toString();	
	}

    /**
     *
     * Wanted method for getting element from tag
     * @param domDocumentBuilder a pre-defined builder to get the document. 
     * @param xml the xml text to parse.
     * @return the document's root element.
     */
    public static Element parseDocumentElement(DocumentBuilder domDocumentBuilder, String xml) throws IOException, SAXException {
        final Document doc = parseDocument(domDocumentBuilder, xml);
        return doc.getDocumentElement();
    }

    /**
    * @return method for getting tag that may exist more than one time but you want the first non-empty tag and not more than one return value.
    */
	public static String getTagText(Element el, String tag){
		
		return getNonEmptyTagText(el, tag);
	}

	private static ArrayList<String> collectNonEmptyTexts(NodeList nl) {
	    
		ArrayList<String> res = new ArrayList<String>();
	    for (int i = 0; i < nl.getLength(); i++) {
	        // The cast assumes every item is an element, which is true for lists from
	        // getElementsByTagName.
	        Element tag = (Element) nl.item(i);
	        if (!getTextContent(tag).trim().equals(""))
	            if (!getTextContent(tag).trim().equals(""))
	                res.add(getTextContent(tag));
	    }
	    return res;
	}
    
	private static Document parseDocument(DocumentBuilder domDocumentBuilder, String str) throws IOException, SAXException {
        // The text is read as characters, so no charset comes between it and the parser.
        final InputSource is = new InputSource(new StringReader(str));
        final Document    d  = domDocumentBuilder.parse(is);
        // Normalization merges adjacent text nodes, so getTextContent sees each text run as one
        // piece.
        d.getDocumentElement().normalize();
        return d;
	}

	/**
	 * generate a node list from a short xml.
	 * @param xmlString short xml to be parsed to create a node list. 
	 * @return nodeList
	 */
	public static NodeList parseToNodeList(String xmlString){

		NodeList nodeList = null;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();	//to get the instance of the class document builder factory.
		// keep external entities out of parsed documents where the parser supports it
		try {
			// Each feature is set in its own call but inside one try, so if the first one is
			// rejected the second one is skipped.
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
    	DocumentBuilder domDocumentBuilder;											//to get the instance of the class DocumentBuilder.
    	
    	try {
			domDocumentBuilder = domFactory.newDocumentBuilder();
	        Document doc = parseDocument(domDocumentBuilder,xmlString);
	        // These are the document's top-level nodes, such as the root element and any comments
	        // around it, not the root's children. The result is null on any parse failure.
	        nodeList = doc.getChildNodes();
			
        
		} catch (Exception e) {
			
			Logger.debug(LogChannel.ERRORS,logTag, "ParserException:" + e.toString());
		}     	
				
		return nodeList;
	}

	/**
	 * @return All elements contains the same tag.
	 */
    public static NodeList getTagElements(Element xmlElement, String tagName, boolean isMandatory) {
		NodeList tagElems = null;
	    if(xmlElement != null) {
	    	// getElementsByTagName never returns null, so a list is always returned here, possibly
	    	// empty. The mandatory warning for an empty list is then never logged.
	    	tagElems = xmlElement.getElementsByTagName(tagName);
        	if(tagElems != null)
        		return tagElems;
	        else {
	        	if(isMandatory && (tagElems == null || tagElems.getLength() == 0)) {
	        		Logger.debug(LogChannel.ERRORS, logTag, "error " + tagName + " should have nodes inside");
	        	}
	        	else 
	        		return null;
	        }
	    }
	    else {
	    	Logger.debug(LogChannel.ERRORS, logTag, "null xml-no " + tagName + " found!");
	    }
	    return null;
	}

    /**
     * @return All elements contains the same tag.
     */
    public static NodeList getTagElements(Element xmlElement, String tagName) {
	   
	   return getTagElements(xmlElement, tagName, false);
	}
    
   	/**
   	 * @return the first element that corresponds with the tagName if it has children, otherwise null.
   	 */
	public static Element getTagElement(Element xmlElement, String tagName, boolean isMandatory) {
		Element element = null;

		if (xmlElement != null) {

			// Only the first element with this tag is considered. It is returned when it has any
			// child node; otherwise the result is null.
			for (int i=0; i<xmlElement.getElementsByTagName(tagName).getLength(); i++) {
				if (xmlElement.getElementsByTagName(tagName).item(i).getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) xmlElement.getElementsByTagName(tagName).item(i);
					if (element != null) {
						if (element.getFirstChild() != null)
							return element;
					}
					else {
						if (isMandatory)
							Logger.debug(LogChannel.ERRORS, logTag, "xml null");
						return null;
					}
					if (isMandatory && element.getFirstChild() == null) {
						Logger.debug(LogChannel.ERRORS, logTag, "xml should have nodes");
						return null;
					}
					else
						return null;
				}
			}
		}

		// This line is also reached when xmlElement is not null but has no matching tag.
		Logger.debug(LogChannel.ERRORS, logTag, "xml must exist");

		return null;
	}

	public static Element getTagElement(Element xmlElement, String tagName) {

		return getTagElement(xmlElement, tagName, false);

	}

	/**
	 * @return the non-empty text contents of all elements with the tag
	 */
	public static ArrayList getTagValues(Element xmlElement, String tagName) {
		
		if (xmlElement != null) {

			NodeList nl = xmlElement.getElementsByTagName(tagName);
			// An empty list and a list with only blank texts both give null, never an empty list.
			if(nl.getLength() > 0){
				if(nl != null) {
					
					ArrayList<String> values = collectNonEmptyTexts(nl);
					if(values.size() == 0) {

						Logger.debug(LogChannel.ERRORS, logTag, "should have at least one[" + tagName + "]");
						
						return null;
					}
					else if(values.size() > 0)
					return values;
				}
			}
			Logger.debug(LogChannel.ERRORS, logTag, "node should exist[" + tagName + "]");

		}
		else
			Logger.debug(LogChannel.ERRORS, logTag, "xml is null");


		return null;
	}

	/**
	 * @param xml All ads will be containing inside Extension tag.
	 * @param type the type of the needed extension.
	 * @return exteinsonNodes that were found with type
	 */
	public static ArrayList<Node> getExtensionNodes(Element xml, String type) {

		
        NodeList extensionNodes = null;
        ArrayList<Node> extensionNodesList = new ArrayList<Node>();

        if (xml != null) {
        	// Passing true only adds a log line; an empty result still continues to the loop.
        	extensionNodes = getTagElements(xml, "Extension", true);
        	if(extensionNodes != null) {
        		for (int i = 0; i < extensionNodes.getLength(); i++) {
        			Element extension = (Element) extensionNodes.item(i);
        			Node extensionNode = extension;
        			// A descendant tag named by type takes precedence, and the first one is added
        			// in place of the Extension. Otherwise the Extension itself is added when its
        			// type attribute matches, ignoring case.
        			if (extensionNode != null && extension.getElementsByTagName(type).getLength()>0) {
        				extensionNode = extension.getElementsByTagName(type).item(0);
        				Logger.debug(LogChannel.ERRORS, logTag, "new extension found:" + type);
        				extensionNodesList.add(extensionNode);
        			}
        			else if (extensionNode != null && extension.getAttribute("type").equalsIgnoreCase(type)) {
        				Logger.debug(LogChannel.ERRORS, logTag, "new extension found::" + type);
        				extensionNodesList.add(extensionNode);
        			}
        		}
	            return extensionNodesList;
        	}
        	else 
    			Logger.debug(LogChannel.ERRORS, logTag, "No Extenstion tags were found!");
        }
        else
        	Logger.debug(LogChannel.ERRORS, logTag, "There is no Extension tag was provided");
        
		// The result is never null; it is empty when xml is null or nothing matches.
		return extensionNodesList;
    }
}
