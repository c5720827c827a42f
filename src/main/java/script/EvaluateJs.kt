/*
 * handled starts false and is set by the first observer that runs the script.
 */
package script

/** A "javascript:..." URL to run in the pay page once, though LiveData hands it to each new view again. */
class EvaluateJs(val script: String) {
    var handled = false
}
