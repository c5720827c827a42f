/*
 * isUrlAvailableLiveData stays null until PayWebViewClient posts true when a page finishes or
 * false on a main-frame error.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import script.EvaluateJs

/** Shared by the payment page and its WebViewFragment: scripts for the page, and whether it loaded. */
class WebViewModel : ViewModel() {
    @JvmField
    val jsCommands = MutableLiveData<EvaluateJs>()
    val isUrlAvailableLiveData = MutableLiveData<Boolean?>()
}
