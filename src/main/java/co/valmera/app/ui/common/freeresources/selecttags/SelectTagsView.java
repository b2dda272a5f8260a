/*
 * Screen that SelectTagsPresenter tells about each newly created tag.
 */
package co.valmera.app.ui.common.freeresources.selecttags;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.ActivityView;

public interface SelectTagsView extends ActivityView {

    void trackTagAdd();

    void addTag(NameId tag);
}
