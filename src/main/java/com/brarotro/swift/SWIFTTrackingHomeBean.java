/*
 * Checks that a SWIFT_TRACKING row with the given message ID exists and, if so, returns a
 * SWIFTTrackingBean for that key that shares this home's data source. The query reads only MSG_ID;
 * the returned bean runs its own updates later, on connections of its own.
 */
package com.brarotro.swift;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * SWIFTTrackingHome over the table SWIFT_TRACKING of swift-tracking.sql.
 */
public class SWIFTTrackingHomeBean implements SWIFTTrackingHome
{
    static Category log = Category.getInstance(SWIFTTrackingHomeBean.class.getName());
    private DataSource dataSource;

    public SWIFTTrackingHomeBean(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Throws ObjectNotFoundException when no row has the key msgID.
     */
    public SWIFTTracking findByPrimaryKey(String msgID) throws FinderException, RemoteException
    {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT MSG_ID FROM SWIFT_TRACKING WHERE MSG_ID = ?"))
        {
            stmt.setString(1, msgID);
            try (ResultSet rs = stmt.executeQuery())
            {
                if (!rs.next())
                {
                    // ObjectNotFoundException is a FinderException and is not caught by the
                    // SQLException handler below, so a caller can tell a missing row from a
                    // database failure, which becomes RemoteException.
                    throw new ObjectNotFoundException("No SWIFT tracking record for " + msgID);
                }
            }
            log.debug("Found the SWIFT tracking record " + msgID);
            return new SWIFTTrackingBean(dataSource, msgID);
        }
        catch (SQLException e)
        {
            throw new RemoteException("The SWIFT tracking record " + msgID + " could not be read", e);
        }
    }
}
