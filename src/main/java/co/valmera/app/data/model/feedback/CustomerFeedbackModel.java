package co.valmera.app.data.model.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import co.valmera.app.data.model.chatV2.Category;

/**
 * A feedback survey: one question with its answers, the community category it leads to, and the
 * thank-you text and link it ends with.
 */
public class CustomerFeedbackModel {
    @SerializedName("id")
    private int id;
    @SerializedName("question")
    private String question;
    @SerializedName("options")
    private List<Option> options;
    @SerializedName("category")
    private Category category;
    @SerializedName("message")
    private String message;
    @SerializedName("deeplink")
    private co.valmera.app.data.model.common.deeplink.DeeplinkModel deeplink;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<Option> getOptions() {
        return options;
    }

    public Category getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
