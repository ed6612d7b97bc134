package com.brarotro.swift;

import java.rmi.RemoteException;

import javax.ejb.FinderException;

/**
 * Finds SWIFT tracking records by the message ID key that MQReportReceiveJMSBean builds.
 */
public interface SWIFTTrackingHome
{
    /**
     * msgID is matched against MSG_ID. A missing row gives ObjectNotFoundException.
     */
    public SWIFTTracking findByPrimaryKey(String msgID) throws FinderException, RemoteException;
}
