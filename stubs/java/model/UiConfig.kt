package model

/**
 * STAND-IN for UpdateAppUtils' look settings (UpdateAppUtils isn't served): uiType "PLENTIFUL" or
 * "SIMPLE".
 */
class UiConfig {
    var uiType: String = "PLENTIFUL"
}
