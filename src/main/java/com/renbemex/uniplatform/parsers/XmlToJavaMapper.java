package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.MobileException;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.utils.IOUtils;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An abstract implementation of some helper functionality for data objects that can be mapped from XML to their own Java object representation.
 *
 */
public abstract class XmlToJavaMapper {
    private XmlPullParser xmlParser;
    private IFileSystemService fileSystemService;

    public XmlToJavaMapper() {
        // The file system service stays null here. It must be set through setFileSystemService
        // before createDataObject, or that call fails.
        this(null);
    }
    
    public XmlToJavaMapper(IFileSystemService fileSystemService){
        this.fileSystemService = fileSystemService;
        // Each instance holds a single parser, so one instance must not parse two files at once.
        xmlParser = new KXmlParser();
    }

    /**
     * Gets the name of the file that is the XML representation to be mapped into the java object.
     * @return The name of the file that is the XML representation
     */
    protected abstract String getFileName();

    /**
     * Actually handles the events, the setting in the data object constructed by this class.
     * @throws XmlPullParserException If parsing the XML file fails on the XML structural level
     * @throws IOException If reading the XML file fails on the file access level
     */
    protected abstract void handleEvents() throws XmlPullParserException, IOException;

    /**
     * Reads the XML file to be mapped onto the data object created by this class.  The {@link #handleEvents()} method will get called
     * when the XML pull parser has been set up. 
     */
    protected final void createDataObject() {
        InputStream input = null;
        
        try{
            // Every failure, including a null stream for a missing file, is rethrown as
            // MobileException. The finally block closes the stream whether or not parsing
            // succeeds.
            input = getFileSystemService().getFile(getFileName());

            // The file is always decoded as UTF-8, whatever its XML declaration says.
            getXmlParser().setInput(new InputStreamReader(input, "UTF-8"));
    
            handleEvents();
        } catch (Exception e) {
            throw new MobileException(e);
        } finally {
            IOUtils.close(input);
        }
    }
    
    protected final void createDataObject(String appId) {
        InputStream input = null;
        
        try{
            // This works like createDataObject(), except that the file is looked up for the given
            // app.
            input = getFileSystemService().getFile(getFileName(), appId);

            getXmlParser().setInput(new InputStreamReader(input, "UTF-8"));
    
            handleEvents();
        } catch (Exception e) {
            throw new MobileException(e);
        } finally {
            IOUtils.close(input);
        }
    }

    /**
     * @return The XML pull parser set up to parse the Java object implementing this class
     */
    protected XmlPullParser getXmlParser() {
        return xmlParser;
    }

    /**
     * Parses a string into a long, with a safe default value fallback
     * @param text
     *            The text to be parsed
     * @param defaultValue
     *            The value to return if the text can't be parsed
     * @return The long value of the text, or the defaultValue if the string can't be parsed
     */
    protected long getLong(String text, long defaultValue) {
        long value = defaultValue;

        try {
            // For example, "1500" gives 1500, while "12x" or blank text gives defaultValue.
            value = StringUtils.isNotBlank(text) ? Long.parseLong(text) : defaultValue;
        } catch (NumberFormatException e) {
            // We intentionally don't do anything because this method is just a
            // safe way to parse a long with a default value.
        }
        return value;
    }

    /**
     * Checks to see if a string is blank, and if for some reason it is, return an empty string.  This is so it is safe to call the .equals
     * method on the text and prevent null pointer exceptions
     * @param text
     *            The text to parse
     * @return A safe string that won't cause null pointer exceptions
     */
    protected String getString(String text) {
        // Blank text becomes "", so callers can compare the result with equals.
        return StringUtils.isBlank(text) ? "" : text;
    }
    
    public IFileSystemService getFileSystemService(){
        return fileSystemService;
    }
    
    public void setFileSystemService(IFileSystemService fileSystemService){
        this.fileSystemService = fileSystemService;
    }
}
