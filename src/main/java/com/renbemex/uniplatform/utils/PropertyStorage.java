/*
 * Keeps string settings for one application in a Hashtable and loads or saves them as key=value
 * lines through a file-system service shared by all instances. That service must be set before
 * deserialize or serialize is called.
 */
package com.renbemex.uniplatform.utils;

import com.renbemex.uniplatform.services.IFileSystemService;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyStorage {
    
    private String storageLocation;  
    private String appId;
    private Hashtable propMap = new Hashtable();
    /**
     * Static, so one call to setFileSystemService serves every instance; until then, loading and
     * saving fail on a null reference.
     */
    private static IFileSystemService fileSystemService;
    private static final String PROPSEPARATOR = "\n";

    private PropertyStorage() {
    }

    public PropertyStorage(String location, String appId) {
        this.storageLocation = location;
        this.appId = appId;
    }
    
    public static void setFileSystemService(IFileSystemService fss)
    {
        fileSystemService = fss;
    }

    public void deserialize() {
        byte[] bytes = fileSystemService.getFileBytes(storageLocation, appId);        
        // When no bytes come back, the existing entries stay; the map is cleared only once a file
        // is read.
        if (bytes != null) {
            propMap.clear();
            String propString = new String(bytes);          
            StringTokenizer st = new StringTokenizer(propString, PROPSEPARATOR);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Lines starting with # are skipped, so they are not written back by serialize.
                if (!token.startsWith("#")) {
                    StringTokenizer st1 = new StringTokenizer(token, "=");
                    propMap.put(st1.next(), st1.next());
                }
            }
        }
    }

    public Enumeration getKeys() {
        return propMap.keys();
    }
    
    public String getValue(String key) {
        return (String) propMap.get(key);
    }


    public void serialize() {
        Enumeration keys = propMap.keys();
        StringBuffer propFileBuffer = new StringBuffer();
        
        // Lines come out in Hashtable enumeration order, not the order the values were set.
        while ( keys.hasMoreElements() ) {
            String key = (String) keys.nextElement();
            propFileBuffer.append(key).append("=")
                          .append((String) propMap.get(key))
                          .append(PROPSEPARATOR);
        }
                
        fileSystemService.saveFileImmediate(storageLocation, 
                                            propFileBuffer.toString().getBytes(), appId);
    }

    public void setValue(String key, String value) {
        // Hashtable rejects null values, so a null value removes the key instead.
        if (value == null)
            propMap.remove(key);
        else
            propMap.put(key, value);
    }


   }
