/*
 * A bean of six string values, each read and written only through its own getter and setter.
 */
package com.privenex.httpmodule.requestdata.generallog;

/** The campaign parameters of an AirBridge deep link. */
public class AirBridgeParams {
    private String label;
    private String campaign;
    private String content;
    private String medium;
    private String term;
    /**
     * Kept beside the five campaign values; all six stay null until they are set, and nothing here
     * checks them.
     */
    private String poCustom;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getCampaign() { return campaign; }
    public void setCampaign(String campaign) { this.campaign = campaign; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getMedium() { return medium; }
    public void setMedium(String medium) { this.medium = medium; }
    public String getTerm() { return term; }
    public void setTerm(String term) { this.term = term; }
    public String getPoCustom() { return poCustom; }
    public void setPoCustom(String poCustom) { this.poCustom = poCustom; }
}
