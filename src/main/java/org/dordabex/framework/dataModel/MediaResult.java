/*
 * Collects the outcome of a media request: a status code and message, a result stream, and string
 * headers held in one Properties object that the setters and getters share.
 */
package org.dordabex.framework.dataModel;

import java.io.InputStream;
import java.util.Properties;

/**
 * MediaResult:  holds a result stream together with headers and status
 *
 */
public class MediaResult {

    public void clearHeaders(){
        headers.clear();
    }

    public InputStream getIoStream(){
        return ioStream;
    }

    public String getHeader(String key){
        return headers.getProperty(key);
    }

    public int getStatus(){
        return status;
    }

    public String getStatusMsg(){
        return statusMsg;
    }

    /**
     * Returns the live Properties, so changes made through it show up in getHeader.
     */
    public Properties getHeaders(){
        return headers;
    }

    public void setIoStream(InputStream in){
        ioStream = in;
    }

    /**
     * An empty or null key is ignored, and a null value removes the header, because Properties
     * cannot hold null.
     */
    public void setHeader(String key, String value){
        if(key == null || key.length() == 0) return;
        if(value==null) headers.remove(key) ;
        else headers.setProperty(key,value);
    }

    public void setStatus(int in){
        status = in;
    }

    public void setStatusMsg(String in){
        statusMsg = in;
    }


    private InputStream ioStream = null;
    private Properties headers = new Properties() ;
    private int status = 0;
    private String statusMsg = null;
}
