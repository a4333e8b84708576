/*
 * Sends the request described by a RequestPackage over HttpURLConnection and returns the full
 * response body, or null when anything fails.
 */
package com.mobile.androidapprecharge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {
    public static  String getData(RequestPackage p){
        BufferedReader reader = null;
        String uri = p.getUrl();
        // For GET, the encoded params go after a question mark in the URL; for POST, they are
        // written to the request body instead.
        if(p.getMethod().equals("GET")){
            uri += "?" + p.getEncodedParams();
        }
        try{
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(p.getMethod());

            if(p.getMethod().equals("POST")){
                con.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                writer.write(p.getEncodedParams());
                writer.flush();
            }

            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while((line = reader.readLine()) != null){
                // readLine strips line endings, so each line gets a newline back and the result
                // always ends with one.
                sb.append(line + "\n");
            }
            return  sb.toString();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(reader != null){
                try{
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
}
