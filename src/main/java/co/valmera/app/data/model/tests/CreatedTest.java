package co.valmera.app.data.model.tests;

import co.valmera.app.data.model.base.TestBaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * The test as the backend created it, with its ids.
 */
public class CreatedTest {
    @SerializedName("data")
    private TestBaseModel data;

    public TestBaseModel getData() {
        return data;
    }
}
