/*
 * Reads an update description from the stream passed to the constructor and returns one UpdateData
 * per elem child of the first update element. Each item's URL is the update element's url
 * attribute with the elem's src appended. getUpdateList parses through the inherited parse and
 * walks the nodes with setSearchStart, getNext and getChildren. It also sets updateAppId as a side
 * effect, so getUpdateAppId reflects a URL only after getUpdateList has run. If parsing fails it
 * returns an empty Vector and leaves updateAppId as it was.
 */
package com.renbemex.uniplatform.parsers;

import java.io.InputStream;
import java.util.Vector;

public class UpdateDataSourceParser extends DataSourceParser {
    /**
     * Starts empty; a successful getUpdateList replaces it with the encAppId value or with null.
     */
    String updateAppId = "";

    public String getUpdateAppId() {
        return updateAppId;
    }

    public void setUpdateAppId(String updateAppId) {
        this.updateAppId = updateAppId;
    }

    private static final String UPDATE_ELEM = "update";
    private static final String UUID_ATTR = "uuid";
    private static final String URL_ATTR = "url";
    private static final String ELEM_ELEM = "elem";
    private static final String SRC_ATTR = "src";
    private static final String VER_ATTR = "ver";

    private InputStream input;

    public UpdateDataSourceParser(InputStream input) {
        this.input = input;
    }

    protected InputStream getInput() {
        return input;
    }

    public Vector getUpdateList(){
        boolean ok = parse(getInput());
        Vector dataList = new Vector();

        if (ok) {
            Object updateSet = setSearchStart(UPDATE_ELEM);
            Object node;
            Object children;
            String url;
            String updateFile;
            String version;

            // getNext is called once, so any later update elements are ignored.
            node = getNext(updateSet);

            url = getAttributeValue(node, URL_ATTR);
            // the app id is the value of the encAppId query parameter in the update URL
            int encAppIdIndex=url.indexOf("encAppId");
            // For example, "...?encAppId=abc&v=1" and "...?encAppId=abc" yield "abc"; a URL
            // without it yields null.
            if (encAppIdIndex >= 0) {
                String uuidPart=url.substring(encAppIdIndex);
                int end=uuidPart.indexOf("&");
                uuidPart=uuidPart.substring(uuidPart.indexOf("=")+1,end < 0 ? uuidPart.length() : end);
                updateAppId=uuidPart;
            } else {
                updateAppId=null;
            }
            children = getChildren(node);
            node = getNext(children);
            while (node != null) {
                // Children with any other name are skipped but still advance the iteration.
                if (getName(node).equals(ELEM_ELEM)) {
                    updateFile = getAttributeValue(node, SRC_ATTR);
                    version = getAttributeValue(node, VER_ATTR);

                    UpdateData updateData = new UpdateData();

                    updateData.setFile(updateFile);
                    // The item URL is plain concatenation, so a url of "base/" and a src of
                    // "a.xml" give "base/a.xml".
                    updateData.setUrl(url + updateFile);
                    updateData.setVersion(version);

                    dataList.addElement(updateData);
                }
                node = getNext(children);
            }
        }
        return dataList;
    }
}
