/* Stands in for the document manager's API: only the members this project calls. */
package com.brarotro.docmgr.util;

public class FileData {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
