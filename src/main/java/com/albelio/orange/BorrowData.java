/*
 * Keeps one process-wide holder for the device id and borrow start and end times.
 */
package com.albelio.orange;

public class BorrowData {
    private static BorrowData single=null;
    public int devid;
    public long start,end;
    private BorrowData(){}
    public static BorrowData getInstance() {
        if (single == null) {
            single = new BorrowData();
        }
        return single;
    }

}
