package co.valmera.app.data.model.dynamiccards;

/**
 * A call to action configured for the organisation.
 */
public class CTAModel {
}
