package com.brarotro.swift;

import com.brarotro.scrittura.remote.GenerationException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns a docmgr document of the form
 * <pre>
 * &lt;swift&gt;
 *   &lt;block n="1"&gt;F01BRAROTROAXXX0000000000&lt;/block&gt;
 *   &lt;block n="3"&gt;&lt;field tag="108"&gt;CRID0001&lt;/field&gt;&lt;/block&gt;
 *   &lt;block n="4"&gt;&lt;field tag="20"&gt;FX0001&lt;/field&gt;&lt;/block&gt;
 * &lt;/swift&gt;
 * </pre>
 * into the SWIFT FIN text "{1:F01BRAROTROAXXX0000000000}{3:{108:CRID0001}}{4:\r\n:20:FX0001\r\n-}".
 * Field 108 of block 3 is the common reference ID that SWIFT's ACK or NAK carries back.
 */
public class SWIFTXMLConverter
{
    static Category log = Category.getInstance(SWIFTXMLConverter.class.getName());
    private static final String CRLF = "\r\n";

    /**
     * A block without fields holds its trimmed text. In block 4 each field is a line ":tag:value"
     * and the block ends with a line "-"; in any other block each field is "{tag:value}". A
     * document that does not parse throws GenerationException.
     */
    public String convertDocument(String document) throws GenerationException
    {
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(document))).getDocumentElement();
        }
        catch (Exception e)
        {
            // Only the text of the parse failure is kept; the exception itself is not chained as a
            // cause.
            throw new GenerationException("The document is not a SWIFT message: " + e);
        }
        StringBuffer fin = new StringBuffer();
        // getElementsByTagName searches all descendants in document order, so a block nested
        // deeper is converted too.
        NodeList blocks = root.getElementsByTagName("block");
        for (int i = 0; i < blocks.getLength(); i++)
        {
            Element block = (Element) blocks.item(i);
            // A block without n gets "" from getAttribute and is written as "{:".
            String n = block.getAttribute("n");
            // Fields are also collected from any depth inside the block.
            NodeList fields = block.getElementsByTagName("field");
            fin.append("{" + n + ":");
            // Once a block has fields, any loose text between them is dropped.
            if (fields.getLength() == 0)
            {
                fin.append(block.getTextContent().trim());
            }
            for (int j = 0; j < fields.getLength(); j++)
            {
                Element field = (Element) fields.item(j);
                String tag = field.getAttribute("tag");
                // Only n exactly "4" gets the line form. Every other value, including "" or " 4",
                // gets braces.
                if (n.equals("4"))
                {
                    // Field text is not trimmed, unlike block text. Tag 20 with FX0001 gives
                    // "\r\n:20:FX0001".
                    fin.append(CRLF + ":" + tag + ":" + field.getTextContent());
                }
                else
                {
                    fin.append("{" + tag + ":" + field.getTextContent() + "}");
                }
            }
            // A block 4 without fields gets no "-" line: <block n="4">x</block> gives "{4:x}".
            if (n.equals("4") && fields.getLength() > 0)
            {
                fin.append(CRLF + "-");
            }
            fin.append("}");
        }
        log.debug("The SWIFT message is: " + fin);
        return fin.toString();
    }
}
