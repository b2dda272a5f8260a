/*
 * Base activity that sets the subclass's layout in onCreate and only then calls initViews with the
 * saved state, so views exist when initViews runs.
 */
package co.valmera.app.ui.mvvmbase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int
    abstract fun initViews(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews(savedInstanceState)
    }
}
