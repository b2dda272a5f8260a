package co.valmera.app.data.model.credit;

/**
 * One change to a user's coins: a positive amount of type "credit" was earned, a negative one
 * spent.
 */
public class CreditsHistory {
    private Integer amount;
    private String type;
    private String action;
    private String createdAt;

    public Integer getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
