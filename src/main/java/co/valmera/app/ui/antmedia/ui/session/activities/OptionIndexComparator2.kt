/*
 * Orders OptionData by index converted to Int; compareValues puts a null index before any number.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.antmedia.OptionData

class OptionIndexComparator2<T> : Comparator<OptionData> {
    override fun compare(o1: OptionData, o2: OptionData): Int {
        return compareValues(o1.index?.toInt(), o2.index?.toInt())
    }
}
