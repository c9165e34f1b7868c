package Models;

import java.util.Objects;

/**
 * A tag registered on a client site. Two instances are equal when their site id and site name
 * are, which is how UpdateDialog finds the tag's site in its spinner; the spinner shows the site
 * name.
 */
public class SRSiteTag {
    String SiteTagId;
    int SiteId;
    String TagName;
    String ClientSiteName;
    double Lat;
    double Lng;

    public SRSiteTag(int siteId, String clientSiteName) {
        SiteId = siteId;
        ClientSiteName = clientSiteName;
    }

    public String getSiteTagId() {
        return SiteTagId;
    }

    public int getSiteId() {
        return SiteId;
    }

    public String getTagName() {
        return TagName;
    }

    public String getClientSiteName() {
        return ClientSiteName;
    }

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SRSiteTag)) {
            return false;
        }
        SRSiteTag other = (SRSiteTag) o;
        return SiteId == other.SiteId && Objects.equals(ClientSiteName, other.ClientSiteName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(SiteId, ClientSiteName);
    }

    @Override
    public String toString() {
        return ClientSiteName;
    }
}
