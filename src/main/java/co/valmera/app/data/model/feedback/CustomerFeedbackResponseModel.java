package co.valmera.app.data.model.feedback;

import com.google.gson.annotations.SerializedName;

/**
 * The survey waiting for the user; none when there is nothing to ask.
 */
public class CustomerFeedbackResponseModel {
    @SerializedName("customerFeedbackModel")
    private CustomerFeedbackModel customerFeedbackModel;

    public CustomerFeedbackModel getCustomerFeedbackModel() {
        return customerFeedbackModel;
    }
}
