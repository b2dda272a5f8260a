package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BatchBaseModel;

/**
 * A batch as a tutor's batch lists show it; the batch screens hand it on as the batch it is.
 */
public class BatchList extends BatchBaseModel {
}
