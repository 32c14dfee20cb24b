/*
 * Shared recovery state filled by the forgot-password screens; mode starts at 0, the mail channel.
 */
package com.albelio.orange;

public class ForgetInfo {
    public String mail;
    public String mobile;
    public String username;
    public int mode;

    public String vcode;
    public String pwdanswer;
    public ForgetInfo(){
        mode = 0;
    }

}
