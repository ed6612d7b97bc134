package com.brarotro.swift;

import org.apache.log4j.Category;

/**
 * SWIFTParser is called in order to parse an incoming SWIFT
 * message. The class contains a public constructor, which
 * takes a <code>String</code> message as its sole input parameter.
 * After the initial construction of the class, its public
 * accessor methods can be called to parse the incoming message.
 * If the parameter that is needed from the SWIFT message does not
 * occur, <code>getValue</code> returns an empty <code>String</code>.
 */
public class SWIFTParser 
{
	static Category log = Category.getInstance(SWIFTParser.class.getName());
    private String message;
    private int messageLength;
         
    /**
     * Throws NullPointerException when text is null.
     */
    public SWIFTParser(String text) 
    {
        message = text;
        messageLength = message.length();
    }
         
    public String getID() 
    {	    
        return getValue("{108:");
    }
                     
    /**
     * Field 451 "0" maps to ACK, "1" to NAK, and anything else, including an absent field, to
     * "Error".
     */
    public String getAcknowledgement() 
    {
	    String ackTag = "{451:";
	    if(getValue(ackTag).equals("0")) 
		{
	        return "ACK";
	    } 
		else if(getValue(ackTag).equals("1")) 
		{
	        return "NAK";
	    } 
		else 
		{
	        return "Error";
	    }
    }
                         
    public String getErrorCode() 
    {
	    return getValue("{405:");
    }

    /**
     * Every occurrence of val is scanned and the last one wins. The value runs up to the next '}'
     * or ':', or to the end of the message. For example, "{108:ABC}" with "{108:" gives "ABC".
     * Returns an empty string when val is not found.
     */
    public String getValue(String val) 
    {
        int valLength = val.length();
	    int lastStart = message.length() - valLength;
	    boolean success = false;
	    String result = "";
	    // lastStart is negative when val is longer than the message, so the loop does not run at
	    // all.
	    for(int i = 0; i <= lastStart; i++) 
		{
	        if(message.substring(i, i + valLength).equals(val)) 
			{
			    String rest = message.substring(i + valLength);
    			int length = rest.length();
	    		int k = 0;
			    while((k < length) && (rest.charAt(k) != '}') && (rest.charAt(k) != ':')) 
				{
		        	k = k + 1;
			    }
			    result = rest.substring(0,k);	
	       		success = true;
	        }
	    }
	    if(success) 
		{
			log.info("Result is: " + result);
		} 
		else 
		{
	        log.error("The target string " + val + " was not found in the message");
	    }
	    return result;
    }
}
