/*
 * Drives each SWIFT job end to end through the host's command interface, the way its console runs
 * them. One host serves the whole class; message and document files are written into a temporary
 * directory and passed to commands by path. Each test then checks the resulting item states,
 * instance values, saved documents, tracking times or broker connections. The host, its workflow
 * server and its in-memory database are shared by all tests, so each test uses its own common
 * reference IDs, docmgr IDs and tracking keys.
 */
package com.brarotro.swift;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.WorkflowServer;

/** Each job through the host, as its console runs it. */
class SWIFTJobsTest {
    static Host host;
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        host = Host.start();
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static String file(String name, String text) throws Exception {
        // Returns the written path as text so it can be placed in a host command line.
        return Files.writeString(dir.resolve(name), text).toString();
    }

    static WorkflowServer.Instance instance(String commonRefId, int docmgrId, String content) throws Exception {
        host.run("instance " + commonRefId + " " + docmgrId + " " + file(commonRefId, content));
        // The instance is read back from the host's workflow server by its common reference ID, so
        // later assertions see the changes that commands make to it.
        return host.server.instances.get(commonRefId);
    }

    /** The broker's open client connections, so a relaying bean's test sees one it leaves open. */
    static int connections() throws Exception {
        return BrokerRegistry.getInstance().lookup("localhost").getBroker().getClients().length;
    }

    @Test
    void ackCompletesOnlyTheItemOfItsInstance() throws Exception {
        WorkflowServer.Instance acked = instance("ACK1", 11, "doc");
        WorkflowServer.Instance other = instance("ACK2", 12, "doc");
        // Field 451 with value 0 marks the message as an ACK, and field 108 carries ACK1, the
        // common reference ID of the first instance only.
        String ack = "{1:F21BRAROTROAXXX0000000000}{4:{177:2612121510}{451:0}{108:ACK1}}";
        // Counting before and after shows a bean that opens a JMS connection to relay the message
        // and leaves it open as one extra client.
        int open = connections();
        // An empty result means a deployed bean finished with the relayed message within five
        // seconds.
        assertEquals("", host.run("swift " + file("ack", ack)));
        assertEquals(open, connections());
        assertEquals("completed", acked.item.state);
        assertEquals("ACK", acked.values.get("SWIFTAcknowledgment"));
        assertEquals(ack, new String(acked.documents.get("Incoming SWIFT ACK")));
        // The other instance stays waiting, which shows the ACK is matched to its instance by
        // field 108 alone.
        assertEquals("waiting", other.item.state);
    }

    @Test
    void nakStoresItsErrorCode() throws Exception {
        WorkflowServer.Instance naked = instance("NAK1", 21, "doc");
        // Value 1 in field 451 makes this a NAK; field 405 holds the error code H50 that the
        // assertion expects to be stored.
        String nak = "{1:F21BRAROTROAXXX0000000000}{4:{177:2612121510}{451:1}{405:H50}{108:NAK1}}";
        assertEquals("", host.run("swift " + file("nak", nak)));
        assertEquals("H50", naked.values.get("NakErrorCode"));
        assertEquals(nak, new String(naked.documents.get("Incoming SWIFT NAK")));
    }

    @Test
    void reportWaitsUnchangedOnItsQueue() throws Exception {
        String report = "{1:F21BRAROTROAXXX0000000000}{4:{177:2612121511}{451:0}{108:REP1}}";
        int open = connections();
        // The report bean is called directly and its result ignored; the check is that the message
        // then waits unchanged on SWIFTReportJMS.
        host.run("report " + file("report", report));
        assertTrue(host.reports().contains(report));
        assertEquals(open, connections());
    }

    @Test
    void coaAndCodReportsSetTheirTimes() throws Exception {
        // Inserts tracking rows with the keys ab7c and cd7c and no times set.
        host.run("track ab7c");
        host.run("track cd7c");
        int open = connections();
        // As the assertions below check, feedback 259 sets the COA time and 260 sets the COD time,
        // and the message IDs ab7cde and cd7c01 reach the rows ab7c and cd7c.
        assertEquals("", host.run("mqreport ab7cde 259"));
        assertEquals("", host.run("mqreport cd7c01 260"));
        assertEquals(open, connections());
        assertNotNull(times("ab7c")[0]);
        assertNull(times("ab7c")[1]);
        assertNull(times("cd7c")[0]);
        assertNotNull(times("cd7c")[1]);
        // A message ID with no "7c" comes on as "|259|": its report is found nowhere, and only logged.
        ActiveMQTextMessage noId = new ActiveMQTextMessage();
        noId.setText("|259|");
        assertDoesNotThrow(() -> new MQReportReceiveJMSBean().onMessage(noId));
    }

    static Timestamp[] times(String msgID) throws Exception {
        try (Connection conn = host.database.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                 "SELECT COA_RECEIVED_TIME, COD_RECEIVED_TIME FROM SWIFT_TRACKING WHERE MSG_ID = ?")) {
            stmt.setString(1, msgID);
            try (ResultSet rs = stmt.executeQuery()) {
                // The result of next() is not checked, so a key with no row fails at getTimestamp
                // instead of giving nulls.
                rs.next();
                return new Timestamp[] {rs.getTimestamp(1), rs.getTimestamp(2)};
            }
        }
    }

    @Test
    void generatorSavesTheFINTextOfAnXMLDocumentOnly() throws Exception {
        // Block 4 has two fields, so the expected FIN text has two CRLF-led field lines and then
        // the closing "-" line.
        WorkflowServer.Instance xml = instance("GEN1", 51, "<swift>"
            + "<block n=\"1\">F01BRAROTROAXXX0000000000</block>"
            + "<block n=\"3\"><field tag=\"108\">GEN1</field></block>"
            + "<block n=\"4\"><field tag=\"20\">FX0001</field><field tag=\"22A\">NEWT</field></block></swift>");
        // This content does not parse as XML, so the converter throws GenerationException, the
        // tool returns false and no document is saved.
        WorkflowServer.Instance text = instance("GEN2", 52, "not XML");
        assertEquals("true", host.run("generate GEN1"));
        assertEquals("{1:F01BRAROTROAXXX0000000000}{3:{108:GEN1}}{4:\r\n:20:FX0001\r\n:22A:NEWT\r\n-}",
            new String(xml.documents.get("Outgoing SWIFT Message")));
        assertEquals("false", host.run("generate GEN2"));
        assertTrue(text.documents.isEmpty());
    }

    @Test
    void attachPutsTheFileIntoTheResource() throws Exception {
        instance("ATT1", 61, "old");
        // The "location" value names the file whose bytes replace the content of resource 61.
        assertEquals("true", host.run("attach ATT1 " + file("note", "signed")));
        assertEquals("signed", new String(host.server.resources.get(61).content));
    }
}
