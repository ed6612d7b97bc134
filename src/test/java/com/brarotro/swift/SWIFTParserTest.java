/*
 * Checks SWIFTParser on FIN text: a repeated field 108 gives its last value, an absent error code
 * gives an empty string, and field 451 maps 0, 1 and 2 to ACK, NAK and Error.
 */
package com.brarotro.swift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SWIFTParserTest {
    @Test
    void lastFieldWinsAbsentFieldIsEmptyAnd451GivesTheAcknowledgement() {
        SWIFTParser parser = new SWIFTParser("{4:{108:FIRST}{451:0}{108:LAST}}");
        assertEquals("LAST", parser.getID());
        assertEquals("", parser.getErrorCode());
        assertEquals("ACK", parser.getAcknowledgement());
        assertEquals("NAK", new SWIFTParser("{451:1}").getAcknowledgement());
        assertEquals("Error", new SWIFTParser("{451:2}").getAcknowledgement());
    }
}
