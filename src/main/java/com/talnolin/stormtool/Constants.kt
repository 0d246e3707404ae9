/*
 * Compile-time constants shared across screens, grouped as analytics ids, intent extra keys,
 * request codes, a handler message id, preference keys, LUT formats and a pay type.
 */
package com.talnolin.stormtool

/**
 * Keys, codes and fixed values shared by the screens.
 */
object Constants {

    // analytics event ids
    const val TOOL_EVF_EVENT = "tool_evf"
    /**
     * AnalyticsManager.trackEvent counts by this string, so two events given the same id would be
     * counted together.
     */
    const val TOOL_ANAMORPHIC_EVENT = "tool_anamorphic"
    const val TOOL_EQUIPMENT_EVENT = "tool_equipment"
    const val ACTION_PREVIEW_EVF_EVENT = "action_preview_evf"
    const val ACTION_EXPORT_EVF_EVENT = "action_export_evf"
    const val ACTION_PREVIEW_EQUIPMENT_EVENT = "action_preview_equipment"
    const val ACTION_EXPORT_EQUIPMENT_EVENT = "action_export_equipment"

    // intent extras
    const val INTENT_EVF_PREVIEW = "intent_evf_preview"
    const val INTENT_NEWS_BEAN = "intent_news_bean"
    const val INTENT_NEWS_LIKE = "intent_news_like"
    const val INTENT_EQUIPMENT_PREVIEW = "intent_equipment_preview"
    const val INTENT_EQUIPMENT_MODE = "intent_equipment_mode"
    const val INTENT_EDIT_EQUIPMENT_BEAN = "intent_edit_equipment_bean"
    const val INTENT_PUDDING_DEVICE = "intent_pudding_device"

    // startActivityForResult request codes
    const val REQUEST_CODE_EDIT_EQUIPMENT = 1
    const val REQUEST_CODE_ALBUM = 2
    const val REQUEST_CODE_CAMERA = 3
    const val REQUEST_CODE_CROP = 4
    const val REQUEST_CODE_NEWS_DETAIL = 5
    /**
     * Request codes must be distinct among the results one activity waits for, because
     * onActivityResult tells them apart only by this number. The value 6 is unused.
     */
    const val REQUEST_CODE_PUDDING_CONNECT = 7
    const val REQUEST_CODE_SCAN_QR = 8
    const val REQUEST_CODE_CHOOSE_PHOTO = 9
    const val REQUEST_CODE_CHOOSE_LUT_FILE = 10

    // Handler message codes
    const val MSG_COUNT_DOWN = 2002

    // preference keys
    const val SP_USER_TOKEN = "sp_user_token"
    const val SP_USER_INFO = "sp_user_info"
    const val SP_SELF_PREF_LIST = "sp_self_pref_list"

    // LUT formats
    const val IMAGE_PNG_FORMAT = "png"
    const val LUT_CUBE_FORMAT = "cube"

    // skuPaidType of a LUT that must be bought
    const val PAY_TYPE = 1
}
