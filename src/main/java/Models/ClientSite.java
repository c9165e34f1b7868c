package Models;

/**
 * A client site that tags are registered on; the spinners show its name.
 */
public class ClientSite {
    private int ClientSiteId;
    private String ClientSiteName;

    public ClientSite(int clientSiteId, String clientSiteName) {
        ClientSiteId = clientSiteId;
        ClientSiteName = clientSiteName;
    }

    public int getClientSiteId() {
        return ClientSiteId;
    }

    public String getClientSiteName() {
        return ClientSiteName;
    }

    @Override
    public String toString() {
        return ClientSiteName;
    }
}
