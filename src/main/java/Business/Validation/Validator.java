package Business.Validation;

/**
 * The outcome of checking one form field: whether it is valid and, if not, the message to show.
 */
public class Validator {
    private String elementName;
    private Boolean valid = false;
    private String message;

    public Validator(String elementName) {
        this.elementName = elementName;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
