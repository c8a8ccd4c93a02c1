/*
 * A server time, kept as a string, and a return code, which default to "" and 0; setters allow
 * outside code to fill both.
 */
package com.ixrovex.authentication.subscription.models;

public class ServerTimeResponse {

    String serverTime = "";
    int returnCode = 0;

    public ServerTimeResponse(){
        
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
}
