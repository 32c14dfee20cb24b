/*
 * Reads update.txt under GetServerUrl.getUrl() over HTTP and turns it into an UpdateInfo. The
 * lines are joined without separators and split on '&'. Fields 1, 2 and 3 become version,
 * description and url, and field 0 is ignored.
 */
package com.albelio.orange;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateInfoService {

    public UpdateInfoService(Context context) {  
    }  
    /** 
     * 用于从服务器获取当前最新版本的信息 
     */  
    public UpdateInfo getUpDateInfo() throws Exception{
    	BufferedReader reader = null;
    	String path = GetServerUrl.getUrl()+ "/update.txt";
        StringBuffer sb = new StringBuffer();

        try {
        	URL url = new URL(path);
        	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        	// Connecting and reading each allow 3000 ms before an exception is raised and passed
        	// on to the caller.
        	urlConnection.setConnectTimeout(3000);
        	urlConnection.setReadTimeout(3000);
        	reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        	String line = null;
        	//将BuffuredReader的数据读取到StringBuffer里面  
        	while((line = reader.readLine())!=null){
        		sb.append(line);
        	}
        }catch (Exception e) {
            throw e;
        } finally {
            try {
                if (reader != null) {  
                     reader.close();  
                }  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }

        String info = sb.toString();
        UpdateInfo updateInfo = new UpdateInfo();
        // For "a&3&notes&path" the version is "3", the description "notes" and the url "path";
        // fewer than four fields throws ArrayIndexOutOfBoundsException.
        updateInfo.setVersion(info.split("&")[1]);
        updateInfo.setDescription(info.split("&")[2]);
        updateInfo.setUrl(info.split("&")[3]);
        return updateInfo;

    }
}
