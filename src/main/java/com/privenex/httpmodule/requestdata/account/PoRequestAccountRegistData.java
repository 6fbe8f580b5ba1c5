/*
 * Holds the campaign values sent with a registration. GACampaignParams is a bean with a getter and
 * a setter for each of its five utm values.
 */
package com.privenex.httpmodule.requestdata.account;

/** Data of an account registration request. */
public class PoRequestAccountRegistData {

    /** The campaign that brought the user, sent with the registration. */
    public static class GACampaignParams {
        /**
         * Each field stays null until its setter runs; the setters store the value as given,
         * without checking or trimming it.
         */
        private String utmSource;
        private String utmCampaign;
        private String utmContent;
        private String utmMedium;
        private String utmTerm;

        public String getUtmSource() { return utmSource; }
        public void setUtmSource(String utmSource) { this.utmSource = utmSource; }
        public String getUtmCampaign() { return utmCampaign; }
        public void setUtmCampaign(String utmCampaign) { this.utmCampaign = utmCampaign; }
        public String getUtmContent() { return utmContent; }
        public void setUtmContent(String utmContent) { this.utmContent = utmContent; }
        public String getUtmMedium() { return utmMedium; }
        public void setUtmMedium(String utmMedium) { this.utmMedium = utmMedium; }
        public String getUtmTerm() { return utmTerm; }
        public void setUtmTerm(String utmTerm) { this.utmTerm = utmTerm; }
    }
}
