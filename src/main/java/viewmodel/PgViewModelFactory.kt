/*
 * Always builds a PgViewModel from the stored factory and bundle, whatever modelClass asks for;
 * the cast to T goes unchecked.
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import events.ObjectFactory
import pg.viewmodel.PgViewModel

class PgViewModelFactory(private val objectFactory: ObjectFactory, private val data: Bundle?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PgViewModel(objectFactory, data) as T
}
