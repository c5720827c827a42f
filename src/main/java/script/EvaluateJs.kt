package script

/** A "javascript:..." URL to run in the pay page. */
class EvaluateJs(val script: String)
