/*
 * Read-only view of the text and resources for an application selection screen, backed by one
 * Hashtable keyed by the fixed strings below. Nothing here writes to the map; values reach it
 * through the reference getKeyValMap returns. Each getter casts a lookup to String, so an absent
 * key yields null.
 */
package com.renbemex.uniplatform.specs;

import java.util.Hashtable;

/**
 * Application selection screen specification class that expects the following fields in the spec
 * instructions
 * updateURL
 * badAppIdErr
 */
public class AppSelectViewSpecs extends BaseSpecs {

    private static final String CANCEL = "cancel";
    private static final String IMG_TAG = "img";
    private static final String OK = "ok";
    private static final String LABEL = "label";
    private static final String INSTRUCTIONS = "instructions";
    private static final String UPDATEURL = "updateURL";
    private static final String ENTERAPPID = "enterAppId";
    private static final String CONFIRMDELETETEXT = "confirmDeleteText";
    private static final String MUSTDELETEAPPTEXT = "mustDeleteAppText";
    private static final String SELECTCURRAPPTITLE = "selectCurrentAppTitle";
    private static final String SELECTNEWAPPTITLE = "selectNewAppTitle";
    private static final String BADAPPIDERR = "badAppIdErr";

    /**
     * Raw Hashtable whose keys are the constants above; a non-String value under one of them makes
     * the matching getter throw ClassCastException.
     */
    private Hashtable keyValMap = new Hashtable();


    public String getAppIdLabel() {
        return (String) keyValMap.get(LABEL);
    }

    /**
     * @return the cancelButtonText
     */
    public String getCancelButtonText() {
        return (String) keyValMap.get(CANCEL);
    }

    /**
     * @return the confirmDeleteText
     */
    public String getConfirmDeleteText() {
        return (String) keyValMap.get(CONFIRMDELETETEXT);
    }

    /**
     * @return the containedAppURL
     */
    public String getContainedAppURL() {
        // Reads the updateURL key, whatever the getter's name suggests.
        return (String) keyValMap.get(UPDATEURL);
    }

    /**
     * The current and new app titles come from the selectCurrentAppTitle and selectNewAppTitle
     * keys.
     */
    public String getCurrentAppLabel() {
        return (String) keyValMap.get(SELECTCURRAPPTITLE);
    }

    public String getImg() {
        return (String) keyValMap.get(IMG_TAG);
    }


    public String getInstructions() {
        return (String) keyValMap.get(INSTRUCTIONS);
    }


    public String getInvalidSelectionError() {
        return (String) keyValMap.get(BADAPPIDERR);
    }


    /**
     * Returns the live map, not a copy, so writes through it change what every getter returns.
     */
    public Hashtable getKeyValMap() {
        return keyValMap;
    }

    public String getNewAppLabel() {
        return (String) keyValMap.get(SELECTNEWAPPTITLE);
    }

    /**
     * @return the okButtonText
     */
    public String getOkButtonText() {
        return (String) keyValMap.get(OK);
    }

    /**
     * @return the requiredDeleteText
     */
    public String getRequiredDeleteText() {

        return (String) keyValMap.get(MUSTDELETEAPPTEXT);
    }

    public String getSelectionHint() {
        // The hint text comes from the enterAppId key.
        return (String) keyValMap.get(ENTERAPPID);
    }


}
