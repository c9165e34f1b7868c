package Models;

/**
 * What a sign-in call gives back: the flags of the server's answer, the user and, on failure, the
 * message to show.
 */
public class LoginResult {
    private boolean ActiveCompany;
    private boolean Authenticated;
    private User User;
    private String Message;

    public boolean getActiveCompany() {
        return ActiveCompany;
    }

    public void setActiveCompany(boolean activeCompany) {
        ActiveCompany = activeCompany;
    }

    public boolean getAuthenticated() {
        return Authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        Authenticated = authenticated;
    }

    public User getUser() {
        return User;
    }

    public void setUser(User user) {
        User = user;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
