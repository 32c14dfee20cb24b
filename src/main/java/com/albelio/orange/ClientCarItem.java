/*
 * Plain holder for one car record from the server's client car list, with integer ids, brand and
 * type, and string fields kept exactly as received.
 */
package com.albelio.orange;

public class ClientCarItem {
    int id,clientid;
    int brand;
    int devid;
    String carno;
    String engineno;
    String vincode;
    String buytime;
    String certime;
    String baotime;
    String mobile;
    String mode;
    int type;
    /**
     * Sets every field from its arguments and returns this, so a new item can be created and
     * filled in one expression.
     */
    ClientCarItem init(int id, int clientid, int devid, int brand, String carno, String engineno, String vincode, String buytime, String certime, String baotime, String mobile, String mode, int type){
        this.id=id; this.clientid = clientid; this.devid=devid; this.brand=brand; this.carno=carno; this.engineno=engineno; this.vincode=vincode; this.buytime=buytime;
        this.certime=certime; this.baotime=baotime; this.mobile=mobile; this.mode=mode;this.type=type;
        return this;
    }
}
