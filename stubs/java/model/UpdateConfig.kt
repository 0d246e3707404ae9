package model

/**
 * STAND-IN for UpdateAppUtils' update settings: a forced update can't be put off.
 */
class UpdateConfig {
    var force: Boolean = false
}
