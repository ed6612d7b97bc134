/*
 * Sets the COA or COD receive time of one SWIFT_TRACKING row, keyed by the message ID fixed at
 * construction. Each setter takes a connection from the data source, runs one UPDATE and closes
 * it, so the bean keeps no connection between calls.
 */
package com.brarotro.swift;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * One row of SWIFT_TRACKING. Each setter updates its column at once.
 */
public class SWIFTTrackingBean implements SWIFTTracking
{
    static Category log = Category.getInstance(SWIFTTrackingBean.class.getName());
    private DataSource dataSource;
    private String msgID;

    public SWIFTTrackingBean(DataSource dataSource, String msgID)
    {
        this.dataSource = dataSource;
        this.msgID = msgID;
    }

    public void setCOAReceivedTime(Date time) throws RemoteException
    {
        update("COA_RECEIVED_TIME", time);
    }

    public void setCODReceivedTime(Date time) throws RemoteException
    {
        update("COD_RECEIVED_TIME", time);
    }

    private void update(String column, Date time) throws RemoteException
    {
        // The column name is joined into the SQL text because a placeholder cannot stand for a
        // column name; only the two constant names passed by the setters reach it.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                 "UPDATE SWIFT_TRACKING SET " + column + " = ? WHERE MSG_ID = ?"))
        {
            stmt.setTimestamp(1, new Timestamp(time.getTime()));
            stmt.setString(2, msgID);
            // The update count is not read, so a msgID with no row changes nothing, raises nothing
            // and is still logged as set.
            stmt.executeUpdate();
            log.info("Set " + column + " of " + msgID + " to " + time);
        }
        catch (SQLException e)
        {
            throw new RemoteException(column + " of " + msgID + " could not be set", e);
        }
    }
}
