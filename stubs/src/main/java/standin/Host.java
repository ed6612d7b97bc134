/*
 * Stands in for the application server and the queue manager that host this project. It binds the
 * homes in naming, deploys the message-driven beans on their queues, hands incoming messages to the
 * front beans as the queue manager's listener does, and runs the workflow class tools on work items
 * as the workflow engine does. Commands come from standard input, one a line; see USAGE.
 */
package standin;

import com.brarotro.swift.MQReportReceiveBean;
import com.brarotro.swift.MQReportReceiveJMSBean;
import com.brarotro.swift.SWIFTAttachDoc;
import com.brarotro.swift.SWIFTMessageGenerator;
import com.brarotro.swift.SWIFTMessageReceiveBean;
import com.brarotro.swift.SWIFTMessageReceiveJMSBean;
import com.brarotro.swift.SWIFTReportReceiveBean;
import com.brarotro.swift.SWIFTTrackingHomeBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.ejb.MessageDrivenBean;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.h2.jdbcx.JdbcDataSource;

public class Host {
    static final String USAGE = "usage: instance <crid> <docmgrId> <file> | generate <crid> | attach <crid> <file>"
        + " | swift <file> | report <file> | mqreport <hexMessageId> <feedback> | track <key> | show";

    public final WorkflowServer server = new WorkflowServer();
    public final JdbcDataSource database = new JdbcDataSource();
    private final Semaphore handled = new Semaphore(0);
    private final MessageListener swiftReceiver = create(new SWIFTMessageReceiveBean());
    private final MessageListener reportReceiver = create(new SWIFTReportReceiveBean());
    private final MessageListener mqReportReceiver = create(new MQReportReceiveBean());
    private final InitialContext naming;
    private final QueueConnection connection;
    private final QueueSession session;

    public static void main(String[] args) throws Exception {
        Host host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                String out = host.run(line);
                if (!out.isEmpty()) {
                    System.out.println(out);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        host.stop();
    }

    public static Host start() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, NamingFactory.class.getName());
        System.setProperty(Context.PROVIDER_URL, "vm://localhost?broker.persistent=false&broker.useJmx=false");
        System.setProperty("connectionFactoryNames", "weblogic.jms.SWIFTFactory");
        for (String queue : new String[] {"fromSWIFTJMS", "SWIFTReportJMS", "MQReportJMS"}) {
            System.setProperty("queue.weblogic.jms." + queue, queue);
        }
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass",
            "com.sun.corba.ee.impl.javax.rmi.PortableRemoteObject");
        return new Host();
    }

    private Host() throws Exception {
        database.setURL("jdbc:h2:mem:swift;DB_CLOSE_DELAY=-1");
        try (Connection conn = database.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM 'classpath:/swift-tracking.sql'");
        }
        NamingFactory.HOMES.put("ejb.ProductInstance", server);
        NamingFactory.HOMES.put("ejb.DocmgrResource", server);
        NamingFactory.HOMES.put("ejb.WorkflowClient", server);
        NamingFactory.HOMES.put("ejb.SWIFTTracking", new SWIFTTrackingHomeBean(database));
        naming = new InitialContext(System.getProperties());
        connection = ((QueueConnectionFactory) naming.lookup("weblogic.jms.SWIFTFactory")).createQueueConnection();
        deploy(create(new SWIFTMessageReceiveJMSBean()), "weblogic.jms.fromSWIFTJMS");
        deploy(create(new MQReportReceiveJMSBean()), "weblogic.jms.MQReportJMS");
        session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        connection.start();
    }

    /** Creates a bean as a container does: its context, which these beans never read, then ejbCreate. */
    private static <T extends MessageDrivenBean & MessageListener> T create(T bean) throws Exception {
        // Passes null where an EJB container passes a real MessageDrivenContext, so a bean that
        // read its context would get null here.
        bean.setMessageDrivenContext(null);
        bean.getClass().getMethod("ejbCreate").invoke(bean);
        return bean;
    }

    /** Makes the bean the listener of a consumer on the queue, in a session of its own. */
    private void deploy(MessageListener bean, String queue) throws Exception {
        QueueSession beanSession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        // Each queue gets one consumer with one bean instance, and a JMS session delivers its
        // messages one at a time, whereas an EJB container may run several pooled bean instances
        // at once.
        beanSession.createReceiver((Queue) naming.lookup(queue)).setMessageListener(message -> {
            try {
                bean.onMessage(message);
            } finally {
                handled.release();
            }
        });
    }

    /** Runs one command and returns what it prints, "" for nothing. */
    public String run(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        switch (w[0] + " " + w.length) {
            case "instance 4":
                server.addInstance(w[1], Integer.valueOf(w[2]), Files.readAllBytes(Path.of(w[3])));
                return "";
            case "generate 2":
                return String.valueOf(SWIFTMessageGenerator.getInstance().runTool(item(w[1]), new HashMap()));
            case "attach 3":
                return String.valueOf(SWIFTAttachDoc.getInstance().runTool(item(w[1]), Map.of("location", w[2])));
            case "swift 2":
                return deliver(swiftReceiver, text(w[1]));
            case "report 2":
                reportReceiver.onMessage(text(w[1]));
                return "";
            case "mqreport 3":
                ActiveMQMessage report = new ActiveMQMessage();
                report.setJMSMessageID("ID:" + w[1]);
                report.setIntProperty("JMS_IBM_Feedback", Integer.parseInt(w[2]));
                return deliver(mqReportReceiver, report);
            case "track 2":
                try (Connection conn = database.getConnection();
                     PreparedStatement stmt = conn.prepareStatement("INSERT INTO SWIFT_TRACKING (MSG_ID) VALUES (?)")) {
                    stmt.setString(1, w[1]);
                    stmt.executeUpdate();
                }
                return "";
            case "show 1":
                return show();
            default:
                return USAGE;
        }
    }

    /** Closing the last connection to the in-process broker stops it too. */
    public void stop() throws Exception {
        connection.close();
        naming.close();
    }

    private WorkflowServer.Item item(String commonRefId) throws Exception {
        return ((WorkflowServer.Instance) server.findByCommonRefId(commonRefId)).item;
    }

    private static Message text(String file) throws Exception {
        ActiveMQTextMessage message = new ActiveMQTextMessage();
        message.setText(Files.readString(Path.of(file)));
        return message;
    }

    /** Hands the message to the front bean, then waits for a deployed bean to finish with what it relayed. */
    private String deliver(MessageListener receiver, Message message) throws InterruptedException {
        handled.drainPermits();
        receiver.onMessage(message);
        return handled.tryAcquire(5, TimeUnit.SECONDS) ? "" : "no bean took the message within 5 seconds";
    }

    private String show() throws Exception {
        StringBuilder out = new StringBuilder();
        for (WorkflowServer.Instance instance : server.instances.values()) {
            out.append("instance " + instance.commonRefId + " docmgr " + instance.docmgrDoc
                + " item " + instance.item.state + " values " + instance.values + "\n");
            for (Map.Entry<String, byte[]> document : instance.documents.entrySet()) {
                out.append("  document \"" + document.getKey() + "\": " + new String(document.getValue()) + "\n");
            }
            out.append("  resource: " + new String(server.resources.get(instance.docmgrDoc).content) + "\n");
        }
        try (Connection conn = database.getConnection(); Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(
                 "SELECT MSG_ID, COA_RECEIVED_TIME, COD_RECEIVED_TIME FROM SWIFT_TRACKING ORDER BY MSG_ID")) {
            while (rs.next()) {
                out.append("tracking " + rs.getString(1) + " COA " + rs.getTimestamp(2) + " COD " + rs.getTimestamp(3) + "\n");
            }
        }
        for (String report : reports()) {
            out.append("report on SWIFTReportJMS: " + report + "\n");
        }
        return out.toString().trim();
    }

    /** The text of each message waiting on SWIFTReportJMS. */
    public List<String> reports() throws Exception {
        List<String> texts = new ArrayList<>();
        QueueBrowser browser = session.createBrowser((Queue) naming.lookup("weblogic.jms.SWIFTReportJMS"));
        try {
            for (Enumeration e = browser.getEnumeration(); e.hasMoreElements(); ) {
                texts.add(((TextMessage) e.nextElement()).getText());
            }
        } finally {
            browser.close();
        }
        return texts;
    }
}
