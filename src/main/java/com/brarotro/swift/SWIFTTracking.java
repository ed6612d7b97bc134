package com.brarotro.swift;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * The SWIFT tracking record of one message sent to SWIFT: a row of SWIFT_TRACKING.
 */
public interface SWIFTTracking
{
    /**
     * Each time has its own column; setting one leaves the other unchanged.
     */
    public void setCOAReceivedTime(Date time) throws RemoteException;

    public void setCODReceivedTime(Date time) throws RemoteException;
}
