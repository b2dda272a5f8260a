package core.shared.app.ui.tutor.batch.students;

import co.valmera.app.ui.base.ActivityView;

public interface StudentFilterItem extends ActivityView {
}
