package Models;

/**
 * One line of a staff member's tag log list, as the server lists it.
 */
public class TagLog {
    private String TagDate;
    private String TagName;
    private String ClientSiteName;

    public TagLog(String tagDate, String tagName, String clientSiteName) {
        TagDate = tagDate;
        TagName = tagName;
        ClientSiteName = clientSiteName;
    }

    public String getTagDate() {
        return TagDate;
    }

    public String getTagName() {
        return TagName;
    }

    public String getClientSiteName() {
        return ClientSiteName;
    }
}
